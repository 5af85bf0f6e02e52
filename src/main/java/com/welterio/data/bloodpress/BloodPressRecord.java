/*
 * Stores one reading as a user name, high and low values, and a test time, with an id that starts
 * at a shared constant. It is BloodPress without the Up and Down values. Its getter returns the
 * Date itself rather than formatted text, so an unset test time simply reads back as null instead
 * of throwing.
 */
package com.welterio.data.bloodpress;

import com.welterio.utils.DEFINE_VALUES;

import java.io.Serializable;
import java.util.Date;

/**
 * 血压信息记录。用于解析后台查询的血压数据。
 * 
 */
public class BloodPressRecord implements Serializable {
	private static final long serialVersionUID = -2221751497177720107L;

	private Long id = DEFINE_VALUES.UNKNOW_LONG_ID;

	private String userName = null;
	private Integer highBloodPress = null;
	private Integer lowBloodPress = null;
	private Date testDate = null;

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

	public Date getTestDate() {
		return testDate;
	}

	public void setTestDate(Date testDate) {
		this.testDate = testDate;
	}
}
