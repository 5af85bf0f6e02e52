/*
 * Keeps one static list, shared across the process, of user names of doctors with new messages;
 * the getter returns that list itself and the setter replaces it.
 */
package com.welterio.patient.activity.doctor;

import java.util.ArrayList;
import java.util.List;

public class DoctorDAL {
	/**
	 * 有新消息的医生用户名列表
	 */
	private static List<String> doctorNameWithNewMsg = new ArrayList<String>();

	public static List<String> getDoctorNameWithNewMsg() {
		return doctorNameWithNewMsg;
	}

	public static void setDoctorNameWithNewMsg(
			List<String> doctorNameWithNewMsg) {
		DoctorDAL.doctorNameWithNewMsg = doctorNameWithNewMsg;
	}
}
