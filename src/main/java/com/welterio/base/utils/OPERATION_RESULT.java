/*
 * Holds the status code an internal function returns when it succeeds.
 */
package com.welterio.base.utils;

public interface OPERATION_RESULT
{
	static final int SYS_R_INNER_FUNC_SUCCESSED = 1 ;	// 函数执行成功.
}
