/*
 * Shows the patient's message center list. On resume, getData either rebuilds the list from the
 * shared lists in PATIENT_STATIC_VALUES, or, when MSG_LIST is null or HAS_NEW_MSG is set, posts a
 * query through HTTPAsyncCmd. CmdResult hands the reply to handleResultList, which merges it into
 * MSG_HISTORY_LIST, sorts newest first, caches the new messages in the database and clears the
 * new-message flags. Both paths start a RefreshMsg thread that checks HAS_NEW_MSG every 500 ms and
 * calls getData again when it is set. onPause closes the command, stops the poller and empties the
 * list, while delMsg wipes the database and the shared lists.
 */
package com.welterio.patient.activity.msg;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welterio.cmd.ICmdResult;
import com.welterio.cmd.ISendCmd;
import com.welterio.cmd.IUriCmd;
import com.welterio.cmd.async.AsyncCmd;
import com.welterio.cmd.async.HTTPAsyncCmd;
import com.welterio.cmd.impl.ext.StringCmdResult;
import com.welterio.cmd.impl.ext.UriCmd;
import com.welterio.common.utils.DateUtils;
import com.welterio.common.utils.JsonUtils;
import com.welterio.data.MessageService;
import com.welterio.patient.R;
import com.welterio.patient.db.DBManager;
import com.welterio.patient.util.PATIENT_STATIC_VALUES;
import com.fasterxml.jackson.core.type.TypeReference;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint({ "ValidFragment", "NewApi" })
public class MsgListFragment extends Fragment implements AsyncCmd.OnCmdReturn {
	private static final String TAG = MsgListFragment.class.getName();
	// Backing list held by the adapter; each rebuild clears and refills this same instance and
	// then notifies the adapter, so the adapter is never replaced.
	private List<MessageService> beans = new ArrayList<MessageService>();
	private ListView listView;
	private ArrayAdapter<MessageService> adapter;
	private ProgressBar progressBar;
	// Sent as the "from" parameter of the query; it stays 0 in this code, so every query starts at
	// the first message.
	private int fromIndex = 0;
	private int count = 10;

	// 加载更多
	private TextView footerTV;
	private ProgressBar footerProgressBar;
	
	private DBManager dbManager;

