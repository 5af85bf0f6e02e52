/*
 * Serializable record of a user's names, a test date, a data type, a blood-sugar value and
 * expected upper and lower bounds, with no logic.
 */
package com.welterio.data;

import java.io.Serializable;
import java.util.Date;

/**
 * 未测试信息
 * 
 */
public class PatientInfoForUnTest implements Serializable {
	private static final long serialVersionUID = -2167765593565129768L;

	public String userName;

	public String realName;

	public Date testDate;

	public int dataType;

	public int bloodSugar;

	public int expectUp;

	public int expectDown;
}
