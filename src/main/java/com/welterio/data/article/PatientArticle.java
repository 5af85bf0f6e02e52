/*
 * Serializable link between one patient and one article, with String favourite and browse flags
 * and a creation date, all private behind getters and setters and starting null.
 */
package com.welterio.data.article;

import java.io.Serializable;
import java.util.Date;

public class PatientArticle implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Boxed ids stay null until set, and unboxing them while null throws NullPointerException.
	 */
	private Long PATIENT_ID=null;
	
	private Long ARTICLE_ID=null;
	
	/**
	 * Held as a String like ArticleInfo's isFavorite, so comparisons are done on text.
	 */
	private String IS_FAVORITE=null;
	
	private String IS_BROWSE=null;
	
	private Date CREATE_DATE=null;

	public Long getPATIENT_ID() {
		return PATIENT_ID;
	}

	public void setPATIENT_ID(Long pATIENT_ID) {
		PATIENT_ID = pATIENT_ID;
	}

	public Long getARTICLE_ID() {
		return ARTICLE_ID;
	}

	public void setARTICLE_ID(Long aRTICLE_ID) {
		ARTICLE_ID = aRTICLE_ID;
	}

	public String getIS_FAVORITE() {
		return IS_FAVORITE;
	}

	public void setIS_FAVORITE(String iS_FAVORITE) {
		IS_FAVORITE = iS_FAVORITE;
	}

	public String getIS_BROWSE() {
		return IS_BROWSE;
	}

	public void setIS_BROWSE(String iS_BROWSE) {
		IS_BROWSE = iS_BROWSE;
	}

	public Date getCREATE_DATE() {
		return CREATE_DATE;
	}

	public void setCREATE_DATE(Date cREATE_DATE) {
		CREATE_DATE = cREATE_DATE;
	}
	
	
}
