/*
 * Result carrying one DataMessage and reporting rtMessage as its type; the message stays null
 * until setMessage is called, so readers of getMessage must allow for null.
 */
package com.welterio.cmd.impl.ext;

import com.welterio.cmd.ICmdResult;
import com.welterio.cmd.IMsgCmdResult;
import com.welterio.cmd.impl.CmdResult;
import com.welterio.message.dataImpl.DataMessage;

public class MsgCmdResult extends CmdResult implements IMsgCmdResult 
{
	private DataMessage msg = null;

	@Override
	public ResultType getResultType() 
	{
		return ICmdResult.ResultType.rtMessage;
	}

	@Override
	public DataMessage getMessage() { return this.msg; }
	public void setMessage(DataMessage msg) { this.msg = msg; }

}
