/*
 * Fragment that lists the patient's drug records. Each onResume clears the list and POSTs a query
 * through HTTPAsyncCmd. CmdResult passes the reply to handleList, which decodes it, reverses it
 * and appends it to beans, the list that backs MyAdapter. The host activity must implement
 * BloodMgrFragment.ICallBackWithDestroyAppAction: it is cast in onAttach and called on every
 * pause. The footer always shows the "no more" text with its spinner hidden, and the scroll
 * callbacks do nothing.
 */
package com.welterio.patient.activity.drug;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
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
import com.welterio.data.DrugPatientInfo;
import com.welterio.patient.R;
import com.welterio.patient.activity.blood.BloodMgrFragment;
import com.welterio.patient.util.PATIENT_STATIC_VALUES;
import com.fasterxml.jackson.core.type.TypeReference;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DrugListFragment extends Fragment implements AsyncCmd.OnCmdReturn, 
		AbsListView.OnScrollListener
{
	/******其它属性**********/
	private BloodMgrFragment.ICallBackWithDestroyAppAction action;

	/**
	 * Created on the first query and reused, with this fragment registered as its callback once.
	 */
	private HTTPAsyncCmd asyncCmd = null;
	
	/**
	 * The same list object is handed to MyAdapter. It is only cleared and refilled, never
	 * reassigned, so the adapter stays bound to it.
	 */
	private List<DrugPatientInfo> beans = new ArrayList<DrugPatientInfo>();
	
	private static final String TAG = DrugListFragment.class.getName();
	
	/**
	 * The pattern gives a four-digit year, two-digit month and two-digit day joined by hyphens.
	 */
	private SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
	
	/******Adapter属性**********/
	private ArrayAdapter<DrugPatientInfo> adapter;
	
	/******控件属性**********/
	private ListView listView;
	private ProgressBar progressBar;
	
	//加载更多
	private ProgressBar footerProgressBar;
	private TextView footerTV;
	
	/******Tag*****************/
	private static final int QUERY_DRUG_PATIENT_INFOS = 0x01;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_drug_list, container, false);
		View footerView=inflater.inflate(R.layout.include_footer_more, null);
		
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		
		footerProgressBar=(ProgressBar) footerView.findViewById(R.id.footer_load_more_bar);
		footerTV=(TextView) footerView.findViewById(R.id.footer_load_more_text);
		// The footer is fixed as a "no more" label with its spinner hidden; nothing here changes
		// it later.
		footerTV.setText(R.string.no_more);
		footerProgressBar.setVisibility(ProgressBar.GONE);
		
		listView = (ListView) view.findViewById(R.id.listview);
		// The footer is added before setAdapter is called.
		listView.addFooterView(footerView);
		listView.setOnScrollListener(this);

		// The adapter wraps beans directly, so changes to beans plus notifyDataSetChanged refresh
		// the ListView.
		adapter = new MyAdapter(getActivity(), R.layout.item_drug_list,
				beans);
		listView.setAdapter(adapter);
		
		return view;
	}
	
	private void init() 
	{
		
	}
	
	@Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);
		// The cast throws ClassCastException if the host activity does not implement the callback
		// interface.
		action = (BloodMgrFragment.ICallBackWithDestroyAppAction) activity;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// The host's callback runs on every pause of this fragment, not only when it is destroyed.
		action.callBackDestroyAppAction();
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) 
	{
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) 
	{}
	
	@Override
	public void onResume() {
		super.onResume();

		getData();
	}
	
	/**
	 * 网络请求用药信息清单
	 */
	private void getData() 
	{
		// Clearing first means each resume shows only the newest reply instead of appending
		// duplicates to the old rows.
		beans.clear();
		adapter.notifyDataSetChanged();
		
		String uri = "http://203.0.113.10:28373/EDHTTPInterface2.0/DrugService";

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The query sends type 14 with the user name from PATIENT_STATIC_VALUES.
		params.add(new BasicNameValuePair("type", String.valueOf(14)));
		params.add(new BasicNameValuePair("patientName", PATIENT_STATIC_VALUES.USER_NAME));

		UriCmd cmd = new UriCmd();
		cmd.setUriMode(IUriCmd.UriMode.umPost);
		cmd.setDataType(1);
		// The mark is set but CmdResult passes every result to handleList without checking it.
		cmd.setMark(QUERY_DRUG_PATIENT_INFOS);
		cmd.setURI(uri);
		cmd.setData(params);

		if (asyncCmd == null)
		{
			asyncCmd = new HTTPAsyncCmd();
			asyncCmd.setOnCmdReturn(this);
		}
		asyncCmd.Send(ISendCmd.SendType.stSerial, cmd);
	}
	
	@Override
	public void CmdResult(int mark, int serial, int extra, ICmdResult result)
	{
		handleList(result);
	}
	
	/**
	 * 解析查询结果，并进行绑定
	 */
	private void handleList(ICmdResult result)
	{
		// The reply may arrive after the fragment is detached, and getActivity and getResources
		// need it attached, so a late result is dropped.
		if (!isAdded()) {
			return;
		}
    	footerProgressBar.setVisibility(View.GONE);
    	progressBar.setVisibility(View.GONE);
    	
		if (result instanceof StringCmdResult)
		{
			StringCmdResult strResult = (StringCmdResult) result;
			String json = strResult.getString();
			
			if (json == null)
			{
				Toast.makeText(getActivity(), getResources().getText(R.string.net_exception), Toast.LENGTH_SHORT).show();
			}
			else
			{
				List<DrugPatientInfo> list = JsonUtils.decode(json,
						new TypeReference<List<DrugPatientInfo>>()
						{
						});
				
				// A null or empty list only shows a toast; the rows stay empty because getData
				// already cleared them.
				if ((list == null) || (list.size() == 0))
				{
					Toast.makeText(getActivity(), "无用药信息", Toast.LENGTH_SHORT).show();
				}
				else
				{
					// The server's order is reversed before appending, e.g. records r1, r2, r3
					// display as r3, r2, r1.
					Collections.reverse(list);//反转list集合
					listView.setVisibility(View.VISIBLE);
					
					beans.addAll(list);
					
				adapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * 自定义的Adapter
	 * 
	 */
	class MyAdapter extends ArrayAdapter<DrugPatientInfo>
	{
		private int resource;// 布局的资源ID
		private LayoutInflater inflater;

		public MyAdapter(Context context, int resource,
				List<DrugPatientInfo> objects)
		{
			super(context, resource, objects);
			this.resource = resource;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// getItem reads beans through the ArrayAdapter superclass.
			DrugPatientInfo bean = getItem(position);

			// 引用ViewHolder,防止重复引用viewId
			ViewHolder holder;

			if (convertView == null)
			{
				convertView = inflater.inflate(resource, null);
				holder = new ViewHolder();
				holder.drugNameTV = (TextView) convertView.findViewById(R.id.drug_name);
				holder.drugByTimesTV = (TextView) convertView.findViewById(R.id.drug_by_times);
				holder.drugByDayTV = (TextView) convertView.findViewById(R.id.drug_by_day);
				holder.drugAddDateTV = (TextView) convertView.findViewById(R.id.add_drug_date);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			// 绑定数据
			holder.drugNameTV.setText(bean.getDrugName());
			holder.drugByTimesTV.setText(bean.getDose());//次/天
			holder.drugByDayTV.setText(bean.getCycle());//天
			// getCreateDate must return a Date for the formatter; it is shown in the yyyy-MM-dd
			// form.
			holder.drugAddDateTV.setText(formater.format(bean.getCreateDate()));
			
			return convertView;
		}

		private class ViewHolder {
			public TextView drugNameTV;
			public TextView drugByTimesTV;
			public TextView drugByDayTV;
			public TextView drugAddDateTV;
		}
	}
	
	class MyOnClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			
		}
	}
}
