/*
 * Serializable bundle of one progress item with its symptom, inspection and prescription records;
 * every field starts null.
 */
package com.welterio.data;

import java.io.Serializable;

public class PatientProgessAllInfo implements Serializable {
	private static final long serialVersionUID = 557516187316166059L;

	public ProgressItem progressitem;
	
	public PatientSymptom patientsymptom;
	
	public PatientInspect patientinspect;
	
	public Prescribe prescribe;
}
