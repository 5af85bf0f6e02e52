/*
 * Holds one inspection entry: the inspect_id it belongs to, a type code, a content path, a
 * thumbnail path and a creation time. The fields are public and also have getters and setters, so
 * code can read or write them either way with the same effect.
 */
package com.welterio.data.medical;

import com.welterio.utils.DEFINE_VALUES;

import java.io.Serializable;
import java.util.Date;

public class PmrInspectInfo implements Serializable{
	
	private static final long serialVersionUID = 6327438822222022965L;
	
	public Long id=DEFINE_VALUES.UNKNOW_LONG_ID;
	public Long inspect_id;
	/**
	 * As a primitive int, this reads 0 until set, which is neither of the two listed codes.
	 */
	public int inspect_type;//检测类型（1为图片，2为文本）
	public String inspect_path;
	public String inspect_thumbnail_path;
	public Date creatTime;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getInspect_id() {
		return inspect_id;
	}

	public void setInspect_id(Long inspect_id) {
		this.inspect_id = inspect_id;
	}

	public int getInspect_type() {
		return inspect_type;
	}

	public void setInspect_type(int inspect_type) {
		this.inspect_type = inspect_type;
	}

	public String getInspect_path() {
		return inspect_path;
	}

	public void setInspect_path(String inspect_path) {
		this.inspect_path = inspect_path;
	}

	public String getInspect_thumbnail_path() {
		return inspect_thumbnail_path;
	}

	public void setInspect_thumbnail_path(String inspect_thumbnail_path) {
		this.inspect_thumbnail_path = inspect_thumbnail_path;
	}

	public Date getCreatTime() {
		return creatTime;
	}

	public void setCreatTime(Date creatTime) {
		this.creatTime = creatTime;
	}
	

}
