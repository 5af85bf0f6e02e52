/*
 * Holds, per user, the Up and Down values for the high and for the low reading. These are the same
 * four fields that BloodPress and BloodPressForAlert carry next to an actual reading, but here
 * with no reading or test time. id starts at a shared constant, while the other fields start null,
 * so an unset value reads back as null rather than zero.
 */
package com.welterio.data.bloodpress;

import com.welterio.utils.DEFINE_VALUES;

import java.io.Serializable;

/**
 * 血压服务限制信息 
 * 
 */
public class BloodPressLimit implements Serializable {
	private static final long serialVersionUID = 8458182225994995819L;

	private Long id = DEFINE_VALUES.UNKNOW_LONG_ID;
	private String userName = null;
	private Integer highBloodPressUp = null;
	private Integer highBloodPressDown = null;
	private Integer lowBloodPressUp = null;
	private Integer lowBloodPressDown = null;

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
}
