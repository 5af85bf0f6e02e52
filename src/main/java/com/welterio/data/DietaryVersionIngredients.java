/*
 * Serializable versioned change to the ingredient library, holding version number, change time,
 * operation code and the affected ingredient and category.
 */
package com.welterio.data;

import java.io.Serializable;
import java.util.Date;

public class DietaryVersionIngredients implements Serializable {
	
	private static final long serialVersionUID = -5068758189494012663L;
	
	public long versionnum;     //版本号
	public Date change_date;    //操作时间
	public int operation;       //操作类型(0是新增，1是修改，2是删除)
	public DietaryIngredients dietaryingredients; //饮食成分
	public DietaryIngdtCategory dietaryingdtcategory;   //饮食成份种类

}
