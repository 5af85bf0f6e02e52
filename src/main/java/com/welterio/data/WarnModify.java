/*
 * Serializable warning entry for a patient that names the user and carries the warning type, its
 * values as text and a message.
 */
package com.welterio.data;

import java.io.Serializable;

public class WarnModify implements Serializable {
	private static final long serialVersionUID = 8083019225305193733L;

	public String userName;

	public String realName;

	public long patientId;
	
	public int warnType;  //警告类型: 1:血压，2：血脂，3：血糖
	
	public String warnValues;
	
	public String content;
	
}
