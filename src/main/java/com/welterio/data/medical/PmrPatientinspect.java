/*
 * Groups four int lab values, which read 0 until set, with the list of PmrInspectInfo entries that
 * go with them; the list starts null.
 */
package com.welterio.data.medical;

import com.welterio.utils.DEFINE_VALUES;

import java.io.Serializable;
import java.util.List;

public class PmrPatientinspect implements Serializable{

	private static final long serialVersionUID = -8083907339456330962L;
	public Long id=DEFINE_VALUES.UNKNOW_LONG_ID;
	public int C_HDL ;
	public int C_LDL ;
	public int triglyceride ;
	public int TC ;
	public List<PmrInspectInfo> pmrInspectInfo;
	
	

}
