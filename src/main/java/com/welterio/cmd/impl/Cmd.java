/*
 * Abstract base for commands that holds a mark and a serial, both starting at the interface's
 * unknown constants until set.
 */
package com.welterio.cmd.impl;

import com.welterio.cmd.ICmd;

public abstract class Cmd implements ICmd
{
	private int mark = UNKNOW_MARK;
	private int serial = UNKNOW_SERIAL;
	
	@Override
	public int getMark() { return this.mark; }
	public void setMark(int mark) { this.mark = mark;}
	
	@Override
	public int getSerial() { return this.serial; }
	public void setSerial(int s) { this.serial = s; }
	
	@Override
	public CmdMode getCmdMode() 
	{
		// Subclasses that carry several commands override this.
		return ICmd.CmdMode.cmSingle;
	}
}
