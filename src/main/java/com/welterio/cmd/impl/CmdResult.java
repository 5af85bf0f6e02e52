/*
 * Empty abstract base that the typed result classes extend to implement ICmdResult.
 */
package com.welterio.cmd.impl;

import com.welterio.cmd.ICmdResult;

public abstract class CmdResult implements ICmdResult 
{
}
