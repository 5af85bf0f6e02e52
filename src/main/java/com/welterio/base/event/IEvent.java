/*
 * Marker interface for events, adding nothing beyond IBase.
 */
package com.welterio.base.event;

import com.welterio.base.IBase;

public interface IEvent
        extends
        IBase
{
}
