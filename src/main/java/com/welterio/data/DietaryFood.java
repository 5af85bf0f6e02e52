/*
 * Serializable food record with name, energy, carbohydrate, edible portion, protein, fat, glycemic
 * index and a composition list string.
 */
package com.welterio.data;

import com.welterio.utils.DEFINE_VALUES;

import java.io.Serializable;

public class DietaryFood implements Serializable {
	
	private static final long serialVersionUID = -6297878975591680576L;
	
	/**
	 * Defaults to DEFINE_VALUES.UNKNOW_LONG_ID until set.
	 */
	public long id = DEFINE_VALUES.UNKNOW_LONG_ID;
	public String food_name;  //食物名称
	public int energy;     //热量
	public int carbohydrate; //碳水化合物
	public int edible;      //可食部分
	public int protein;     //蛋白质
	public int fat;         //脂肪
	public int GI;          //血糖指数
	public String comprise;	   //食物成分列表

}
