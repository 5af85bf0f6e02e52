/*
 * Serializable holder of one drug entry for a patient: name, dose, cycle and creation date, all
 * stored as given with no checks, so any may be null.
 */
package com.welterio.data;

import java.io.Serializable;
import java.util.Date;

/**
 * 患者用药记录
 */
public class DrugPatientInfo implements Serializable {
	private static final long serialVersionUID = 3390126457608823914L;

	private String drugName;
	private String dose;		//次/天
	private String cycle;		//天
	/**
	 * The setter keeps the caller's Date object and the getter returns that same object, so
	 * changing it outside changes this record.
	 */
	private Date createDate;

	public String getDrugName() {
		return drugName;
	}

	public void setDrugName(String drugName) {
		this.drugName = drugName;
	}

	public String getDose() {
		return dose;
	}

	public void setDose(String dose) {
		this.dose = dose;
	}

	public String getCycle() {
		return cycle;
	}

	public void setCycle(String cycle) {
		this.cycle = cycle;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
}
