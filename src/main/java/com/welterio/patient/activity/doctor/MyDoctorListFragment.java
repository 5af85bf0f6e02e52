/*
 * Shows the logged-in patient's doctors in a list, loaded either from an HTTP service through
 * HTTPAsyncCmd or from a static cache in PATIENT_STATIC_VALUES. onResume calls getData, which
 * either posts a query or copies the cached list; the reply comes back through CmdResult to
 * handleDoctorList, which appends the doctors to both the cache and the adapter's backing list. A
 * row's delete button asks for confirmation, then a background thread posts the request and a
 * main-thread Handler updates the rows and the cache. While resumed, a one-second countdown timer
 * redraws the rows whenever the number of doctors with new messages changes.
 */
package com.welterio.patient.activity.doctor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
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

/**
 * 我的医生列表
 * 
 */
@SuppressLint({ "ValidFragment", "NewApi" })
public class MyDoctorListFragment extends Fragment implements
		AsyncCmd.OnCmdReturn, AbsListView.OnScrollListener {
	private static final String TAG = MyDoctorListFragment.class.getName();

	// Set in onAttach; used to switch to the all-doctors screen when the very first load returns
	// nothing.
	private IJump jumpActivity;
	// Backing list shared with the adapter, so every change here must be followed by
	// adapter.notifyDataSetChanged() to reach the screen.
	private List<Doctor> doctors = new ArrayList<Doctor>();
	private ArrayAdapter<Doctor> adapter;
	private ListView listView;

	private int lastItem;
	private int visibleCount;

	private TextView footerTV;
	private ProgressBar progressBar;
	private ProgressBar footerProgressBar;
	// Offset sent as the "from" parameter; the footer click resets it to 0 before a full reload.
	private int fromIndex = 0;
	// Integer.MAX_VALUE asks for every doctor at once, and handleDoctorList treats that value as
	// meaning nothing more can follow.
	private int count = Integer.MAX_VALUE;
	// Size of the new-message name set when last checked; MyTimer compares against it on each
	// tick.
	private int newMsgCount = 0;

	// 86,400,000 ms is 24 hours per timer run, with a tick every 1000 ms, so up to 86,400 ticks
	// before onFinish starts a new timer.
	private long millisInFuture = 86400000;
	private long countDownInterval = 1000;
	private MyTimer timer;

	// Tag put on the query command; CmdResult does not read it.
	private static final int QUERY_MY_DOCTOR_LIST = 2;
	// Created on first use in getData and reused for later queries, with this fragment as its
	// result listener.
	private HTTPAsyncCmd asyncCmd = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_doctor_list, null);
		View footerView = inflater.inflate(R.layout.include_footer_more, null);

		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		footerProgressBar = (ProgressBar) footerView
				.findViewById(R.id.footer_load_more_bar);
		footerTV = (TextView) footerView.findViewById(R.id.footer_load_more_text);
		// The footer wording follows the static flag: "continue loading" while more data is
		// expected, otherwise "refresh list".
		if (PATIENT_STATIC_VALUES.MY_DOCTOR_LIST_HAS_MORE) {
			footerTV.setText(R.string.continue_loading);
		} else {
			footerTV.setText(R.string.refresh_list);
		}
		// Forces a full reload from the network. HAS_MORE must be set to true before getData runs,
		// otherwise getData takes the cached branch; the cache is nulled so handleDoctorList
		// rebuilds it from the new reply.
		footerTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PATIENT_STATIC_VALUES.MY_DOCTOR_LIST_HAS_MORE = true;
				PATIENT_STATIC_VALUES.MY_DOCTOR_LIST = null;
				PATIENT_STATIC_VALUES.recordMyDoctorUserName();
				progressBar.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				fromIndex = 0;
				// Empties the backing list; the adapter is only notified once the new results
				// arrive.
				doctors.removeAll(doctors);
				getData();
			}
		});
		
		footerProgressBar.setVisibility(View.GONE);

		listView = (ListView) view.findViewById(R.id.listview);
		// The footer is added before setAdapter, which older ListView versions require.
		listView.addFooterView(footerView);
		listView.setOnScrollListener(this);
		adapter = new MyDoctorAdapter(getActivity(),
				R.layout.item_doctor_list, doctors);
		listView.setAdapter(adapter);

		return view;
	}

	// Does nothing without a user name. When HAS_MORE is true it posts a query; otherwise it shows
	// the cached list and the server is not contacted.
	private void getData() {
		if (PATIENT_STATIC_VALUES.USER_NAME != null) {
			if (PATIENT_STATIC_VALUES.MY_DOCTOR_LIST_HAS_MORE) {
				String uri = "http://203.0.113.10:28373/EDHTTPInterface2.0/UserService";
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("type", String.valueOf(14)));
				params.add(new BasicNameValuePair("patientName",
						PATIENT_STATIC_VALUES.USER_NAME));
				params.add(new BasicNameValuePair("from", String
						.valueOf(fromIndex)));
				params.add(new BasicNameValuePair("count", String.valueOf(count)));

				UriCmd cmd = new UriCmd();
				cmd.setUriMode(IUriCmd.UriMode.umPost);
				cmd.setDataType(1);
				cmd.setMark(QUERY_MY_DOCTOR_LIST);
				cmd.setURI(uri);
				cmd.setData(params);

				// Built lazily and registered with this fragment, so every reply is delivered to
				// CmdResult.
				if (asyncCmd == null) {
					asyncCmd = new HTTPAsyncCmd();
					asyncCmd.setOnCmdReturn(this);
				}
				asyncCmd.Send(ISendCmd.SendType.stSerial, cmd);
			} else {
				// Cached branch: the rows are replaced with the cache contents. If the cache is
				// null the current rows stay, and the list is still revealed.
				if (PATIENT_STATIC_VALUES.MY_DOCTOR_LIST != null) {
					doctors.removeAll(doctors);
					doctors.addAll(PATIENT_STATIC_VALUES.MY_DOCTOR_LIST);
					adapter.notifyDataSetChanged();
				}
				progressBar.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
		}
	}

	// Every result goes to handleDoctorList; mark, serial and extra are ignored.
	@Override
	public void CmdResult(int mark, int serial, int extra, ICmdResult result) {
		handleDoctorList(result);
	}

	// Handles only StringCmdResult replies. For any other type the progress bar stays visible.
	// Example: count is MAX_VALUE and 5 doctors arrive, so HAS_MORE becomes false, the footer
	// reads "refresh list", and the 5 doctors are appended to the cache and to the rows. The next
	// onResume then reads from the cache.
	private void handleDoctorList(ICmdResult result) {
		footerProgressBar.setVisibility(View.GONE);
		if(result instanceof StringCmdResult){
			StringCmdResult strResult = (StringCmdResult) result;
			String json = strResult.getString();
			// A null body means the request failed: show the network-error toast and reveal
			// whatever rows exist.
			if (json == null) {
				Toast.makeText(getActivity(), getResources().getText(R.string.net_exception), Toast.LENGTH_SHORT).show();
				progressBar.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			} else {
				List<Doctor> ds = JsonUtils.decode(json,
						new TypeReference<List<Doctor>>() {
						});
				if (ds != null && ds.size() > 0) {
					if (Integer.MAX_VALUE == count
							|| ds.size() < count) {
						PATIENT_STATIC_VALUES.MY_DOCTOR_LIST_HAS_MORE = false;
						footerTV.setText(R.string.refresh_list);
					}
					// Created lazily because the footer click sets the cache to null.
					if (PATIENT_STATIC_VALUES.MY_DOCTOR_LIST == null) {
						PATIENT_STATIC_VALUES.MY_DOCTOR_LIST = new ArrayList<Doctor>();
					}
					PATIENT_STATIC_VALUES.MY_DOCTOR_LIST.addAll(ds);
					PATIENT_STATIC_VALUES.recordMyDoctorUserName();
					doctors.addAll(ds);
					adapter.notifyDataSetChanged();
				} else {
					PATIENT_STATIC_VALUES.MY_DOCTOR_LIST_HAS_MORE = false;
					if (PATIENT_STATIC_VALUES.MY_DOCTOR_LIST != null
							&& PATIENT_STATIC_VALUES.MY_DOCTOR_LIST.size() != 0) {
						footerTV.setText(R.string.no_more);
					} else {
						if (PATIENT_STATIC_VALUES.MY_DOCTOR_LIST_FIRST_SHOW) {
							PATIENT_STATIC_VALUES.MY_DOCTOR_LIST_FIRST_SHOW = false;
							jumpActivity.goAllDoctorFM();
						}
					}
				}
				progressBar.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Index of the last visible row; for example, first 3 with 5 visible gives 7.
		lastItem = firstVisibleItem + visibleItemCount - 1;
		visibleCount = visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	// Reloads each time the fragment resumes, records the current new-message count, and starts a
	// fresh timer. All three need a user name.
	@Override
	public void onResume() {
		super.onResume();
		if (PATIENT_STATIC_VALUES.USER_NAME != null) {
			getData();
			newMsgCount = DoctorDAL.getDoctorNameWithNewMsg().size();
			timer = new MyTimer(millisInFuture, countDownInterval);
			timer.start();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The timer is cancelled so its ticks stop touching the adapter while the fragment is
		// paused.
		newMsgCount = 0;
		if (timer != null) {
			timer.cancel();
		}
	}

	// Row adapter that reuses row views by keeping a ViewHolder in each view's tag.
	class MyDoctorAdapter extends ArrayAdapter<Doctor> {
		private int resource;
		private LayoutInflater inflater;
		private DisplayImageOptions options;

		public MyDoctorAdapter(Context context, int resource,
				List<Doctor> objects) {
			super(context, resource, objects);
			// default_person is shown both while the head image loads and if loading fails.
			options = new DisplayImageOptions.Builder()
					.showImageOnFail(R.drawable.default_person)
					.showImageOnLoading(R.drawable.default_person).build();
			this.resource = resource;
			inflater = LayoutInflater.from(context);
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final Doctor bean = getItem(position);
			ViewHolder holder;
			// A row is inflated and its views looked up only when there is no recycled view to
			// reuse.
			if (convertView == null) {
				convertView = inflater.inflate(resource, null);
				holder = new ViewHolder();
				holder.headImg = (ImageView) convertView.findViewById(R.id.head);
				holder.nameTV = (TextView) convertView.findViewById(R.id.name);
				holder.dutyTV = (TextView) convertView.findViewById(R.id.duty);
				holder.hospitalTV = (TextView) convertView.findViewById(R.id.hospital);
				holder.famousTV = (TextView) convertView
						.findViewById(R.id.famous);
				holder.voiceAskLLayout = (LinearLayout) convertView
						.findViewById(R.id.voice_ask);
				holder.addDelLLayout = (LinearLayout) convertView
						.findViewById(R.id.add_del);
				holder.addDelImg = (ImageView) convertView.findViewById(R.id.add_del_icon);
				holder.addDelTV = (TextView) convertView.findViewById(R.id.add_del_text);
				holder.describeRLayout = (LinearLayout) convertView
						.findViewById(R.id.describe);
				holder.spotImg = (ImageView) convertView.findViewById(R.id.spot);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Listeners are rebound on every call so a recycled row acts on the doctor it
			// currently shows.
			final String name = bean.userName;
			holder.voiceAskLLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Users who are not logged in get MainActivity's login dialog; this cast
					// requires the host activity to be MainActivity.
					if (!PATIENT_STATIC_VALUES.isLogin()) {
						MainActivity mainActivity = (MainActivity) getActivity();
						mainActivity.showLoginDialog();
					} else {
						Intent intent = new Intent(getActivity(),
								TalkActivity.class);
						intent.putExtra("doctor", bean);
						startActivity(intent);
					}
				}
			});
			holder.describeRLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!PATIENT_STATIC_VALUES.isLogin()) {
						MainActivity mainActivity = (MainActivity) getActivity();
						mainActivity.showLoginDialog();
					} else {
						Intent intent = new Intent(getActivity(),
								DoctorInfoActivity.class);
						intent.putExtra("doctor", bean);
						startActivity(intent);
					}
				}
			});
			holder.addDelLLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					if (!PATIENT_STATIC_VALUES.isLogin()) {
						MainActivity mainActivity = (MainActivity) getActivity();
						mainActivity.showLoginDialog();
					} else {
						// On confirm, the doctor's user name is stored and the delete thread
						// starts. On cancel, the tapped view's background is reset to transparent.
						AlertDialog dialog = new AlertDialog.Builder(getActivity())
								.setTitle("确定删除我的医生 " + bean.realName + "？")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												// The shared field is read both by the thread and,
												// after the reply, by clearMyDoctorStaticValues, so
												// it must be set before start().
												doctorName = name;
												AddDelMyDoctorThread th = new AddDelMyDoctorThread();
												th.start();
											}
										})
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												((LinearLayout) v).setBackgroundColor(Color.TRANSPARENT);
											}
										}).create();
						dialog.show();
					}
				}
			});

			holder.nameTV.setText(bean.realName);
			holder.dutyTV.setText(bean.rank == null ? "" : bean.rank);
			holder.hospitalTV.setText(bean.hospitalName);
			holder.famousTV.setText(getResources().getString(R.string.aptitude)
					+ (bean.aptitude == null ? "" : bean.aptitude));
			ImageLoader.getInstance().displayImage(bean.imgPath, holder.headImg,
					options);
			// IS_ALL_DOCTOR only changes the icon and label; the click handler always asks to
			// delete.
			if(PATIENT_STATIC_VALUES.IS_ALL_DOCTOR){
				// setBackground exists from API 16; earlier versions use setBackgroundDrawable.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					holder.addDelImg.setBackground(getResources()
							.getDrawable(R.drawable.icon_add_doctor));
				} else {
					holder.addDelImg.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.icon_add_doctor));
				}
				holder.addDelTV.setText(getResources().getString(R.string.add));
			} else{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					holder.addDelImg.setBackground(getResources()
							.getDrawable(R.drawable.icon_del_doctor));
				} else {
					holder.addDelImg.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.icon_del_doctor));
				}
				holder.addDelTV.setText(getResources().getString(R.string.del));
			}
			// The spot shows when the doctor's user name is in the new-message set; MyTimer
			// redraws the rows when that set's size changes.
			if (DoctorDAL.getDoctorNameWithNewMsg().contains(bean.userName)) {
				holder.spotImg.setVisibility(View.VISIBLE);
			} else {
				holder.spotImg.setVisibility(View.GONE);
			}
			return convertView;
		}

		private class ViewHolder {
			public TextView nameTV;
			public TextView dutyTV;
			public TextView hospitalTV;
			public TextView famousTV;
			public ImageView headImg;
			public TextView addDelTV;
			public ImageView addDelImg;
			public ImageView spotImg;
			public LinearLayout voiceAskLLayout;
			public LinearLayout addDelLLayout;
			public LinearLayout describeRLayout;
		}
	}
	
	// Runs the blocking POST off the main thread and passes the raw reply, which may be null, to
	// the handler.
	class AddDelMyDoctorThread extends Thread {
		@Override
		public void run() {
			super.run();
			String URI = "http://203.0.113.10:28373/EDHTTPInterface2.0/UserService";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String typeStr = String.valueOf(18);
			params.add(new BasicNameValuePair("type", typeStr));
			params.add(new BasicNameValuePair("patientName",
					PATIENT_STATIC_VALUES.USER_NAME));
			params.add(new BasicNameValuePair("doctorName", doctorName));
			String jsonStr = HttpUtils.executePost(URI, params);
			// sendToTarget delivers the message to the thread the handler belongs to, where toasts
			// and adapter changes are allowed.
			Message msg = handler.obtainMessage();
			msg.obj = jsonStr;
			msg.sendToTarget();
		}
	}

	private String doctorName;
	// Built without a Looper argument in a field initializer, so it binds to the thread that
	// constructs the fragment.
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The reply can arrive after the fragment is detached, when getActivity() would be
			// null.
			if (!isAdded()) {
				return;
			}
			String jsonStr = (String) msg.obj;
			if (jsonStr == null) {
				Toast.makeText(getActivity(), "网络异常",
						Toast.LENGTH_SHORT).show();
			} else {
				ResultInfo ri = JsonUtils.decode(jsonStr, ResultInfo.class);
				// A decoded status of 1 leads to the success toast and removal of the doctor from
				// the rows and the cache; anything else leads to the failure toast.
				if (ri != null && ri.status == 1) {
					Toast.makeText(getActivity(), "操作成功",
							Toast.LENGTH_SHORT).show();
					clearMyDoctorStaticValues();
				} else {
					Toast.makeText(getActivity(), "操作失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		};
	};

	// Removes the rows whose user name matches doctorName, refreshes the list, and rebuilds the
	// cache as a copy of the rows.
	private void clearMyDoctorStaticValues() {
		// Any exception thrown in the loop is swallowed, so the refresh and cache rebuild below
		// still run.
		try {
			for (Doctor doctor : doctors) {
				if (doctor.userName.equals(doctorName)) {
					doctors.remove(doctor);
				}
			}
		} catch (Exception e) {
		}
		adapter.notifyDataSetChanged();
		PATIENT_STATIC_VALUES.MY_DOCTOR_LIST = new ArrayList<Doctor>(doctors);
		PATIENT_STATIC_VALUES.recordMyDoctorUserName();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement IJump, otherwise this cast throws ClassCastException.
		jumpActivity = (IJump) activity;
	}

	public interface IJump {
		public void goAllDoctorFM();
	}

	class MyTimer extends CountDownTimer {
		public MyTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Only a change in the set's size triggers a redraw; a swap of names that keeps the
			// same size does not.
			if (newMsgCount != DoctorDAL.getDoctorNameWithNewMsg().size()) {
				adapter.notifyDataSetChanged();
				newMsgCount = DoctorDAL.getDoctorNameWithNewMsg().size();
			}
		}

		@Override
		public void onFinish() {
			// The replacement is stored in the timer field so onPause cancels the timer that is
			// actually running.
			timer = new MyTimer(millisInFuture, countDownInterval);
			timer.start();
		}
	}
}
