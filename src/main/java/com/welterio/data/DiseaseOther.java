/*
 * Serializable record keyed by a string that keeps the free text entered when other is chosen.
 */
package com.welterio.data;

import java.io.Serializable;

/**
 * 病症/并发症保存的数据结构
 */
public class DiseaseOther implements Serializable
{
	private static final long serialVersionUID = -561950236590346008L;

	public String key;

	public String typeOther; // 病症中选择其他后，其他的情况
	
	public String complicationOther; // 并发症中选择其他后，其他的情况
}
