/*
 * Serializable set of dietary and sport goals for a patient, with the body figures they relate to;
 * both ids start at DEFINE_VALUES.UNKNOW_LONG_ID and every other field starts at 0.
 */
package com.welterio.data;

import com.welterio.utils.DEFINE_VALUES;

import java.io.Serializable;

public class RecommendGoals implements Serializable {
	private static final long serialVersionUID = -6112358027952266177L;
	
	public long id = DEFINE_VALUES.UNKNOW_LONG_ID;
	
	public long patientId = DEFINE_VALUES.UNKNOW_LONG_ID;
	
	public int dietaryGoals;
	
	public int sportGoals;
	
	public int age;
	
	public int sex;
	
	public int height;
	
	public int obesityDegree;
	
	public int idealBodyWeight;
	
	public int weight;
	
	public int protein;
}
