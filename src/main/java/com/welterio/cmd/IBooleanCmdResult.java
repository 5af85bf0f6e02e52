/*
 * Command result that carries a single boolean outcome.
 */
package com.welterio.cmd;

public interface IBooleanCmdResult extends ICmdResult
{
	boolean getResult() ;
}
