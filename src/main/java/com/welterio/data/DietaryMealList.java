/*
 * Serializable single food entry in a meal list, holding food id, name, weight share and energy.
 */
package com.welterio.data;

import com.welterio.utils.DEFINE_VALUES;

import java.io.Serializable;

public class DietaryMealList implements Serializable {
	
	private static final long serialVersionUID = 3520168366902193960L;
	
	/**
	 * Defaults to DEFINE_VALUES.UNKNOW_LONG_ID until set.
	 */
	public long foodId = DEFINE_VALUES.UNKNOW_LONG_ID;	//食物Id
	public String foodName;     //食物名称
	public int foodWeight;      //所占比重
	public int energy;      //热量

}
