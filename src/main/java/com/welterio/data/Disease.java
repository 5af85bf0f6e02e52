package com.welterio.data;

/**
 * Not Serializable, unlike its neighbours; diseaseType is boxed and may be null.
 */
public class Disease {
	
	public Integer diseaseType; //病症类型
	public String diabetes;  //糖尿病
	public String complications; //并发症
}
