/*
 * Serializable wrapper holding one RecommendGoals object for searching diet goals.
 */
package com.welterio.data;

import java.io.Serializable;

public class DietRecommendGoalsSearch implements Serializable {
	
	private static final long serialVersionUID = -7521770597736661900L;
	
	public RecommendGoals recommendGoals;
}
