/*
 * Serializable medication reminder for a patient and goods id; reminder time and record date are
 * Strings, so no date format is enforced.
 */
package com.welterio.data;

import java.io.Serializable;

/**
 * 用药提醒信息
 * 
 */
public class UseDrug implements Serializable {
	private static final long serialVersionUID = -3245212076137974760L;
	public long id;
	public long patientId;
	public long goodsId;
	public int dateType;
	public String reminderTime;
	public int reminderType;
	public int status;
	public String recordDate;
}
