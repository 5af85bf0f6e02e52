/*
 * Command that holds a list of other commands of type C.
 */
package com.welterio.cmd;

import java.util.List;

public interface ICmdList<C extends ICmd> extends ICmd
{
	List<C> getCmdList() ;	// 获得命令列表
}
