/*
 * Base for version objects: the constructor creates a VersionInfo at 0.0 and passes it to the
 * subclass's InitVersion to fill in. The getters read it afterwards, and getName is left to
 * subclasses.
 */
package com.welterio.base.version.impl;

import com.welterio.base.utils.OBJECT_TYPES;
import com.welterio.base.version.IVersion;

public abstract class BaseVersion implements IVersion
{
	/**
	 * Major is padded to width 2 and minor is zero-padded to 2, so major 1 and minor 5 give "
	 * 1.05".
	 */
	private static final String VERSION_FORMAT = "%2d.%02d" ;

	private VersionInfo versionInfo ;

	// 构造函数
	public BaseVersion()
	{
		versionInfo = new VersionInfo() ;

		// This runs before the subclass's own field initializers, so an override can rely only on
		// vInfo.
		InitVersion(versionInfo) ;
	}

	//========================================
	// IVersion接口
	public int getType()
	{
		return OBJECT_TYPES.VERSION_OBJECT ;
	}

	public int getMajor()
	{
		return versionInfo.major ;
	}

	public int getMinor()
	{
		return versionInfo.minor ;
	}

	public String getVersion()
	{
		return String.format(VERSION_FORMAT,
				versionInfo.major,
				versionInfo.minor) ;
	}


	//====================================================
	// 定义必须初始化的内容
	protected abstract void InitVersion(VersionInfo vInfo) ;


	//====================================================
	public class VersionInfo
	{
		public int major ;
		public int minor ;

		// 构造函数
		public VersionInfo()
		{
			major = 0 ;
			minor = 0 ;
		}
	}
}
