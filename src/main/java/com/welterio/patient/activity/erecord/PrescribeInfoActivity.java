/*
 * Shows a page through WebActivity and then replaces the title; super.onCreate must run first
 * because it assigns appTitle and sets the intent's title.
 */
package com.welterio.patient.activity.erecord;

import android.os.Bundle;

import com.welterio.patient.activity.msg.WebActivity;

/**
 * 处方详情：在 WebView 中打开 PrescribeListActivity 传来的 url
 */
public class PrescribeInfoActivity extends WebActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appTitle.setText("处方详情");
	}
}
