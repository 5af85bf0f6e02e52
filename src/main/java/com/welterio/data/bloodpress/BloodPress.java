/*
 * Holds one blood pressure reading for a user: the high and low values, the time of the test, and
 * an Up and a Down value for each of the two readings. Every field starts null except id, which
 * starts at a shared constant. Each field has a plain getter and setter, except the test time,
 * which goes in as a Date but comes out as formatted text.
 */
package com.welterio.data.bloodpress;

import com.welterio.utils.DEFINE_VALUES;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 血压全部属性信息。用于解析后台查询的血压数据。
 * 
 */
public class BloodPress implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id = DEFINE_VALUES.UNKNOW_LONG_ID;

	private String userName = null;
	
	private Integer highBloodPress = null;
	private Integer lowBloodPress = null;
	
	private Date testDate = null;

	private Integer highBloodPressUp = null;
	private Integer highBloodPressDown = null;
	private Integer lowBloodPressUp = null;
	private Integer lowBloodPressDown = null;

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

	/**
	 * A new formatter is built on each call, so none is shared between calls or threads. testDate
	 * must be set before this is called, because formatting a null Date throws. HH is 24-hour, so
	 * a reading taken at 3:05:09 in the afternoon ends in 15:05:09.
	 */
	public String getTestDate() {
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateStr = sdf.format(testDate);
		return dateStr;
	}

	public void setTestDate(Date testDate) {
		this.testDate = testDate;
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

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}
}
