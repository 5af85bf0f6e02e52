/*
 * Web page screen: the title and URL come from the title and url extras that activityStart puts
 * in, and onCreate loads the URL into a WebView with JavaScript on.
 */
package com.welterio.patient.activity.msg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.welterio.patient.R;
import com.welterio.patient.activity.base.BaseActivity;

/**
 * 在 WebView 中打开消息附带的文章
 */
public class WebActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		// appTitle is assigned here, and PrescribeInfoActivity replaces its text after this method
		// returns.
		appTitle = (TextView) findViewById(R.id.app_title);
		appTitle.setText(getIntent().getStringExtra("title"));
		appBack = (ImageView) findViewById(R.id.app_back);
		appBack.setVisibility(View.VISIBLE);
		appBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView webView = (WebView) findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		// With a WebViewClient set, links followed in the page load in this WebView instead of
		// being passed to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	public static void activityStart(Context context, String url, String title) {
		Intent intent = new Intent(context, WebActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		context.startActivity(intent);
	}
}
