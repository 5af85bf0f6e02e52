/*
 * Command result whose payload is a single DataMessage.
 */
package com.welterio.cmd;

import com.welterio.message.dataImpl.DataMessage;

public interface IMsgCmdResult extends ICmdResult
{
	DataMessage getMessage() ;
}
