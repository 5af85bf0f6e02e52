/*
 * Shows the message center screen: a title bar with a back button and a clear-messages action,
 * with the list itself supplied by a single MsgListFragment. The clear action reads the shared
 * history list in PATIENT_STATIC_VALUES. When it has entries, it asks for confirmation and hands
 * the deletion to the fragment's delMsg. When it is empty, it shows a toast instead. Other screens
 * open this one through actionStart.
 */
package com.welterio.patient.activity.msg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welterio.patient.R;
import com.welterio.patient.activity.base.BaseActivity;
import com.welterio.patient.util.PATIENT_STATIC_VALUES;

public class MsgListActivity extends BaseActivity {
	private static final String TAG_MSG_LIST_FRAGMENT = "MSG_LIST_FRAGMENT";
	private MsgListFragment fragment;
	private FragmentManager fManager;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_list);
		init();
		fManager = getSupportFragmentManager();
		// Reuses the fragment the manager already holds under this tag, for example after the
		// activity is recreated, so the clear action calls delMsg on the fragment actually on
		// screen rather than on a second copy.
		fragment = (MsgListFragment) fManager.findFragmentByTag(TAG_MSG_LIST_FRAGMENT);
		if(fragment==null)
			fragment = new MsgListFragment();
		fManager.beginTransaction().replace(R.id.content, fragment, TAG_MSG_LIST_FRAGMENT).commit();
	}
	
	private void init() {
		appTitle = (TextView) findViewById(R.id.app_title);
		appTitle.setText(getString(R.string.msg_center));
		appBack = (ImageView) findViewById(R.id.app_back);
		appBack.setVisibility(View.VISIBLE);
		appBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		appAction = (TextView) findViewById(R.id.app_action);
		appAction.setVisibility(View.VISIBLE);
		appAction.setText("清空消息");
		appAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the history list's size decides between the confirmation dialog and the "no
				// history" toast; entries in MSG_LIST are not counted here.
				if(PATIENT_STATIC_VALUES.MSG_HISTORY_LIST.size()>0){
					AlertDialog dialog = new AlertDialog.Builder(MsgListActivity.this)
					.setTitle("确定清空消息? ")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									try {
										// fragment is the instance attached in onCreate; any
										// exception thrown while deleting is turned into a failure
										// toast instead of propagating.
										fragment.delMsg();
									} catch (Exception e) {
										Toast.makeText(getApplicationContext(), "操作失败",
												Toast.LENGTH_SHORT).show();
									}
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create();
					dialog.show();
				}
				else
				{
					Toast.makeText(getApplicationContext(), "没有历史消息！", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	public static void actionStart(Activity activity) {
		Intent intent = new Intent(activity,  MsgListActivity.class);
		activity.startActivity(intent);
	}


}
