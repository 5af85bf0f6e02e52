/*
 * Serializable progress entry of a medical record whose boxed fields start null, so an unset id or
 * ITEM_TYPE reads as null rather than 0.
 */
package com.welterio.data;

import java.io.Serializable;
import java.util.Date;

/**
 * 当前诊断的处方信息
 * 
 */
public class ProgressItem implements Serializable {
	private static final long serialVersionUID = 8784727685364579583L;
	
	public Long ID = null;

	public Long OWNER_ID = null;

	public Long MEDICAL_RECORD_ID = null;

	public Long PATIENT_ID = null;

	public Integer ITEM_TYPE = null; // 1： 诊断， 2: 结果， 3：图片，4: 其他

	public Date CREATE_DATE = null;

	public Date LAST_DATE = null;

	public String CONTEXT = null;

	public String FILE_PATH = null;

	// 私有链接,主要用于链接诊断ID
	public Long OTHRE_ID = null;

	// 操作者标识,如果为空，则为病例所有者，非空，则为病例被授权人
	public Long DOCTOR_ID = null;

}
