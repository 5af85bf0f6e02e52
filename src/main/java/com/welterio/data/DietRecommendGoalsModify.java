/*
 * Serializable wrapper holding one RecommendGoals object for modifying diet goals.
 */
package com.welterio.data;

import java.io.Serializable;

public class DietRecommendGoalsModify implements Serializable {
	
	private static final long serialVersionUID = -7526189598549697638L;
	
	public RecommendGoals recommendGoals;

}
