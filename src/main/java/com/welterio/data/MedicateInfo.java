/*
 * Serializable type that declares no data fields, only its serial version id.
 */
package com.welterio.data;

import java.io.Serializable;

/**
 * 用药统计条目
 */
public class MedicateInfo implements Serializable {
	private static final long serialVersionUID = 1620342208851627436L;
}
