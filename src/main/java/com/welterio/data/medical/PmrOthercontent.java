/*
 * Wraps a single free-text medication content String with an id that starts at a shared constant.
 */
package com.welterio.data.medical;

import com.welterio.utils.DEFINE_VALUES;

import java.io.Serializable;

public class PmrOthercontent implements Serializable{
	
	private static final long serialVersionUID = 9111516255618774834L;
	
	public Long id=DEFINE_VALUES.UNKNOW_LONG_ID;
	public String medication_content;
	
}
