/*
 * Lets the signed-in user change their password. btnClick checks the three fields, upd posts the
 * old and new passwords with the stored user name to the user service, and CmdResult shows the
 * outcome and clears the fields. oldPwd and newPwd stay in fields between the click and the
 * asynchronous reply, which saves the new password into PATIENT_STATIC_VALUES on success.
 */
package com.welterio.patient.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.welterio.common.utils.JsonUtils;
import com.welterio.data.ResultInfo;
import com.welterio.patient.R;
import com.welterio.patient.activity.base.BaseActivity;
import com.welterio.patient.util.PATIENT_STATIC_VALUES;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UpdPwdActivity extends BaseActivity implements AsyncCmd.OnCmdReturn {

	/**
	 * Created on the first submission and reused afterwards, with this activity as its listener.
	 */
	private HTTPAsyncCmd asyncCmd = null;
	private EditText oldPwdET, newPwdET, newPwd2ET;
	private String oldPwd, newPwd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upd_pwd);
		init();
	}

	private void init(){
		oldPwdET = (EditText)findViewById(R.id.old_pwd);
		newPwdET = (EditText)findViewById(R.id.new_pwd);
		newPwd2ET = (EditText)findViewById(R.id.new_pwd2);
		appBack = (ImageView)findViewById(R.id.app_back);
		appBack.setVisibility(View.VISIBLE);
		appBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();	
			}		
		});
		appTitle = (TextView)findViewById(R.id.app_title);
		appTitle.setVisibility(View.VISIBLE);
		appTitle.setText(getString(R.string.upd_pwd));
	}
	
	public void btnClick(View v) {
		// The dialog is shown before validation, so each rejecting branch dismisses it; only the
		// valid path leaves it up for CmdResult.
		showProgressDialog("请稍候……");
		oldPwd = oldPwdET.getText().toString();
		newPwd = newPwdET.getText().toString();
		String newPwd2 = newPwd2ET.getText().toString();
		if(TextUtils.isEmpty(oldPwd)||TextUtils.isEmpty(newPwd)
				||TextUtils.isEmpty(newPwd2)){
			Toast.makeText(this, "不能为空! ", Toast.LENGTH_SHORT).show();
			dismissProgressDialog();
		} else if(newPwd.length() < 6) {
			Toast.makeText(this, "最少六位字符！", Toast.LENGTH_SHORT).show();
			dismissProgressDialog();
		} else if(!newPwd.equals(newPwd2)){
			Toast.makeText(this, "重复密码有误！", Toast.LENGTH_SHORT).show();
			dismissProgressDialog();
		} else{
			upd();
		}
	}
	
	public void upd(){
		String uri = "http://203.0.113.10:28373/EDHTTPInterface2.0/UserService";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("type", String.valueOf(6)));
		params.add(new BasicNameValuePair("orgPassword", oldPwd));
		params.add(new BasicNameValuePair("newPassword", newPwd));
		// The account is identified by the user name stored at login.
		params.add(new BasicNameValuePair("userName", PATIENT_STATIC_VALUES.USER_NAME));
		UriCmd cmd = new UriCmd();
		// CmdResult does not check this mark and treats every reply as this update.
		cmd.setMark(1);
		cmd.setURI(uri);
		cmd.setUriMode(IUriCmd.UriMode.umPost);
		cmd.setData(params);
		cmd.setDataType(1);
		if (null == asyncCmd) {
			asyncCmd = new HTTPAsyncCmd();
			asyncCmd.setOnCmdReturn(this);
		}
		asyncCmd.Send(ISendCmd.SendType.stSerial, cmd);
	}
	
	@Override
	public void CmdResult(int mark, int serial, int extra, ICmdResult result) {
		// Only string results are handled, and the dialog is dismissed before the body is
		// examined.
		if (result instanceof StringCmdResult) {
			StringCmdResult strResult = (StringCmdResult) result;
			String json = strResult.getString();
			dismissProgressDialog();
			if(json == null) {
				Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
			} else {
				ResultInfo ri = JsonUtils.decode(json, ResultInfo.class);
				// Status 1 means success and -2 a wrong old password; any other status or an
				// undecodable body is a general failure.
				if(ri != null && ri.status == 1) {
					Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
					// The stored password changes only after the server confirms.
					PATIENT_STATIC_VALUES.PASSWORD = newPwd;
				} else if(ri != null && ri.status == -2) {
					Toast.makeText(this, "原密码错误", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "修改失败", Toast.LENGTH_SHORT).show();
				}
			}
			// All three fields are cleared after every string reply, whether it succeeded or not.
			oldPwdET.setText("");
			newPwdET.setText("");
			newPwd2ET.setText("");
		}
	}	
	
	public static void actionStart(Context context){
		Intent intent = new Intent(context, UpdPwdActivity.class);
		context.startActivity(intent);
	}
	
}