	private HTTPAsyncCmd asyncCmd = null;
	// Mark set on the query command; CmdResult ignores the mark and treats every result as a list
	// reply.
	private static final int QUERY_MY_LIST = 10000;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_msg, null);
		View footerView = inflater.inflate(R.layout.include_footer_more, null);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		footerProgressBar = (ProgressBar) footerView.findViewById(R.id.footer_load_more_bar);
		footerTV = (TextView) footerView.findViewById(R.id.footer_load_more_text);
		footerTV.setText(R.string.no_more);
		footerProgressBar.setVisibility(View.GONE);
		listView = (ListView) view.findViewById(R.id.listview);
		// The footer text starts as the "no more" string with its progress bar hidden, and it is
		// added before setAdapter.
		listView.addFooterView(footerView);
		adapter = new MyAdapter(getActivity(), R.layout.item_msg_list, beans);
		listView.setAdapter(adapter);
		dbManager = new DBManager(getActivity());
		return view;
	}
	
	private RefreshMsg refreshMsg;

	private void getData() {
		if (PATIENT_STATIC_VALUES.USER_NAME!= null) {
			// Stops any running poller before choosing a path, since both paths can start a new
			// one.
			if(refreshMsg!=null)
				refreshMsg.isRun = false;
			// Cached path, taken only once a previous fetch has created MSG_LIST and no new
			// message is flagged; history entries are placed before MSG_LIST entries and are not
			// re-sorted here.
			if(PATIENT_STATIC_VALUES.MSG_LIST!=null && !PATIENT_STATIC_VALUES.HAS_NEW_MSG){
				beans.clear();
				beans.addAll(PATIENT_STATIC_VALUES.MSG_HISTORY_LIST);
				beans.addAll(PATIENT_STATIC_VALUES.MSG_LIST);
				adapter.notifyDataSetChanged();
				progressBar.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				refreshMsg = new RefreshMsg();
				refreshMsg.isRun = true;
				refreshMsg.start();
			}
			else{
				// Posted to the UI thread because getData is also reached from the RefreshMsg
				// thread; the isShown check skips the switch when the spinner is already visible.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!progressBar.isShown()) {
							listView.setVisibility(View.GONE);
							progressBar.setVisibility(View.VISIBLE);
						}
					}
				});
				String uri = "http://203.0.113.10:28373/EDHTTPInterface2.0/MessageCenterService";
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("type", String
						.valueOf(6)));
				params.add(new BasicNameValuePair("patientUserName",
						PATIENT_STATIC_VALUES.USER_NAME));
				params.add(new BasicNameValuePair("sendertype", String
						.valueOf(9)));
				params.add(new BasicNameValuePair("from", String
						.valueOf(fromIndex)));
				// count is sent as Integer.MAX_VALUE, asking for every message from fromIndex
				// onward, so the count field is not used.
				params.add(new BasicNameValuePair("count", String
						.valueOf(Integer.MAX_VALUE)));

				UriCmd cmd = new UriCmd();
				cmd.setUriMode(IUriCmd.UriMode.umPost);
				cmd.setDataType(1);
				cmd.setMark(QUERY_MY_LIST);
				cmd.setURI(uri);
				cmd.setData(params);

				// Created once and reused; registering this fragment as the callback is what
				// routes the reply to CmdResult.
				if (asyncCmd == null) {
					asyncCmd = new HTTPAsyncCmd();
					asyncCmd.setOnCmdReturn(this);
				}
				asyncCmd.Send(ISendCmd.SendType.stSerial, cmd);
			}
		}
	}

	@Override
	public void CmdResult(int mark, int serial, int status, ICmdResult result) {
		handleResultList(result);
	}

	/**
	 * handle query list
	 * 
	 * @param result
	 */
	private void handleResultList(ICmdResult result) {
		footerProgressBar.setVisibility(View.GONE);
		// Results that are not strings skip the list update entirely but still reach the poller
		// restart at the end.
		if (result instanceof StringCmdResult) {
			StringCmdResult strResult = (StringCmdResult) result;
			String json = strResult.getString();
			// A null body is treated as a network failure: a toast is shown and the method returns
			// before any poller is started.
			if (json == null) {
				Toast.makeText(getActivity(), getResources().getText(R.string.net_exception), Toast.LENGTH_SHORT).show();
				return;
			}
			// 解析数据
			List<MessageService> list = JsonUtils.decode(json, new TypeReference<List<MessageService>>() {});
			if (list != null && list.size() > 0) {
				// Creating MSG_LIST here lets the next getData take the cached path unless
				// HAS_NEW_MSG is set.
				if (PATIENT_STATIC_VALUES.MSG_LIST == null) {
					PATIENT_STATIC_VALUES.MSG_LIST = new ArrayList<MessageService>();
				}
				// Fetched messages are prepended to the history list, so history grows with each
				// fetch.
				PATIENT_STATIC_VALUES.MSG_HISTORY_LIST.addAll(0, list);
				beans.clear();
				beans.addAll(PATIENT_STATIC_VALUES.MSG_HISTORY_LIST);
				beans.addAll(PATIENT_STATIC_VALUES.MSG_LIST);
				// Orders by send date, newest first, so a message sent on the 5th lists above one
				// sent on the 3rd; if comparing a pair throws, the pair reports -1.
				java.util.Collections.sort(beans, new Comparator<MessageService>(){
					@Override
					public int compare(MessageService lhs, MessageService rhs) {
						Integer result = -1;
						try{
							result = rhs.getSendDate().compareTo(lhs.getSendDate());
						}catch(Exception e){
							
						}
						return result;
					}	
				});
				adapter.notifyDataSetChanged();
				
				// 缓存到数据库
				dbManager.addMessageCenter(list);
			}
			else
			{
				// An empty reply rebuilds the list from history alone, leaving out MSG_LIST
				// entries; if history is also empty, the list is left as it was.
				if(PATIENT_STATIC_VALUES.MSG_HISTORY_LIST.size()>0){
					beans.clear();
					beans.addAll(PATIENT_STATIC_VALUES.MSG_HISTORY_LIST);
					java.util.Collections.sort(beans, new Comparator<MessageService>(){
						@Override
						public int compare(MessageService lhs, MessageService rhs) {
							Integer result = -1;
							try{
								result = rhs.getSendDate().compareTo(lhs.getSendDate());
							}catch(Exception e){
								
							}
							return result;
						}	
					});
					adapter.notifyDataSetChanged();
				}
				footerTV.setText(R.string.no_more);
			}
			// Clearing HAS_NEW_MSG here keeps the poller from refetching straight away.
			PATIENT_STATIC_VALUES.HAS_MSG_CENTER_NOTICE_BY_MSG_COMPONENT = false;
			PATIENT_STATIC_VALUES.HAS_NEW_MSG = false;	
			progressBar.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
		
		// Starts a fresh poller after each result, because getData stopped the previous one before
		// sending.
		refreshMsg = new RefreshMsg();
		refreshMsg.isRun = true;
		refreshMsg.start();
	}

	// Polling thread; isRun is the stop flag set by getData and onPause, and it is read once per
	// loop, after each 500 ms sleep.
	class RefreshMsg extends Thread {

		boolean isRun = false;

		@Override
		public void run() {
			while(isRun){
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Calls getData on this thread; with the flag set, that stops this poller and
				// takes the network path.
				if(PATIENT_STATIC_VALUES.HAS_NEW_MSG)
					getData();
			}
		}	
	}

	/**
	 * list适配器
	 * 
	 */
	
	class MyAdapter extends ArrayAdapter<MessageService> {

		private int resource;
		private LayoutInflater inflater;
		private DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.default_person)
				.showImageOnLoading(R.drawable.default_person).build();

		public MyAdapter(Context context, int resource,
				List<MessageService> objects) {
			super(context, resource, objects);
			this.resource = resource;
			inflater = LayoutInflater.from(context);
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Rows are inflated once and then reused through the ViewHolder kept in the view's
			// tag.
			final MessageService bean = getItem(position);
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(resource, null);
				holder = new ViewHolder();
				holder.nameTV = (TextView) convertView.findViewById(R.id.name);
				holder.msgDateTV = (TextView) convertView.findViewById(R.id.msg_date);
				holder.msgContentTV = (TextView) convertView.findViewById(R.id.msg_content);
				holder.moreImg = (ImageView) convertView.findViewById(R.id.msg_more);
				holder.describeRL = (RelativeLayout) convertView.findViewById(R.id.describe);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.nameTV.setText(bean.getSenderUserName());
			holder.msgDateTV.setText(DateUtils.formateDateToStr(bean.getSendDate(),"yyyy年MM月dd日"));
			holder.msgContentTV.setText(bean.getContent());
			// The arrow and the click-through to WebActivity appear only for a non-blank article
			// URL; otherwise the listener is removed, so a reused row does not keep a previous
			// item's link.
			if(bean.getArticleUrl()==null|| "".equals(bean.getArticleUrl().trim())){
				holder.moreImg.setVisibility(View.GONE);
				holder.describeRL.setOnClickListener(null);
			}
			else
			{
				holder.moreImg.setVisibility(View.VISIBLE);
				holder.describeRL.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						WebActivity.activityStart(getActivity(), bean.getArticleUrl(),bean.getContent());
					}
				});
			}
			
			return convertView;
		}

		private class ViewHolder {
			TextView nameTV;
			TextView msgDateTV;
			TextView msgContentTV;
			ImageView moreImg;
			RelativeLayout describeRL;	
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Every resume reloads the list, either from the shared lists or from the network.
		getData();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (asyncCmd != null)
			asyncCmd.Close();
		if(refreshMsg!=null){
			refreshMsg.isRun = false;
			refreshMsg.interrupt();
		}
		// Empties only the displayed list; the shared lists keep their contents for the next
		// getData.
		beans.clear();
	}
	public void delMsg(){
		dbManager.delHistoryMsgCenter();
		PATIENT_STATIC_VALUES.MSG_HISTORY_LIST.clear();
		// Setting MSG_LIST to null sends the next getData down the network path.
		PATIENT_STATIC_VALUES.MSG_LIST = null;
		beans.removeAll(beans);
		adapter.notifyDataSetChanged();
	}
}
