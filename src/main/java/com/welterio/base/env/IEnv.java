/*
 * Environment contract with two separate stores: object attributes looked up by name, and string
 * configuration properties that can also be listed and removed.
 */
package com.welterio.base.env;

import com.welterio.base.IBase;

public interface IEnv extends IBase {
  public String ENV_RMDB_CONNECTION = "env.rmdb.connection";
  public String ENV_RMDB_TYPE = "env.rmdb.type";

  // 属性值
  public Object getAttr(String name);

  void setAttr(String name, Object obj);

  // 配置属性
  String getProps(String name);

  void setProps(String name, String value);

  void RemoveProps(String name);
  void RemoveAllProps();

  String[] getPropNames();
}
