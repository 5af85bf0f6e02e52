/*
 * Serializable drug category with its id, the id of its scope and a name.
 */
package com.welterio.data;

import java.io.Serializable;

//药品分类对象
public class DrugCategory implements Serializable {

	private static final long serialVersionUID = 1060707377456454851L;

	public long categoryId;   //分类Id
	public long scopeId;      //范围Id
	public String categoryName; //分类Name
}
