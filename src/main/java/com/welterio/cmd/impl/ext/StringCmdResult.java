/*
 * Result holding one string plus an integer id, tagged rtString; the id starts at the interface's
 * UNKNOW_ID constant and the string at null until each setter runs.
 */
package com.welterio.cmd.impl.ext;

import com.welterio.cmd.IStringCmdResult;
import com.welterio.cmd.impl.CmdResult;

public final class StringCmdResult extends CmdResult implements IStringCmdResult 
{
	private String result = null;
	private int id = UNKNOW_ID;
	
	@Override
	public ResultType getResultType() { return ResultType.rtString; }

	@Override
	public String getString() { return this.result; }
	public void setString(String str) { this.result = str; }

	@Override
	public int getId() { return this.id; }
	public void setId(int id) { this.id = id; }	

}
