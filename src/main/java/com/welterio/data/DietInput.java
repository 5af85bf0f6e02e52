/*
 * Serializable diet input payload with the same four fields as DietDayTotalRecord: score, energy
 * goal, current energy and records.
 */
package com.welterio.data;

import java.io.Serializable;

public class DietInput implements Serializable {
	
	private static final long serialVersionUID = 4922561975551186161L;
	
	public int dietaryScore; //饮食评分
	public int dietaryEnergyGoals;  //推荐热量
	public int curDietaryEnergy;   //当前热量
	public DietaryRecords dietaryRecords;  //饮食记录
	
}
