/*
 * Inflates the test screen and holds no listeners, because its two test buttons route clicks to
 * the hosting activity through the layout.
 */
package com.welterio.patient.activity.test;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welterio.patient.R;

/**
 * 检测页面。test_blood_sugar / test_blood_pressure 的点击由布局的
 * android:onClick="myClickWithIntoTestFragment" 交给 MainActivity 处理。
 */
public class IntoTestFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_into_test, container, false);
	}
}
