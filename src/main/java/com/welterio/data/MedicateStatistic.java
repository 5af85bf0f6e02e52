/*
 * Medication spending statistics for one patient: weekly and monthly spend, a MedicateInfo list
 * for each period, user and real names, and the date the figures were taken. Every field is
 * private, starts null and is reached through its getter and setter pair, and unlike most classes
 * here this one is not Serializable.
 */
package com.welterio.data;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class MedicateStatistic {

	private Long ID = null;
	
	private Long PATIENT_ID = null;
	
	private String userName = null;
	
	private String realName = null;
	
	/**
	 * BigDecimal keeps spend sums exact, with none of the rounding that binary floating point
	 * would add to money.
	 */
	private BigDecimal WEEK_SPEND = null;
	
	private BigDecimal MONTH_SPEND = null;
	
	private List<MedicateInfo> WEEK_STATISTICS = null;
	
	private List<MedicateInfo> MONTH_STATISTICS = null;
	
	private Date STATISTIC_DATE = null;

	public Long getID() {
		return ID;
	}

	public void setID(Long iD) {
		ID = iD;
	}

	public Long getPATIENT_ID() {
		return PATIENT_ID;
	}

	public void setPATIENT_ID(Long pATIENT_ID) {
		PATIENT_ID = pATIENT_ID;
	}

	public BigDecimal getWEEK_SPEND() {
		return WEEK_SPEND;
	}

	public void setWEEK_SPEND(BigDecimal wEEK_SPEND) {
		WEEK_SPEND = wEEK_SPEND;
	}

	public BigDecimal getMONTH_SPEND() {
		return MONTH_SPEND;
	}

	public void setMONTH_SPEND(BigDecimal mONTH_SPEND) {
		MONTH_SPEND = mONTH_SPEND;
	}

	/**
	 * Setters store the given list reference as is and getters return that same list, so changes
	 * made by one holder are seen by all.
	 */
	public List<MedicateInfo> getMONTH_STATISTICS() {
		return MONTH_STATISTICS;
	}

	public void setMONTH_STATISTICS(List<MedicateInfo> mONTH_STATISTICS) {
		MONTH_STATISTICS = mONTH_STATISTICS;
	}

	public List<MedicateInfo> getWEEK_STATISTICS() {
		return WEEK_STATISTICS;
	}

	public void setWEEK_STATISTICS(List<MedicateInfo> wEEK_STATISTICS) {
		WEEK_STATISTICS = wEEK_STATISTICS;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public Date getSTATISTIC_DATE() {
		return STATISTIC_DATE;
	}

	public void setSTATISTIC_DATE(Date sTATISTIC_DATE) {
		STATISTIC_DATE = sTATISTIC_DATE;
	}
}
