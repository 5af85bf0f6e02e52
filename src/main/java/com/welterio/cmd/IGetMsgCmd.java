/*
 * Command to fetch a role's mail, giving the server, the account and the interval before the next
 * fetch.
 */
package com.welterio.cmd;

import com.welterio.base.utils.STATIC_VALUES;

public interface IGetMsgCmd extends ICmd
{
	String getRoleIdStr() ;	// 角色ID,邮箱拥有者

	String getHost() ;	// 邮件服务器Host

	String getPort() ;	// 邮件服务器Port

	String getUserName() ;	// 该邮箱拥有者的接收邮箱账号

	String getPassword() ;	//该邮箱账号的验证密码

	/**
	 * 30 * 1000 = 30,000 ms.
	 */
	long WAIT_MILLIS = 30*STATIC_VALUES.SECOND_MILLISECOND ;	//30s后超时
	long getMillis() ;	// 下次获取的时间间隔
}
