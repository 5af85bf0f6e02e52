/*
 * Id-carrying command result whose payload is a string.
 */
package com.welterio.cmd;

public interface IStringCmdResult extends IIdCmdResult
{
	String getString() ;
}
