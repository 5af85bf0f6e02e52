/*
 * Wraps one command for sending, along with a send type and an atomic count of outstanding
 * sub-commands. setCmd fills the count from the command's mode, and DecrementCmdCount lowers it
 * and returns the new value.
 */
package com.welterio.cmd.impl;

import com.welterio.cmd.ICmd;
import com.welterio.cmd.ICmdList;
import com.welterio.cmd.ISendCmd;

import java.util.concurrent.atomic.AtomicInteger;

public final class SendCmd implements ISendCmd
{
	private ICmd cmd = null;
	private SendType sendType = SendType.stUnknow;	

	private AtomicInteger cmdCount = new AtomicInteger(0);
	
	@Override
	public SendType getSendType() { return this.sendType; }
	@Override
	public void setSendType(SendType type) { this.sendType = type; }	
	
	@Override
	public ICmd getCmd() { return this.cmd; }
	@Override
	public void setCmd(ICmd cmd) 
	{
		this.cmd = cmd;
		
		// A list of three commands sets the count to 3, so three decrements bring it to 0.
		switch (cmd.getCmdMode())
		{
			case cmSingle:
				cmdCount.set(1);
				break;
			case cmList:
				ICmdList<ICmd> cmdList = (ICmdList<ICmd>)cmd;
				cmdCount.set(cmdList.getCmdList().size());				
				break;
			// Any other mode keeps the earlier count, which starts at 0.
			default:
				break;
		}			
	}	

	@Override
	public int getCmdCount() { return this.cmdCount.get(); }
	@Override
	public int DecrementCmdCount() { return this.cmdCount.decrementAndGet(); }		
}
