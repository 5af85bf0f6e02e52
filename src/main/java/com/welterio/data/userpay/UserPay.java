package com.welterio.data.userpay;

/**
 * 用户支付信息
 */
public class UserPay {

    /**
     * 余额
     */
    public double money;
}
