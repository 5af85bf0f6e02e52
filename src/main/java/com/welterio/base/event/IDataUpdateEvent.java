/*
 * Data type that receives an IData through Update when an event fires.
 */
package com.welterio.base.event;

import com.welterio.base.data.IData;

public interface IDataUpdateEvent  // 触发事件，监听者更新
        extends
        IData
{
    void Update(IData data);
}
