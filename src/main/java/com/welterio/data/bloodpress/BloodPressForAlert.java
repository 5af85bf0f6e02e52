/*
 * Bundles a user's login name and real name with one reading: the high and low values, each with
 * its own Up and Down value, and the test time. Unlike BloodPress, it has no id field and hands
 * the test time back as a raw Date, so callers must format it themselves. Every field starts null
 * and is read and written only through plain getters and setters, with no checks.
 */
package com.welterio.data.bloodpress;

import java.io.Serializable;
import java.util.Date;

/**
 * 用于解析后台查询的血压预警相关信息。输入，实时血压信息。
 * 
 */
public class BloodPressForAlert implements Serializable {
	/**
	 * Fixed serialVersionUID: changing it makes copies serialized under the old value fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = -7538254576928917437L;

	private String userName = null;
	private String realName = null;
	
	private Integer highBloodPress = null;
	private Integer highBloodPressUp = null;
	private Integer highBloodPressDown = null;
	private Integer lowBloodPress = null;
	private Integer lowBloodPressUp = null;
	private Integer lowBloodPressDown = null;
	
	private Date testDate = null;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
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

	public Integer getHighBloodPressUp() {
		return highBloodPressUp;
	}

	public void setHighBloodPressUp(Integer highBloodPressUp) {
		this.highBloodPressUp = highBloodPressUp;
	}

	public Integer getHighBloodPressDown() {
		return highBloodPressDown;
	}

	public void setHighBloodPressDown(Integer highBloodPressDown) {
		this.highBloodPressDown = highBloodPressDown;
	}

	public Integer getLowBloodPressUp() {
		return lowBloodPressUp;
	}

	public void setLowBloodPressUp(Integer lowBloodPressUp) {
		this.lowBloodPressUp = lowBloodPressUp;
	}

	public Integer getLowBloodPressDown() {
		return lowBloodPressDown;
	}

	public void setLowBloodPressDown(Integer lowBloodPressDown) {
		this.lowBloodPressDown = lowBloodPressDown;
	}

	/**
	 * Returns the stored Date reference itself, so changing it also changes this object.
	 */
	public Date getTestDate() {
		return testDate;
	}

	public void setTestDate(Date testDate) {
		this.testDate = testDate;
	}
}
