/*
 * Serializable bean describing an available app version: update text, version name and install
 * package address, each stored and returned as given and null until set.
 */
package com.welterio.data;

import java.io.Serializable;

/**
 * 版本信息
 */
public class VersionInfo implements Serializable {
	private static final long serialVersionUID = 7459125087132230961L;

	private String description;	//更新说明
	private String versionName;
	private String appPath;		//安装包地址

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getAppPath() {
		return appPath;
	}

	public void setAppPath(String appPath) {
		this.appPath = appPath;
	}
}
