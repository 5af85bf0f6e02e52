/*
 * Marker interface that adds no members to IData and groups message types.
 */
package com.welterio.message.data;

import com.welterio.base.data.IData;

public interface IMessage extends IData {
	
}
