/*
 * Serializable patient reminder for one personal drug, with a reminder type, up to six reminder
 * times as strings and a date-type string.
 */
package com.welterio.data;

import java.io.Serializable;

//患者设置提醒数据库对象，此对象对应一个大数据表，用于多表查询
public class DrugUsersSetReminder implements Serializable {

	private static final long serialVersionUID = 5269941273305165097L;

	public long id;
	public long patientId;				//患者Id
	public long personalDrugId;			//个人药物Id
	public int reminderType;			//提醒类型
	/**
	 * The times sit in six fixed slots, so no more than six fit for each drug; unused slots stay
	 * null.
	 */
	public String reminderTime1;	//提醒时间1
	public String reminderTime2;	//提醒时间2
	public String reminderTime3;	//提醒时间3
	public String reminderTime4;	//提醒时间4
	public String reminderTime5;	//提醒时间5
	public String reminderTime6;	//提醒时间6
	public String dateType;			//日期类型，如包括星期1，2等
}
