/*
 * Manager and component contract that creates, looks up and frees typed caches by integer id and
 * keeps a set of ICacheEvent listeners. The CreateCache overloads add, in order, a maximum count,
 * a maximum cache time and a check interval.
 */
package com.welterio.base.cache;

import com.welterio.base.component.IComponent;
import com.welterio.base.data.IData;
import com.welterio.base.mgr.IMgr;

public interface ICacheMgr<K, D extends IData> extends IComponent, IMgr {

    void RegisterEvent(ICacheEvent<K, D> evt);

    void DeRegisterEvent(ICacheEvent<K, D> evt);

    ICache<K, D> CreateCache(int id, ICache.PersistentType type) throws Exception;

    ICache<K, D> CreateCache(int id, ICache.PersistentType type, int maxCount) throws Exception;

    ICache<K, D> CreateCache(int id, ICache.PersistentType type, int maxCount, long maxCacheTime) throws Exception;

    ICache<K, D> CreateCache(int id, ICache.PersistentType type, int maxCount, long maxCacheTime, long checkInterval) throws Exception;

    void FreeCache(int id) throws Exception;

    ICache<K, D> getCache(int id);

    int getCacheCount();
}
