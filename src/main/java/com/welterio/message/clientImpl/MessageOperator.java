/*
 * Sends messages and the login request over the session held in ClientGlobal.session and waits for
 * the server's answer. Three of the sends build a DataMessage, check it with messageChecker, wrap
 * it in a TransferMessage carrying ClientGlobal.sessionId, write it and read the reply through
 * readResponse, counting success only on a TransferMessage with the response flag. sendDataMessage
 * and sendTransferMessage stay false until userAuthorityCheck sets
 * ClientGlobal.authorityForMessage; sendAdviceDataMessage and sendDataMessageForSameProgress do
 * not check it. An exception during a write or read closes the shared session and disposes its
 * connector, and the method reports failure.
 */
package com.welterio.message.clientImpl;

import com.welterio.message.client.IMessageOperator;
import com.welterio.message.commonImpl.ClientGlobal;
import com.welterio.message.dataImpl.DataMessage;
import com.welterio.message.dataImpl.TransferMessage;
import com.welterio.message.exception.MessageException;
import com.welterio.message.utils.MESSAGE_OBJECT_TYPES;

import org.apache.mina.core.future.ReadFuture;

public class MessageOperator implements IMessageOperator {
	
	/**
	 * Broadcasts content as sender PLATFORM to group ALL with kind 1 and level 3; it skips the
	 * authority check and returns true only when the server replies with a response-flagged
	 * TransferMessage.
	 */
	public boolean sendAdviceDataMessage(String content, long periodOfValidity)
			throws MessageException {
		
		boolean isSendSuccess = false;
		
		DataMessage dataMessage = new DataMessage();
		
		dataMessage.setSender("PLATFORM");
    	dataMessage.setKind(1);
    	dataMessage.setContent(content);
    	dataMessage.setLevel(3);
    	dataMessage.setPeriodOfValidity(periodOfValidity);
    	dataMessage.setReceiverGroup("ALL");
    	
    	// Throws MessageException for empty content before anything is written.
    	this.messageChecker(dataMessage);
    	
    	TransferMessage transferMessage = new TransferMessage();
    	// sessionId stays null until a successful login stores one.
    	transferMessage.setSessionId(ClientGlobal.sessionId);
    	transferMessage.setDataMessage(dataMessage);
    	
    	// Without a session nothing is sent and false is returned.
    	if (ClientGlobal.session != null) {
    		
    		try {
	    		//发送TransferMessage
	        	ClientGlobal.session.write(transferMessage).awaitUninterruptibly();
	
	        	//接收服务端传过来的 响应TransferMessage
	        	ReadFuture readFuture = readResponse();
	        	//服务器响应超时为90秒
	        	if (readFuture.isDone()) {
	        		
		        	Object respData = readFuture.getMessage();
		        	if (respData instanceof TransferMessage && respData != null
		        			&& ((TransferMessage) respData).isResponseFlag()) {
		        		isSendSuccess = true;
		        	}
	        	}
    		} catch (Exception ex) {
    			// A failed write or read closes the shared session and disposes its connector; the
    			// method then returns false.
    			if (ClientGlobal.session != null) {
    				ClientGlobal.session.close(true);
        			ClientGlobal.session.getService().dispose();
    			}
    			
    		}
        }
		
		return isSendSuccess;
	}

	/**
	 * Writes a caller-built TransferMessage as is, without setting its session id, and returns
	 * whether the write completed; it does not wait for a server reply.
	 */
	public boolean sendTransferMessage(TransferMessage data) throws MessageException {
		
		boolean isSent;
		
		// Refused with false until userAuthorityCheck has received login_success.
		if (!ClientGlobal.authorityForMessage) {
			isSent = false;
		} else {
			isSent = false;
			// The wrapped DataMessage must pass the same checks as other sends; a failing check
			// throws before writing.
			this.messageChecker(data.getDataMessage());
			if (ClientGlobal.session != null) {
				try {
					isSent = ClientGlobal.session.write(data).awaitUninterruptibly().isWritten();
				} catch (Exception e) {
					if (ClientGlobal.session != null) {
						ClientGlobal.session.close(true);
	        			ClientGlobal.session.getService().dispose();
					}					
				}
			}
		}
		
		return isSent;
	}
	
