/*
 * Serializable ingredient record with its own id, its category id and name, and nutrition values
 * stored as whole ints.
 */
package com.welterio.data;

import com.welterio.utils.DEFINE_VALUES;

import java.io.Serializable;

public class DietaryIngredients implements Serializable {

	private static final long serialVersionUID = 4336014457267251535L;
	
	/**
	 * Both this id and categoryId start at DEFINE_VALUES.UNKNOW_LONG_ID until they are set.
	 */
	public long ingredientsId = DEFINE_VALUES.UNKNOW_LONG_ID;   //饮食成分id
	public long categoryId = DEFINE_VALUES.UNKNOW_LONG_ID;   //类别id
	public String categoryName;  //成分名
	public String name;     //材料名称
	public int energy;      //热量
	public int carbohydrate; //碳水化合物
	public int edible;       //可食部分
	public int protein;      //蛋白质
	public int fat;          //脂肪
	public int GI;           //血糖指数

}
