/*
 * Shows a paged list of doctors, with a text search and a row button that adds a doctor to the
 * patient's own list. Pages come from the shared cache in PATIENT_STATIC_VALUES when it already
 * covers the requested range. Otherwise they come from an asynchronous POST whose reply reaches
 * CmdResult and is appended to both the cache and the adapter's list. Scrolling onto the footer
 * loads the next page, while a search replaces the list with one unpaged request. The add action
 * posts from a worker thread and reports back through a Handler. onResume loads data and starts a
 * timer that redraws rows when new messages arrive, and onPause resets the cache, paging state and
 * timer.
 */
package com.welterio.patient.activity.doctor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.welterio.common.utils.HttpUtils;
import com.welterio.common.utils.JsonUtils;
import com.welterio.data.Doctor;
import com.welterio.data.ResultInfo;
import com.welterio.patient.R;
import com.welterio.patient.activity.base.BaseActivity;
import com.welterio.patient.activity.im.TalkActivity;
import com.welterio.patient.activity.main.MainActivity;
import com.welterio.patient.util.PATIENT_STATIC_VALUES;
import com.fasterxml.jackson.core.type.TypeReference;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint({"ValidFragment","NewApi"})
public class AllDoctorListFragment extends Fragment implements AsyncCmd.OnCmdReturn,
														AbsListView.OnScrollListener {
	private static final String TAG = AllDoctorListFragment.class.getName();
	// Backing list of the adapter; it is only changed in place (clear, addAll) and then followed
	// by notifyDataSetChanged, because the adapter keeps the list it was built with.
	private List<Doctor> doctors = new ArrayList<Doctor>();
	private ArrayAdapter<Doctor> adapter;
	private ListView listView;
	private TextView footerTV;
	private ProgressBar progressBar,footerProgressBar;
	// Offset of the next page to request; advanced by count on each load-more and reset to 0 by
	// onPause and by an empty search.
	private int fromIndex = 0;
	// Page size; handleDoctorList also treats a reply shorter than this as the last page.
	private int count = 10;
	// Position of the last visible row, footer included; compared with adapter.getCount() to tell
	// that the footer is on screen.
	private int lastItem;
	private int visibleCount;
	private BaseActivity parentActivity;
	private LinearLayout coverLayout;
	private AddDelMyDoctorThread addTh;
	private String doctorName;
	private InputMethodManager inputMethodManager;
	private IBinder iBinder;

	// Size of DoctorDAL's new-message list when rows were last redrawn; MyTimer compares against
	// it.
	private int newMsgCount = 0;
	// 1000*60*60*24 = 86,400,000 ms, one day, the length of each MyTimer run before onFinish
	// starts another.
	private long millisInFuture = 1000*60*60*24;
	private  long countDownInterval =1000;//倒计时的间隔
	private MyTimer timer;

	private ImageView searchBtn;
	private EditText searchContent;
	private String search;
	// True while search results are shown; it blocks load-more paging in onScrollStateChanged.
	private boolean isSearch;

	// Passed to UriCmd.setMark and returned as the mark argument of CmdResult, which routes each
	// reply to its handler.
	private static final int QUERY_ALL_DOCTOR_LIST = 10000;
	private static final int QUERY_SEARCH_DOCTOR_LIST = 20000;
	
	// Set in onAttach; tabToggle hides the tabs while an add request is pending and shows them
	// again once it ends.
	private IdoMainTab idoMainTab;
	
	// Created on first use by search or getData and shared by both, with this fragment registered
	// once as its result listener.
	private HTTPAsyncCmd asyncCmd = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The host must be a BaseActivity, since the progress dialog calls here and in CmdResult
		// go through it.
		parentActivity = (BaseActivity)getActivity();
		View view = inflater.inflate(R.layout.fragment_all_doctor_list, null);
		View footerView = inflater.inflate(R.layout.include_footer_more, null);
		searchContent = (EditText)view.findViewById(R.id.search_content);
		searchBtn = (ImageView)view.findViewById(R.id.search_btn);
		searchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try{
				    inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
				    // getCurrentFocus can return null when nothing has focus; the catch swallows
				    // that so the search still runs.
				    iBinder = getActivity().getCurrentFocus().getWindowToken();
				    inputMethodManager.hideSoftInputFromWindow(iBinder, InputMethodManager.HIDE_NOT_ALWAYS);
			    }catch(Exception e){
				
				}
				search = searchContent.getText().toString().trim(); 
				// trim never yields null, so the empty test decides: an empty box leaves search
				// mode and reloads the unfiltered list from offset 0.
				if(search==null || "".equals(search)){
					//无搜索条件
					isSearch = false;
					doctors.clear();
					fromIndex = 0;
					getData();
				}else{
					//有搜索条件
					search();
				}
			}
		});
		coverLayout = (LinearLayout)view.findViewById(R.id.view_cover);
		progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
		footerProgressBar = (ProgressBar)footerView.findViewById(R.id.footer_load_more_bar);
		footerTV = (TextView)footerView.findViewById(R.id.footer_load_more_text);
		// The shared flag may already be false from an earlier load, so the footer starts in the
		// matching state.
		if(PATIENT_STATIC_VALUES.ALL_DOCTOR_LIST_HAS_MORE){
			footerTV.setText(R.string.continue_loading);
		}else{
			footerTV.setText(R.string.no_more);
		}
		footerProgressBar.setVisibility(View.GONE);
		listView = (ListView)view.findViewById(R.id.listview);
		// The footer is an extra row after the adapter's items, at position adapter.getCount(),
		// which onScrollStateChanged relies on.
		listView.addFooterView(footerView);
		listView.setOnScrollListener(this);
		adapter = new MyDoctorAdapter(getActivity(), R.layout.item_doctor_list,
				doctors);
		listView.setAdapter(adapter);
		return view;
	}

	private void search() {
		parentActivity.showProgressDialog("努力加载中……");
		isSearch = true;
		// The list is emptied and hidden behind the progress bar until handleSearchList shows the
		// results.
		doctors.clear();
		adapter.notifyDataSetChanged();
		progressBar.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		String uri = "http://203.0.113.10:28373/EDHTTPInterface2.0/UserService";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String typeStr = String.valueOf(28);
		params.add(new BasicNameValuePair("type", typeStr));
		params.add(new BasicNameValuePair("realName", search));
		params.add(new BasicNameValuePair("patientId",
				PATIENT_STATIC_VALUES.getUserID() + ""));
		// Offset 0 with count Integer.MAX_VALUE asks for every match at once, so search results
		// are unpaged.
		params.add(new BasicNameValuePair("from", String.valueOf(0)));
		params.add(new BasicNameValuePair("count",
				String.valueOf(Integer.MAX_VALUE)));
		
		UriCmd cmd = new UriCmd();
		cmd.setUriMode(IUriCmd.UriMode.umPost);
		cmd.setDataType(1);
		cmd.setMark(QUERY_SEARCH_DOCTOR_LIST);
		cmd.setURI(uri);
		cmd.setData(params);
		if(asyncCmd==null){
			asyncCmd = new HTTPAsyncCmd();
			asyncCmd.setOnCmdReturn(this);
		}
		
		asyncCmd.Send(ISendCmd.SendType.stSerial, cmd);
	}

	private void getData() {
		// Only while more pages may exist is the cache or the server consulted; otherwise the
		// cached rows are shown as they are.
		if (PATIENT_STATIC_VALUES.ALL_DOCTOR_LIST_HAS_MORE) {
			// Example: cache holds 30, fromIndex 0, count 10, so 30 >= 10 and the cache is used;
			// with fromIndex 30, 30 < 40 and rows 30 to 39 are requested.
			if (PATIENT_STATIC_VALUES.ALL_DOCTOR_LIST == null
					|| PATIENT_STATIC_VALUES.ALL_DOCTOR_LIST.size() < (fromIndex + count)) {// 去服务器取数据
				parentActivity.showProgressDialog("努力加载中……");
				String uri = "http://203.0.113.10:28373/EDHTTPInterface2.0/UserService";
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				String typeStr = String.valueOf(27);
				params.add(new BasicNameValuePair("type", typeStr));
				params.add(new BasicNameValuePair("patientName",
						PATIENT_STATIC_VALUES.USER_NAME));
				params.add(new BasicNameValuePair("patientId",
						PATIENT_STATIC_VALUES.patientBaseInfo.id + ""));
				params.add(new BasicNameValuePair("from", String
								.valueOf(fromIndex)));
				params.add(new BasicNameValuePair("count",
						String.valueOf(count)));
				
				UriCmd cmd = new UriCmd();
				cmd.setUriMode(IUriCmd.UriMode.umPost);
				cmd.setDataType(1);
				cmd.setMark(QUERY_ALL_DOCTOR_LIST);
				cmd.setURI(uri);
				cmd.setData(params);
				if(asyncCmd==null){
					asyncCmd = new HTTPAsyncCmd();
					asyncCmd.setOnCmdReturn(this);
				}
				
				asyncCmd.Send(ISendCmd.SendType.stSerial, cmd);
				
			} else {
				// The whole cache is appended, not only the requested page.
				doctors.addAll(PATIENT_STATIC_VALUES.ALL_DOCTOR_LIST);
				adapter.notifyDataSetChanged();
				progressBar.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				// Puts fromIndex so the next load-more lands at the cache's end. Example: cache
				// 30, count 10 gives 20; the next scroll makes it 30, which the check above sends
				// to the server.
				fromIndex = PATIENT_STATIC_VALUES.ALL_DOCTOR_LIST.size() - count;
			}

		}else{
			if (PATIENT_STATIC_VALUES.ALL_DOCTOR_LIST != null) {
				doctors.addAll(PATIENT_STATIC_VALUES.ALL_DOCTOR_LIST);
			}
			adapter.notifyDataSetChanged();
			progressBar.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void CmdResult(int mark, int serial, int extra, ICmdResult result) {
		switch (mark) {
		case QUERY_ALL_DOCTOR_LIST:
			parentActivity.dismissProgressDialog();
			handleDoctorList(result);
			break;
		case QUERY_SEARCH_DOCTOR_LIST:
			parentActivity.dismissProgressDialog();
			handleSearchList(result);
			break;
		default:
			break;
		}
	}

	private void handleSearchList(ICmdResult result) {
		footerProgressBar.setVisibility(View.GONE);
		if (result instanceof StringCmdResult) {
			StringCmdResult strResult = (StringCmdResult) result;
			String json = strResult.getString();
			// A null body is reported as a network error.
			if (json == null) {
				Toast.makeText(getActivity(),
						getResources().getText(R.string.net_exception),
						Toast.LENGTH_SHORT).show();
			} else {
				List<Doctor> ds = JsonUtils.decode(json,
						new TypeReference<List<Doctor>>() {
						});
				// Matches go into the list cleared by search(); an empty or undecodable reply
				// leaves it empty, and the footer shows no more since nothing is paged.
				if (ds != null && ds.size() > 0) {
					doctors.addAll(ds);
					adapter.notifyDataSetChanged();
				}
				footerTV.setText(R.string.no_more);
				progressBar.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void handleDoctorList(ICmdResult result) {
		footerProgressBar.setVisibility(View.GONE);
		if (result instanceof StringCmdResult) {
			StringCmdResult strResult = (StringCmdResult) result;
			String json = strResult.getString();
			if (json == null) {
				Toast.makeText(getActivity(),
						getResources().getText(R.string.net_exception),
						Toast.LENGTH_SHORT).show();
			} else {
				List<Doctor> ds = JsonUtils.decode(json,
						new TypeReference<List<Doctor>>() {
						});
				if (ds != null && ds.size() > 0) {
					// A short page ends paging. Example: count 10 and 7 doctors returned sets the
					// flag false; exactly 10 leaves it true so the next scroll asks again.
					if (ds.size() < count) {
						PATIENT_STATIC_VALUES.ALL_DOCTOR_LIST_HAS_MORE = false;
						footerTV.setText(R.string.no_more);
					}
					if (PATIENT_STATIC_VALUES.ALL_DOCTOR_LIST == null) {
						PATIENT_STATIC_VALUES.ALL_DOCTOR_LIST = new ArrayList<Doctor>();
					}
					// Rows go to both the shared cache and the adapter list, so an empty search
					// can later refill the list from the cache without a request.
					PATIENT_STATIC_VALUES.ALL_DOCTOR_LIST.addAll(ds);
					doctors.addAll(ds);
					adapter.notifyDataSetChanged();
				}else{
					PATIENT_STATIC_VALUES.ALL_DOCTOR_LIST_HAS_MORE = false;
					footerTV.setText(R.string.no_more);
				}
				progressBar.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
		}
	}

	// Builds each doctor row and binds its three click targets to the doctor shown in it.
	class MyDoctorAdapter extends ArrayAdapter<Doctor> {
		private int resource;
		private LayoutInflater inflater;
		// 显示
		private DisplayImageOptions options;

		public MyDoctorAdapter(Context context, int resource,
				List<Doctor> objects) {
			super(context, resource, objects);
			// The default person image is shown both while the head image loads and if it fails.
			options = new DisplayImageOptions.Builder()
			.showImageOnFail(R.drawable.default_person) // 设置图片下载失败在ImageView中显示的图片
					.showImageOnLoading(R.drawable.default_person) // 设置图片在下载期间显示的图片
					.build();
			this.resource = resource;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Doctor bean = getItem(position);
			final ViewHolder holder;
			// Rows are recycled: a new view and ViewHolder are made only when no view is passed
			// in, otherwise the holder stored in its tag is reused.
			if (convertView == null) {// for efficiency
				convertView = inflater.inflate(resource, null);
				holder = new ViewHolder();
				holder.headImg = (ImageView) convertView.findViewById(R.id.head);
				holder.nameTV = (TextView) convertView.findViewById(R.id.name);
				holder.dutyTV = (TextView) convertView.findViewById(R.id.duty);
				holder.hospitalTV = (TextView) convertView
						.findViewById(R.id.hospital);
				holder.famousTV = (TextView) convertView
						.findViewById(R.id.famous);
				holder.voiceAskLLayout = (LinearLayout) convertView
						.findViewById(R.id.voice_ask);
				holder.addDelLLayout = (LinearLayout) convertView.findViewById(R.id.add_del);
				holder.addDelImg = (ImageView) convertView
						.findViewById(R.id.add_del_icon);
				holder.addDelTV = (TextView) convertView
						.findViewById(R.id.add_del_text);
				holder.describeRLayout = (LinearLayout) convertView
						.findViewById(R.id.describe);
				holder.spotImg = (ImageView) convertView
						.findViewById(R.id.spot);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final String name = bean.userName;
			
			// Listeners are set on every bind so a click on a recycled view acts on the doctor it
			// now shows.
			holder.voiceAskLLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((MainActivity)idoMainTab).showProgressDialog("");
					if(!PATIENT_STATIC_VALUES.isLogin()){
						((MainActivity)getActivity()).showLoginDialog();
					}else{
						Intent intent = new Intent(getActivity(), TalkActivity.class);
						intent.putExtra("doctor", bean);
						startActivity(intent);
					}
				}
			});
			
			holder.describeRLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((MainActivity)idoMainTab).showProgressDialog("");
					if(!PATIENT_STATIC_VALUES.isLogin()){
						((MainActivity)getActivity()).showLoginDialog();
					}else{
						Intent intent = new Intent(getActivity(), DoctorInfoActivity.class);
						intent.putExtra("doctor", bean);
						startActivity(intent);
					}
				}
			});
			
			// The row is marked added and made unclickable at once, then the request runs in the
			// background; the cover view stays and the tabs stay hidden until the handler gets the
			// reply.
			holder.addDelLLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!PATIENT_STATIC_VALUES.isLogin()){
						((MainActivity)getActivity()).showLoginDialog();
					}else{
						((TextView)v.findViewById(R.id.add_del_text)).setText(getResources().getString(R.string.added));
						v.setClickable(false);
						// The worker thread reads this field, so it holds the doctor of the latest
						// add click.
						doctorName = name;
						addTh = new AddDelMyDoctorThread();
						addTh.start();
						coverLayout.setVisibility(View.VISIBLE);
						idoMainTab.tabToggle(false);
					}
				}
			});

			holder.nameTV.setText(bean.realName);
			holder.dutyTV.setText(bean.rank == null ? "" : bean.rank);
			holder.hospitalTV.setText(bean.hospitalName);
			holder.famousTV.setText(getResources().getString(R.string.aptitude)
					+ (bean.aptitude == null ? "" : bean.aptitude));
			// 加载头像路径
			ImageLoader.getInstance().displayImage(bean.imgPath,holder.headImg, options);
			
			// Clickable is set in both branches because a recycled view may come from a row in the
			// other state.
			if (PATIENT_STATIC_VALUES.MY_DOCTOR_USER_NAME_LIST != null
					&& PATIENT_STATIC_VALUES.MY_DOCTOR_USER_NAME_LIST
							.contains(name)) {
				holder.addDelTV.setText(getResources().getString(R.string.added));
				holder.addDelLLayout.setClickable(false);
			} else {
				holder.addDelTV.setText(getResources().getString(R.string.addDoctor));
				holder.addDelLLayout.setClickable(true);
			}
			// setBackground exists from Jelly Bean on; older versions use setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				holder.addDelImg.setBackground(getResources().getDrawable(R.drawable.icon_add_doctor));
			}else{
				holder.addDelImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_add_doctor));
			}
			// The spot marks doctors whose userName is in DoctorDAL's new-message list; MyTimer
			// forces a redraw when that list's size changes.
			if(DoctorDAL.getDoctorNameWithNewMsg().contains(bean.userName)){
				holder.spotImg.setVisibility(View.VISIBLE);
			}else{
				holder.spotImg.setVisibility(View.GONE);
			}
			return convertView;
		}

		private class ViewHolder {
			public ImageView headImg;
			public TextView nameTV;
			public TextView dutyTV;
			public TextView hospitalTV;
			public TextView famousTV;
			public LinearLayout voiceAskLLayout;
			public LinearLayout addDelLLayout;
			public ImageView addDelImg;
			public TextView addDelTV;
			public LinearLayout describeRLayout;
			public ImageView spotImg;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: first visible 3 with 8 visible gives lastItem 10.
		lastItem = firstVisibleItem + visibleItemCount - 1;
		visibleCount = visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Equality means the footer is in view. Example: 10 doctors put the footer at 10; with
		// rows 3 to 10 visible and scrolling idle, the next page is loaded.
		if (!isSearch && lastItem == adapter.getCount()
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// Nothing is loaded when all rows already fit on screen.
			if (adapter.getCount() > visibleCount) {
				fromIndex += count;
				if (PATIENT_STATIC_VALUES.ALL_DOCTOR_LIST_HAS_MORE) {
					footerTV.setText(R.string.continue_loading);
					footerProgressBar.setVisibility(View.VISIBLE);
					getData();
				} else {
					footerTV.setText(R.string.no_more);
					footerProgressBar.setVisibility(View.GONE);

				}
			}
		}
	}

	/**
	 * 根据服务端的返回去修改被点击过的按钮的状态
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A reply that arrives after the fragment is detached is dropped, since its views and
			// activity are no longer usable.
			if (!isAdded()) {
				return;
			}
			// msg.obj is the response text from AddDelMyDoctorThread; every branch removes the
			// cover and shows the tabs again.
			String jsonStr = (String) msg.obj;
			if (jsonStr == null) {
				coverLayout.setVisibility(View.GONE);
				idoMainTab.tabToggle(true);
				Toast.makeText(getActivity().getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
				// The redraw resets the row button, because getView reads the shared name list,
				// which this add did not change.
				adapter.notifyDataSetChanged();
			} else {
				ResultInfo ri = JsonUtils.decode(jsonStr, ResultInfo.class);
				// Only status 1 counts as success; the doctor is then copied into the shared "my
				// doctors" list so later redraws keep the row marked added.
				if (ri != null && ri.status == 1) {// 成功
					addToMyDoctorList();
					coverLayout.setVisibility(View.GONE);
					idoMainTab.tabToggle(true);
					Toast.makeText(getActivity().getApplicationContext(), "操作成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getActivity().getApplicationContext(), "操作失败", Toast.LENGTH_SHORT).show();
					adapter.notifyDataSetChanged();
					coverLayout.setVisibility(View.GONE);
					idoMainTab.tabToggle(true);
				}
			}
		}
	};

	/**
	 * 医生列表项的添加删除按钮 点击后的处理
	 * 
	 */
	class AddDelMyDoctorThread extends Thread {
		@Override
		public void run() {
			super.run();
			// The blocking POST runs on this thread rather than the UI thread, and the reply text,
			// possibly null, is passed to handler, which updates the views.
			String URI = "http://203.0.113.10:28373/EDHTTPInterface2.0/UserService";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String typeStr = String.valueOf(17);
			params.add(new BasicNameValuePair("type", typeStr));
			params.add(new BasicNameValuePair("patientName",
					PATIENT_STATIC_VALUES.USER_NAME));
			params.add(new BasicNameValuePair("doctorName",
					doctorName));
			String jsonStr = HttpUtils.executePost(URI, params);
			Message msg = handler.obtainMessage();
			msg.obj = jsonStr;
			msg.sendToTarget();
		}
	}

	public interface IdoMainTab {
		void tabToggle(boolean show);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host activity does not implement IdoMainTab.
		idoMainTab = (IdoMainTab)activity;
	}

	@Override
	public void onPause() {
		super.onPause();
		if(addTh!=null){
			addTh.interrupt();
		}
		// The shared cache, paging flag and offsets are reset so onResume starts again from the
		// first page.
		PATIENT_STATIC_VALUES.ALL_DOCTOR_LIST = null;
		PATIENT_STATIC_VALUES.ALL_DOCTOR_LIST_HAS_MORE = true;
		fromIndex = 0;
		count = 10;
		doctors.removeAll(doctors);
		newMsgCount = 0;
		if(timer!=null){
			timer.cancel();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		((MainActivity)idoMainTab).dismissProgressDialog();
		getData();
		newMsgCount = DoctorDAL.getDoctorNameWithNewMsg().size();
		//判断是否有医生发来了新消息
		 timer = new MyTimer(millisInFuture, countDownInterval);  
		 timer.start();
	}

	

	/**
	 * 新消息定时器
	 */
	class MyTimer extends CountDownTimer{

		 public MyTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Checked every countDownInterval (1 s); only the size of the new-message list is
			// compared, and a change triggers a redraw.
			if(newMsgCount!=DoctorDAL.getDoctorNameWithNewMsg().size()){
				adapter.notifyDataSetChanged();
				newMsgCount = DoctorDAL.getDoctorNameWithNewMsg().size();
			}
		}

		@Override
		public void onFinish() {
			// When the one-day run ends a new timer replaces it in the timer field, so onPause
			// cancels the one now running.
			timer = new MyTimer(millisInFuture, countDownInterval);  
			timer.start();
		}
		 
	 }
	
	/**
	 * 将刚添加的医生加入"我的医生"列表
	 */
	private void addToMyDoctorList() {
		// Copies each listed doctor whose userName equals doctorName into MY_DOCTOR_LIST and
		// rebuilds the shared name list; any exception, such as a null userName, is swallowed.
		try{
			for(Doctor doctor : doctors){
				if(doctor.userName.equals(doctorName)){
					if(PATIENT_STATIC_VALUES.MY_DOCTOR_LIST==null){
						PATIENT_STATIC_VALUES.MY_DOCTOR_LIST = new ArrayList<Doctor>();
					}
					PATIENT_STATIC_VALUES.MY_DOCTOR_LIST.add(doctor);
					//重新记录"我的医生"的userName
					PATIENT_STATIC_VALUES.recordMyDoctorUserName();
				}
			}
		}catch(Exception e){
			
		}
	}
	
	
}
