/*
 * Serializable drug scope, an id and a name, matched by scopeId in DrugCategory.
 */
package com.welterio.data;

import java.io.Serializable;

//药品范围对象类
public class DrugScope implements Serializable {

	private static final long serialVersionUID = 5438369951177848465L;

	public long scopeId;     //范围Id
	public String name;      //名称
}
