/*
 * Serializable symptom questionnaire tied to a patient and an order; the symptoms are kept as one
 * free-form String.
 */
package com.welterio.data;

import com.welterio.utils.DEFINE_VALUES;

import java.io.Serializable;
import java.util.Date;

/**
 * 病人症状问卷
 * 
 */
public class PatientSymptom implements Serializable {
	private static final long serialVersionUID = 5435214099285188270L;

	/**
	 * Starts as DEFINE_VALUES.UNKNOW_LONG_ID rather than 0.
	 */
	public long id = DEFINE_VALUES.UNKNOW_LONG_ID;

	public long patientId;

	public long orderId;

	public String symptom;
	
	public Date createDate = null;
}
