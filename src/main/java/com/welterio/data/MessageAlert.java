/*
 * Serializable bean for one alert: sender user name, sender real name and text, each stored and
 * returned unchanged through plain accessors; unset fields stay null.
 */
package com.welterio.data;

import java.io.Serializable;

/**
 * 推送消息内容(DataMessage.content中的JSON)
 */
public class MessageAlert implements Serializable {
	private static final long serialVersionUID = -2930657411708425310L;

	private String senderUserName;
	private String senderRealName;
	private String content;

	public String getSenderUserName() {
		return senderUserName;
	}

	public void setSenderUserName(String senderUserName) {
		this.senderUserName = senderUserName;
	}

	public String getSenderRealName() {
		return senderRealName;
	}

	public void setSenderRealName(String senderRealName) {
		this.senderRealName = senderRealName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