	/**
	 * 为一对一消息和一对多消息，发送不受Message权限支配
	 * @throws MessageException 
	 */
	public boolean sendDataMessageForSameProgress(String sender, String receiver, int kind, int msgKind,
			String content, int level, long periodOfValidity, boolean isForGroup) throws MessageException {
		
		boolean isSendSuccess = false;
		
		DataMessage dataMessage = new DataMessage();
		
		dataMessage.setSender(sender);
    	dataMessage.setKind(kind);
    	dataMessage.setMsgKind(msgKind);
    	dataMessage.setContent(content);
    	dataMessage.setLevel(level);
    	dataMessage.setPeriodOfValidity(periodOfValidity);
    	// isForGroup picks the field: true stores receiver as receiverGroup, false as receiver;
    	// e.g. receiver "sales" with isForGroup true targets the group sales.
    	if (isForGroup) {
        	dataMessage.setReceiverGroup(receiver);
    	} else {
        	dataMessage.setReceiver(receiver);
    	}
    	
    	this.messageChecker(dataMessage);
    	
    	TransferMessage transferMessage = new TransferMessage();
    	transferMessage.setSessionId(ClientGlobal.sessionId);
    	transferMessage.setDataMessage(dataMessage);
    	
    	if (ClientGlobal.session != null) {
    		
    		try {
	    		//发送TransferMessage
	        	ClientGlobal.session.write(transferMessage).awaitUninterruptibly();
	
	        	//接收服务端传过来的 响应TransferMessage
	        	ReadFuture readFuture = readResponse();
	        	//服务器响应超时为90秒
	        	if (readFuture.isDone()) {
	        		
		        	Object respData = readFuture.getMessage();
		        	if (respData instanceof TransferMessage && respData != null
		        			&& ((TransferMessage) respData).isResponseFlag()) {
		        		isSendSuccess = true;
		        	}
	        	}
    		} catch (Exception ex) {
    			if (ClientGlobal.session != null) {
    				ClientGlobal.session.close(true);
        			ClientGlobal.session.getService().dispose();
    			}
    			
    		}
        }
		
		return isSendSuccess;
	}
	
	/**
	 * Like sendDataMessageForSameProgress, but returns false without sending until a login has set
	 * authorityForMessage.
	 */
	public boolean sendDataMessage(String sender, String receiver, int kind, int msgKind,
			String content, int level, long periodOfValidity, boolean isForGroup) throws MessageException {
		
		boolean isSendSuccess;
		
		if (!ClientGlobal.authorityForMessage) {
			isSendSuccess = false;
		} else {
			isSendSuccess = false;
        	DataMessage dataMessage = new DataMessage();
        	
        	dataMessage.setSender(sender);
        	dataMessage.setKind(kind);
        	dataMessage.setMsgKind(msgKind);
        	dataMessage.setContent(content);
        	dataMessage.setLevel(level);
        	dataMessage.setPeriodOfValidity(periodOfValidity);
        	if (isForGroup) {
	        	dataMessage.setReceiverGroup(receiver);
        	} else {
	        	dataMessage.setReceiver(receiver);
        	}
        	
        	// Checked only after the authority test, so an invalid message raises no exception
        	// while not logged in.
        	this.messageChecker(dataMessage);
        	
        	TransferMessage transferMessage = new TransferMessage();
        	transferMessage.setSessionId(ClientGlobal.sessionId);
        	transferMessage.setDataMessage(dataMessage);
        	
        	if (ClientGlobal.session != null) {
        		
        		try {
		        	//发送TransferMessage
		        	ClientGlobal.session.write(transferMessage).awaitUninterruptibly();
		
		        	//接收服务端传过来的 响应TransferMessage
		        	ReadFuture readFuture = readResponse();
		        	//服务器响应超时为90秒
		        	if (readFuture.isDone()) {
		        		
			        	Object respData = readFuture.getMessage();
			        	if (respData instanceof TransferMessage && respData != null
			        			&& ((TransferMessage) respData).isResponseFlag()) {
			        		isSendSuccess = true;
			        	}
		        	}
        		} catch (Exception ex) {
        			if (ClientGlobal.session != null) {
        				ClientGlobal.session.close(true);
	        			ClientGlobal.session.getService().dispose();
        			}
        			
        		}
            }
		}	
		
		return isSendSuccess;
	}
	
