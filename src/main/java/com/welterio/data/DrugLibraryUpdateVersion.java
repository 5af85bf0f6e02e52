/*
 * Serializable drug-library update entry: an id and version number plus the DrugCategory,
 * DrugGoods and DrugScope it carries.
 */
package com.welterio.data;

import java.io.Serializable;

public class DrugLibraryUpdateVersion implements Serializable {
	
	private static final long serialVersionUID = -5141696830798774581L;
	
	public long id;
	public int versionNum;      //版本号
	public DrugCategory drugCategory;  //药品分类
	public DrugGoods drugGoods;        //药品商品
	public DrugScope drugScope;        //药品范围
}
