package com.welterio.patient.activity.erecord;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.welterio.patient.R;
import com.welterio.patient.activity.base.BaseActivity;

/**
 * 处方详情：在 WebView 中打开 PrescribeListActivity 传来的 url
 */
public class PrescribeInfoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prescribe_info);
		appTitle = (TextView) findViewById(R.id.app_title);
		appTitle.setText("处方详情");
		appBack = (ImageView) findViewById(R.id.app_back);
		appBack.setVisibility(View.VISIBLE);
		appBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView webView = (WebView) findViewById(R.id.webView);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