	/**
	 * Logs in over ClientGlobal.session and returns username_wrong, password_wrong or
	 * login_success as sent by the server, or null on no session, timeout, an unexpected reply or
	 * an exception.
	 */
	public String userAuthorityCheck(String username, String password,
			String extend, String kind) {
		
		String resultMsg = null;
		
		TransferMessage transferMessage = new TransferMessage();
		
		DataMessage dataMessage = new DataMessage();
    	// Credentials travel as one comma-joined content string, e.g. "user,pw,ext,only_send".
    	dataMessage.setContent(username + "," + password + "," + extend
    			+ "," + kind);
    	
    	// The login flag marks the request; readResponse also accepts a login-flagged reply as the
    	// answer.
    	transferMessage.setLoginFlag(true);
    	transferMessage.setDataMessage(dataMessage);
    	
    	if (ClientGlobal.session != null) {
    		
    		try {
	    		//发送TransferMessage
	        	ClientGlobal.session.write(transferMessage).awaitUninterruptibly();
	
	        	//接收服务端传过来的 响应TransferMessage
	        	ReadFuture readFuture = readResponse();
	        	//服务器响应超时为90秒
	        	if (!readFuture.isDone()) {
	        		resultMsg = null;
	        	} else {
		        	Object respData = readFuture.getMessage();
		        	if (!(respData instanceof TransferMessage)
		        			|| respData == null) {
		    		    resultMsg = null;
		        	} else {
		        		
		        		// A reply without a DataMessage leaves the result null.
		        		DataMessage resDataMessage = 
		        				((TransferMessage) respData).getDataMessage();
		        			        			
		        		if (resDataMessage != null) {
		        			
		        			String resSessionid =
		        					((TransferMessage) respData).getSessionId();
		        			String resMsg = resDataMessage.getContent();
		        			if (resMsg != null && !"".equals(resMsg) &&
		        					resSessionid != null && "".equals(resSessionid)) {
		        				
		        			}
		        			
		        			if ("username_wrong".equals(resMsg)) {
		        				resultMsg = "username_wrong";
		        			} else if ("password_wrong".equals(resMsg)) {
		        				resultMsg = "password_wrong";
		        			} else if ("login_success".equals(resMsg)) {
		        				// Only a success stores the server's session id and opens
		        				// authority-checked sending; the failure answers leave both as
		        				// they were.
		        				ClientGlobal.sessionId = resSessionid;
		        				resultMsg = "login_success";
		        				ClientGlobal.authorityForMessage = true;
		        			} else {
		        				resultMsg = null;
		        			}
		        			
		        		}	        		
		        	}
	        	}
    		} catch (Exception ex) {
    			if (ClientGlobal.session != null) {
    				ClientGlobal.session.close(true);
        			ClientGlobal.session.getService().dispose();
    			}
    			resultMsg = null;
    		}
        }
		
		return resultMsg;
	}

	/**
	 * Reads the server's reply to this request, a TransferMessage marked as login or response, waiting
	 * 90 s in all. Data messages the server pushes meanwhile are skipped: MessageReceiver has already
	 * received and answered them. On a timeout the returned ReadFuture is not done.
	 */
	private ReadFuture readResponse() {
		// One deadline covers all reads, so skipped messages do not extend the wait; e.g. a push
		// arriving after 30 s leaves 60 s for the next read.
		long end = System.currentTimeMillis() + 90000L;
		ReadFuture readFuture = ClientGlobal.session.read();
		// The remaining time is clamped at zero once the deadline passes; the loop also stops when
		// a wait times out or the read future reports the session closed.
		while (readFuture.awaitUninterruptibly(Math.max(end - System.currentTimeMillis(), 0L)) && !readFuture.isClosed()) {
			Object respData = readFuture.getMessage();
			if (respData instanceof TransferMessage && (((TransferMessage) respData).isLoginFlag() || ((TransferMessage) respData).isResponseFlag())) {
				break;
			}
			// Each skipped message needs a fresh read future for the next queued message.
			readFuture = ClientGlobal.session.read();
		}
		return readFuture;
	}

	/**
	 * Rejects a message with no sender, no content, or neither receiver nor receiverGroup; empty
	 * strings count as missing, so receiver "" with group ALL passes.
	 */
	private void messageChecker(DataMessage dataMessage) throws MessageException {
		
		if (dataMessage == null) {
			throw new MessageException("message is null.");
		}
		
		if (dataMessage.getSender() == null ||
				"".equals(dataMessage.getSender())) {
			throw new MessageException("message sender is required.");
		}
		
		if ((dataMessage.getReceiver() == null ||
				"".equals(dataMessage.getReceiver())) &&
				(dataMessage.getReceiverGroup() == null ||
						"".equals(dataMessage.getReceiverGroup()))) {
			throw new MessageException("message required receiver or receiverGroup.");
		}
		
		if (dataMessage.getContent() == null ||
				"".equals(dataMessage.getContent())) {
			throw new MessageException("message content is required.");
		}
	}

	/**
	 * Type code identifying this object as the message operator.
	 */
	public int getType() {
		return MESSAGE_OBJECT_TYPES.MESSAGE_CLIENT_OPERATE_OBJECT;
	}
}
