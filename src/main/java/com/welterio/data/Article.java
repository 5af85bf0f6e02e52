/*
 * Serializable article record with image, content, author, publish date, title and the two index
 * fields that select how it is shown.
 */
package com.welterio.data;

import com.welterio.utils.DEFINE_VALUES;

import java.io.Serializable;
import java.util.Date;

/**
 * 文章,也是广告，联系方式和二维码，
 * 广告显示 firstIndex,secondIndex都是0
 * 联系方式显示 firstIndex,secondIndex都是1
 * 二维码显示的 firstIndex,secondIndex都是2
 * 基本邮采属性，作者，日期
 * */
public class Article implements Serializable{

	private static final long serialVersionUID = 9140942380064629204L;
	
	/**
	 * Defaults to DEFINE_VALUES.UNKNOW_LONG_ID until a stored id is assigned.
	 */
	public long id = DEFINE_VALUES.UNKNOW_LONG_ID;
	public String imgPath;
	public String content;
	public String author;
	public Date publishDate;
	public int firstIndex;
	public int secondIndex;
	public String title;
}
