package com.welterio.data;

import java.io.Serializable;

//药品数据库对象
public class Drug implements Serializable {

	private static final long serialVersionUID = 1348629548060535666L;

	/**
	 * No field here has an initializer, so every id starts at 0 rather than
	 * DEFINE_VALUES.UNKNOW_LONG_ID.
	 */
	public long id;
	public long patientId;    //患者Id
	public long goodsId;      //商品Id
	public long categoryId;   //分类Id
	public long scopeId;      //范围Id
	public String productName;  //产品Name
	public String goodsName;  //商品Name
	public String englishName;//英语Name
	public String form;       //剂型
	public String integralDose; //积分剂量
	public String timerage;     //分时间
}
