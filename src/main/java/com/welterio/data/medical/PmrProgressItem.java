/*
 * Ties an entry to its owner, order, patient, medical record and type through long ids, with three
 * summary strings and create and change times. The ids are primitive, so unset ones read 0, not
 * null.
 */
package com.welterio.data.medical;

import com.welterio.utils.DEFINE_VALUES;

import java.io.Serializable;
import java.util.Date;

/**
 * 就诊条目
 * 
 * 
 */
public class PmrProgressItem implements Serializable {

	private static final long serialVersionUID = -806218073364625694L;

	public long id = DEFINE_VALUES.UNKNOW_LONG_ID;
	public long owner_id;// 所有者ID
	public long order_id;// 医生开方记录ID
	public long patient_id;
	public long medical_record_id;
	public int item_type;
	public long type_id;
	public String summary_01;
	public String summary_02;
	public String summary_03;
	public Date create_date;
	public Date change_date;
	
}
