/*
 * Serializable recipe entry that puts a food, by id, name and weight, on a given day and meal slot
 * for a patient.
 */
package com.welterio.data;

import com.welterio.utils.DEFINE_VALUES;

import java.io.Serializable;

public class DietaryRecipes implements Serializable {
	
	private static final long serialVersionUID = -5420260774256530704L;
	
	public long recipesId = DEFINE_VALUES.UNKNOW_LONG_ID;  //菜谱Id
	public long patientId = DEFINE_VALUES.UNKNOW_LONG_ID;  //患者Id
	/**
	 * Unlike recipesId and patientId, foodId has no unknown-id default and starts at 0.
	 */
	public long foodId;   //食物Id
	public String foodName; //食物名称
	public int dayType;	//天类型(//0为第一天，1为第二天，……)
	public int mealType;	//餐次(//0为早餐，1为中餐，2为晚餐,3为加餐)
	public int foodWeight;	//食物分量
}
