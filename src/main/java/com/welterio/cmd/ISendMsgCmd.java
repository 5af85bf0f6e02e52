package com.welterio.cmd;

/**
 * Describes one outgoing mail. Host and port are strings, and the receiver may hold several
 * comma-separated addresses.
 */
public interface ISendMsgCmd extends ICmd
{
	String getRoleIdStr() ;	// 发送邮件时使用的邮箱的拥有者

	String getHost() ;	// 邮件服务器Host

	String getPort() ;	// 邮件服务器Port

	String getUserName() ;	// 该邮箱拥有者的发送邮箱账号

	String getPassword() ;	//该邮箱账号的验证密码

	String getReceiver() ;	// 该次操作邮件的接收地址,多个地址用逗号进行分隔

	// 是否为群发
	boolean isForGroup() ;

	String getContent() ;	// 操作邮件的内容

	int getLevel() ;	// 邮件等级

	int getKind() ;	// 类型,网页,文本
	int getMsgKind() ;	// 消息类型

	long getPeriodOfValidity() ;	//有效日期,时间毫秒
}
