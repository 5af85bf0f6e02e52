/*
 * Serializable wrapper holding a list of DietaryIngredients for a my-food search.
 */
package com.welterio.data;

import java.io.Serializable;
import java.util.List;

public class DietMyFoodSearch implements Serializable {
	
	private static final long serialVersionUID = 304102516863011029L;
	
	public List<DietaryIngredients> dietaryIngredients; //饮食材料
}
