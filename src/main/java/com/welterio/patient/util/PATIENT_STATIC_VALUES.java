/*
 * Holds app-wide mutable state in static fields: login status and credentials, user and group ids,
 * doctor lists with paging flags, message lists, and the notice flags that PushThread sets.
 * addMyDoctor keeps MY_DOCTOR_USER_NAME_LIST rebuilt from MY_DOCTOR_LIST after each add. A small
 * name table turns Bluetooth device names into display names.
 */
package com.welterio.patient.util;

import com.welterio.data.Doctor;
import com.welterio.data.MessageService;
import com.welterio.data.PatientBaseInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class PATIENT_STATIC_VALUES {
	
	public static final String EXTRA_IS_ALL_DOCTOR = "EXTRA_IS_ALL_DOCTOR";
	
	public static boolean IS_AUTO_LOGIN = false;
	
	public static String USER_NAME = null;
	public static String PASSWORD = null;
	
	public static PatientBaseInfo patientBaseInfo = null;
	
	public static int versionCode = 0;	//版本号
	
	private static boolean IS_LOGIN = false;
	/**
	 * Starts at -1; clearLoginInfo leaves this value and GROUP_ID unchanged.
	 */
	private static long USER_ID = -1;
	
	public static long GROUP_ID = -1;
		
	public static List<Doctor> ALL_DOCTOR_LIST = null;
	public static boolean ALL_DOCTOR_LIST_HAS_MORE = true;
	public static boolean IS_ALL_DOCTOR = false;
	
	public static List<Doctor> MY_DOCTOR_LIST = null;	//doctor实体集合
	public static List<String> MY_DOCTOR_USER_NAME_LIST = null;
	public static boolean MY_DOCTOR_LIST_HAS_MORE = true;
	public static boolean MY_DOCTOR_LIST_FIRST_SHOW = true;
		
	public static List<MessageService> MSG_LIST = null;
	public static List<MessageService> MSG_HISTORY_LIST = new ArrayList<MessageService>();
	
	/**
	 * PushThread sets these three flags to true; no method in this class clears them.
	 */
	public static boolean HAS_NEW_MSG = false;
	
	public static boolean IS_GO_MSG_TAB = false;
	
	public static boolean HAS_MSG_CENTER_NOTICE_BY_MSG_COMPONENT = false;	//service
	
	public static boolean isLogin() {
		return IS_LOGIN;
	}
	
	public static void setLogin(boolean isLogin) {
		PATIENT_STATIC_VALUES.IS_LOGIN = isLogin;
	}
	
	public static long getUserID() {
		return USER_ID;
	}
	
	public static void setUserID(long userID) {
		PATIENT_STATIC_VALUES.USER_ID = userID;
	}
	
	/**
	 * Resets only the login flag, credentials and base info; the ids and the doctor and message
	 * lists keep their values.
	 */
	public static void clearLoginInfo() {
		IS_LOGIN = false;
		USER_NAME = null;
		PASSWORD = null;
		patientBaseInfo = null;
	}
	
	/**
	 * Rebuilds the name list from scratch; with no doctor list the result is empty rather than
	 * null.
	 */
	public static void recordMyDoctorUserName() {
		MY_DOCTOR_USER_NAME_LIST = new ArrayList<String>();
		
		if(MY_DOCTOR_LIST != null) {
			for(Doctor d : MY_DOCTOR_LIST) {
				MY_DOCTOR_USER_NAME_LIST.add(d.userName);
			}
		}
	}
	
	/**
	 * A doctor whose id is already listed is ignored; the list is created on the first add and the
	 * name list is rebuilt after each add.
	 */
	public static void addMyDoctor(Doctor doctor) {
		if(!isMyDoctor(doctor)) {
			if(MY_DOCTOR_LIST == null) {
				MY_DOCTOR_LIST = new ArrayList<Doctor>();
			}
			
			MY_DOCTOR_LIST.add(doctor);	//本地同步
			
			recordMyDoctorUserName();
		}
	}
	
	/**
	 * Matches by id alone with a linear scan; doctor is dereferenced only when the list has
	 * entries, and a null list gives false.
	 */
	public static boolean isMyDoctor(Doctor doctor) {
		boolean isMyDoctor = false;
		if(MY_DOCTOR_LIST != null) {
			for(Doctor temp : MY_DOCTOR_LIST) {
				if(temp.id == doctor.id) {
					isMyDoctor = true;
					break;
				}
			}
		}
		
		return isMyDoctor;
	}
	
	/** 蓝牙设备名对应中文名映射. */
	private static HashMap<String, String> BLUETOOTH_DEVICES = null;
	static {
		BLUETOOTH_DEVICES = new HashMap<String, String>();
		BLUETOOTH_DEVICES.put("NIBP03", "电子血压计");
		BLUETOOTH_DEVICES.put("BG01", "血糖仪");
	};
	/**
	 * The match is a case-insensitive substring test: "ble-nibp03" contains "NIBP03" and returns
	 * its mapped label. With no match or a null name, the name comes back unchanged. If a name
	 * contains both keys, HashMap iteration order decides which label wins.
	 */
	public static String getBluetoothDevicesName(String name) {
		String bluetoothDevicesName = name;
		Iterator<Map.Entry<String, String>> it = BLUETOOTH_DEVICES.entrySet().iterator();
		while (name != null && it.hasNext()) {
			Map.Entry<String, String> enty = it.next();
			if (name.toLowerCase().indexOf(enty.getKey().toLowerCase()) != -1) {
				bluetoothDevicesName = enty.getValue();
				break;
			}
		}
		return bluetoothDevicesName;
	}

}
