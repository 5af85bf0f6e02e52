/*
 * Data contract: an IBase that can describe itself through toInfo.
 */
package com.welterio.base.data;

import com.welterio.base.IBase;

public interface IData extends IBase {
  public String toInfo();
}
