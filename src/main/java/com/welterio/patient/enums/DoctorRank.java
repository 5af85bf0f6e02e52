/*
 * Converts doctor ranks between the enum constants, integer codes 1 to 4 with -1 for unknown, and
 * display names. The names come from string resources read during class initialization, except the
 * unknown name, which is a literal. Every converter falls back to drUnknow, STR_UNKNOW or -1.
 */
package com.welterio.patient.enums;

import android.content.res.Resources;

import com.welterio.patient.R;
import com.welterio.patient.app.App;

public enum DoctorRank {
	/**
	 * drUnknow has ordinal 0 but code -1, so persisted values should go through ConvertToInt, not
	 * ordinal().
	 */
	drUnknow, drCHIEF_PHYSICIAN, drDEPUTY_CHIEF_PHYSICIAN, drATTENDING_DOCTOR, drResident;
	public final static int UNKNOW = -1;
	public final static int CHIEF_PHYSICIAN = 1;
	public final static int DEPUTY_CHIEF_PHYSICIAN = 2;
	public final static int ATTENDING_DOCTOR = 3;
	public final static int RESIDENT = 4;
	/**
	 * Declared above the STR_ fields so it is assigned before their getString calls run.
	 */
	private static Resources res = App.getInstance().getResources();
	public final static String STR_CHIEF_PHYSICIAN = res
			.getString(R.string.chiefPhysicain);
	public final static String STR_DEPUTY_CHIEF_PHYSICIAN = res
			.getString(R.string.deputyChiefPhysicain);
	public final static String STR_ATTENDING_DOCTOR = res
			.getString(R.string.attendingDoctor);
	public final static String STR_RESIDENT = res.getString(R.string.resident);
	/**
	 * A fixed literal that does not come from resources, so it does not follow the locale.
	 */
	public final static String STR_UNKNOW = "未说明";

	@Override
	public String toString() {
		return (this == drCHIEF_PHYSICIAN) ? STR_CHIEF_PHYSICIAN
				: (this == drDEPUTY_CHIEF_PHYSICIAN) ? STR_DEPUTY_CHIEF_PHYSICIAN
						: (this == drATTENDING_DOCTOR) ? STR_ATTENDING_DOCTOR
								: (this == drResident) ? STR_RESIDENT
										: STR_UNKNOW;
	}

	public static DoctorRank ConvertTo(String type) {
		// Exact, case-sensitive match against the resource names; a null type throws
		// NullPointerException.
		return type.equals(STR_CHIEF_PHYSICIAN) ? drCHIEF_PHYSICIAN : type
				.equals(STR_DEPUTY_CHIEF_PHYSICIAN) ? drDEPUTY_CHIEF_PHYSICIAN
				: type.equals(STR_ATTENDING_DOCTOR) ? drATTENDING_DOCTOR : type
						.equals(STR_RESIDENT) ? drResident : drUnknow;
	}

	/***
	 字段索引转化为枚举
	 */
	public static DoctorRank ConvertTo(int type) {
		// For example, 2 returns drDEPUTY_CHIEF_PHYSICIAN, while 0 or 5 return drUnknow.
		switch (type) {
		case CHIEF_PHYSICIAN:
			return drCHIEF_PHYSICIAN;
		case DEPUTY_CHIEF_PHYSICIAN:
			return drDEPUTY_CHIEF_PHYSICIAN;
		case ATTENDING_DOCTOR:
			return drATTENDING_DOCTOR;
		case RESIDENT:
			return drResident;
		default:
			return drUnknow;
		}
	}

	public static String ConvertToString(DoctorRank dk) {
		// A null dk throws NullPointerException at the switch.
		switch (dk) {
		case drCHIEF_PHYSICIAN:
			return STR_CHIEF_PHYSICIAN;
		case drDEPUTY_CHIEF_PHYSICIAN:
			return STR_DEPUTY_CHIEF_PHYSICIAN;
		case drATTENDING_DOCTOR:
			return STR_ATTENDING_DOCTOR;
		case drResident:
			return STR_RESIDENT;
		default:
			return STR_UNKNOW;
		}
	}

	public static int ConvertToInt(DoctorRank dk) {
		// ConvertToInt(ConvertTo(4)) returns 4, and drUnknow maps to -1.
		switch (dk) {
		case drCHIEF_PHYSICIAN:
			return CHIEF_PHYSICIAN;
		case drDEPUTY_CHIEF_PHYSICIAN:
			return DEPUTY_CHIEF_PHYSICIAN;
		case drATTENDING_DOCTOR:
			return ATTENDING_DOCTOR;
		case drResident:
			return RESIDENT;
		default:
			return UNKNOW;
		}
	}
}
