/*
 * Serializable result of a version check, pairing a status code with the VersionInfo it concerns.
 */
package com.welterio.data;

import java.io.Serializable;

/**
 * 版本检查
 */
public class VersionCheck implements Serializable {
	private static final long serialVersionUID = -2122709054021197849L;
	
	public static final int VC_STATUS_NO_UPDATE = 0;
	
	public static final int VC_STATUS_NEED = 1;
	
	public static final int VC_STATUS_MUST = 2;
	
	/**
	 * Meant to hold one of the VC_STATUS constants; setStatus accepts any int without checking it.
	 */
	private int status;
	
	private VersionInfo info;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public VersionInfo getInfo() {
		return info;
	}

	public void setInfo(VersionInfo info) {
		this.info = info;
	}
	
}
