/*
 * Serializable wrapper around a list of DietaryIngdtCategory entries, one per food category.
 */
package com.welterio.data;

import java.io.Serializable;
import java.util.List;

public class DietFindFoodByKind implements Serializable {
	
	private static final long serialVersionUID = -9072790576341899786L;
	
	public List<DietaryIngdtCategory> dietaryIngdtCategory; //饮食单个种类
}
