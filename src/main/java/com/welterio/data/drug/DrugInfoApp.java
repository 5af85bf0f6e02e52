/*
 * Serializable drug-library entry with a name and its initial letter, both plain strings stored as
 * given and null until set.
 */
package com.welterio.data.drug;

import java.io.Serializable;

/**
 * 药品库条目
 */
public class DrugInfoApp implements Serializable {
	private static final long serialVersionUID = -5164213006879123547L;

	private String drugName;
	private String initial;		//首字母

	public String getDrugName() {
		return drugName;
	}

	public void setDrugName(String drugName) {
		this.drugName = drugName;
	}

	public String getInitial() {
		return initial;
	}

	public void setInitial(String initial) {
		this.initial = initial;
	}
}
