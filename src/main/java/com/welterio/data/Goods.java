/*
 * Serializable product record with merchant id, name, original and current prices as strings,
 * cover image, status, ordered count, description, specifications, unit, audit fields and image
 * count.
 */
package com.welterio.data;

import com.welterio.utils.DEFINE_VALUES;

import java.io.Serializable;
import java.util.Date;

/**
 * 商品信息
 * */
public class Goods implements Serializable{

	private static final long serialVersionUID = 8635743582830768773L;
	
	/**
	 * This id, createId and changeId start at DEFINE_VALUES.UNKNOW_LONG_ID, and both dates start
	 * null.
	 */
	public long id = DEFINE_VALUES.UNKNOW_LONG_ID;
	public int businessId;                   //商家ID
	public String name;                //商品名称
	public String orgPrice;                //原始价格
	public String price;                //现在价格
	public String imgPath;                  //图片路径,此商品首图路径
	public int status;                    //状态
	/**
	 * Because count holds a quantity, a Goods instance can also stand as an order line in
	 * GoodsOrder.goodsList.
	 */
	public int count;                    //订购数量
	public String list;           //商品订单列表
	public String description;                  //商品表述
	public String off;
	public String specifications;	//商品规格
	public String unit;				//商品计量和单位
	
	public Date createDate = null;     //下单日期
	public long createId = DEFINE_VALUES.UNKNOW_LONG_ID;  //下单人
	public Date changeDate = null;  //修改日期
	public long changeId = DEFINE_VALUES.UNKNOW_LONG_ID;   //修改人
	
	public int imgCount;
}
