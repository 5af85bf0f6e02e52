/*
 * Message contract: an IData carrying a header and a data part, plus a send mode (async or sync)
 * and a priority level.
 */
package com.welterio.base.message;

import com.welterio.base.data.IData;

public interface IMessage
        extends
        IData
{

    // 调用模式

    final  int    SEND_MODE_ASYNC     = 1 ;
    /**
     * Interface fields are implicitly public, static and final, so these are shared constants.
     */
    final  int    SEND_MODE_SYNC      = 2 ;

    // 消息优先级,级别越大，消息优先级越低

    final  int    LEVEL_HIGH          = 1 ;
    final  int    LEVEL_MEDIUM        = 2 ;
    final  int    LEVEL_LOW           = 3 ;


    // 属性

    IMsgHeader getHeader        (                   ) ;

    IMsgData   getData          (                   ) ;


    // 模式

    int        getSendMode      (                   ) ;

    int        getLevel         (                   ) ;

}
