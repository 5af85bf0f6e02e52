/*
 * Command result whose payload is a list of DataMessage objects.
 */
package com.welterio.cmd;

import com.welterio.message.dataImpl.DataMessage;

import java.util.List;

public interface IMsgListCmdResult extends ICmdResult
{
	List<DataMessage> getMessages() ;
}
