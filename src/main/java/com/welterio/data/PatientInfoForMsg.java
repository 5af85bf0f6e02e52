/*
 * Serializable pairing of a PatientBaseInfo with that patient's chat message count.
 */
package com.welterio.data;

import java.io.Serializable;

public class PatientInfoForMsg implements Serializable{

	private static final long serialVersionUID = -5782781395793837563L;
	
	public PatientBaseInfo patientBaseInfo = null; //根据需求选择修改医生和患者相关信息
	public int count;                              //聊天信息数，0代表全部显示，非0代表部分显示
	
	
}
