/*
 * Shows one doctor's profile, passed in the launching Intent, and lets the patient open a chat
 * with that doctor or add or remove them from their list. onCreate checks the doctor's username
 * against the shared static username list, then binds the views and fills them. Adding or removing
 * starts a background thread that posts to the server and hands the raw JSON reply to the handler
 * on the main thread. The handler updates the button label, the shared static doctor list and its
 * username record, then dismisses the progress dialog. isMyDoctor decides which request is sent
 * and which label is shown.
 */
package com.welterio.patient.activity.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welterio.common.utils.HttpUtils;
import com.welterio.common.utils.JsonUtils;
import com.welterio.data.Doctor;
import com.welterio.data.ResultInfo;
import com.welterio.patient.R;
import com.welterio.patient.activity.base.BaseActivity;
import com.welterio.patient.activity.im.TalkActivity;
import com.welterio.patient.util.PATIENT_STATIC_VALUES;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DoctorInfoActivity extends BaseActivity implements View.OnClickListener {
/**
 * These values tag the worker threads' messages so handleMessage can tell an add reply from a
 * remove reply.
 */
public static final int ADD_DOCTOR = 1;
public static final int DEL_DOCTOR = 2;
private Doctor mDoctor;
private TextView hospitalInfoTV;
private TextView descriptionTV;
private TextView aptitudeTV;
private TextView addDelTV;
private TextView talkTV;
private TextView realNameTV;
private TextView rankTV;
private ImageView headPortraitIV;
/**
 * Chooses the button label and which thread addDelDoctor starts; it changes only after the server
 * reports status 1.
 */
private	Boolean isMyDoctor = false;

@Override
protected void onCreate(Bundle savedInstanceState) {
super.onCreate(savedInstanceState);
setContentView(R.layout.activity_doctor_info);
// Without a doctor extra there is nothing to show, so the activity closes before any view is
// looked up.
mDoctor = (Doctor) getIntent().getSerializableExtra("doctor");
if(mDoctor==null){
	finish();
}else{
	// A null static username list is treated as the doctor not being on the patient's list.
	if(PATIENT_STATIC_VALUES.MY_DOCTOR_USER_NAME_LIST!=null&&PATIENT_STATIC_VALUES.MY_DOCTOR_USER_NAME_LIST.contains(mDoctor.userName)){
		isMyDoctor = true;
	}else{
		isMyDoctor = false;
	}
	// init must run first, because displayDoctorInfo writes into the views it looks up.
	init();
	displayDoctorInfo();
}
}
private void init() {
realNameTV = (TextView) findViewById(R.id.realName);
rankTV = (TextView) findViewById(R.id.rank);
hospitalInfoTV = (TextView) findViewById(R.id.hospitalInfo);
descriptionTV = (TextView) findViewById(R.id.description);
aptitudeTV = (TextView) findViewById(R.id.aptitude);
addDelTV = (TextView) findViewById(R.id.addDel);
addDelTV.setOnClickListener(this);
talkTV = (TextView) findViewById(R.id.talk);
talkTV.setOnClickListener(this);
headPortraitIV = (ImageView) findViewById(R.id.headPortrait);
// appBack and appTitle are fields inherited from BaseActivity.
appBack = (ImageView) findViewById(R.id.app_back);
appBack.setVisibility(View.VISIBLE);
appBack.setOnClickListener(this);
appTitle = (TextView) findViewById(R.id.app_title);
appTitle.setText("医生详情");
appTitle.setVisibility(View.VISIBLE);
}
private void displayDoctorInfo(){
// Falls back to the username when no real name is set.
realNameTV.setText((TextUtils.isEmpty(mDoctor.realName)?mDoctor.userName:mDoctor.realName));
rankTV.setText(TextUtils.isEmpty(mDoctor.rank)?"":"( "+mDoctor.rank+" )");
String hospitalName;
		if(TextUtils.isEmpty(mDoctor.hospitalName)){
			hospitalName = "";
		}else{
			hospitalName = mDoctor.hospitalName;
		}
		String departmentName;
		if(TextUtils.isEmpty(mDoctor.department)){
			departmentName = "";
		}else{
			departmentName = mDoctor.department;
		}
		// When both hospital and department are empty, the text is just the two-space separator.
		String hospitalInfo=hospitalName+"  "+departmentName;
hospitalInfoTV.setText(hospitalInfo);
descriptionTV.setText(TextUtils.isEmpty(mDoctor.description)?"":mDoctor.description);
aptitudeTV.setText(TextUtils.isEmpty(mDoctor.aptitude)?"":mDoctor.aptitude);
ImageLoader.getInstance().displayImage(mDoctor.imgPath, headPortraitIV);
if(isMyDoctor ){
	addDelTV.setText("删除医生");
}else{
	addDelTV.setText("添加医生");
}
}
@Override
public void onClick(View v) {
switch (v.getId()) {
case R.id.addDel:
	addDelDoctor();
	break;
case R.id.talk:
	talkToDoctor();
	break;
case R.id.app_back:
	finish();
	break;
default:
	break;
}
}
private void talkToDoctor(){
	Intent intent = new Intent(this, TalkActivity.class);
	intent.putExtra("doctor", mDoctor);
	startActivity(intent);
}
private void addDelDoctor(){
	// The dialog stays up until the worker's reply reaches the handler; both message cases dismiss
	// it.
	showProgressDialog("数据提交中，请稍候……");
	if(isMyDoctor){
		new DelMyDoctorThread().start();
	}else{
		new AddMyDoctorThread().start();
	}
}
/**
 * Created as a field on the main thread, so handleMessage runs there and may update views and the
 * static lists.
 */
private Handler handler = new Handler(){

@Override
public void handleMessage(Message msg) {
switch (msg.what) {
case ADD_DOCTOR:
	handleAddDoctor(msg);
	dismissProgressDialog();
	break;
case DEL_DOCTOR:
	handleDelDoctor(msg);
	dismissProgressDialog();
	break;
default:
	break;
}
}
	
	
};
private void handleDelDoctor(Message msg){
	String jsonStr = (String) msg.obj;
	// A null body is treated as a network failure, and the doctor's state is left unchanged.
	if(jsonStr==null){
		Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
	}else{
		ResultInfo ri = JsonUtils.decode(jsonStr, ResultInfo.class);
		// Only status 1 counts as success; undecodable JSON or any other status leaves isMyDoctor
		// and the lists as they were.
		if(ri!=null && ri.status==1){
			isMyDoctor = false;
			addDelTV.setText("添加医生");
			if(PATIENT_STATIC_VALUES.MY_DOCTOR_LIST!=null){
				// remove only the first matching doctor, then stop iterating
				for (Doctor doctor : PATIENT_STATIC_VALUES.MY_DOCTOR_LIST) { 
		               // Stopping right after remove keeps the for-each loop from advancing an
		               // iterator over a list that was just changed, which could throw
		               // ConcurrentModificationException.
		               if(doctor.userName.equals(mDoctor.userName)){
		            	   PATIENT_STATIC_VALUES.MY_DOCTOR_LIST.remove(doctor);
		            	   break;
		               }
		           } 
			}
			PATIENT_STATIC_VALUES.recordMyDoctorUserName();
			Toast.makeText(this, "操作成功", Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
		}
	}
}
private void handleAddDoctor(Message msg){
	String jsonStr = (String) msg.obj;
	if(jsonStr==null){
		Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
	}else{
		ResultInfo ri = JsonUtils.decode(jsonStr, ResultInfo.class);
		if(ri!=null && ri.status==1){
			isMyDoctor = true;
			addDelTV.setText("删除医生");
			// The list may not exist yet if this is the first doctor added.
			if(PATIENT_STATIC_VALUES.MY_DOCTOR_LIST==null){
				PATIENT_STATIC_VALUES.MY_DOCTOR_LIST=new ArrayList<Doctor>();
			}
			PATIENT_STATIC_VALUES.MY_DOCTOR_LIST.add(mDoctor);
			PATIENT_STATIC_VALUES.recordMyDoctorUserName();
			Toast.makeText(this, "操作成功", Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
		}
	}
}
/**
 * Runs off the main thread because executePost waits on the network; its result, which may be
 * null, goes back through the handler.
 */
class AddMyDoctorThread extends Thread {
public void run() {
super.run();
String URI = "http://203.0.113.10:28373/EDHTTPInterface2.0/UserService";

List<NameValuePair> params = new ArrayList<NameValuePair>();
// request type 17: add doctor to the patient's list
String typeStr = String.valueOf(17);
params.add(new BasicNameValuePair("type", typeStr));
params.add(new BasicNameValuePair("patientName", PATIENT_STATIC_VALUES.USER_NAME));
params.add(new BasicNameValuePair("doctorName", mDoctor.userName));


String jsonStr = HttpUtils.executePost(URI, params);

// obtainMessage ties the message to handler, so sendToTarget delivers it on the main thread.
Message msg = handler.obtainMessage();
msg.what = ADD_DOCTOR;
msg.obj = jsonStr;
msg.sendToTarget();

}
}
/**
 * Sends the same request as AddMyDoctorThread, but with its own type and the DEL_DOCTOR tag.
 */
class DelMyDoctorThread extends Thread {
public void run() {
super.run();
String URI = "http://203.0.113.10:28373/EDHTTPInterface2.0/UserService";

List<NameValuePair> params = new ArrayList<NameValuePair>();
// request type 18: remove doctor from the patient's list
String typeStr = String.valueOf(18);
params.add(new BasicNameValuePair("type", typeStr));
params.add(new BasicNameValuePair("patientName", PATIENT_STATIC_VALUES.USER_NAME));
params.add(new BasicNameValuePair("doctorName", mDoctor.userName));


String jsonStr = HttpUtils.executePost(URI, params);

Message msg = handler.obtainMessage();
msg.what = DEL_DOCTOR;
msg.obj = jsonStr;
msg.sendToTarget();

}
}
}
