/*
 * Runs the login screen: it validates the phone number and password, saves or clears remembered
 * credentials, and passes the login to App with itself as the LoginListener. loginCallback reads
 * the reply. On status 1 it records the user in PATIENT_STATIC_VALUES and opens
 * RecommendedDoctorActivity. Two back presses exit the process.
 */
package com.welterio.patient.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welterio.common.utils.JsonUtils;
import com.welterio.common.utils.Utils;
import com.welterio.data.ResultInfo;
import com.welterio.patient.R;
import com.welterio.patient.activity.base.BaseActivity;
import com.welterio.patient.activity.doctor.RecommendedDoctorActivity;
import com.welterio.patient.app.App;
import com.welterio.patient.util.PATIENT_STATIC_VALUES;

/**
 * Login screen.
 */

public class LoginActivity extends BaseActivity implements App.LoginListener {

    /**
     * Keys in this activity's private preferences: a flag plus the saved name and password.
     */
    private static final String IS_REMEMBER_ME = "IS_REMEMBER_ME";
    private static final String MY_NAME = "MY_NAME";
    private static final String MY_PWD = "MY_PWD";

    private EditText userNameET;
    private String userName;
    private EditText passwordET;
    private String password;
    private CheckBox loginWxCB;
    private CheckBox rememberMeCB;                     // remember-me checkbox
    private TextView forgetPwdTV;

    /**
     * Fetched again inside each helper rather than once, so the helpers do not depend on call
     * order.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    /**
     * Counts back presses down from 2 and is never reset, so after the first warning any later
     * back press exits.
     */
    private int backTime = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        init();
    }

    /**
     * Binds views and listeners.
     */
    private void init() {
        userNameET = (EditText) findViewById(R.id.login_telno);
        passwordET = (EditText) findViewById(R.id.login_pwd);
        rememberMeCB = (CheckBox) findViewById(R.id.remember_me);
        // Fields are filled only when the flag is set; clearing the flag leaves the stored values
        // unused.
        if(isRememberMe()) {  // fill in the saved user name and password
            rememberMeCB.setChecked(true);
            String[] me = queryMe();
            userNameET.setText(me[0]);
            passwordET.setText(me[1]);
        }
        // forgot password
        forgetPwdTV = (TextView) findViewById(R.id.forget_pwd);
        forgetPwdTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForgetPwdActivity.actionStart(LoginActivity.this);
            }
        });
        loginAct = this;
    }

    /**
     * Button click handler.
     *
     * @param view
     */
    public void btnClick(View view) {
        // Register finishes this screen after starting RegistActivity, so back does not return to
        // login.
        switch (view.getId()) {
            case R.id.login_btn:  // login
                closeInputMethod();
                login();
                break;
            case R.id.regist_btn: // register
                RegistActivity.actionStart(this);
                this.finish();
                break;
            default:
                break;
        }
    }

    /**
     * Validates the input and logs in.
     */
    private void login() {
        // The dialog is shown before validation, so each failing branch has to dismiss it. On the
        // sending branch it stays open until loginCallback.
        showProgressDialog("登录中，请稍候……");
        userName = userNameET.getText().toString();
        password = passwordET.getText().toString();
        if (TextUtils.isEmpty(userName)) {
            Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT).show();
            dismissProgressDialog();
        }
        else if(!Utils.checkMobile(userName)){
            Toast.makeText(this, "请输入注册时使用的手机号码", Toast.LENGTH_SHORT).show();
            dismissProgressDialog();
        }
        else if(TextUtils.isEmpty(password)) {
            Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
            dismissProgressDialog();
        }
        else {
            // The remember choice is saved before the server answers, so the credentials are
            // stored even when the login is rejected.
            if(rememberMeCB.isChecked()){
                rememberMe(true);
            }
            else {
                rememberMe(false);
            }
            // Returns at once; the reply is delivered to loginCallback.
            App.getInstance().login(userName,password,this);
        }
    }

    @Override
    public void loginCallback(String jsonStr) {
        dismissProgressDialog();
        // An empty or null reply means a network error; one that does not decode shows the
        // return-value error.
        if(TextUtils.isEmpty(jsonStr)){
            Toast.makeText(this,getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        }
        else {
            ResultInfo ri = JsonUtils.decode(jsonStr, ResultInfo.class);
            if(ri == null) {
                Toast.makeText(this, getResources().getString(R.string.return_value_error), Toast.LENGTH_SHORT).show();
            }
            else {
                switch (ri.status){
                    case 1:
                        // on success the description holds the user ID
                        long userID = Long.parseLong(ri.description);
                        PATIENT_STATIC_VALUES.setLogin(true);
                        PATIENT_STATIC_VALUES.USER_NAME = userName;
                        PATIENT_STATIC_VALUES.PASSWORD = password;
                        PATIENT_STATIC_VALUES.setUserID(userID);
                        Intent intent = new Intent(this, RecommendedDoctorActivity.class);
                        startActivity(intent);
                        Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
                        this.finish();
                        break;
                    // Statuses -4, -3 and -1 share one wrong-credentials message; any other
                    // non-success status shows nothing.
                    case -4:
                    case -3:
                    case -1:
                        Toast.makeText(this, "用户名或密码错误", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { // press back twice to exit
        // With backTime starting at 2, the first press makes it 1 and shows the warning. The
        // second makes it 0 and finishes this screen, tries to finish mainAct, then exits the
        // process. Returning true stops the default back handling on both presses.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            backTime--;
            if(backTime == 1) {
                Toast.makeText(this, "再按一次将退出程序", Toast.LENGTH_SHORT).show();
            }
            else {
                finish();
                try{
                    // Any exception from finishing mainAct is ignored so that System.exit still
                    // runs.
                    mainAct.finish();
                }catch (Exception e){}
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Whether the user name and password should be remembered.
     * @return
     */
    private boolean isRememberMe(){
        // Activity.getPreferences is scoped to this activity, and a missing flag reads as false.
        preferences = this.getPreferences(MODE_PRIVATE);
        return preferences.getBoolean(IS_REMEMBER_ME, false);
    }

    /**
     * Saves the user name and password, or clears the remember-me flag.
     * @param yesNo
     */
    private void rememberMe(boolean yesNo){
        // Passing false only clears the flag; the saved name and password stay stored but are no
        // longer restored.
        preferences = this.getPreferences(MODE_PRIVATE);
        editor = preferences.edit();
        if(yesNo) {
            editor.putBoolean(IS_REMEMBER_ME, true);
            editor.putString(MY_NAME, userName);
            editor.putString(MY_PWD, password);
            // commit writes synchronously before login continues.
            editor.commit();
        }
        else{
            editor.putBoolean(IS_REMEMBER_ME, false);
            editor.commit();
        }
    }

    /**
     * Reads the saved user name and password.
     * @return
     */
    private String[] queryMe(){
        preferences = this.getPreferences(MODE_PRIVATE);
        editor = preferences.edit();
        String[] me = new String[2];
        // Missing entries come back as empty strings, so the fields are filled with blanks rather
        // than null.
        me[0] = preferences.getString(MY_NAME, "");
        me[1] = preferences.getString(MY_PWD, "");
        return me;
    }

    /**
     * Starts LoginActivity.
     * @param activity
     */
    public static void activityStart(Activity activity){
        // Opens the login screen without finishing the caller.
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivity(intent);
    }
}
