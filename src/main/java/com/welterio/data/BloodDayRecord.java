package com.welterio.data;

import java.io.Serializable;

/**
 * 一天的血糖记录，值为实际值乘以100，0表示无记录
 */
public class BloodDayRecord implements Serializable {
	private static final long serialVersionUID = -1846022763391557203L;

	public String operateTime;	//yyyyMMdd...
	public int v1;	//凌晨
	public int v2;	//早餐前
	public int v3;	//早餐后
	public int v4;	//午餐前
	public int v5;	//午餐后
	public int v6;	//晚餐前
	public int v7;	//晚餐后
	public int v8;	//睡前
}
