/*
 * Scales blood values by 100 between the displayed decimal string and the integer upload value.
 */
package com.welterio.common.utils;

import java.math.BigDecimal;

public class NumberConvertUtils {
	public final static BigDecimal BLOOD_MULTIPLIER = new BigDecimal(100);
	
	/**
	 * @param showValueStr 显示值字符串
	 * @return 显示值乘以 BLOOD_MULTIPLIER 后的上传值
	 * @throws NumberFormatException 
	 */
	public static BigDecimal convertStrToUploadValue(String showValueStr) throws NumberFormatException {
		BigDecimal decValue = new BigDecimal(showValueStr);
		decValue = decValue.multiply(BLOOD_MULTIPLIER);
		
		return decValue;
	}
	
	public static String convertToDisplayStr(int value) {
		BigDecimal decValue = new BigDecimal(value);
		// Division by 100 is always exact: 1234 gives "12.34", 1250 gives "12.5", and 1200 gives
		// "12", which the next step turns into "12.0".
		String resultStr = decValue.divide(BLOOD_MULTIPLIER).toString();
		
		if (!resultStr.contains(".")) {
			resultStr += ".0";
		}
		
		return resultStr;
	}
	
}
