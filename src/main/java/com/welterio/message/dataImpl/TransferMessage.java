/*
 * A serializable message envelope. It carries a session id, a login flag, a request/response flag
 * and a message id around a DataMessage payload, and reports its type as the transfer-message code
 * from the shared type table.
 */
package com.welterio.message.dataImpl;

import com.welterio.message.data.IMessage;
import com.welterio.message.utils.MESSAGE_OBJECT_TYPES;

import java.io.Serializable;

/**
 * 信息的封装类，转换成可序列化的对象。<br>
 */
public class TransferMessage implements IMessage,Serializable {

	/**
	 * Fixed serial version; changing it makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = -8141700652981951789L;

	private String sessionId;
	
	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	/**
	 * True when this message marks a user login.
	 */
	private boolean loginFlag;
	/**
	 * 标志用户登录
	 */
	public boolean isLoginFlag() {
		return loginFlag;
	}
	public void setLoginFlag(boolean loginFlag) {
		this.loginFlag = loginFlag;
	}
	/**
	 * 标志回应 或者请求
	 */
	private boolean responseFlag;
	public boolean isResponseFlag() {
		return responseFlag;
	}
	public void setResponseFlag(boolean responseFlag) {
		this.responseFlag = responseFlag;
	}
	
	/**
	 * 信息的id
	 */
	private String messageid;
	public String getMessageid() {
		return messageid;
	}
	public void setMessageid(String messageid) {
		this.messageid = messageid;
	}
	
	/**
	 * MsgData，作为信息传输的载体。<br>
	 */
	private DataMessage dataMessage;
	
	public DataMessage getDataMessage() {
		return dataMessage;
	}

	public void setDataMessage(DataMessage dataMessage) {
		this.dataMessage = dataMessage;
	}

	@Override
	public String toInfo() {

		return null;
	}

	@Override
	public int getType() {

		// Returns 8103, the transfer-message code.
		return MESSAGE_OBJECT_TYPES.MESSAGE_CLIENT_TRANSFERMESSAGE__OBJECT;
	}
	
}
