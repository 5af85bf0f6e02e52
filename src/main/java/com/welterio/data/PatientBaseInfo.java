package com.welterio.data;

import java.io.Serializable;

/**
 * 患者基本信息
 */
public class PatientBaseInfo implements Serializable {
	private static final long serialVersionUID = 6215380391562914073L;

	public long id;
	public String userName;			//用户名
	public String realName;			//真实姓名
	public String ydNum;			//医到号
	public int sex;					//1:男 2:女
	public String birthday;			//yyyy-MM-dd
	public int height;				//身高(厘米)
	public int weight;				//体重，实际值乘以100
	public int waistline;			//腰围(厘米)
	public int SH;					//吸烟史(年)
	public int DH;					//饮酒史(年)
	public String AH;				//过敏史
	public String PH;				//既往史
	public int FHX;					//家族史 1:有 2:无 -1:未知
	public int high_bloodpress;		//高压
	public int low_bloodpress;		//低压
	public String diabetes;			//糖尿病类型 {"病种key":"key1,key2"}
	public String complications;	//并发症 {"病种key":"key1,key2"}
	public String otherContent;		//其他 {"病种key":DiseaseOther}
	public String address;			//地址
	public String imgPath;			//头像
	public String accountJson;		//视频账号 VoipAccount的JSON
}
