/*
 * Serializable per-user blood-sugar control targets, with a lower and an upper bound for each of
 * eight time slots from before breakfast to early morning.
 */
package com.welterio.data;

import com.welterio.utils.DEFINE_VALUES;

import java.io.Serializable;

/**
 * 血糖控制目标
 * */
public class BloodSugarLimit implements Serializable{

	private static final long serialVersionUID = 2832406936156066069L;
	
	/**
	 * Defaults to DEFINE_VALUES.UNKNOW_LONG_ID until a stored id is assigned.
	 */
	public long id = DEFINE_VALUES.UNKNOW_LONG_ID;
	public String userName;                //用户名
	/**
	 * Each slot is a Down/Up int pair; nothing here checks that Down is not above Up, so whoever
	 * fills these fields must keep that order.
	 */
	public int beforeBreakfastDown;        //早餐前下限
	public int beforeBreakfastUp;          //早餐前上限
	public int afterBreakfastDown;         //早餐后下限
	/**
	 * Suffixes mix Up and UP, so any name-based mapping must use each spelling exactly as written.
	 */
	public int afterBreakfastUP;           //早餐后上限
	public int beforeLunchDown;            //午餐前下限
	public int beforeLunchUp;              //午餐前上限
	public int afterLunchDown;             //午餐后下限
	public int afterLunchUP;               //午餐后上限
	public int beforeSupperDown;           //晚餐前下限
	public int beforeSupperUp;             //晚餐前上限
	public int afterSupperDown;            //晚餐后下限
	public int afterSupperUP;              //晚餐后上限
	public int beforeSleepDown;            //睡前下限
	public int beforeSleepUp;              //睡前上限
	public int dayBreakDown;               //凌晨下限
	public int dayBreakUP;                 //凌晨上限
}
