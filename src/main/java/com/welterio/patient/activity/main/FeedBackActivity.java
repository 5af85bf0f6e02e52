/*
 * Lets the logged-in user send free-text feedback. The save button hides the keyboard and ignores
 * blank input; otherwise it shows a progress dialog and starts SaveThread. SaveThread posts the
 * text with the user name, then reports back on the UI thread through runOnUiThread. The input is
 * cleared only when the server reports status 1.
 */
package com.welterio.patient.activity.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welterio.common.utils.HttpUtils;
import com.welterio.common.utils.JsonUtils;
import com.welterio.data.ResultInfo;
import com.welterio.patient.R;
import com.welterio.patient.activity.base.BaseActivity;
import com.welterio.patient.util.PATIENT_STATIC_VALUES;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FeedBackActivity extends BaseActivity {

    private EditText feedBackET;
    private TextView saveTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        init();
    }

    /**
     * Initialization
     */
    private void init() {
        appTitle = (TextView) findViewById(R.id.app_title);
        appTitle.setText(getString(R.string.feedback));

        appBack = (ImageView) findViewById(R.id.app_back);
        appBack.setVisibility(View.VISIBLE);

        appBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedBackActivity.this.finish();
            }
        });

        feedBackET = (EditText) findViewById(R.id.feedback);

        saveTV = (TextView) findViewById(R.id.save);
        saveTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeInputMethod();
                // Because of the trim, text made only of whitespace sends nothing and shows no
                // message. The text that is sent is read again later and is not trimmed.
                if (feedBackET.getText() != null && !TextUtils.isEmpty(feedBackET.getText().toString().trim())) {
                    showProgressDialog("请稍后...");
                    new SaveThread().start();
                }
            }
        });
    }

    /**
     * Starts this screen from any Context with an intent that carries no extras.
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, FeedBackActivity.class);
        context.startActivity(intent);
    }

    /**
     * Builds the user-facing message for three outcomes: a null response, a decoded status of 1,
     * and anything else, including a body that fails to decode. The EditText text is read on this
     * background thread when the parameters are built.
     */
    class SaveThread extends Thread {
        public void run() {
            String URI = "http://203.0.113.10:28373/EDHTTPInterface2.0/UserService";
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("type", String.valueOf(39)));
            params.add(new BasicNameValuePair("userName", PATIENT_STATIC_VALUES.USER_NAME));
            params.add(new BasicNameValuePair("feedBack", feedBackET.getText().toString()));
            String jsonStr = HttpUtils.executePost(URI, params);
            String msg;
            boolean saved = false;
            if (jsonStr == null) {
                msg = "网络异常";
            } else {
                ResultInfo ri = JsonUtils.decode(jsonStr, ResultInfo.class);
                // Only status 1 counts as success. A null decode or any other status gives the
                // failure message and keeps the text in the box.
                if (ri != null && ri.status == 1) {
                    msg = "衷心感谢您的反馈";
                    saved = true;
                } else {
                    msg = "操作失败";
                }
            }
            final String s = msg;
            final boolean clear = saved;// 未保存的反馈留在输入框里
            // Widget changes and the toast must run on the main thread, so the outcome is passed
            // in through the final copies s and clear.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (clear) {
                        feedBackET.setText(null);
                    }
                    dismissProgressDialog();
                    Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
