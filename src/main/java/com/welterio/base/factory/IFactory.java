/*
 * Factory contract: an IBase that reports its name through getFactoryName.
 */
package com.welterio.base.factory;

import com.welterio.base.IBase;

public interface IFactory extends IBase {
  public String getFactoryName();
}
