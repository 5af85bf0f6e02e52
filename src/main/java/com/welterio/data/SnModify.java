/*
 * Serializable record of a change to a serial number, with its status, change id, change time and
 * order type.
 */
package com.welterio.data;

import java.io.Serializable;
import java.util.Date;

/**
 * 系列号改变信息
 */
public class SnModify implements Serializable {
	private static final long serialVersionUID = 2473904375002146069L;

	public String sn;
	
	public int status;
	
	public long changeId;

    public Date changeTime;
    
    public int orderType;
}
