/*
 * Result whose list holds IStringCmdResult entries, each with its own string and id, rather than
 * bare strings; it reports rtStringList, and its list is null until setStrings is called.
 */
package com.welterio.cmd.impl.ext;

import com.welterio.cmd.IStringCmdResult;
import com.welterio.cmd.IStringListCmdResult;
import com.welterio.cmd.impl.CmdResult;

import java.util.List;

public class StringListCmdResult extends CmdResult implements IStringListCmdResult 
{
	private List<IStringCmdResult> strings = null;

	@Override
	public ResultType getResultType() { return ResultType.rtStringList; }

	@Override
	public List<IStringCmdResult> getStrings() { return this.strings; }
	public void setStrings(List<IStringCmdResult> list) { this.strings = list; }
}
