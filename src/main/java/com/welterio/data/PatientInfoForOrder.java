/*
 * Serializable bundle of a patient's base info, a DoctorOrder, a Message and an order count.
 */
package com.welterio.data;

import java.io.Serializable;

public class PatientInfoForOrder implements Serializable{

	private static final long serialVersionUID = -8892467232541547917L;
	
	public PatientBaseInfo patientBaseInfo = null;
	public DoctorOrder doctorOrder = null; 
	public Message message = null;
	public int count;                            //订单数，0代表全部显示，非0代表部分显示
	
}
