/*
 * Holds a picture path and a medication type code as public Strings, so the type is text such as
 * "1", not a number.
 */
package com.welterio.data.medical;

import com.welterio.utils.DEFINE_VALUES;

import java.io.Serializable;

public class PmrMedication implements Serializable{
	
	private static final long serialVersionUID = -6910834758717123629L;
	
	public Long id=DEFINE_VALUES.UNKNOW_LONG_ID;
	public String picturepath; //图片路径
	public String medicationtype; //药品的类型 1：口服 2：注射
	
}
