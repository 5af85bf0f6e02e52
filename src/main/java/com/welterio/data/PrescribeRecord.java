/*
 * Serializable line item holding an id, name, unit and usage text, all starting null;
 * Prescribe.recList holds these.
 */
package com.welterio.data;

import java.io.Serializable;

/**
 * 处方记录, 主要记录单个处方选中的记录
 * 
 * 
 */
public class PrescribeRecord implements Serializable {
	private static final long serialVersionUID = 8738695717388881504L;
	
	public Long ID = null;
	
	public String NAME = null;
	
	public String UNIT = null;
	
	public String USAGES = null;
}
