/*
 * Base handler for the client's MINA session: subclasses supply only receive, while the final
 * callbacks keep the connection alive with heartbeats, acknowledge each pushed data message and
 * drop the shared session on errors. Login and response replies are not handed to receive; they
 * stay for MessageOperator to read.
 */
package com.welterio.message.clientImpl;

import com.welterio.base.IBase;
import com.welterio.message.commonImpl.ClientGlobal;
import com.welterio.message.dataImpl.TransferMessage;
import com.welterio.message.utils.MESSAGE_OBJECT_TYPES;

import java.util.ArrayList;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

public  abstract class MessageReceiver extends IoHandlerAdapter implements IBase {
	
	public int getType() {
        return MESSAGE_OBJECT_TYPES.MESSAGE_CLIENT_MESSAGERECEIVER_OBJECT;
    }
	
	/**
	 * Called with one TransferMessage or with a whole ArrayList of them, after the acknowledgement
	 * has been written.
	 */
	public abstract void receive(Object messages) throws Exception;

	@Override
	public final void sessionCreated(IoSession session) throws Exception {
		// Five seconds without reads or writes triggers sessionIdle.
		session.getConfig().setIdleTime(IdleStatus.BOTH_IDLE, 5);
	}

	@Override
	public final void sessionOpened(IoSession session) throws Exception {
		super.sessionOpened(session);
	}

	@Override
	public final void sessionClosed(IoSession session) throws Exception {
		super.sessionClosed(session);
	}

	@Override
	public final void sessionIdle(IoSession session, IdleStatus status) throws Exception {
        //客户端5秒无消息 发送空信息
        if (status == IdleStatus.BOTH_IDLE) {
  	      session.write("");//Heart beat
        }  
	}

	@Override
	public final void exceptionCaught(IoSession session, Throwable cause) throws Exception {
		// Closes and clears ClientGlobal.session, not only the session that failed, so
		// MessageOperator calls report failure until a connect runs again.
		if (ClientGlobal.session != null) {
			ClientGlobal.session.close(true);
		}
		ClientGlobal.session = null;
		System.out.println("server disconnect." + "    ClientGlobal.session = " + ClientGlobal.session);
	}

	@Override
	public final void messageReceived(IoSession session, Object message) throws Exception {
		
		//单条数据
		if (message instanceof TransferMessage) {
			
			TransferMessage transferMessage =
					(TransferMessage) message;
			
			// Login and response replies are left to readResponse; only pushed messages are
			// acknowledged and delivered.
			if (!(transferMessage.isLoginFlag()) &&
					!(transferMessage.isResponseFlag())) {
				
				TransferMessage res = new TransferMessage();
				res.setResponseFlag(true);
				// The acknowledgement echoes the message id of the message it answers.
				res.setMessageid(transferMessage.getMessageid());
				// Written before receive, so an exception in receive does not withhold it.
				session.write(res);
						
				receive(transferMessage);
			}
		} 
		
		//多条数据
		if (message instanceof ArrayList) {
			// A list is acknowledged with one list of responses, one per element in the same
			// order, and delivered whole; its elements are not filtered by flag and must all be
			// TransferMessages.
			ArrayList<TransferMessage> resList =
					new ArrayList<TransferMessage>();
			
			@SuppressWarnings("unchecked")
			ArrayList<TransferMessage> receiveList = (ArrayList<TransferMessage>) message;
			
			//将多条数据中的所有响应压入resList
			for (TransferMessage transferMessage : receiveList) {
				TransferMessage res = new TransferMessage();
				res.setResponseFlag(true);
				res.setMessageid(transferMessage.getMessageid());
				resList.add(res);
			}
			
			session.write(resList);
			receive(receiveList);
			
			return;
		}
	}

	@Override
	public final void messageSent(IoSession session, Object message) throws Exception {
		super.messageSent(session, message);
	}

	@Override
	public final void inputClosed(IoSession session) throws Exception {
		super.inputClosed(session);
	}

}
