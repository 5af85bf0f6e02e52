/*
 * Serializable daily diet summary with a score, recommended and current energy, and that day's
 * full DietaryRecords.
 */
package com.welterio.data;

import java.io.Serializable;

public class DietDayTotalRecord implements Serializable {
	
	private static final long serialVersionUID = -3445118264951986799L;
	
	public int dietaryScore; //饮食评分
	public int dietaryEnergyGoals;  //推荐热量
	public int curDietaryEnergy;   //当前热量
	public DietaryRecords dietaryRecords;  //饮食记录

}
