/*
 * Serializable wrapper holding a list of DietaryIngredients for food selection.
 */
package com.welterio.data;

import java.io.Serializable;
import java.util.List;

public class DietFoodSelect implements Serializable {
	
	private static final long serialVersionUID = -4907134377179818588L;
	
	public List<DietaryIngredients> dietaryIngredients; //饮食材料
}
