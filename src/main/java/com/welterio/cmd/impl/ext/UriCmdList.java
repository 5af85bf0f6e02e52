/*
 * List command whose entries are URI commands, reporting ctUriList.
 */
package com.welterio.cmd.impl.ext;

import com.welterio.cmd.ICmd;
import com.welterio.cmd.IUriCmd;
import com.welterio.cmd.impl.CmdList;

public final class UriCmdList extends CmdList<IUriCmd> 
{
	@Override
	public CmdType getCmdType() 
	{
		return ICmd.CmdType.ctUriList;
	}	
}
