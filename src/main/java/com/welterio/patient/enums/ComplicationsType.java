/*
 * Maps diabetes complication kinds between three forms: the enum constants, integer codes 1 to 7
 * with -1 for unknown, and display names loaded from string resources. toString and
 * ConvertToString give the display name, ConvertToInt gives the code, and the two ConvertTo
 * overloads go back to a constant. Every converter falls back to ctUnknow, "unknow" or -1 when
 * nothing matches. Because the names are read while the class initializes, App.getInstance() must
 * already return a live application before this enum is first touched.
 */
package com.welterio.patient.enums;

import android.content.res.Resources;

import com.welterio.patient.R;
import com.welterio.patient.app.App;

public enum ComplicationsType {

	/**
	 * Ordinals are not the codes: ctUnknow has ordinal 0 but code -1, so persisted values should
	 * go through ConvertToInt and ConvertTo(int), not ordinal().
	 */
	ctUnknow, ctNephropathy, ctRetinopathy, ctNeuropathy, ctLowerLimbArterialDisease, ctDiabeticFoot, ctHypertension, ctDyslipidemia;

	/**
	 * A literal rather than a resource, so it stays the same in every locale while the other names
	 * follow the resource strings.
	 */
	public final static String STR_UNKNOW = "unknow";
	
	public final static int UNKNOW = -1;
	public final static int NEPHROPATHY = 1;
	public final static int RETINOPATHY = 2;
	public final static int NEUROPATHY = 3;
	public final static int LOWERLIMBARTERIALDISEASE = 4;
	public final static int DIABETICFOOT = 5;
	public final static int HYPERTENSION = 6;
	public final static int DYSLIPIDEMIA = 7;

	/**
	 * Static fields initialize in textual order, so res must stay declared above the STR_ fields
	 * that call getString on it.
	 */
	private static Resources res = App.getInstance().getResources();

	public final static String STR_NEPHROPATHY = res
			.getString(R.string.nephropathy);
	public final static String STR_RETINOPATHY = res
			.getString(R.string.retinopathy);
	public final static String STR_NEUROPATHY = res
			.getString(R.string.neuropathy);
	public final static String STR_LOWERLIMBARTERIALDISEASE = res
			.getString(R.string.lowerLimbArterialDisease);
	public final static String STR_DIABETICFOOT = res
			.getString(R.string.diabeticFoot);
	public final static String STR_HYPERTENSION = res
			.getString(R.string.hypertension);
	public final static String STR_DYSLIPIDEMIA = res
			.getString(R.string.dyslipidemia);

	@Override
	public String toString() {
		// Because toString returns the localized display name, name() is the only way to get the
		// constant's identifier.
		return (this == ctNephropathy) ? STR_NEPHROPATHY
				: (this == ctRetinopathy) ? STR_RETINOPATHY
						: (this == ctNeuropathy) ? STR_NEUROPATHY
								: (this == ctLowerLimbArterialDisease) ? STR_LOWERLIMBARTERIALDISEASE
										: (this == ctDiabeticFoot) ? STR_DIABETICFOOT
												: (this == ctHypertension) ? STR_HYPERTENSION
														: (this == ctDyslipidemia) ? STR_DYSLIPIDEMIA
																: STR_UNKNOW;
	}
	/***
	 * 字符串转成 对象
	 * @param type
	 * @return
	 */
	public static ComplicationsType ConvertTo(String type) {
		// Matching is exact and case-sensitive against the current resource strings, and a null
		// type throws NullPointerException; for example, ConvertTo(ConvertToString(ctRetinopathy))
		// returns ctRetinopathy, while the text "unknow" reaches ctUnknow only through the final
		// fallback.
		return type.equals(STR_NEPHROPATHY) ? ctNephropathy
				: type.equals(STR_RETINOPATHY) ? ctRetinopathy
						: type.equals(STR_NEUROPATHY) ? ctNeuropathy : type
								.equals(STR_LOWERLIMBARTERIALDISEASE) ? ctLowerLimbArterialDisease
								: type.equals(STR_DIABETICFOOT) ? ctDiabeticFoot
										: type.equals(STR_HYPERTENSION) ? ctHypertension
												: type.equals(STR_DYSLIPIDEMIA) ? ctDyslipidemia
														: ctUnknow;
	}
	/***
	 * 整型转成 对象
	 * @param type
	 * @return
	 */
	public static ComplicationsType ConvertTo(int type) {
		// For example, 6 returns ctHypertension, while 0, 8 or -1 all return ctUnknow.
		switch (type) {
		case NEPHROPATHY:
			return ctNephropathy;
		case RETINOPATHY:
			return ctRetinopathy;
		case NEUROPATHY:
			return ctNeuropathy;
		case LOWERLIMBARTERIALDISEASE:
			return ctLowerLimbArterialDisease;
		case DIABETICFOOT:
			return ctDiabeticFoot;
		case HYPERTENSION:
			return ctHypertension;
		case DYSLIPIDEMIA:
			return ctDyslipidemia;
		default:
			return ctUnknow;
		}
	}
	/***
	 * 对象转化为字符串
	 * @param ct
	 * @return
	 */
	public static String ConvertToString(ComplicationsType ct) {
		// Switching on a null ct throws NullPointerException; the results match toString.
		switch (ct) {
		case ctNephropathy:
			return STR_NEPHROPATHY;
		case ctRetinopathy:
			return STR_RETINOPATHY;
		case ctNeuropathy:
			return STR_NEUROPATHY;
		case ctLowerLimbArterialDisease:
			return STR_LOWERLIMBARTERIALDISEASE;
		case ctDiabeticFoot:
			return STR_DIABETICFOOT;
		case ctHypertension:
			return STR_HYPERTENSION;
		case ctDyslipidemia:
			return STR_DYSLIPIDEMIA;
		default:
			return STR_UNKNOW;
		}
	}
	/***
	 * 对象转化为整型
	 * @param ct
	 * @return
	 */
	public static int ConvertToInt(ComplicationsType ct) {
		// Inverse of ConvertTo(int) for codes 1 to 7: ConvertToInt(ConvertTo(3)) is 3, and
		// ConvertTo(-1) gives ctUnknow, which maps back to -1.
		switch (ct) {
		case ctNephropathy:
			return NEPHROPATHY;
		case ctRetinopathy:
			return RETINOPATHY;
		case ctNeuropathy:
			return NEUROPATHY;
		case ctLowerLimbArterialDisease:
			return LOWERLIMBARTERIALDISEASE;
		case ctDiabeticFoot:
			return DIABETICFOOT;
		case ctHypertension:
			return HYPERTENSION;
		case ctDyslipidemia:
			return DYSLIPIDEMIA;
		default:
			return UNKNOW;
		}
	}
}
