/*
 * Serializable reminder record holding whose reminder it is, its kind, text and time, the weekdays
 * it fires on, and its on/off state and repeat count.
 */
package com.welterio.data;

import com.welterio.utils.DEFINE_VALUES;

import java.io.Serializable;
import java.util.Date;

public class Alert implements Serializable{
	
	private static final long serialVersionUID = 5815555635062143852L;
	
	/**
	 * Starts at DEFINE_VALUES.UNKNOW_LONG_ID until a real id is assigned.
	 */
	public long id = DEFINE_VALUES.UNKNOW_LONG_ID;
	public String userName;		  //提醒用户名
	public int mode;              //提醒类别
	public String content;        //提醒内容
	public Date date;             //提醒时间
	/**
	 * Each weekday flag is set on its own; when all seven are false, no weekday is selected.
	 */
	public boolean enableMon;     //是否有星期一
	public boolean enableTues;    //是否有星期二
	public boolean enableWed;     //是否有星期三
	public boolean enableThu;     //是否有星期四
	public boolean enableFri;     //是否有星期五
	public boolean enableSat;     //是否有星期六
	public boolean enableSun;     //是否有星期日
	public int alertType;         //提醒的开启状态
	public int repeatTimes;       //提醒重复次数
	public int remindState;
}
