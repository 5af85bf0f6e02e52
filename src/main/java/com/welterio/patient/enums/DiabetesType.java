/*
 * Converts diabetes types between the enum constants, integer codes 1 to 6 with -1 for unknown,
 * and display names taken from string resources. The string, int and enum converters are
 * symmetric, and each one falls back to dtUnknow, STR_UNKNOW or -1. Unlike the other enums, the
 * unknown name here is also a resource string, so every display name follows the locale.
 */
package com.welterio.patient.enums;

import android.content.res.Resources;

import com.welterio.patient.R;
import com.welterio.patient.app.App;

public enum DiabetesType {
	/**
	 * dtUnknow has ordinal 0 but code -1, so stored values must use ConvertToInt, not ordinal().
	 */
	dtUnknow, dtTypeOne, dtTypeTwo, dtTypePregnant, dtTypeOther, dtTypeDecrease, dtTypeDamage;

	public final static int UNKNOW = -1;
	public final static int TYPEONE = 1;
	public final static int TYPETWO = 2;
	public final static int TYPEPREGNANT = 3;
	public final static int TYPEOTHER = 4;
	public final static int TYPEDECREASE = 5;
	public final static int TYPEDAMAGE = 6;

	/**
	 * Must stay declared before the STR_ fields, since static initializers run top to bottom and
	 * each getString call needs res already assigned.
	 */
	private static Resources res = App.getInstance().getResources();

	public final static String STR_UNKNOW = res.getString(R.string.diab_typeUnknown);
	public final static String STR_TYPEONE = res.getString(R.string.diab_typeOne);
	public final static String STR_TYPETWO = res.getString(R.string.diab_typeTwo);
	public final static String STR_TYPEPREGNANT = res.getString(R.string.diab_typePregnant);
	public final static String STR_TYPEOTHER = res.getString(R.string.diab_typeOther);
	public final static String STR_TYPEDECREASE = res.getString(R.string.diab_typeDecrease);
	public final static String STR_TYPEDAMAGE = res.getString(R.string.diab_typeDamage);
	

	/***
	 * 字符串转成mode
	 * @param type
	 * @return
	 */
	public static DiabetesType ConvertTo(String type) {
		// A null type throws NullPointerException; STR_UNKNOW matches none of the branches but
		// still ends at dtUnknow through the fallback.
		return type.equals(STR_TYPEONE) ? dtTypeOne : type.equals(STR_TYPETWO) ? dtTypeTwo : type
				.equals(STR_TYPEPREGNANT) ? dtTypePregnant : type.equals(STR_TYPEOTHER) ? dtTypeOther : type.equals(STR_TYPEDECREASE) ? dtTypeDecrease : type
				.equals(STR_TYPEDAMAGE) ? dtTypeDamage : dtUnknow;
	}
	/**
	 * 整型转化为mode
	 * @param type
	 * @return
	 */
	public static DiabetesType ConvertTo(int type) {
		// For example, 3 returns dtTypePregnant, while 0, 7 or -1 return dtUnknow.
		switch (type) {
		case TYPEONE:
			return dtTypeOne;
		case TYPETWO:
			return dtTypeTwo;
		case TYPEPREGNANT:
			return dtTypePregnant;
		case TYPEOTHER:
			return dtTypeOther;
		case TYPEDECREASE:
			return dtTypeDecrease;
		case TYPEDAMAGE:
			return dtTypeDamage;
		default:
			return dtUnknow;
		}
	}
	/***
	 * mode 转化为str
	 * @param dt
	 * @return
	 */
	public static String ConvertToString(DiabetesType dt) {
		// A null dt throws NullPointerException at the switch.
		switch (dt) {
		case dtTypeOne:
			return STR_TYPEONE;
		case dtTypeTwo:
			return STR_TYPETWO;
		case dtTypePregnant:
			return STR_TYPEPREGNANT;
		case dtTypeOther:
			return STR_TYPEOTHER;
		case dtTypeDecrease:
			return STR_TYPEDECREASE;
		case dtTypeDamage:
			return STR_TYPEDAMAGE;
		default:
			return STR_UNKNOW;
		}
	}
	/**
	 * mode转化为int
	 * @param dt
	 * @return
	 */
	public static int ConvertToInt(DiabetesType dt) {
		// ConvertToInt(ConvertTo(5)) returns 5, and dtUnknow returns -1.
		switch (dt) {
		case dtTypeOne:
			return TYPEONE;
		case dtTypeTwo:
			return TYPETWO;
		case dtTypePregnant:
			return TYPEPREGNANT;
		case dtTypeOther:
			return TYPEOTHER;
		case dtTypeDecrease:
			return TYPEDECREASE;
		case dtTypeDamage:
			return TYPEDAMAGE;
		default:
			return UNKNOW;
		}
	}

	@Override
	public String toString() {
		// Returns the same text as ConvertToString(this), so UI code that prints the constant
		// shows the localized name.
		return (this == dtTypeOne) ? STR_TYPEONE : (this == dtTypeTwo) ? STR_TYPETWO : (this == dtTypePregnant) ? STR_TYPEPREGNANT : (this == dtTypeOther) ? STR_TYPEOTHER : 
			(this == dtTypeDecrease)?STR_TYPEDECREASE:(this == dtTypeDamage)?STR_TYPEDAMAGE:STR_UNKNOW;
	}
}
