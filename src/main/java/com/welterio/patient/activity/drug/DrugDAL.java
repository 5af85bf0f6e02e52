/*
 * Holds the shared drug lists and a flag as static fields that any code can read or assign.
 */
package com.welterio.patient.activity.drug;

import com.welterio.data.DrugPatientInfo;
import com.welterio.data.drug.DrugInfoApp;

import java.util.List;

/**
 * 全局共享的用药数据
 */
public final class DrugDAL {

	//所有用药信息
	public static List<DrugPatientInfo> DRUG_PATIENT_INFOS;
	
	//药品个人静态集合
	public static List<DrugInfoApp> DRUG_INFO_APPS;
	
	public static boolean HAS_DRUG_PATIENT_INFOS = true;
	
}
