/*
 * Serializable shop order with serial number, buyer, phone, price string, region ids, receiver and
 * address, note, cart id, payment method, status, audit fields and the ordered Goods.
 */
package com.welterio.data;

import com.welterio.utils.DEFINE_VALUES;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class GoodsOrder implements Serializable{

	private static final long serialVersionUID = -937616786245083731L;
	
	/**
	 * id, createId and changeId default to DEFINE_VALUES.UNKNOW_LONG_ID, while the dates and
	 * goodsList stay null until set.
	 */
	public long id = DEFINE_VALUES.UNKNOW_LONG_ID;
	public String sn;                //订单号
	public String userName;
	public String phone;
	public String price;
	public int provinceID;
	public int cityID;
	public int roadID;
	public String receiverName;      //收件人名
	public String address;           //收件人详细地址  
	public String ps;                //备注
	public int cartID;            //微信商家通知参数需要
	public int payMethod;         //支付类型，现在是 支付宝支付,微信支付,货到付款
	public int status;
	
	public Date createDate = null;     //下单日期
	public long createId = DEFINE_VALUES.UNKNOW_LONG_ID;  //下单人
	public Date payDate = null;     //支付日期
	public Date changeDate = null;  //修改日期
	public long changeId = DEFINE_VALUES.UNKNOW_LONG_ID;   //修改人
	
	public List<Goods> goodsList;
}
