/*
 * Accepts only whole strings of eleven digits starting with 1; null gives false.
 */
package com.welterio.common.utils;

public class Utils {

	/**
	 * 手机号码校验：11位数字，以1开头
	 */
	public static boolean checkMobile(String mobile) {
		return mobile != null && mobile.matches("1\\d{10}");
	}
}
