/*
 * Extends PatientMedicalRecord with a list of diagnoses and a list of progress items.
 */
package com.welterio.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 病历数据
 * 
 */
public class PatientMedicalRecordInfo extends PatientMedicalRecord implements Serializable {
	private static final long serialVersionUID = 213685322805876346L;

	/**
	 * Both lists start empty rather than null, so callers can add or iterate without a null check;
	 * Prescribe.recList, by contrast, starts null.
	 */
	public List<Diagnose> diagnoseList = new ArrayList<Diagnose>();
	public List<ProgressItem> progressItemList = new ArrayList<ProgressItem>();
}
