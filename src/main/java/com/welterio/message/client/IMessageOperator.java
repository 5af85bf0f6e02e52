/*
 * Operations a message client performs over its server session: sending a data message to one
 * receiver or a group, sending a prepared transfer message, and logging in with credentials.
 */
package com.welterio.message.client;

import com.welterio.base.IBase;
import com.welterio.message.dataImpl.TransferMessage;
import com.welterio.message.exception.MessageException;

public interface IMessageOperator extends IBase {
	
	public boolean sendDataMessage(String sender, String receiver,
			int kind, int msgKind, String content, int level,
			long periodOfValidity, boolean isForGroup) throws MessageException;

	public boolean sendTransferMessage(TransferMessage data) throws MessageException;

	public String userAuthorityCheck(String username, String password,
			String extend, String kind);
}
