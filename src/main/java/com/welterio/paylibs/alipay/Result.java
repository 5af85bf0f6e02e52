/*
 * Pulls only the resultStatus value out of the raw payment reply text and ignores the other
 * fields.
 */
package com.welterio.paylibs.alipay;

/**
 * 解析支付宝返回结果 resultStatus={9000};memo={...};result={...}
 */
public class Result {

	public String resultStatus;	//9000为支付成功

	public Result(String raw) {
		String tag = "resultStatus={";
		int start = raw.indexOf(tag);
		if (start >= 0) {
			start += tag.length();
			int end = raw.indexOf('}', start);
			// For "resultStatus={9000};memo={}" the value runs to the first closing brace, giving
			// "9000". With no closing brace it takes the rest of the text, and with no tag the
			// field stays null.
			resultStatus = end >= 0 ? raw.substring(start, end) : raw.substring(start);
		}
	}
}
