/*
 * Bundles a PatientSymptom with a PatientInspect, both starting null, so one object carries both
 * questionnaires.
 */
package com.welterio.data;

import java.io.Serializable;

/**
 * 症状健康信息
 * 
 */
public class SymptomAndInspect implements Serializable {
	private static final long serialVersionUID = -8199816566931679842L;
	
	public PatientSymptom patientSymptom;
	
	public PatientInspect patientInspect;

}
