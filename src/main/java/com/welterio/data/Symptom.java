/*
 * Serializable entry pairing an integer sn with symptom text.
 */
package com.welterio.data;

import java.io.Serializable;

/**
 * 症状
 *
 */
public class Symptom implements Serializable {
	private static final long serialVersionUID = 3054785142051864573L;
	
	public int sn;
	
	public String symptom;
}
