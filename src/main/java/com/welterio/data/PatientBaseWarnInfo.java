/*
 * Serializable pairing of a patient's base info with a WarningInfo.
 */
package com.welterio.data;

import java.io.Serializable;

public class PatientBaseWarnInfo implements Serializable {
	
	private static final long serialVersionUID = 1606638347049550990L;
	
	public PatientBaseInfo patientbaseinfo;	//患者基本信息
	public WarningInfo WarningInfo;
}
