/*
 * Serializable record of a patient's latest readings, in which each reading field is followed by a
 * Date field for when it was taken. Blood pressure is kept as text and every other reading as an
 * int that defaults to 0, so an unset reading cannot be told apart from a reading of zero. The
 * fields attr_1 to attr_27, each paired with date_1 to date_27, repeat the same value-and-date
 * pattern as numbered slots.
 */
package com.welterio.data;

import com.welterio.utils.DEFINE_VALUES;

import java.io.Serializable;
import java.util.Date;

/**
 * 问题信息
 * 
 */
public class WarningInfo implements Serializable {
	private static final long serialVersionUID = -2250401664739556045L;
	/**
	 * Starts at DEFINE_VALUES.UNKNOW_LONG_ID rather than 0.
	 */
	public long id = DEFINE_VALUES.UNKNOW_LONG_ID;

	public long patientId;

	public String bloodPress;

	public Date bloodPressDate;

	public int bloodFat;

	public Date bloodFatDate;

	public int dayBreak;

	public Date dayBreakDate;

	public int beforeBreakFast;

	public Date beforeBreakFastDate;

	public int afterBreakFast;

	public Date afterBreakFastDate;

	public int beforeLunch;

	public Date beforeLunchDate;

	public int afterLunch;

	public Date afterLunchDate;

	public int beforeSupper;

	public Date beforeSupperDate;

	public int afterSupper;

	public Date afterSupperDate;

	public int beforeSleep;

	public Date beforeSleepDate;

	/**
	 * Held as an int, so it reads 0 until something sets it.
	 */
	public int isDeal;

	/**
	 * Separate from the per-reading dates above and below it.
	 */
	public Date recordDate;

	// 注意：增加医嘱项目时增加一项

	public int attr_1;
	
	public Date date_1;
	
	public int attr_2;
	
	public Date date_2;
	
	public int attr_3;
	
	public Date date_3;
	
	public int attr_4;
	
	public Date date_4;
	
	public int attr_5;
	
	public Date date_5;
	
	public int attr_6;
	
	public Date date_6;
	
	public int attr_7;
	
	public Date date_7;
	
	public int attr_8;
	
	public Date date_8;
	
	public int attr_9;
	
	public Date date_9;
	
	public int attr_10;
	
	public Date date_10;
	
	public int attr_11;
	
	public Date date_11;
	
	public int attr_12;
	
	public Date date_12;
	
	public int attr_13;
	
	public Date date_13;
	
	public int attr_14;
	
	public Date date_14;
	
	public int attr_15;
	
	public Date date_15;
	
	public int attr_16;
	
	public Date date_16;
	
	public int attr_17;
	
	public Date date_17;
	
	public int attr_18;
	
	public Date date_18;
	
	public int attr_19;
	
	public Date date_19;
	
	public int attr_20;
	
	public Date date_20;
	
	public int attr_21;
	
	public Date date_21;
	
	public int attr_22;
	
	public Date date_22;
	
	public int attr_23;
	
	public Date date_23;
	
	public int attr_24;
	
	public Date date_24;
	
	public int attr_25;
	
	public Date date_25;
	
	public int attr_26;
	
	public Date date_26;
	
	public int attr_27;
	
	public Date date_27;
}
