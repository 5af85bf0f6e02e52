/*
 * Extends ICache with a single Clear operation for implementations to define.
 */
package com.welterio.base.cache;

import com.welterio.base.data.IData;

public interface ICacheMemStore<K, D extends IData> extends ICache<K, D> {

    void Clear();
}
