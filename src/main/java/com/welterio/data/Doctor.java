package com.welterio.data;

import java.io.Serializable;

/**
 * 医生信息
 */
public class Doctor implements Serializable {
	private static final long serialVersionUID = -3532410578236629117L;

	public long id;
	public String userName;		//用户名
	public String realName;		//真实姓名
	public String rank;			//职称
	public String hospitalName;	//医院
	public String department;	//科室
	public String description;	//简介
	public String aptitude;		//擅长
	public String imgPath;		//头像URL
}
