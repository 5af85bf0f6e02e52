/*
 * About screen: sets its title and a back arrow that finishes the activity, then reads the app's
 * own package info to show the app label and the version name after the version string.
 */
package com.welterio.patient.activity.main;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welterio.patient.R;
import com.welterio.patient.activity.base.BaseActivity;

/**
 * 关于我们：显示应用名称和版本号
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		// appTitle and appBack are inherited fields that are filled in here from this layout.
		appTitle = (TextView) findViewById(R.id.app_title);
		appTitle.setText(getString(R.string.setting_about));
		appBack = (ImageView) findViewById(R.id.app_back);
		appBack.setVisibility(View.VISIBLE);
		appBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// If the package lookup throws, the exception is ignored and the name and version views
		// keep whatever the layout gives them.
		try {
			PackageManager pm = getPackageManager();
			PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
			((TextView) findViewById(R.id.about_name)).setText(info.applicationInfo.loadLabel(pm));
			((TextView) findViewById(R.id.about_version)).setText(getString(R.string.version) + " " + info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
		}
	}

	public static void actionStart(Context context) {
		Intent intent = new Intent(context, AboutActivity.class);
		context.startActivity(intent);
	}
}
