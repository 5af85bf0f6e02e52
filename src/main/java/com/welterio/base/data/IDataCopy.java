/*
 * Data type whose Copy method receives another IData instance to work from.
 */
package com.welterio.base.data;

public interface IDataCopy
        extends IData
{
    void Copy(IData data);
}
