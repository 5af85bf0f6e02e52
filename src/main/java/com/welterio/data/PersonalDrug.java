/*
 * Serializable drug record for a patient; its ids are primitive longs that default to 0, and
 * names, form and dosing are plain Strings.
 */
package com.welterio.data;

import java.io.Serializable;

/**
 * 用户的药品。
 *
 */
public class PersonalDrug implements Serializable {
	private static final long serialVersionUID = 6635422733282465357L;
	public long id;
	public long patientId;
	public long categoryId;
	public long goodsId;
	public String productName;
	public String form;
	public long scopeId;
	public String integralDose;
	public String timerage;
	public String englishName;
	public String goodsName;
}
