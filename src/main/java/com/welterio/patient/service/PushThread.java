/*
 * Polls a message server for the logged-in patient and turns each message received into an Android
 * notification or a shared flag. The constructor builds one GetMsgCmd from the static login
 * values, and OnRun sends that same command each time it runs. CmdResult receives either one
 * message or a list and passes each message to handleDataMessage. That method checks which
 * activity is on top of the front task to decide whether a chat notice is skipped. It also sets
 * flags in PATIENT_STATIC_VALUES and adds senders to DoctorDAL's new-message collection.
 */
package com.welterio.patient.service;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.welterio.app.utils.NotificationSender;
import com.welterio.cmd.ICmdResult;
import com.welterio.cmd.ISendCmd;
import com.welterio.cmd.async.AsyncCmd;
import com.welterio.cmd.impl.ext.GetMsgCmd;
import com.welterio.cmd.impl.ext.MsgCmdResult;
import com.welterio.cmd.impl.ext.MsgListCmdResult;
import com.welterio.common.utils.JsonUtils;
import com.welterio.data.MessageAlert;
import com.welterio.message.dataImpl.DataMessage;
import com.welterio.patient.R;
import com.welterio.patient.activity.doctor.DoctorDAL;
import com.welterio.patient.activity.im.TalkActivity;
import com.welterio.patient.activity.msg.MsgListActivity;
import com.welterio.patient.app.App;
import com.welterio.patient.util.PATIENT_STATIC_VALUES;
import com.welterio.services.ServiceThread;

import java.util.List;

public class PushThread extends ServiceThread {

	/**
	 * Handed to the command through setMillis in the constructor.
	 */
	public static final int INTERVAL = 3000;	//间隔时间
	
	/**
	 * The one command reused by every OnRun call, so all of its settings are fixed at
	 * construction.
	 */
	private GetMsgCmd getMsgCmd;
	
	public PushThread(AsyncCmd asyncCmd) {
		super(asyncCmd);
		getMsgCmd = new GetMsgCmd();
		getMsgCmd.setHost("203.0.113.10");
		getMsgCmd.setPort("3405");
		// Credentials are read once here, so a thread built before login or across an account
		// change keeps the values from that moment.
		String userName = PATIENT_STATIC_VALUES.USER_NAME;
		String password = PATIENT_STATIC_VALUES.PASSWORD;
		getMsgCmd.setUserName(userName);
		Log.e("ServiceThread", "userName: " + userName);
		getMsgCmd.setPassword(password);
		getMsgCmd.setMillis(INTERVAL);
		getMsgCmd.setRoleIdStr(String.valueOf(4));
	}
	
	@Override
	public void CmdResult(int serial, int clntId, int sessionId,ICmdResult aResult) {
		// Only the single-message and message-list result types are accepted; any other type
		// throws, so a new result kind needs its own case here.
		switch(aResult.getResultType()) {
			case rtMessage:
				MsgCmdResult msgCmdResult = (MsgCmdResult) aResult;
				if (aResult != null) {
					handleDataMessage(msgCmdResult.getMessage());
				}
				break;
			case rtMessageList:
				MsgListCmdResult msgListCmdResult = (MsgListCmdResult) aResult;
				// A missing or empty list ends the call early with nothing shown.
				if (msgListCmdResult == null || msgListCmdResult.getMessages().size() == 0) {
					return;
				} else {
					// Messages are handled one by one in list order, so one poll can raise several
					// notifications.
					for (DataMessage msg : msgListCmdResult.getMessages()) {
						handleDataMessage(msg);
					}
				}
				break;
			default:
				throw new IllegalArgumentException("result type is wrong.");
		}
	}

