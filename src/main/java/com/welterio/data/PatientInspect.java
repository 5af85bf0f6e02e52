/*
 * Serializable inspection record tied to a patient and an order. It holds integer body and blood
 * measurements, String fields for written findings, two blood-pressure integers and a creation
 * date, all public and unchecked.
 */
package com.welterio.data;

import com.welterio.utils.DEFINE_VALUES;

import java.io.Serializable;
import java.util.Date;

/**
 * 病人检查问卷
 * 
 */
public class PatientInspect implements Serializable {
	private static final long serialVersionUID = -3667424417274257968L;

	/**
	 * Defaults to DEFINE_VALUES.UNKNOW_LONG_ID rather than 0, so a new instance carries that
	 * marker until a caller sets the id.
	 */
	public long id = DEFINE_VALUES.UNKNOW_LONG_ID;

	public long patientId;

	public long orderId;

	public int height;

	public int weight;

	public int c_hdl;

	public int c_ldl;

	public int hipline;

	public int waustline;

	public int tc;

	public int triglyceride;

	public String hemoglobin;

	public String eddu;

	public String creatinine;

	public String biochemical;

	public String blood;

	public String piss;

	public String kidney;

	public String hardening;

	public String liver;

	public String fundus;

	public String diheticfoot;

	public String insulin;

	public int high_bloodpress;

	public int low_bloodpress;

	public String ultrasound;

	public String chestthrough;

	public String electrocardiogram;

	public Date createate;
}
