/*
 * Data type that can produce another IData through its Clone method.
 */
package com.welterio.base.data;

public interface IDataClone
        extends IData
{
    public IData Clone();
}
