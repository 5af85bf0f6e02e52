/*
 * Command result holding a list of string results, each with its own id.
 */
package com.welterio.cmd;

import java.util.List;

public interface IStringListCmdResult extends ICmdResult
{
	List<IStringCmdResult> getStrings() ;
}
