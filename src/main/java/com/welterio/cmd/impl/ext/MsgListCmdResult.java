/*
 * Result carrying a list of DataMessage objects and reporting rtMessageList; setMessages stores
 * the given list reference as it is, and the list stays null until then.
 */
package com.welterio.cmd.impl.ext;

import com.welterio.cmd.IMsgListCmdResult;
import com.welterio.cmd.impl.CmdResult;
import com.welterio.message.dataImpl.DataMessage;

import java.util.List;

public class MsgListCmdResult extends CmdResult implements IMsgListCmdResult 
{
	private List<DataMessage> msgList = null;
	
	@Override
	public ResultType getResultType() 
	{
		return ResultType.rtMessageList;
	}

	@Override
	public List<DataMessage> getMessages() { return this.msgList; }
	public void setMessages(List<DataMessage> list) { this.msgList = list; }
}
