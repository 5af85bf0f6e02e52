/*
 * Message payload holding two IData parts, returned by getAData and getZData.
 */
package com.welterio.base.message;

import com.welterio.base.data.IData;

public interface IMsgData
        extends
        IData
{
    IData   getAData   (                   ) ;

    IData   getZData   (                   ) ;
}
