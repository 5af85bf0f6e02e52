/*
 * Runs the password recovery screen, which makes two separate server calls. The captcha link makes
 * SendCaptchaThread post the phone number on a background thread and report back through
 * runOnUiThread. The submit button makes findPwd validate the form and send a UriCmd through a
 * lazily created HTTPAsyncCmd; the reply comes back through CmdResult, which routes it by mark to
 * handleFindPwd. The userName field is shared: the click handler writes it on the UI thread before
 * the thread starts, and the thread reads it.
 */
package com.welterio.patient.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welterio.cmd.ICmdResult;
import com.welterio.cmd.ISendCmd;
import com.welterio.cmd.IUriCmd;
import com.welterio.cmd.async.AsyncCmd;
import com.welterio.cmd.async.HTTPAsyncCmd;
import com.welterio.cmd.impl.ext.StringCmdResult;
import com.welterio.cmd.impl.ext.UriCmd;
import com.welterio.common.utils.HttpUtils;
import com.welterio.common.utils.JsonUtils;
import com.welterio.common.utils.Utils;
import com.welterio.data.ResultInfo;
import com.welterio.patient.R;
import com.welterio.patient.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 描述  : 找回密码
 */

public class ForgetPwdActivity extends BaseActivity implements AsyncCmd.OnCmdReturn, View.OnClickListener{

    /**
     * Tag set on the reset command and matched in CmdResult, so that only this request's reply
     * reaches handleFindPwd.
     */
    private static final int FIND_PWD = 1;  // MARK

    private TextView getCaptchaTV;
    private TextView findPwdTV;
    private EditText userNameET;
    private EditText captchaET;
    private EditText passwordET;
    private EditText rePasswordET;

    /**
     * Written on the UI thread in onClick and findPwd, and read by SendCaptchaThread, which has to
     * start after the write.
     */
    private String userName;
    private String password;
    private String captcha;
    private TextView userAgreeTV;

