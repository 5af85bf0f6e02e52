/*
 * Form for adding a medication record made up of a drug name with autocomplete suggestions, a dose
 * and a cycle. The add button validates the fields, then POSTs them through HTTPAsyncCmd.
 * CmdResult reports the outcome, moves the drug name to the end of the suggestion list, rebuilds
 * the adapter and clears the fields. The suggestions are kept in this activity's private
 * preferences as one comma-joined string, read in init and written in onPause. The query button
 * opens DrugQueryActivity for a result, and a returned name fills the name field.
 */
package com.welterio.patient.activity.drug;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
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
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DrugAddActivity extends BaseActivity implements AsyncCmd.OnCmdReturn
{
	/************控件属性********************/
	private String drugName;
	private String drugByTimes;
	private String drugByDay;
	
	private AutoCompleteTextView drugNameAET;
	private EditText drugByTimesET;
	private EditText drugByDayET;
	
	/************其它属性********************/
	public static final int REQUEST_CODE_BY_QUERY = 10000;
	
	/**
	 * Created on the first add and reused, so this activity is registered as its callback only
	 * once.
	 */
	private HTTPAsyncCmd asyncCmd = null;
	
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	private ArrayAdapter<String> adapter;
	/**
	 * Suggestion names in order of use, the most recently added last; onPause reverses this list
	 * in place before saving.
	 */
	private ArrayList<String> items = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drug_add);
		
		init();
	}
	
	private void init()
	{
		appTitle = (TextView) findViewById(R.id.app_title);
		appTitle.setText(getString(R.string.drug));
		
		appBack = (ImageView) findViewById(R.id.app_back);
		appBack.setVisibility(View.VISIBLE);
		appBack.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				DrugAddActivity.this.finish();
			}
		});
		
		//初始化items
		Collections.addAll(items, queryAutoETItem().split(","));
		// The suggestion list starts as the comma-split pieces of the stored string, one
		// suggestion per piece.
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line,items);
		
		drugNameAET = (AutoCompleteTextView) findViewById(R.id.drug_name);
		drugNameAET.setAdapter(adapter);
		
		drugByTimesET = (EditText) findViewById(R.id.drug_by_times);
		drugByDayET = (EditText) findViewById(R.id.drug_by_day);
	}

	public void btnClick(View view)
	{
		// Dispatches on the clicked view's id; ids other than drug_query and add are ignored.
		switch (view.getId())
		{
		case R.id.drug_query:
			DrugQueryActivity.activityStart(this, REQUEST_CODE_BY_QUERY);
			break;
		case R.id.add:
			toAdd();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 添加用药信息
	 */
	private void toAdd()
	{
		// The dialog is shown before validation, so the empty-field branch has to dismiss it
		// itself.
		showProgressDialog("请稍候……");
		
		drugName = drugNameAET.getText().toString().trim();
		drugByTimes = drugByTimesET.getText().toString().trim();
		drugByDay = drugByDayET.getText().toString().trim();
		
		// All three trimmed fields must be non-empty; whitespace-only input counts as empty.
		if ((TextUtils.isEmpty(drugName)) || 
				(TextUtils.isEmpty(drugByTimes)) ||
				(TextUtils.isEmpty(drugByDay)))
		{
			dismissProgressDialog();
			
			Toast.makeText(this, "内容不能为空! ", Toast.LENGTH_SHORT).show();
		}
		else add();
	}
	
	/**
	 * Sends the values toAdd stored in drugName, drugByTimes and drugByDay, so it relies on toAdd
	 * having filled them first.
	 */
	public void add()
	{
		String uri = "http://203.0.113.10:28373/EDHTTPInterface2.0/DrugService";

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("type", String.valueOf(12)));
		params.add(new BasicNameValuePair("patientName", PATIENT_STATIC_VALUES.USER_NAME));
		params.add(new BasicNameValuePair("drugName", drugName));
		// The times-per-day field is sent as dose and the days field as cycle; memo is always sent
		// empty.
		params.add(new BasicNameValuePair("dose", drugByTimes));
		params.add(new BasicNameValuePair("cycle", drugByDay));
		params.add(new BasicNameValuePair("memo", ""));

		UriCmd cmd = new UriCmd();
		cmd.setMark(1);
		cmd.setURI(uri);
		cmd.setUriMode(IUriCmd.UriMode.umPost);
		cmd.setData(params);
		cmd.setDataType(1);

		if (asyncCmd == null)
		{
			asyncCmd = new HTTPAsyncCmd();
			asyncCmd.setOnCmdReturn(this);
		}
		// The command is sent serially and the reply comes back later through CmdResult.
		asyncCmd.Send(ISendCmd.SendType.stSerial, cmd);
	}

	@Override
	public void CmdResult(int mark, int serial, int extra, ICmdResult result)
	{
		// Only string results are handled; mark, serial and extra are not examined.
		if (result instanceof StringCmdResult)
		{
			StringCmdResult strResult = (StringCmdResult) result;
			String json = strResult.getString();
			dismissProgressDialog();

			if (json == null)
			{
				Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
			}
			else
			{
				ResultInfo ri = JsonUtils.decode(json, ResultInfo.class);
				// Only a decoded ResultInfo with status 1 counts as success; a null decode or any
				// other status shows the failure toast.
				if ((ri != null) && (ri.status == 1))
				{
					Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show();
				}
				else
				{
					Toast.makeText(this, "添加失败", Toast.LENGTH_SHORT).show();
				}
			}
			
			//AutoCompleteTextView
			if (!items.contains(drugName)) 
				items.add(drugName);			
			else
			{
				// Removing and re-adding moves an existing name to the end, e.g. [A, B, C] after
				// adding B becomes [A, C, B]. The name is recorded whether or not the add
				// succeeded.
				items.remove(drugName);
				items.add(drugName);
			}				
			
			// A fresh adapter is set so the autocomplete shows the updated items.
			adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line,items);
			drugNameAET.setAdapter(adapter);
		
			dismissProgressDialog();
		
			// 清除编辑框
			drugNameAET.setText("");
			drugByTimesET.setText("");
			drugByDayET.setText("");
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		int n = 0;
		
		String strItems = "";
		
		if (items.size() > 0) 
		{
			// Reversing puts the newest names first. For example, [A, B, C, D, E, F, G] becomes G,
			// F, E, D, C, A, B… and the first five, G to C, are saved. An empty list returns early
			// and leaves the stored value unchanged.
			Collections.reverse(items);
		}
		else return;
		
		for (String string : items) 
		{
			// Entries that are only a comma after trimming are skipped and do not count toward the
			// five.
			if (",".equals(string.trim())) continue;
			
			// n counts saved names and the loop stops once n passes 4, so at most five are joined.
			if (n > 4) break;		
			
			// A comma is added only between names, never at the start, e.g. "G,F,E".
			strItems += ("".equals(strItems) ? "" : ",") + string;
			n++;
		}
		
		addAutoETItem(strItems);	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			case REQUEST_CODE_BY_QUERY:
				// Only result code 0 fills the name; an exception, such as the one thrown when the
				// intent is null, is swallowed and the field stays as it was.
				if (resultCode == 0) {
					
					try {drugNameAET.setText(data.getStringExtra("DRUG_NAME"));
					}
					catch (Exception e) {
					}
					
				}
				break;
	
			default:
				break;
		}
	}
		
	/**
	 * 向preferences里添加一条key值为"AUTO_ET_ITEM"，值为item的item
	 * @param item 项
	 * @return 是否添加成功
	 */
	private boolean addAutoETItem(String item) 
	{
		// getPreferences is scoped to this activity class, so only this screen's saved suggestions
		// are read and written here.
		preferences = getPreferences(MODE_PRIVATE);
		editor = preferences.edit();
		
		editor.putString("AUTO_ET_ITEM", item);
		// commit writes synchronously and returns whether the write succeeded.
		return editor.commit();
	}
	
	/**
	 * 从preferences里查找所有AutoEditTextView里的item
	 * 
	 * @return 查找出来的item
	 */
	private String queryAutoETItem() {
		preferences = getPreferences(MODE_PRIVATE);
		// Returns the empty string when nothing has been saved yet.
		return preferences.getString("AUTO_ET_ITEM", "");
	}
	
	/**
	 * Starts this screen without a request code, so no result comes back to the caller.
	 */
	public static void activityStart(Activity activity)
	{
		Intent intent = new Intent(activity, DrugAddActivity.class);
		activity.startActivity(intent);
	}
}
