/*
 * Serializable set of a doctor's four consultation prices, each stored as a String.
 */
package com.welterio.data;

import com.welterio.utils.DEFINE_VALUES;

import java.io.Serializable;

/**
 * 医生端听编辑图文会诊，视频会诊，无线门诊，语音的价格
 * */
public class DoctorPrice implements Serializable{
	
	private static final long serialVersionUID = -469647477320523381L;
	
	/**
	 * Defaults to DEFINE_VALUES.UNKNOW_LONG_ID until a stored id is assigned.
	 */
	public long id = DEFINE_VALUES.UNKNOW_LONG_ID;
	public String wordPrice;              //图文会诊价格
	public String videoPrice;             //视频会诊价格
	public String lineBookingPrice;       //无线门诊价格
	public String voicePrice;             //语音价格
}
