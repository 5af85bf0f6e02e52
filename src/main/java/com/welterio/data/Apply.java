/*
 * Serializable holder of three account strings, accountSid, appId and friendlyName, with no logic.
 */
package com.welterio.data;

import java.io.Serializable;

public class Apply implements Serializable
{
	private static final long serialVersionUID = -6738549582360320297L;

	public String accountSid;

	public String appId;

	public String friendlyName;
	
}
