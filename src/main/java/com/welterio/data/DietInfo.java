/*
 * Serializable diet score with recommended and current energy, without any detailed meal records.
 */
package com.welterio.data;

import java.io.Serializable;

public class DietInfo implements Serializable {
	
	private static final long serialVersionUID = -2109395857350616532L;
	
	public int dietaryScore; //饮食评分
	public int dietaryEnergyGoals;  //推荐热量
	public int curDietaryEnergy;   //当前热量
}
