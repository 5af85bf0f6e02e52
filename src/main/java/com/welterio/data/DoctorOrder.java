/*
 * Serializable doctor-service order linking patient and doctor by user name. It holds order type
 * and status, price, creator and modifier ids, and the order, payment and change dates.
 */
package com.welterio.data;

import com.welterio.utils.DEFINE_VALUES;

import java.io.Serializable;
import java.util.Date;

public class DoctorOrder implements Serializable{

	private static final long serialVersionUID = -3993912068509402161L;
	
	/**
	 * Defaults to DEFINE_VALUES.UNKNOW_LONG_ID, while createId and changeId have no such default
	 * and start at 0.
	 */
	public long id = DEFINE_VALUES.UNKNOW_LONG_ID;
	public String sn;              //订单号
	public int orderType;          //订单类别
	public int timeType;           //是否是查询固定时间预约，1是，2不是
	public int status;             //订单状态
	public String accountNum;      //评价数量
	public Date createDate;     //下单日期
	public long createId;  //下单人
	public Date changeDate;  //修改日期
	public long changeId;   //修改人
	public String patientUserName;   //患者用户名
	public String doctorUserName;   //医生用户名
	
	public String doctorRealName;
	public String doctorImgPath;
	public String patientRealName;
	public String patientImgPath;
	/**
	 * Price is kept as a String, so no numeric rounding happens in this class.
	 */
	public String price;
	public Date orderDate;      //预约时间
	public Date payDate;      //支付时间
	public String description;
	public int payMethod;       //支付类型，现在是 支付宝支付,微信支付,货到付款
}
