/*
 * Serializable per-user meal times for breakfast, lunch and supper, each kept as a string.
 */
package com.welterio.data;

import com.welterio.utils.DEFINE_VALUES;

import java.io.Serializable;

public class MealTime implements Serializable{

	private static final long serialVersionUID = 1548242815318207986L;
	
	/**
	 * Defaults to DEFINE_VALUES.UNKNOW_LONG_ID until set.
	 */
	public long id = DEFINE_VALUES.UNKNOW_LONG_ID;
	public String userName;    //用户名
	public String breakfast;		  //早餐时间
	public String lunch;			  //午餐时间
	public String supper;			  //晚餐时间
}
