/*
 * Serializable versioned change to recipes, holding version number, change time, operation code
 * and the affected recipe and food.
 */
package com.welterio.data;

import java.io.Serializable;
import java.util.Date;

public class DietaryVersionRecipes implements Serializable {
	
	private static final long serialVersionUID = 6048129390871731496L;
	
	public long versionnum;
	public Date change_date;
	public int operation;	//0是新增，1是修改，2是删除
	public DietaryRecipes dietaryrecipes;
	public DietaryFood dietaryfood;

}
