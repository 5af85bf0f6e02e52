/*
 * Popup activity that reads a high and a low blood pressure entry, checks them, and returns them
 * to its caller as a BloodPressRecord. OK accepts a pair only when high is above low, high is at
 * most 320 and low is at least 40. An accepted pair goes back under the BLOOD_VALUE extra with
 * RESULT_OK and the activity finishes.
 */
package com.welterio.patient.activity.bloodpressure;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welterio.data.bloodpress.BloodPressRecord;
import com.welterio.patient.R;
import com.welterio.patient.activity.base.BaseActivity;

import java.math.BigDecimal;

public class BpPopupActivity extends BaseActivity implements View.OnClickListener
{
	private EditText lowET;
	private EditText highET;
	private Button okBtn;
	private Button cancelBtn;
	
	public static final int REQUEST_CODE = 10000;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bp_popup);
		
		highET = (EditText) findViewById(R.id.high_input);
		lowET = (EditText) findViewById(R.id.low_input);
		
		okBtn = (Button) findViewById(R.id.popup_ok);
		okBtn.setOnClickListener(this);
		
		cancelBtn = (Button) findViewById(R.id.popup_cancel);
		cancelBtn.setOnClickListener(this);
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		   case R.id.popup_cancel:
			   // Finishing without setResult gives the caller RESULT_CANCELED.
			   finish();
			   break;
			   
		   case R.id.popup_ok:
			   
			   try
			   {
				   // BigDecimal accepts decimal text and intValue drops the fraction, e.g. 120.9
				   // becomes 120; empty or non-numeric text throws NumberFormatException.
				   BigDecimal hiPreBD = new BigDecimal(highET.getText().toString());
				   BigDecimal lowPreBD = new BigDecimal(lowET.getText().toString());
				   Integer hVal = hiPreBD.intValue();
				   Integer lVal = lowPreBD.intValue();
				   if((Integer.compare(hVal, lVal) > 0) && (Integer.compare(hVal, 320) <= 0) && (Integer.compare(lVal, 40) >= 0))
				   {
					   Intent data = new Intent();
					   BloodPressRecord record = new BloodPressRecord();
					   record.setHighBloodPress(hiPreBD.intValue());
					   record.setLowBloodPress(lowPreBD.intValue());
					   data.putExtra("BLOOD_VALUE", record);
					   setResult(RESULT_OK, data);
					   finish();
				   }else
				   {
					   // Out-of-range pairs land in the same catch as parse failures, so both show
					   // one toast and keep the popup open; e.g. high 80 with low 90 fails the
					   // high-above-low check.
					   throw new Exception();
				   }
				   
			   }catch(Exception e)
			   {
				   Toast.makeText(this, "请输入正确的高压和低压值", Toast.LENGTH_SHORT).show();
			   }
			   break;
			   
		   default:
				break;	
		}
	}
	
}
