/*
 * Root interface: every implementer reports an integer type through getType.
 */
package com.welterio.base;

public interface IBase {
    public int getType();
}
