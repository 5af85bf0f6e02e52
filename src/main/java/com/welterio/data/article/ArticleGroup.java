/*
 * Serializable article group with a name, type, memo and creation date, kept private behind
 * getters and setters.
 */
package com.welterio.data.article;

import java.io.Serializable;
import java.util.Date;

public class ArticleGroup implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private String GROUP_NANME=null;
	
	private String GROUP_TYPE=null;
	
	private String GROUP_MEMO=null;
	
	private Date CREATE_DATE=null;

	public String getGROUP_NANME() {
		return GROUP_NANME;
	}

	/**
	 * The parameter differs from the field only in the case of its first letter, so this bare
	 * assignment writes the field; giving the parameter the field's exact name would turn it into
	 * a self-assignment that leaves the field unchanged.
	 */
	public void setGROUP_NANME(String gROUP_NANME) {
		GROUP_NANME = gROUP_NANME;
	}

	public String getGROUP_TYPE() {
		return GROUP_TYPE;
	}

	public void setGROUP_TYPE(String gROUP_TYPE) {
		GROUP_TYPE = gROUP_TYPE;
	}

	public String getGROUP_MEMO() {
		return GROUP_MEMO;
	}

	public void setGROUP_MEMO(String gROUP_MEMO) {
		GROUP_MEMO = gROUP_MEMO;
	}

	public Date getCREATE_DATE() {
		return CREATE_DATE;
	}

	public void setCREATE_DATE(Date cREATE_DATE) {
		CREATE_DATE = cREATE_DATE;
	}
	
	
}
