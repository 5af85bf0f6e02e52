/*
 * Collects one blood sugar value typed by the user and returns it to the calling activity. OK
 * accepts only numbers strictly between 2 and 23. It truncates the number to one decimal place and
 * returns it as a RESULT_OK extra under BloodTestDoneFragment.EXTRA_BLOOD_VALUE. Cancel closes the
 * screen without a result.
 */
package com.welterio.patient.activity.blood;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welterio.patient.R;
import com.welterio.patient.activity.base.BaseActivity;

import java.math.BigDecimal;

public class PopupActivity extends BaseActivity implements View.OnClickListener{
	private EditText inputET;
	private Button okBtn, cancelBtn;
	public static final int REQUEST_CODE=10000;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_popup);
		inputET = (EditText) findViewById(R.id.popup_input);
		okBtn = (Button) findViewById(R.id.popup_ok);
		okBtn.setOnClickListener(this);
		cancelBtn = (Button) findViewById(R.id.popup_cancel);
		cancelBtn.setOnClickListener(this);
	}

	/**
	 * The caller's onActivityResult receives this requestCode; REQUEST_CODE is a value callers can
	 * pass here.
	 */
	public static void actionStart(Activity context,int requestCode) {
		Intent intent =new Intent(context, PopupActivity.class);
		context.startActivityForResult(intent, requestCode);
	}
	
	@SuppressLint("NewApi") @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.popup_cancel:
			// No result is set, so the caller sees RESULT_CANCELED.
			this.finish();
			break;
		case R.id.popup_ok:
			try{
				float valueFloat = Float.parseFloat(inputET.getText().toString().trim());
				// Both limits are exclusive, so 2 and 23 are rejected. Empty or non-numeric text
				// makes parseFloat throw, which leads to the same toast.
				if (valueFloat <= 2f || valueFloat >= 23f) {
					throw new Exception("input error!");
				} else {
					BigDecimal b = new BigDecimal(inputET.getText().toString().trim());
					Intent intent = new Intent();
					// ROUND_DOWN truncates toward zero, so "5.67" is returned as 5.6, not 5.7.
					intent.putExtra(BloodTestDoneFragment.EXTRA_BLOOD_VALUE, b.setScale(1,
							BigDecimal.ROUND_DOWN).floatValue());
					setResult(RESULT_OK, intent);
					this.finish();
				}
			}catch(Exception e){
				Toast.makeText(this, "请正确输入血糖值！", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
}
