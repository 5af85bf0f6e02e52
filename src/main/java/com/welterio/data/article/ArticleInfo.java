/*
 * Serializable article description that combines the article's own data, counts, paths and dates
 * with two per-reader flags, isFavorite and isBrowse. All fields are private and reached through
 * plain getters and setters with no checks, and every field except the two flags is explicitly set
 * to null.
 */
package com.welterio.data.article;

import java.io.Serializable;
import java.util.Date;

public class ArticleInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Boxed Long and Integer fields let a missing value stay null instead of reading 0; unboxing
	 * one that is null throws NullPointerException.
	 */
	private Long ARTICLE_ID = null;

	private String ARTICLE_TITLE = null;

	private String ARTICLE_AUTHOR = null;
	
	//缩略图地址
	private String ARTICLE_THUMBPATH = null;
	
	//原图地址
	private String ARTICLE_ORIGINALPATH = null;
	
	//组名称
	private String ARTICLE_GROUPNAME = null;
	
	//收藏次数
	private Integer ARTICLE_COLLECTCOUNT = null;
	//阅读次数
	private Integer ARTICLE_READCOUNT = null;
	//内容地址
	private String ARTICLE_CONTENTPATH = null;
	//文章类型 1.html 2.url
	private String ARTICLE_TYPE = null;
	//创建时间
	private Date ARTICLE_CREATEDATE = null;
	
	/**
	 * A third date, apart from creation and change time, with its own getter and setter.
	 */
	private Date ARTICLE_BROWSEDATE = null;
	//修改时间
 	private Date ARTICLE_CHANGEDATE = null;
	
 	/**
 	 * Both flags are Strings, so callers compare them as text with equals; they have no
 	 * initialiser but still start null as object fields.
 	 */
 	private String isFavorite;
 	private String isBrowse;
	
	public Long getARTICLE_ID() {
		return ARTICLE_ID;
	}

	/**
	 * As in the other setters here, the parameter differs from the field only in the case of its
	 * first letter, which lets the bare assignment reach the field.
	 */
	public void setARTICLE_ID(Long aRTICLE_ID) {
		ARTICLE_ID = aRTICLE_ID;
	}

	public String getARTICLE_TITLE() {
		return ARTICLE_TITLE;
	}

	public void setARTICLE_TITLE(String aRTICLE_TITLE) {
		ARTICLE_TITLE = aRTICLE_TITLE;
	}

	public String getARTICLE_AUTHOR() {
		return ARTICLE_AUTHOR;
	}

	public void setARTICLE_AUTHOR(String aRTICLE_AUTHOR) {
		ARTICLE_AUTHOR = aRTICLE_AUTHOR;
	}

	

	public String getARTICLE_THUMBPATH() {
		return ARTICLE_THUMBPATH;
	}

	public void setARTICLE_THUMBPATH(String aRTICLE_THUMBPATH) {
		ARTICLE_THUMBPATH = aRTICLE_THUMBPATH;
	}

	public String getARTICLE_ORIGINALPATH() {
		return ARTICLE_ORIGINALPATH;
	}

	public void setARTICLE_ORIGINALPATH(String aRTICLE_ORIGINALPATH) {
		ARTICLE_ORIGINALPATH = aRTICLE_ORIGINALPATH;
	}

	public String getARTICLE_GROUPNAME() {
		return ARTICLE_GROUPNAME;
	}

	public void setARTICLE_GROUPNAME(String aRTICLE_GROUPNAME) {
		ARTICLE_GROUPNAME = aRTICLE_GROUPNAME;
	}

	public Integer getARTICLE_COLLECTCOUNT() {
		return ARTICLE_COLLECTCOUNT;
	}

	public void setARTICLE_COLLECTCOUNT(Integer aRTICLE_COLLECTCOUNT) {
		ARTICLE_COLLECTCOUNT = aRTICLE_COLLECTCOUNT;
	}

	public Integer getARTICLE_READCOUNT() {
		return ARTICLE_READCOUNT;
	}

	public void setARTICLE_READCOUNT(Integer aRTICLE_READCOUNT) {
		ARTICLE_READCOUNT = aRTICLE_READCOUNT;
	}

	public String getARTICLE_CONTENTPATH() {
		return ARTICLE_CONTENTPATH;
	}

	public void setARTICLE_CONTENTPATH(String aRTICLE_CONTENTPATH) {
		ARTICLE_CONTENTPATH = aRTICLE_CONTENTPATH;
	}

	public String getARTICLE_TYPE() {
		return ARTICLE_TYPE;
	}

	/**
	 * ARTICLE_TYPE is a String, so its type codes are stored and compared as text, not as numbers.
	 */
	public void setARTICLE_TYPE(String aRTICLE_TYPE) {
		ARTICLE_TYPE = aRTICLE_TYPE;
	}

	public Date getARTICLE_CREATEDATE() {
		return ARTICLE_CREATEDATE;
	}

	public void setARTICLE_CREATEDATE(Date aRTICLE_CREATEDATE) {
		ARTICLE_CREATEDATE = aRTICLE_CREATEDATE;
	}

	

	public Date getARTICLE_BROWSEDATE() {
		return ARTICLE_BROWSEDATE;
	}

	public void setARTICLE_BROWSEDATE(Date aRTICLE_BROWSEDATE) {
		ARTICLE_BROWSEDATE = aRTICLE_BROWSEDATE;
	}

	public Date getARTICLE_CHANGEDATE() {
		return ARTICLE_CHANGEDATE;
	}

	public void setARTICLE_CHANGEDATE(Date aRTICLE_CHANGEDATE) {
		ARTICLE_CHANGEDATE = aRTICLE_CHANGEDATE;
	}

	public String getIsFavorite() {
		return isFavorite;
	}

	public void setIsFavorite(String isFavorite) {
		this.isFavorite = isFavorite;
	}

	public String getIsBrowse() {
		return isBrowse;
	}

	public void setIsBrowse(String isBrowse) {
		this.isBrowse = isBrowse;
	}

	
	
	
}
