/*
 * Serializable record of one patient's diet on one date, with energy per meal, daily macronutrient
 * totals and a DietaryMealList list for each of four meals.
 */
package com.welterio.data;

import com.welterio.utils.DEFINE_VALUES;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class DietaryRecords implements Serializable {
	
	private static final long serialVersionUID = -7662825357519335125L;
	
	public long patientId = DEFINE_VALUES.UNKNOW_LONG_ID;  //患者Id
	public Date date;      //记录日期
	/**
	 * The meal energy ints and the meal lists are separate fields, so nothing here keeps each
	 * energy equal to the sum over its list.
	 */
	public int breakfast; //早餐热量
	public int lunch;	//午餐热量
	public int dinner;	//晚餐热量
	public int extraMeal;	//加例餐热量
	public int carbohydrate; //碳水化合物
	public int protein;	//蛋白质
	public int fat;	//脂肪
	public List<DietaryMealList> breakfastList;  //早餐列表
	public List<DietaryMealList> lunchList;      //午餐列表
	public List<DietaryMealList> dinnerList;      //晚餐列表
	public List<DietaryMealList> extraMealList;      //加例餐列表
}
