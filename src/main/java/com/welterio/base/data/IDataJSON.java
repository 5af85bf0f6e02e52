/*
 * Data type that renders itself as a JSON string through toJSON.
 */
package com.welterio.base.data;

public interface IDataJSON
        extends IData
{
    String toJSON();
}
