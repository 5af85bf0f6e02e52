/*
 * Serializable patient profile whose fields all use boxed types set to null, so an unset value
 * stays distinct from zero; unboxing a null field throws NullPointerException.
 */
package com.welterio.data;

import java.io.Serializable;

/**
 * 病人基本资料
 *
 */
public class PatientMedicalRecord implements Serializable {
	private static final long serialVersionUID = 8999771594727353662L;

	public Long id = null;

	public String userName = null;

	public String realName = null;

	public String imagePath = null;

	public Integer sex = null;
	
	public String birthday = null;

	public Integer height = null;

	public Integer weight = null;

	public Long recordId = null;

	public String recordNumber = null;
}
