/*
 * Result holding one boolean and tagged rtBoolean, so callers know which getter to read; the value
 * is false until setResult is called.
 */
package com.welterio.cmd.impl.ext;

import com.welterio.cmd.IBooleanCmdResult;
import com.welterio.cmd.impl.CmdResult;

public class BooleanCmdResult extends CmdResult implements IBooleanCmdResult 
{
	private boolean result = false;

	@Override
	public ResultType getResultType() { return ResultType.rtBoolean; }
	
	@Override
	public boolean getResult() { return this.result; }
	public void setResult(boolean b) { this.result = b; }

	
}
