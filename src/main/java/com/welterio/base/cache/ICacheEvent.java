/*
 * Listener contract with an id and create and free callbacks that receive the ICache; both
 * callbacks may throw Exception.
 */
package com.welterio.base.cache;

import com.welterio.base.data.IData;
import com.welterio.base.event.IEvent;

public interface ICacheEvent<K, D extends IData> extends IEvent {

    int getId();

    void OnCreate(ICache<K, D> cache) throws Exception;

    void OnFree(ICache<K, D> cache) throws Exception;
   
}
