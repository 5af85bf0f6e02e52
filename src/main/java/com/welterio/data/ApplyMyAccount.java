/*
 * Serializable bundle of sub-account credentials: token, VoIP account and password, sub-account
 * sid, and a creation date kept as plain text.
 */
package com.welterio.data;

import java.io.Serializable;

public class ApplyMyAccount implements Serializable
{

	private static final long serialVersionUID = -6506620882911669270L;
	
	public String subToken;
	
	public String voipAccount;
	
	public String voipPwd;
	
	public String subAccountSid;
	
	public String dateCreated;

}
