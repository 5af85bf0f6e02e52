/*
 * Node of a key/value tree: parentKey points up by key and subList holds the children; subList
 * stays null until assigned.
 */
package com.welterio.data;

import java.io.Serializable;
import java.util.List;

/**
 * 枚举值节点
 */
public class UserEnum implements Serializable {
	private static final long serialVersionUID = -7702393536105231885L;

	public String key;
	public String value;			//显示名
	public String parentKey;		//父节点key，为空表示根节点
	public int sysType;
	public String sysDesc;
	public int enumversion;			//枚举版本
	public List<UserEnum> subList;	//子节点
}
