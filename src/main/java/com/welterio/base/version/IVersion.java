/*
 * Contract for a version: major and minor numbers, their combined string, and a name.
 */
package com.welterio.base.version;

import com.welterio.base.IBase;

//===========================================================================
// 每个基础对象都有自己的版本号，每个类库具有自己的版本号.
public interface IVersion extends IBase
{
	int getMajor();	// 主版本号

	int getMinor();	// 子版本号

	String getVersion();	// 版本号 主版本号.子版本号

	String getName();	// 版本名称
}
