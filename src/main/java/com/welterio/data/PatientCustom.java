/*
 * Serializable chat summary between a patient name and a custom name. It holds the message type,
 * content, image or voice path, send time, and a message count for each side. Every field is
 * private, starts null and is reached through its getter and setter pair.
 */
package com.welterio.data;

import java.io.Serializable;
import java.util.Date;

public class PatientCustom implements Serializable
{
	/**
	 * A fixed serialVersionUID of 1L; changing it stops previously serialized instances from being
	 * read back.
	 */
	private static final long serialVersionUID = 1L;

	private String patient_name=null;
	private String custom_name=null;
	/**
	 * msgType is a boxed Integer, so a null value must be checked before unboxing.
	 */
	private Integer msgType=null;
	private String content =null;
	private String imgPath=null;
	private String voicePath=null;
    /**
     * Counts are boxed Integers, so a null count unboxed into an int throws a
     * NullPointerException.
     */
    private Integer patientMsgCount=null;
    private Integer customMsgCount=null;
    private Date sendDate=null;
	public String getPatient_name() {
		return patient_name;
	}
	public void setPatient_name(String patient_name) {
		this.patient_name = patient_name;
	}
	public String getCustom_name() {
		return custom_name;
	}
	public void setCustom_name(String custom_name) {
		this.custom_name = custom_name;
	}
	public Integer getMsgType() {
		return msgType;
	}
	public void setMsgType(Integer msgType) {
		this.msgType = msgType;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getImgPath() {
		return imgPath;
	}
	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}
	public String getVoicePath() {
		return voicePath;
	}
	public void setVoicePath(String voicePath) {
		this.voicePath = voicePath;
	}
	public Integer getPatientMsgCount() {
		return patientMsgCount;
	}
	public void setPatientMsgCount(Integer patientMsgCount) {
		this.patientMsgCount = patientMsgCount;
	}
	public Integer getCustomMsgCount() {
		return customMsgCount;
	}
	public void setCustomMsgCount(Integer customMsgCount) {
		this.customMsgCount = customMsgCount;
	}
	public Date getSendDate() {
		return sendDate;
	}
	public void setSendDate(Date sendDate) {
		this.sendDate = sendDate;
	}
	/**
	 * Static accessor that returns the class-wide serialization constant, not any per-instance
	 * state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	

}
