/*
 * Marker interface for processors, adding nothing beyond IBase.
 */
package com.welterio.base.processor;

import com.welterio.base.IBase;

public interface IProcessor extends IBase {
}
