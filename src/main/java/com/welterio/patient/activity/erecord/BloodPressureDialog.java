/*
 * Reuses the dialog setup of BloodSugarDialog and changes only its two hooks: the layout to
 * inflate and the table fragment placed in it.
 */
package com.welterio.patient.activity.erecord;

import android.support.v4.app.Fragment;

import com.welterio.patient.R;
import com.welterio.patient.activity.bloodpressure.BloodPressureTableFragment;

/**
 * 电子病历头部点击后弹出的血压记录：内嵌不带时间段按钮和悬浮窗的 BloodPressureTableFragment
 */
public class BloodPressureDialog extends BloodSugarDialog {

	@Override
	protected int layout() {
		return R.layout.dialog_blood_pressure;
	}

	@Override
	protected Fragment table() {
		return new BloodPressureTableFragment();
	}
}
