/*
 * Command result carrying an id; UNKNOW_ID is copied from SYS_R_INT_ID.
 */
package com.welterio.cmd;

import com.welterio.base.utils.STATIC_VALUES;

public interface IIdCmdResult extends ICmdResult
{
	int UNKNOW_ID = STATIC_VALUES.SYS_R_INT_ID ;
	int getId() ;	// 获得唯一标识


}
