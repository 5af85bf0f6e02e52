/*
 * Drives patient sign-up. It loads a hospital list into a spinner on a background thread, lets the
 * user request a phone verification code, checks the form and posts the registration. The
 * registration reply comes back through CmdResult under the REGIST mark. On status 1 it logs in
 * through App with the same credentials, and loginCallback stores the session values and opens the
 * next screens. Shared fields (userName, password, hospitalInfos, areaIndex) carry state between
 * the UI thread, the worker threads and these callbacks, and both back paths return to
 * LoginActivity.
 */
package com.welterio.patient.activity.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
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
import com.welterio.data.HospitalInfo;
import com.welterio.data.ResultInfo;
import com.welterio.patient.R;
import com.welterio.patient.activity.base.BaseActivity;
import com.welterio.patient.activity.main.MainActivity;
import com.welterio.patient.app.App;
import com.welterio.patient.util.PATIENT_STATIC_VALUES;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Implements three callbacks: OnCmdReturn for the async registration request, LoginListener for
 * the login that follows it, and OnClickListener, which the captcha link, the submit button and
 * the title-bar back icon share.
 */
public class RegistActivity extends BaseActivity implements AsyncCmd.OnCmdReturn, App.LoginListener,View.OnClickListener{
	
	
	/**
	 * These are filled from the form when the captcha link or the submit button is pressed.
	 * SendCaptchaThread and loginCallback read them later, so they must be set before those run.
	 */
	String userName,password,captcha;
	
	/*
	 * catch control
	 */
	private EditText userNameET,captchaET,passwordET,rePasswordET;
	private TextView registTV,getCaptchaTV;
	private Spinner areaSP;
	private TextView userAgreeTV;
	private CheckBox userAgreeCB;
	
	
	/*
	 * area
	 */
	private ArrayList<HospitalInfo> hospitalInfos;
	private SpinnerAdapter adapter;
	/**
	 * Position chosen in the spinner, used as an index into hospitalInfos; it stays 0 until a
	 * selection event arrives.
	 */
	private int areaIndex;
	
	/**
	 * Created on the first valid submit and reused after that, so the result callback is
	 * registered only once.
	 */
	private HTTPAsyncCmd asyncCmd = null;
	
