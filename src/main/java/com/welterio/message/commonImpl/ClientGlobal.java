/*
 * Keeps client-wide message state in static fields, so every part of the process reads and writes
 * the same received-message queue, session, authority flag and environment. Instances add only the
 * IData methods, reporting the client-global type code.
 */
package com.welterio.message.commonImpl;

import com.welterio.base.env.IEnv;
import com.welterio.message.common.IClientGlobal;
import com.welterio.message.dataImpl.DataMessage;
import com.welterio.message.utils.MESSAGE_OBJECT_TYPES;

import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.mina.core.session.IoSession;

public class ClientGlobal implements IClientGlobal {
	//已接收的DataMessage缓存
	public static ConcurrentLinkedQueue<DataMessage> receivedMessageQueue = new ConcurrentLinkedQueue<DataMessage>();
	public static String sessionId;
	public static IoSession session = null;
	public static boolean authorityForMessage;
	public static IEnv env;
	
	public ClientGlobal(){
		
	}

	@Override
	public String toInfo() {

		return null;
	}

	@Override
	public int getType() {

		// Returns 8104, the client-global code from the shared type table.
		return MESSAGE_OBJECT_TYPES.MESSAGE_CLIENT_GLOBAL_OBJECT;
	}

}
