/*
 * Serializable prescription header with boxed ids and dates that start null, an optional linked
 * Diagnose and a list of PrescribeRecord entries.
 */
package com.welterio.data;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 处方信息
 * 
 */
public class Prescribe implements Serializable {
	private static final long serialVersionUID = 8563780317661330616L;
	public Long ID = null;

	public Long OWNER_ID = null;

	public Long MEDICAL_RECORD_ID = null;

	public Long PATIENT_ID = null;

	public Long DOCTOR_ID = null;

	public Long DIAGNOSE_ID = null;

	public Date CREATE_DATE = null;

	public Date LAST_DATE = null;

	public String DIAGNOSE_CONTEXT = null;

	public String ORDER_NUMBER = null;

	public String PRESCRIBE_NUMBER = null;

	public Diagnose diagnose = null;

	/**
	 * Starts null, unlike the lists in PatientMedicalRecordInfo, so readers must check it before
	 * iterating.
	 */
	public List<PrescribeRecord> recList = null;

}
