/*
 * Serializable carrier for a drug added to the user's medication list: its goods id, dosage form
 * and dose.
 */
package com.welterio.data;

import java.io.Serializable;

//我的用药，添加药品对对象类
public class AddUseDrug implements Serializable {

	private static final long serialVersionUID = 7715255532462933427L;

	public long goodsId;       //商品Id
	public String form;        //药品剂型
	public String integralDose;//积分剂量
}