    /**
     * Created on the first valid submit and reused afterwards, so the listener is registered only
     * once.
     */
    private HTTPAsyncCmd asyncCmd = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        init();
    }

    private void init() {
        getCaptchaTV = (TextView) findViewById(R.id.getcaptcha);
        getCaptchaTV.setText(Html.fromHtml("<u>获取验证码</u>"));
        getCaptchaTV.setTextColor(Color.parseColor("#006dd9"));
        getCaptchaTV.setOnClickListener(this);

        findPwdTV = (TextView) findViewById(R.id.find_pwd);
        findPwdTV.setOnClickListener(this);

        userNameET = (EditText) findViewById(R.id.userName);
        captchaET = (EditText) findViewById(R.id.captcha);
        passwordET = (EditText) findViewById(R.id.password);
        rePasswordET = (EditText) findViewById(R.id.rePassword);

        appBack = (ImageView) findViewById(R.id.app_back);
        appBack.setOnClickListener(this);
        appBack.setVisibility(View.VISIBLE);

        appTitle = (TextView)findViewById(R.id.app_title);
        appTitle.setText(getResources().getString(R.string.find_pwd));
        appTitle.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.getcaptcha:
                userName = userNameET.getText().toString();
                // An empty or unchecked number stops here with a toast, so the link stays
                // clickable and no request is sent.
                if(TextUtils.isEmpty(userName)) {
                    Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }
                if(!Utils.checkMobile(userName)) {
                    Toast.makeText(this, "手机号码不存在", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Locks the link for 1000 * 60 = 60000 ms, about one minute, then the posted
                // Runnable restores the colour and text. The unlock happens whatever the captcha
                // request returns.
                v.setClickable(false);
                getCaptchaTV.setTextColor(Color.parseColor("#dce6f2"));
                getCaptchaTV.setText(Html.fromHtml("<u>验证码已发送</u>"));
                // A Handler created here is bound to the UI thread's looper, so the delayed
                // Runnable may touch views.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setClickable(true);
                        getCaptchaTV.setTextColor(Color.parseColor("#006dd9"));
                        getCaptchaTV.setText(Html.fromHtml("<u>获取验证码</u>"));
                    }
                }, 1000 * 60);
                // Starts only after userName has been set above, and keeps the blocking network
                // call off the UI thread.
                new SendCaptchaThread().start();
                break;
            case R.id.find_pwd:
                closeInputMethod();
                findPwd();
                break;
            case R.id.app_back:
                this.finish();
                break;
        }
    }

    /**
     * Checks run in order and the first failure shows its toast and stops. Only when every check
     * passes is the progress dialog shown and the request sent.
     */
    private void findPwd() {
        userName = userNameET.getText().toString();
        password = passwordET.getText().toString();
        captcha = captchaET.getText().toString();
        String rePassword = rePasswordET.getText().toString();
        if (TextUtils.isEmpty(userName)) {
            Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT).show();
        }
        else if (!Utils.checkMobile(userName)) {
            Toast.makeText(this, "手机号码不存在", Toast.LENGTH_SHORT).show();
        }
        else if (TextUtils.isEmpty(password) || TextUtils.isEmpty(rePassword)) {
            Toast.makeText(this, "密码或确认密码不能为空", Toast.LENGTH_SHORT).show();
        }
        else if (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(rePassword) && (password.length() < 6)) {
            Toast.makeText(this, getResources().getString(R.string.setting_pwd),Toast.LENGTH_SHORT).show();
        }
        else if(!password.equals(rePassword)){
            Toast.makeText(this, "两次密码不同，请重新输入", Toast.LENGTH_SHORT).show();
        }
        else if(TextUtils.isEmpty(captcha)) {
            Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
        }
        else {
            // Every outcome in handleFindPwd dismisses this dialog.
            showProgressDialog("提交数据中，请稍候……");
            String URI = "http://203.0.113.10:28373/EDHTTPInterface2.0/LoginService";
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            // Every value is sent as a string form parameter, and the numeric ones are fixed
            // constants.
            params.add(new BasicNameValuePair("type", String.valueOf(5)));
            params.add(new BasicNameValuePair("userName", userName));
            params.add(new BasicNameValuePair("password", password));
            params.add(new BasicNameValuePair("retrieveType", String.valueOf(1)));
            params.add(new BasicNameValuePair("userType", String.valueOf(4)));
            params.add(new BasicNameValuePair("code", captcha));

            UriCmd cmd = new UriCmd();
            cmd.setURI(URI);
            cmd.setUriMode(IUriCmd.UriMode.umPost);
            cmd.setMark(FIND_PWD);
            cmd.setData(params);
            cmd.setDataType(1);
            if (asyncCmd == null){
                asyncCmd = new HTTPAsyncCmd();
                asyncCmd.setOnCmdReturn(this);
            }
            // Returns without waiting; the server's reply arrives later in CmdResult carrying the
            // FIND_PWD mark.
            asyncCmd.Send(ISendCmd.SendType.stSerial, cmd);

        }
    }

    @Override
    public void CmdResult(int mark, int serial, int extra, ICmdResult result) {
        switch (mark){
            case FIND_PWD:
                handleFindPwd(result);
                break;
            default:
                break;
        }
    }

    /**
     * handle the return value of find_password
     * @param result
     */
    private void handleFindPwd(ICmdResult result) {
        String json = null;
        // A result of any other type leaves json null, and that is reported as a network error.
        if(result instanceof StringCmdResult) {
            StringCmdResult strResult = (StringCmdResult) result;
            json =strResult.getString();
        }
        if(TextUtils.isEmpty(json)) {
            dismissProgressDialog();
            Toast.makeText(this,getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        }
        else {
            ResultInfo ri = JsonUtils.decode(json, ResultInfo.class);
            // A reply that does not decode into ResultInfo gets its own error message, separate
            // from an empty reply.
            if (ri == null) {
                dismissProgressDialog();
                Toast.makeText(this, getResources().getString(R.string.return_value_error), Toast.LENGTH_SHORT).show();
            }
            else {
                dismissProgressDialog();
                // Status 1 is success; -1, -2 and -3 each have their own message, and any other
                // status falls to the generic failure.
                switch (ri.status){
                    case 1:
                        Toast.makeText(this, "操作成功,请重新登录！",Toast.LENGTH_LONG).show();
                        // Closing the screen 1000 ms later keeps it open while the success toast
                        // appears, then returns to the previous screen.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        },1000);
                        break;
                    case -1:
                        Toast.makeText(this, "操作失败",Toast.LENGTH_SHORT).show();
                        break;
                    case -2:
                        Toast.makeText(this, "验证码错误",Toast.LENGTH_SHORT).show();
                        break;
                    case -3:
                        Toast.makeText(this, "用户不存在",Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        Toast.makeText(this, "操作失败",Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }
    }

    /**
     * Opens the screen from the given activity without finishing it, so back returns there.
     */
    public static void actionStart(Activity activity) {
        Intent intent = new Intent(activity, ForgetPwdActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Makes the captcha request on its own thread because HttpUtils.executePost is called directly
     * and returns the body. The result is handed back with runOnUiThread because Toasts must be
     * shown on the UI thread.
     */
    class SendCaptchaThread extends Thread {
        @Override
        public void run() {
            String URI = "http://203.0.113.10:28373/EDHTTPInterface2.0/LoginService";
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("type", "6"));
            params.add(new BasicNameValuePair("mobile", userName));
            final String jsonStr = HttpUtils.executePost(URI, params);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only a null body counts as a network error; a non-null body that fails to
                    // decode shows the send-failed message.
                    if (jsonStr == null) {
                        Toast.makeText(ForgetPwdActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        ResultInfo ri = JsonUtils.decode(jsonStr, ResultInfo.class);
                        // Only status 1 counts as sent; an undecodable reply or any other status
                        // shows the failure toast.
                        if (ri != null && ri.status == 1) {
                            Toast.makeText(ForgetPwdActivity.this, "验证码发送成功", Toast.LENGTH_SHORT).show();
                        }
                        else {
                            Toast.makeText(ForgetPwdActivity.this, "验证码发送失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }
    }
}
