/*
 * Generic key-to-data cache contract over IData values, offering get and set by key, an id,
 * current and maximum sizes, and a persistence kind. The nested PersistentType enum maps each kind
 * to a fixed int code and a lowercase string and back, with ptUnknow as the fallback in both
 * directions. Conversions round-trip: converting any constant to an int or a string and back
 * yields the same constant, ptUnknow included, because -1 and unknow fall to the defaults.
 */
package com.welterio.base.cache;

import com.welterio.base.IBase;
import com.welterio.base.data.IData;

public interface ICache<K,D extends IData> extends IBase {

    public enum PersistentType {

        ptUnknow,
        ptMemStore,
        ptRmdbStore,
        ptMemcacheStore;
        
        /**
         * Codes start at 1; -1 and any unmatched value, such as 0 or 4, map to ptUnknow.
         */
        public static final int UNKNOW=-1;
        public static final int MEMSTORE=1;
        public static final int RMDBSTORE=2;
        public static final int MEMCACHESTORE=3;
        
        public static final String STR_UNKNOW="unknow";
        public static final String STR_MEMSTORE="memstore";
        public static final String STR_RMDBSTORE="rmdbstore";
        public static final String STR_MEMCACHESTORE="memcachestore";
        
        public static PersistentType ConvertTo(String str){           
            // Matching is exact and case-sensitive: memstore gives ptMemStore, but MemStore gives
            // ptUnknow. A null str throws NullPointerException because equals is called on it.
            return str.equals(STR_MEMSTORE)?ptMemStore:
                   str.equals(STR_RMDBSTORE)?ptRmdbStore:
                   str.equals(STR_MEMCACHESTORE)?ptMemcacheStore:
                   ptUnknow;
        }
        
        public static PersistentType ConvertTo(int i){
            switch(i){
                case MEMSTORE:{
                    return ptMemStore;                    
                }
                case RMDBSTORE:{
                    return ptRmdbStore;                    
                }
                case MEMCACHESTORE:{
                    return ptMemcacheStore;                    
                }
               
                default:{
                    return ptUnknow;                    
                }
                
            }
        }
        
        /**
         * A null type throws NullPointerException from the switch; ptUnknow returns unknow.
         */
        public static String ConvertToString(PersistentType type){
            switch(type){
                case ptMemStore:{
                    return STR_MEMSTORE;
                }
                case ptRmdbStore:{
                    return STR_RMDBSTORE;
                }
                case ptMemcacheStore:{
                    return STR_MEMCACHESTORE;
                }
                default:{
                    return STR_UNKNOW;
                }
            }
        }
        
        public static int ConvertToInt(PersistentType type){
            switch(type){
                case ptMemStore:{
                    return MEMSTORE;
                }
                case ptRmdbStore:{
                    return RMDBSTORE;
                }
                case ptMemcacheStore:{
                    return MEMCACHESTORE;
                }
                default:{
                    return UNKNOW;
                }
            }
        }
        
    }
    
    PersistentType getPersistentType();

    int getId();

    int getSize();

    int getMaxSize();    

    void Set(K key, D data);

    D Get(K key);
    
   
}
