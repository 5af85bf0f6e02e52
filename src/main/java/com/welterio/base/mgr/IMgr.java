/*
 * Marker interface for managers, adding nothing beyond IBase.
 */
package com.welterio.base.mgr;

import com.welterio.base.IBase;

public interface IMgr extends IBase {
}
