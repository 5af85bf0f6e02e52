/*
 * Message header naming the sender and receiver as strings.
 */
package com.welterio.base.message;

import com.welterio.base.data.IData;

public interface IMsgHeader
        extends
        IData
{
    String  getSender       (                   ) ;

    String  getReceiver     (                   ) ;

}
