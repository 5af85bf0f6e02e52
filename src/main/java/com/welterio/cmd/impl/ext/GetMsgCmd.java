/*
 * Carries the parameters of one get-message command as mutable fields: a role id string, host,
 * port, user name, password and a wait time in milliseconds. Setters fill them in, the getters
 * serve IGetMsgCmd, and getCmdType always reports ctGetMsg whatever the fields hold, so a caller
 * can dispatch on the type.
 */
package com.welterio.cmd.impl.ext;

import com.welterio.cmd.ICmd;
import com.welterio.cmd.IGetMsgCmd;
import com.welterio.cmd.impl.Cmd;

/**
 * A single command of type ctGetMsg, run by MINAResolver.
 */
public final class GetMsgCmd extends Cmd implements IGetMsgCmd
{
	private String roleIdStr = null;
	private String host = null;
	private String port = null;
	private String userName = null;
	private String password = null;
	/**
	 * Starts at WAIT_MILLIS, not zero, so a command whose wait is never set still reports that
	 * value.
	 */
	private long millis = WAIT_MILLIS;

	@Override
	public String getRoleIdStr() { return this.roleIdStr; }
	public void setRoleIdStr(String roleIdStr) { this.roleIdStr = roleIdStr; }

	@Override
	public String getHost() { return this.host; }
	public void setHost(String host) { this.host = host; }

	@Override
	public String getPort() { return this.port; }
	public void setPort(String port) { this.port = port; }

	@Override
	public String getUserName() { return this.userName; }
	public void setUserName(String userName) { this.userName = userName; }

	@Override
	public String getPassword() { return this.password; }
	public void setPassword(String password) { this.password = password; }

	@Override
	public long getMillis() { return this.millis; }
	public void setMillis(long millis) { this.millis = millis; }

	@Override
	public CmdType getCmdType() { return ICmd.CmdType.ctGetMsg; }
}
