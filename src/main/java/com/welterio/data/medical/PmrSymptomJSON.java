/*
 * Holds one key and value pair of Strings, both null until set.
 */
package com.welterio.data.medical;

import java.io.Serializable;

public class PmrSymptomJSON implements Serializable{
	
	private static final long serialVersionUID = 2386114107424240370L;
	
	public String key;
	public String value;
}
