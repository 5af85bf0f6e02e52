/*
 * Shows the user agreement page from its layout, puts a title and a working back arrow on the
 * header views it inherits from BaseActivity, and closes when the arrow is tapped. Other screens
 * open it through actionStart, for example the registration screen's agreement link.
 */
package com.welterio.patient.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welterio.patient.R;
import com.welterio.patient.activity.base.BaseActivity;

/**
 * 用户使用协议（正文在布局里）
 */
public class UserAgreeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_agree);
		// appTitle and appBack are not declared here, so they are fields of BaseActivity; they are
		// filled by findViewById after setContentView, which must come first.
		appTitle = (TextView) findViewById(R.id.app_title);
		appTitle.setText("用户使用协议");
		appBack = (ImageView) findViewById(R.id.app_back);
		appBack.setVisibility(View.VISIBLE);
		appBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing pops this screen and returns to the one that started it.
				finish();
			}
		});
	}

	/**
	 * Starts the screen with a plain explicit intent that carries no extras.
	 */
	public static void actionStart(Context context) {
		Intent intent = new Intent(context, UserAgreeActivity.class);
		context.startActivity(intent);
	}
}
