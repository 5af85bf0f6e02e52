package com.welterio.paylibs.alipay;

/**
 * 生成支付宝订单信息。No partner, seller or private key is defined in the app
 * (utils/DEFINE_VALUES only names the RSA map keys), so the order string is left unsigned.
 */
public class Alipay {

	/**
	 * @param tradeNo 商户订单号
	 * @param paymentType 支付类型，"1"为商品购买
	 * @param subject 商品名称
	 * @param totalFee 金额(元)
	 */
	public String makingAliPayInfo(String tradeNo, String paymentType, String subject, String totalFee) {
		String[][] pairs = { { "service", "mobile.securitypay.pay" }, { "_input_charset", "utf-8" },
				{ "out_trade_no", tradeNo }, { "subject", subject }, { "body", subject },
				{ "total_fee", totalFee }, { "payment_type", paymentType } };
		StringBuilder sb = new StringBuilder();
		for (String[] pair : pairs) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(pair[0]).append("=\"").append(pair[1]).append('"');
		}
		return sb.toString();
	}
}
