/*
 * Serializable doctor diagnosis record. It links the owner, patient, doctor and medical record
 * ids, keeps start and last-activity times, and holds its content as a JSON string.
 */
package com.welterio.data;

import java.io.Serializable;
import java.util.Date;

//医生诊断
public class Diagnose implements Serializable {

	private static final long serialVersionUID = -8754215960717102764L;

	/**
	 * Every id is a boxed Long that starts null, so it must be null-checked before unboxing.
	 */
	public Long ID = null;

	public Long OWNER_ID = null; // 默认当前用户

	public Long MEDICAL_RECORD_ID = null; // 病历id，诊断结束时记录

	public Long PATIENT_ID = null;

	public Long DOCTOR_ID = null;

	public Date CREATE_DATE = null; // 诊断开始时间

	public Date LAST_DATE = null; // 诊断最后操作时间，用此用于实现诊断记录过期时间

	public String CONTEXT = null; // 诊断内容，json对象，使用数组存储增量数据
}
