/*
 * Serializable bean for one message-center entry: numeric id and type, text, sender, an article
 * address and the send time, each read and written through plain accessors with no checks.
 */
package com.welterio.data;

import java.io.Serializable;
import java.util.Date;

/**
 * 消息中心消息
 */
public class MessageService implements Serializable {
	private static final long serialVersionUID = 5029917402467135566L;

	/**
	 * The primitive fields default to 0 when never set, the object fields to null.
	 */
	private long id;
	private String content;
	private int msgType;
	private String senderUserName;
	private String articleUrl;	//文章地址
	/**
	 * Stored and returned as the same Date object, so every holder of it shares changes.
	 */
	private Date sendDate;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public String getSenderUserName() {
		return senderUserName;
	}

	public void setSenderUserName(String senderUserName) {
		this.senderUserName = senderUserName;
	}

	public String getArticleUrl() {
		return articleUrl;
	}

	public void setArticleUrl(String articleUrl) {
		this.articleUrl = articleUrl;
	}

	public Date getSendDate() {
		return sendDate;
	}

	public void setSendDate(Date sendDate) {
		this.sendDate = sendDate;
	}
}
