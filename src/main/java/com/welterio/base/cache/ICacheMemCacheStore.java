/*
 * Adds no members to ICache; only the type itself distinguishes it.
 */
package com.welterio.base.cache;

import com.welterio.base.data.IData;

public interface ICacheMemCacheStore<K, D extends IData> extends ICache<K, D> {
}
