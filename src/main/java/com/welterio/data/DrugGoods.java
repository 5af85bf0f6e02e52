package com.welterio.data;

import java.io.Serializable;

//药品商品对象类
public class DrugGoods implements Serializable {

	private static final long serialVersionUID = -5867592331749554559L;

	public long goodsId;       //商品Id
	public long categoryId;    //分类Id
	public long scopeId;       //范围Id
	public String goodsName;   //商品Name
	public String productName; //产品Name
	public String englishName; //英语Name
	public String form;        //药品剂型
	/**
	 * Named dose here, but integralDose in Drug and AddUseDrug.
	 */
	public String dose;        //剂量
}
