/*
 * Same bundle as PatientProgessAllInfo without the ProgressItem field; each reference starts null.
 */
package com.welterio.data;

import java.io.Serializable;

public class PatientProgessPartInfo implements Serializable {
	private static final long serialVersionUID = -4115763773498739984L;

	public PatientSymptom patientsymptom;
	
	public PatientInspect patientinspect;
	
	public Prescribe prescribe;
}
