/*
 * Plain holder of public fields. Unlike the other classes here, it is not Serializable, and its id
 * starts at 0.
 */
package com.welterio.data.medical;

import java.util.Date;

/**
 * 就诊队列  新处方数据提醒：疾病名字：诊断
 * 
 * 
 */
public class PrescribeBaseInfo {
	
	public long id;
	public String department;
	public String aptitude;
	public String doctorRealName;
	public String hospitalName;
	public String diagnoseContext;
	public Date lastDate;
	public String url;
	

}
