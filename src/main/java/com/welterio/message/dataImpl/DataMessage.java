/*
 * Serializable message body with sender, receiver or receiver group, kinds, content, level and
 * validity period. getType returns a fixed constant from MESSAGE_OBJECT_TYPES, which lets a
 * handler tell this object apart from other IMessage types.
 */
package com.welterio.message.dataImpl;

import com.welterio.message.data.IMessage;
import com.welterio.message.utils.MESSAGE_OBJECT_TYPES;

import java.io.Serializable;

/**
 * 信息内容，由TransferMessage携带，经MINA以Java序列化传输。<br>
 * The field layout must stay identical on client and server.
 */
public class DataMessage implements IMessage, Serializable {

	/**
	 * Java serialization rejects a stream whose class has a different serialVersionUID, so this
	 * value must match the peer's copy of the class.
	 */
	private static final long serialVersionUID = 4276184733211508113L;

	private String sender;			//发送者
	private String receiver;		//接收者
	private String receiverGroup;	//接收组
	/**
	 * kind, level and periodOfValidity have setters only; their values travel inside the
	 * serialized object rather than being read here.
	 */
	private int kind;
	private int msgKind;			//1文字 2图片 3语音 7消息中心
	private String content;
	private int level;
	private long periodOfValidity;	//有效期

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getReceiverGroup() {
		return receiverGroup;
	}

	public void setReceiverGroup(String receiverGroup) {
		this.receiverGroup = receiverGroup;
	}

	public void setKind(int kind) {
		this.kind = kind;
	}

	public int getMsgKind() {
		return msgKind;
	}

	public void setMsgKind(int msgKind) {
		this.msgKind = msgKind;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setPeriodOfValidity(long periodOfValidity) {
		this.periodOfValidity = periodOfValidity;
	}

	@Override
	public String toInfo() {
		return null;
	}

	@Override
	public int getType() {
		return MESSAGE_OBJECT_TYPES.MESSAGE_CLIENT_DATAMESSAGE__OBJECT;
	}
}
