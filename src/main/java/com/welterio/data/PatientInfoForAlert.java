/*
 * Serializable patient blood-sugar reading for alerts, with who and when, the value, whether it is
 * the latest or previous reading, and its limit and expected ranges.
 */
package com.welterio.data;

import java.io.Serializable;
import java.util.Date;

public class PatientInfoForAlert implements Serializable {

	private static final long serialVersionUID = -4777985523677459567L;

	public String userName;
	public String realName;
	public Date testDate;
	public int dataType; //数据类型，如果是0代表是上一条数据，1代表最新的一条数据
	public int bloodSugar; //血糖值
	public int limitDown;
	public int limitUp;
	public int expectDown;
	public int expectUp;
}
