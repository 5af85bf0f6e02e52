/*
 * Has the same fields as BloodPressRecord, but keeps the test time as a String. Whatever text the
 * setter receives, such as the output of BloodPress.getTestDate, is returned unchanged, with no
 * parsing or format check. id starts at a shared constant, and the other fields start null.
 */
package com.welterio.data.bloodpress;

import com.welterio.utils.DEFINE_VALUES;

import java.io.Serializable;

/**
 * 用于解析后台查询的血压相关信息
 * 
 */
public class BloodPressShow implements Serializable {
	private static final long serialVersionUID = 3352726884514960817L;

	private Long id = DEFINE_VALUES.UNKNOW_LONG_ID;
	private String userName = null;
	private Integer highBloodPress = null;
	private Integer lowBloodPress = null;
	private String testDate = null;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Integer getHighBloodPress() {
		return highBloodPress;
	}

	public void setHighBloodPress(Integer highBloodPress) {
		this.highBloodPress = highBloodPress;
	}

	public Integer getLowBloodPress() {
		return lowBloodPress;
	}

	public void setLowBloodPress(Integer lowBloodPress) {
		this.lowBloodPress = lowBloodPress;
	}

	public String getTestDate() {
		return testDate;
	}

	public void setTestDate(String testDate) {
		this.testDate = testDate;
	}
}