	/**
	 * Mark attached to the registration command so that CmdResult can route its reply.
	 */
	private static final int REGIST = 1;
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		init();
		// The dialog stays up until HospitalInfoThread finishes, whether or not the list loaded.
		showProgressDialog("请稍后...");
		HospitalInfoThread hospitalInfoThread = new HospitalInfoThread();
		hospitalInfoThread.start();
		
	}
	
	private void init() {
		
		getCaptchaTV = (TextView) findViewById(R.id.getcaptcha);
		getCaptchaTV.setText(Html.fromHtml("<u>获取验证码</u>"));// 设置下划线
		getCaptchaTV.setTextColor(Color.parseColor("#006dd9"));
		getCaptchaTV.setOnClickListener(this);
		
		registTV=(TextView) findViewById(R.id.regist_btn);
		registTV.setOnClickListener(this);
		
		userNameET = (EditText) findViewById(R.id.userName);
		captchaET=(EditText) findViewById(R.id.captcha);
		passwordET=(EditText) findViewById(R.id.password);
		rePasswordET=(EditText) findViewById(R.id.rePassword);
		
		appBack=(ImageView) findViewById(R.id.app_back);
		appBack.setOnClickListener(this);
		appBack.setVisibility(View.VISIBLE);
		appTitle=(TextView) findViewById(R.id.app_title);
		appTitle.setText(getResources().getString(R.string.regist_account));
		appTitle.setVisibility(View.VISIBLE);
		
		areaSP = (Spinner) findViewById(R.id.area);
		
		userAgreeCB = (CheckBox) findViewById(R.id.user_agree);
		userAgreeTV = (TextView) findViewById(R.id.user_agree_see);
		userAgreeTV.setText(Html.fromHtml("《用户使用协议》"));
		userAgreeTV.setTextColor(Color.parseColor("#006dd9"));
		userAgreeTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserAgreeActivity.actionStart(RegistActivity.this);
			}
		});
		
	}
	
	
	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.getcaptcha:
			userName = userNameET.getText().toString();
			if (TextUtils.isEmpty(userName)) {
				Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			if (!Utils.checkMobile(userName)) {
				Toast.makeText(this, "手机号码不存在", Toast.LENGTH_SHORT).show();
				break;
			}

			// The link is locked before the request is sent and stays locked for the full delay
			// even if sending fails; 6 * 1000 * 10 is 60000 ms, one minute.
			v.setClickable(false); // 点击获取验证码后设置该按钮无法使用
			getCaptchaTV.setTextColor(Color.parseColor("#dce6f2"));
			getCaptchaTV.setText(Html.fromHtml("<u>验证码已发送</u>"));
			// 定时操作
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// Runs on the UI thread, because the Handler was created in this click
					// callback on the main thread.
					v.setClickable(true);
					getCaptchaTV.setTextColor(Color.parseColor("#006dd9"));
					getCaptchaTV.setText(Html.fromHtml("<u>获取验证码</u>"));
				}
			}, 6 * 1000 * 10);

			// The HTTP call runs on a worker thread and reads the userName field set above.
			SendCaptchaThread sendCaptchaThread = new SendCaptchaThread();
			sendCaptchaThread.start();
			break;
			
		case R.id.regist_btn:
			closeInputMethod();
			regist();
			break;
		case R.id.app_back:
			// Opens LoginActivity and then closes this screen.
			Intent intent=new Intent(this,LoginActivity.class);
			startActivity(intent);
			finish();
			break;
		}
	}

	/**
	 * Checks the form in a fixed order and shows only the first rule that fails; the registration
	 * is posted only when every check passes. For example, a 5-character password fails the length
	 * check before the two passwords are compared.
	 */
	private void regist() {
		userName = userNameET.getText().toString();
		password = passwordET.getText().toString();
		captcha= captchaET.getText().toString();
		String rePassword = rePasswordET.getText().toString();
		if (!userAgreeCB.isChecked()) {
			Toast.makeText(this, "请同意《用户使用协议》！", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(userName)) {
			Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT).show();
		} else if (!Utils.checkMobile(userName)) {
			Toast.makeText(this, "手机号码不存在", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(password) || TextUtils.isEmpty(rePassword)) {
			Toast.makeText(this, "密码或确认密码不能为空", Toast.LENGTH_SHORT).show();
		} else if(password.length()<6){
			Toast.makeText(this, getResources().getString(R.string.setting_pwd), Toast.LENGTH_SHORT).show();	
		}else if (!password.equals(rePassword)) {
			Toast.makeText(this, "两次密码不同，请重新输入", Toast.LENGTH_SHORT).show();
		} else if (hospitalInfos == null || areaIndex==hospitalInfos.size()) {
			// Reached when the hospital list never loaded, or when it loaded empty. In that case
			// areaIndex 0 equals size 0, so the get(areaIndex) calls below never run with an
			// out-of-range index.
			Toast.makeText(this, "请选择所属医院", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(captcha)) {
			Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
		} else {
			// handleRegist dismisses this dialog on failure; after a successful registration,
			// loginCallback dismisses it.
			showProgressDialog("提交数据中，请稍候……");
			//设置要访问的地址
			String URI = "http://203.0.113.10:28373/EDHTTPInterface2.0/LoginService";
			//设置传递的参数
			
			List<NameValuePair> params = new ArrayList<>();
			 // 添加参数
			 params.add(new BasicNameValuePair("type",String.valueOf(1)));//注册
			 // userName is also sent as the mobile number, since it was checked as one above.
			 params.add(new BasicNameValuePair("userName",userName));
			 params.add(new BasicNameValuePair("password", password));
			 params.add(new BasicNameValuePair("versionCode", String.valueOf(PATIENT_STATIC_VALUES.versionCode)));
			 params.add(new BasicNameValuePair("userType", String.valueOf(4)));
			 params.add(new BasicNameValuePair("registerType", String.valueOf(1)));//手机统一注册
			 params.add(new BasicNameValuePair("mobile",userName));
			 params.add(new BasicNameValuePair("code",captcha));
			 // The group id and the hospital name both come from the spinner entry stored in
			 // areaIndex.
			 params.add(new BasicNameValuePair("groupId",String.valueOf(hospitalInfos.get(areaIndex).id)));
			 params.add(new BasicNameValuePair("hospitalName",String.valueOf(hospitalInfos.get(areaIndex).name)));

			UriCmd cmd = new UriCmd();
			cmd.setURI(URI);
			cmd.setUriMode(IUriCmd.UriMode.umPost);
			cmd.setMark(REGIST);
			cmd.setData(params);
			cmd.setDataType(1);
			if (asyncCmd == null) {
				asyncCmd = new HTTPAsyncCmd();
				asyncCmd.setOnCmdReturn(this);
			}
			// Sent serially; the reply arrives in CmdResult with the REGIST mark.
			asyncCmd.Send(ISendCmd.SendType.stSerial, cmd);
		}
	}

	@Override
	public void CmdResult(int mark, int serial, int extra, ICmdResult result) {
		switch (mark) {
		case REGIST:
			handleRegist(result);
			break;
		default:
			break;
		}
	}

	/**
	 * Only a StringCmdResult gives a body; any other result type, or an empty body, is treated as
	 * a network error. Status -3 shows a wrong-code message, -1 shows a name-taken message, 1
	 * starts a login, and any other status reports failure.
	 */
	private void handleRegist(ICmdResult result) {
			String json = null;
			if (result instanceof StringCmdResult) {
				StringCmdResult strResult = (StringCmdResult) result;
				json = strResult.getString();
			}
			if (TextUtils.isEmpty(json)) {
				dismissProgressDialog();
				Toast.makeText(this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			} else {
				ResultInfo ri = JsonUtils.decode(json, ResultInfo.class);
				if (ri == null) {
					dismissProgressDialog();
					Toast.makeText(this, getResources().getString(R.string.return_value_error), Toast.LENGTH_SHORT).show();
				} else {

					switch (ri.status) {
					case -3:
						dismissProgressDialog();
						Toast.makeText(this, "验证码错误", Toast.LENGTH_SHORT).show();
						break;
					case -1:
						dismissProgressDialog();
						Toast.makeText(this, "该用户名已存在", Toast.LENGTH_SHORT).show();
						break;
					case 1:
						// The progress dialog is not dismissed here; loginCallback closes it when
						// the login reply arrives.
						App.getInstance().login(userName, password, this);
						break;
					default:
						dismissProgressDialog();
						Toast.makeText(this, "注册失败", Toast.LENGTH_SHORT).show();
						break;
					}

				}
			}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu is inflated; returning true lets the empty menu be shown.
		return true;
	}

	@Override
	public void loginCallback(String json) {
		dismissProgressDialog();
		if (TextUtils.isEmpty(json)) {
			Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
		} else {
			ResultInfo ri= JsonUtils.decode(json,ResultInfo.class);
			if(ri==null){
				Toast.makeText(this, "返回值异常", Toast.LENGTH_SHORT).show();
			}else{
			
			switch(ri.status){
			case -4:
			case -3:
			case -1:
				// A failed login after a successful registration sends the user to LoginActivity
				// to sign in by hand.
				Toast.makeText(this, "登录失败", Toast.LENGTH_SHORT).show();
				
				Intent loginIntent= new Intent(this, LoginActivity.class);
				startActivity(loginIntent);
				finish();
				
				break;
			case 1:
				// description carries the new user's ID as a decimal string; Long.parseLong throws
				// NumberFormatException if it is not one.
				long userID=Long.parseLong(ri.description);
				// Session values are stored in static fields before any new screen opens.
				PATIENT_STATIC_VALUES.setLogin(true);
				PATIENT_STATIC_VALUES.USER_NAME=userName;
				PATIENT_STATIC_VALUES.PASSWORD=password;
				PATIENT_STATIC_VALUES.setUserID(userID);
				// login successful, and return mainActivity;
				MainActivity.activityStart(RegistActivity.this);
				// PersonalCenterActivity is started after MainActivity's helper, so it is the last
				// screen opened.
				Intent intent = new Intent(RegistActivity.this, PersonalCenterActivity.class);//跳转到个人信息界面
				startActivity(intent);
				finish();
				break;
			// Other statuses leave the user on this screen with no message.
			default:
				break;
			}
			}
		}
	}
	
	/**
	 * Helper that other screens use to open registration.
	 */
	public static void actionStart(Context context){
		Intent intent=new Intent(context,RegistActivity.class);
		context.startActivity(intent);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Hardware back acts like the title-bar back icon; the event is still passed to the
		// superclass afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK
				 ) {
			Intent intent=new Intent(this,LoginActivity.class);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Maps each hospital to its name in list order, so a spinner position is also an index into
	 * hospitalInfos.
	 */
	private ArrayList<String> hospitalInfo2String(ArrayList<HospitalInfo> hospitalInfos){
		ArrayList<String> areaList=new ArrayList<>();
		for (HospitalInfo h:hospitalInfos) {
			areaList.add(h.name);
		}
		return areaList;
	}
	
	//获取医院列表
	class HospitalInfoThread extends Thread{
		@Override
		public void run(){
			// Fetches the hospital list with request type 33, off the UI thread.
			String URI = "http://203.0.113.10:28373/EDHTTPInterface2.0/UserService";
			List<NameValuePair> params = new ArrayList<>();
			params.add(new BasicNameValuePair("type", String.valueOf(33)));//获取医院信息
			//发送请求
			String jsonStr = HttpUtils.executePost(URI, params);
			if(jsonStr != null){
				//解析json，获取信息
				hospitalInfos = (ArrayList<HospitalInfo>) JsonUtils.decode(jsonStr, new TypeReference<List<HospitalInfo>>() {});
				// If the request or the decoding fails, hospitalInfos stays null and the spinner
				// gets no adapter; regist() then asks the user to choose a hospital.
				if (hospitalInfos != null) runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The adapter and the listener are attached on the UI thread, because
						// views can only be changed there.
						adapter =  new SpinnerAdapter(getApplicationContext(), android.R.layout.simple_spinner_item,hospitalInfo2String(hospitalInfos));
						areaSP.setAdapter(adapter);
						areaSP.setOnItemSelectedListener(new SpinnerSelectedListener());
					}
				});
			}
			// Runs on every path, so the startup dialog closes even when loading fails.
			dismissProgressDialog();
		}
	}
	
	//发送验证码
	class SendCaptchaThread extends Thread{
		@Override
		public void run(){
			// Request type 6 sends a code to the given mobile number.
			String URI = "http://203.0.113.10:28373/EDHTTPInterface2.0/LoginService";
			List<NameValuePair> params = new ArrayList<>();
			params.add(new BasicNameValuePair("type", "6"));//发送验证码
			params.add(new BasicNameValuePair("mobile", userName));
			//发送请求
			final String jsonStr = HttpUtils.executePost(URI, params);
			// The outcome is reported on the UI thread. A missing reply counts as a network error,
			// and any status other than 1, or a reply that cannot be decoded, counts as failure.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ResultInfo ri;
					if(jsonStr == null){
						Toast.makeText(RegistActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
					} else {
						ri = JsonUtils.decode(jsonStr,ResultInfo.class);
						if(ri != null && ri.status == 1){
							Toast.makeText(RegistActivity.this, "验证码发送成功", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(RegistActivity.this, "验证码发送失败", Toast.LENGTH_SHORT).show();
						}
					}
				}
			});

		}
	}
	
	/**
	 * Draws both the closed spinner and its drop-down rows through one method, with grey 20sp
	 * text.
	 */
	private class SpinnerAdapter extends ArrayAdapter<String>{  
	    Context context;  
	    List<String> items;
	  
	    public SpinnerAdapter(final Context context, final int textViewResourceId, final List<String> objects) {  
	        super(context, textViewResourceId, objects);  
	        items=objects;
	        this.context=context;
	        
	    }  
	  
	    @Override  
	    public View getDropDownView(int position, View convertView, ViewGroup parent) {  
	        return getCustomView(position, convertView, parent);  
	    }  
	  
	    @Override  
	    public View getView(int pos, View convertView, ViewGroup parent) {  
	        return getCustomView(pos, convertView, parent);  
	    }  

	    /**
	     * Reuses convertView when one is given and inflates the platform single-line layout only
	     * when it is null; text1 is the TextView id in that layout.
	     */
	    public View getCustomView(int position, View convertView, ViewGroup parent) {  
	        if (convertView == null) {
	            LayoutInflater inflater = LayoutInflater.from(context);  
	            convertView = inflater.inflate(android.R.layout.simple_spinner_item, parent, false);  
	        }
	        TextView tv = (TextView) convertView.findViewById(android.R.id.text1);  
	        tv.setText(items.get(position));
	        tv.setTextColor(Color.parseColor("#9aaaac"));
	        tv.setTextSize(20);
	        return convertView;  
	    }  
	} 
	
	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener{  
		  
	    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {  
	        // Stores the chosen position; regist() reads it as the index into hospitalInfos.
	        areaIndex = position;
	    }  
	    /**
	     * Leaves areaIndex at its last value.
	     */
	    public void onNothingSelected(AdapterView<?> parent) {  
	  
	    }  
	} 

}
