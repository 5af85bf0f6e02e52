/*
 * Hospital entry with an id and a name; the fields are public and also readable through getters,
 * with no setters.
 */
package com.welterio.data;

import java.io.Serializable;

/**
 * 医院信息
 */
public class HospitalInfo implements Serializable {
	private static final long serialVersionUID = 2871953650245716390L;

	public long id;
	public String name;		//医院名称

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
