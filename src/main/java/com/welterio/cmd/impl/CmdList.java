/*
 * Base for commands that carry a list of sub-commands, reporting list mode instead of single.
 */
package com.welterio.cmd.impl;

import com.welterio.cmd.ICmd;
import com.welterio.cmd.ICmdList;

import java.util.List;

public abstract class CmdList<C extends ICmd> extends Cmd implements ICmdList<C>
{
	/**
	 * Must be set before the command reaches SendCmd.setCmd, which reads its size.
	 */
	private List<C> cmdList = null;
	
	@Override
	public CmdMode getCmdMode() 
	{
		return ICmd.CmdMode.cmList;
	}
	
	@Override
	public List<C> getCmdList() { return this.cmdList; }
	public void setCmdList(List<C> list) { this.cmdList = list; }
}
