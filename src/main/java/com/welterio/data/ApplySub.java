/*
 * Serializable holder of four plain strings, sID, pwd, subID and subPWD, with no logic.
 */
package com.welterio.data;

import java.io.Serializable;

public class ApplySub implements Serializable
{
	private static final long serialVersionUID = -2165020635749098634L;
	
	public String sID;

	public String pwd;
	
	public String subID;
	
	public String subPWD;

}
