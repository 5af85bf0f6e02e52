/*
 * Dialog that inflates the layout from layout() and places the fragment from table() into
 * R.id.dialog_content with showRadioGroup set to false; subclasses override the two hooks.
 */
package com.welterio.patient.activity.erecord;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welterio.patient.R;
import com.welterio.patient.activity.blood.BloodSugarTableFragment;

/**
 * 电子病历头部点击后弹出的血糖记录：内嵌不带时间段按钮和悬浮窗的 BloodSugarTableFragment
 */
public class BloodSugarDialog extends DialogFragment {

	protected int layout() {
		return R.layout.dialog_blood_sugar;
	}

	protected Fragment table() {
		return new BloodSugarTableFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(layout(), container, false);
		// On recreation the child fragment manager restores the table it already holds, so adding
		// one again would put a second table in the dialog.
		if (savedInstanceState == null) {
			Fragment table = table();
			Bundle args = new Bundle();
			args.putBoolean("showRadioGroup", false);
			table.setArguments(args);
			getChildFragmentManager().beginTransaction()
					.add(R.id.dialog_content, table).commit();
		}
		return view;
	}
}