	private void handleDataMessage(DataMessage msg) {
		// message kind 4 produces no notification
		if (msg != null && msg.getMsgKind() != 4) {
			// A new sender is built for each message, using the app instance and the logo as its
			// icon.
			NotificationSender fsender = new NotificationSender(App.getInstance(), R.drawable.logo);

			Bundle bundle = new Bundle();

			ActivityManager activityManager = (ActivityManager) App.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
			// Only the top activity of the front task is checked, and it decides whether a chat
			// notice is suppressed or only a flag is set. With no task open, nothing is on top.
			List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
			ComponentName cn = tasks.isEmpty() ? null : tasks.get(0).topActivity;

			// An empty name matches none of the class names below, so chat notices are then always
			// shown.
			String className = cn == null ? "" : cn.getClassName(); // 获取正常运行的Activity的名字

			String content = msg.getContent();
			// Content is JSON; empty content, or content that decodes to null, produces nothing,
			// and kinds other than 1, 2, 3 and 7 fall through the switch with no effect.
			if (!TextUtils.isEmpty(content)) {
				MessageAlert messageAlert = JsonUtils.decode(content, MessageAlert.class);
				if (messageAlert != null) {

					int id;
					String contentTitle;
					String contentText;
					Class<?> activityClass;

					// Kinds 1, 2 and 3 share one rule: skip only when TalkActivity is on top and
					// its current doctor is the sender. Kind 2 shows an image label, kind 3 a
					// voice label, and kind 1 the alert's own text.
					switch (msg.getMsgKind()) {
						case 2:
							if (!(className.equals("com.welterio.patient.activity.im.TalkActivity") && messageAlert.getSenderUserName().equals(App.getInstance().currentDoctorUserName))) {
								// The id is the hash of the sender's user name, so two messages
								// from the same doctor get the same id and share one notification
								// slot.
								id = messageAlert.getSenderUserName().hashCode();
								// The real name is preferred as the title; the user name is used
								// when the real name is empty.
								contentTitle = TextUtils.isEmpty(messageAlert.getSenderRealName()) ? messageAlert.getSenderUserName() : messageAlert.getSenderRealName();
								contentText = "接收到【图片】";
								activityClass = TalkActivity.class;
								// The bundle carries msg.getSender(), while the skip check and the
								// id use the alert's sender user name.
								bundle.putString("doctorUserName", msg.getSender());
								fsender.NotifySystemOneShot(id, contentTitle, contentText, activityClass, bundle);
								// The sender is recorded as having a new message only after its
								// notification is posted.
								DoctorDAL.getDoctorNameWithNewMsg().add(msg.getSender());
							}
							break;
						case 3:
							if (!(className.equals("com.welterio.patient.activity.im.TalkActivity") && messageAlert.getSenderUserName().equals(App.getInstance().currentDoctorUserName))) {
								id = messageAlert.getSenderUserName().hashCode();
								contentTitle = TextUtils.isEmpty(messageAlert.getSenderRealName()) ? messageAlert.getSenderUserName() : messageAlert.getSenderRealName();
								contentText = "接收到【语音】";
								activityClass = TalkActivity.class;
								bundle.putString("doctorUserName", msg.getSender());
								fsender.NotifySystemOneShot(id, contentTitle, contentText, activityClass, bundle);
								DoctorDAL.getDoctorNameWithNewMsg().add(msg.getSender());
							}
							break;
						case 1:
							if (!(className.equals("com.welterio.patient.activity.im.TalkActivity") && messageAlert.getSenderUserName().equals(App.getInstance().currentDoctorUserName))) {
								id = messageAlert.getSenderUserName().hashCode();
								contentTitle = TextUtils.isEmpty(messageAlert.getSenderRealName()) ? messageAlert.getSenderUserName() : messageAlert.getSenderRealName();
								contentText = messageAlert.getContent();
								activityClass = TalkActivity.class;
								bundle.putString("doctorUserName", msg.getSender());
								fsender.NotifySystemOneShot(id, contentTitle, contentText, activityClass, bundle);
								DoctorDAL.getDoctorNameWithNewMsg().add(msg.getSender());
							}
							break;
						case 7:
							// With MainActivity on top, only a flag is set. Otherwise a
							// notification opening MsgListActivity is posted with the kind itself,
							// 7, as its id, so all such notices share one id.
							if (className.equals("com.welterio.patient.activity.main.MainActivity")) {
								PATIENT_STATIC_VALUES.HAS_MSG_CENTER_NOTICE_BY_MSG_COMPONENT = true;
							} else {
								PATIENT_STATIC_VALUES.HAS_NEW_MSG = true;
								id = msg.getMsgKind();
								contentTitle = "消息中心";
								contentText = "[新消息]";
								activityClass = MsgListActivity.class;
								// Set together with HAS_NEW_MSG just before posting; the bundle
								// stays empty for this kind.
								PATIENT_STATIC_VALUES.IS_GO_MSG_TAB = true;
								fsender.NotifySystemOneShot(id, contentTitle, contentText, activityClass, bundle);
							}
							break;
					}

				}
			}
		}
	}

	@Override
	protected void OnRun(AsyncCmd asyncCmd) {
		// Only sends the prepared command in serial mode; nothing in this method sets how often
		// runs happen.
		asyncCmd.Send(ISendCmd.SendType.stSerial, getMsgCmd);
	}

}
