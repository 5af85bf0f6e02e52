/*
 * Serializable electronic medical record for a user: a user name and a list of image paths.
 */
package com.welterio.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ElectronicalRecord implements Serializable {
	
	private static final long serialVersionUID = -236880713055569120L;
	
	public String userName;   //用户名
	/**
	 * Starts as an empty ArrayList rather than null, so paths can be added at once.
	 */
	public List<String> imgPathList = new ArrayList<String>();  // 电子病历图片list<String> 
																// 进行列表显示
}
