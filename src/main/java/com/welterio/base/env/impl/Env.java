/*
 * Implements IEnv with two independent stores: a ConcurrentHashMap of object attributes and a
 * Properties table of string settings, so listing or removing properties never touches attributes.
 * Null names or values throw NullPointerException in both stores, and a missing name reads as
 * null.
 */
package com.welterio.base.env.impl;

import com.welterio.base.env.IEnv;
import com.welterio.base.utils.OBJECT_TYPES;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class Env implements IEnv {
  private Properties props = new Properties();
  private Map<String,Object> attrMap = new ConcurrentHashMap<>();

  @Override
  public int getType() {
    return OBJECT_TYPES.BASE_ENV_OBJECT;
  }

  @Override
  public Object getAttr(String name) {
    return attrMap.get(name);
  }

  @Override
  public void setAttr(String name, Object obj) {
    attrMap.put(name,obj);
  }

  @Override
  public String getProps(String name) {
    return props.getProperty(name);
  }

  @Override
  public void setProps(String name, String value) {
    props.setProperty(name,value);
  }

  @Override
  public void RemoveProps(String name) {
    props.remove(name);
  }

  @Override
  public void RemoveAllProps() {
    props.clear();
  }

  @Override
  public String[] getPropNames() {
    // Only setProps adds keys to the private table, so every key is a String and this typed array
    // copy succeeds.
    return props.keySet().toArray(new String[]{});
  }
}
