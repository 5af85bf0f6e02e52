/*
 * Serializable holder for an id and one string carrying the chat service's user info.
 */
package com.welterio.data;

import java.io.Serializable;

public class ComAccount implements Serializable{

	private static final long serialVersionUID = 7683490079302673940L;
	
	public String accountInfo = null;  //聊天服务的所有用户的信息
	public String id;
	
}
