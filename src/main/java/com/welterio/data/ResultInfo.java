/*
 * Pairs an integer status code with a description text, with no check on either.
 */
package com.welterio.data;

import java.io.Serializable;

/**
 * 返回结果信息说明
 *
 */
public class ResultInfo implements Serializable {
	private static final long serialVersionUID = 1256522722506361645L;

	public int status;
	
	public String description;
	
}
