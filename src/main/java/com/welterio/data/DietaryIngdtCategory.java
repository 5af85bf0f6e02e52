/*
 * Serializable ingredient category: an id, which defaults to DEFINE_VALUES.UNKNOW_LONG_ID, and a
 * display name.
 */
package com.welterio.data;

import com.welterio.utils.DEFINE_VALUES;

import java.io.Serializable;

public class DietaryIngdtCategory implements Serializable {
	
	private static final long serialVersionUID = -3447898184758473508L;
	
	public long categoryId = DEFINE_VALUES.UNKNOW_LONG_ID;	//类别id
	public String name;	//名称

}
