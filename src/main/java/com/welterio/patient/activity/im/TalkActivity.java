/*
 * Runs a one-to-one chat screen between the signed-in patient and one doctor, with text, image and
 * voice messages. Worker threads do the network and download work, and each posts its result to
 * the handler field, which runs the matching handle method on the main thread to update the local
 * database and the message list. History is shown only once both the doctor and the patient base
 * info are known. Showing history then starts a thread that polls for new messages every five
 * seconds until the screen is destroyed. A single shared MediaPlayer plays one voice clip at a
 * time, and lastAnimationDrawable tracks which clip icon is animating.
 */
package com.welterio.patient.activity.im;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.welterio.common.utils.HttpUtils;
import com.welterio.common.utils.JsonUtils;
import com.welterio.common.utils.MessageUtils;
import com.welterio.data.Doctor;
import com.welterio.data.PatientBaseInfo;
import com.welterio.data.ResultInfo;
import com.welterio.message.dataImpl.DataMessage;
import com.welterio.patient.R;
import com.welterio.patient.activity.doctor.DoctorDAL;
import com.welterio.patient.app.App;
import com.welterio.patient.db.DBManager;
import com.welterio.patient.util.PATIENT_STATIC_VALUES;
import com.welterio.photobox.PhotoBoxActivity;
import com.fasterxml.jackson.core.type.TypeReference;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 医生与用户之间的对话界面
 */
public class TalkActivity extends Activity implements App.QueryBaseInfoListener {
	private EditText sendContent;// 输入框
	private TextView sendTV;// 发送图标
	private LinearLayout msgContainer;// 消息容器
	private ScrollView scrollView;
	private Doctor doctor;// 与自己聊天的医生
	private PatientBaseInfo patient;// 当前用户
	private static final String TAG = "TalkActivity";
	private View addImg;// 添加图片的按钮
	private View extend;// 扩展按钮（点击出现底部按钮的+）
	private TextView titleTV;// 标题
	private ToggleButton swichModeTB;// 切换键盘和录音模式
	private Button voiceBtn;// 按住说话按钮
	private ImageView voiceIconIV;// 录音中显示图标
	private View bottomMenu;// 底部栏控件
	private View back;// 返回键
	private MediaRecorder recorder;// 录音类
	/**
	 * Values for Message.what that the handler switches on; LOAD_BASE_INFO has no case there, so a
	 * message with that code is ignored.
	 */
	public static final int SEND_MESSAGE_CALLBACK = 1;// 回调类型
	public static final int SEARCH_HISTORY_CALLBACK = 2;
	public static final int SEARCH_NEW_MESSAGE_CALLBACK = 3;
	public static final int UPLOAD_IMAGE_CALLBACK = 4;
	public static final int LOAD_BASE_INFO = 5;
	public static final int UPLOAD_VOICE = 6;
	public static final int DOWNLOAD_VOICE = 7;
	public static final int LOAD_DOCTOR_INFO = 8;
	/**
	 * Request code for startActivityForResult; it shares the value 1 with SEND_MESSAGE_CALLBACK,
	 * but the two are used in separate places and never meet.
	 */
	private static final int GET_IMAGE_PATH_LIST = 1;// 上一个activity请求类型
	private SearchNewMessageTH newMsgTH = null;// 搜索新消息多线程
	private boolean isSending = false;// 判断是否正在发送消息
	private MediaPlayer player;// 播放器
	/**
	 * Every image URI shown in this conversation, in the order the views were wired; each image's
	 * click position is its index here, so the pager can move across all of them.
	 */
	private ArrayList<String> imgUrls = new ArrayList<String>();// 消息中的图片路径
	/**
	 * Page size passed both to the local history query and to the server history request.
	 */
	private static final int COUNT = 10;// 一次加载10条信息
	private DBManager dbManager;// 数据库管理器
	private String doctorUserName;// 与自己聊天的医生的用户名
	private String doctorName;// 医生姓名
	/**
	 * Set by the long press that starts recording and cleared by ACTION_DOWN or a failed start or
	 * stop; ACTION_UP only stops the recorder and uploads when it is still true.
	 */
	private boolean haveNewVoiceMsg = false;// 是否有新语音消息
	private int screenWidth;// 屏幕宽度
	private String voiceFolder;// 录音文件夹路径
	private String voiceFilePath;// 本次录音文件路径
	/**
	 * Animation of the voice icon that is playing now, kept so that starting another clip or
	 * pausing the screen can rewind it to frame 0 and stop it.
	 */
	private AnimationDrawable lastAnimationDrawable = null;
	/**
	 * Cleared after the first successful send of text, image or voice, so the doctor is added to
	 * the static "my doctors" list at most once per screen instance.
	 */
	private boolean isFirst = true;// 是否是与该医生第一次聊天
	// 接收新消息的消息处理器
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SEND_MESSAGE_CALLBACK:
				handleSendMsg(msg);
				break;
			case SEARCH_HISTORY_CALLBACK: {
				handleSearchMsgHistory(msg);
				break;
			}
			case SEARCH_NEW_MESSAGE_CALLBACK: {
				handleSearchNewMessage(msg);
				break;
			}
			case UPLOAD_IMAGE_CALLBACK: {
				handleUploadImage(msg);
				break;
			}
			case UPLOAD_VOICE:
				handleUploadVoice(msg);
				break;
			case DOWNLOAD_VOICE:
				handleDownloadVoice(msg);
				break;
			case LOAD_DOCTOR_INFO:
				handleLoadDoctorInfo(msg);
				break;
			}
		}
	};

	/**
	 * Monitor used only by handleDownloadVoice to serialise wiring of downloaded clips.
	 */
	Object lockObj = new Object();

	public static void actionStart(Context context) {
		Intent i = new Intent(context, TalkActivity.class);
		context.startActivity(i);
	}

	/**
	 * Starting point for the local history query; nothing here changes it from 0.
	 */
	private long currentMessageID = 0;// 当前第一条消息ID
	/**
	 * Date of the last message passed to printTimeStamp; it decides whether the next message needs
	 * a new time header.
	 */
	private Date lastMsgDate = null;// 上一次显示的日期
	private static final long ONE_HOUR = 60 * 60 * 1000;// 一小时的毫秒数
	/**
	 * Filled in as day label, morning/afternoon label, hour, zero-padded minute; for example "今天",
	 * "下午", 14, 5 gives "今天 下午14:05".
	 */
	private static final String DATE_STR = "%s %s%d:%02d";
	private AlertDialog popUpMenu = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.talk_activity);
		init();
		getVoiceFolder();
		// History can load only when both patient and doctor are known. If base info is missing,
		// it is requested and queryBaseInfoCallback continues the flow later.
		patient = PATIENT_STATIC_VALUES.patientBaseInfo;
		if (patient == null) {
			App.getInstance().setQueryBaseInfoListener(this);
			App.getInstance().queryBaseInfo();
		} else {
			searchHistoryMsg();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Recreated on every resume because onPause releases the player and sets the field to
		// null; the playback click handlers use this shared instance.
		player = new MediaPlayer();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (player != null && player.isPlaying()) {
			player.stop();
		}
		player.release();
		player = null;
		if (lastAnimationDrawable != null) {
			lastAnimationDrawable.selectDrawable(0);
			lastAnimationDrawable.stop();
		}
		try{
			// The doctor being viewed is taken out of the DoctorDAL set of doctors with unread
			// messages; any exception from that call is swallowed so pausing is never blocked.
			DoctorDAL.getDoctorNameWithNewMsg().remove(App.getInstance().currentDoctorUserName);
		}catch(Exception e){
			
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (newMsgTH != null) {
			// Interrupting the polling thread wakes it from its five-second sleep, and its catch
			// block ends the loop.
			newMsgTH.interrupt();
		}
		// Clears the doctor marked on the App as the current chat partner, which init set.
		App.getInstance().currentDoctorUserName = null;
	}

	private void init() {
		// 获取屏幕宽度
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		dbManager = new DBManager(this);
		// The doctor comes from a Serializable extra when given; otherwise only a user name is
		// passed and the doctor is looked up in the static list, and then on the server.
		doctor = (Doctor) getIntent().getSerializableExtra("doctor");
		if (doctor == null) {
			doctorUserName = this.getIntent().getStringExtra("doctorUserName");
			if (doctorUserName != null) {
				// A null static list is treated as empty, so the loop simply finds nothing.
				for (Doctor info : PATIENT_STATIC_VALUES.MY_DOCTOR_LIST == null ? new ArrayList<Doctor>() : PATIENT_STATIC_VALUES.MY_DOCTOR_LIST) {
					if (doctorUserName.equals(info.userName)) {
						doctor = info;
						break;
					}
				}
				if (doctor == null) {
					// The server lookup is asynchronous; handleLoadDoctorInfo later sets doctor
					// and starts the history load.
					LoadDoctorInfoThread loadDoctorTH = new LoadDoctorInfoThread();
					loadDoctorTH.start();
				}
			}
		} else {
			doctorUserName = doctor.userName;
		}
		// The name is published on the App even when it is null, for example when no doctor extra
		// and no user name extra were given.
		App.getInstance().currentDoctorUserName = doctorUserName;
		// The title falls back to the user name while the doctor record is not yet loaded.
		doctorName = (doctor == null) ? doctorUserName : doctor.realName;
		MyOnClickListener mocListener = new MyOnClickListener();
		msgContainer = (LinearLayout) findViewById(R.id.msgContainer);
		msgContainer.removeAllViews();
		// 设置输入框的内容监听
		sendContent = (EditText) findViewById(R.id.sendContent);
		sendContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(s)) {
					// 设置加号按钮和发送按钮的显示隐藏
					extend.setVisibility(View.VISIBLE);
					sendTV.setVisibility(View.GONE);
				} else {
					extend.setVisibility(View.GONE);
					sendTV.setVisibility(View.VISIBLE);
				}
			}
		});
		// 设置发送按钮的单击事件
		sendTV = (TextView) findViewById(R.id.send);
		sendTV.setOnClickListener(mocListener);
		// 设置返回键
		back = findViewById(R.id.app_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(mocListener);
		// 设置标题
		titleTV = (TextView) findViewById(R.id.app_title);
		titleTV.setVisibility(View.VISIBLE);
		titleTV.setText(doctorName);

		voiceIconIV = (ImageView) findViewById(R.id.voiceIcon);
		// 设置获取滚动条
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		// 设置添加照片按钮和事件
		addImg = findViewById(R.id.addImg);
		addImg.setOnClickListener(mocListener);
		// 设置+按钮的事件
		extend = findViewById(R.id.extend);
		extend.setOnClickListener(mocListener);
		// 设置整个底部栏按钮
		bottomMenu = findViewById(R.id.bottomMenu);

		player = new MediaPlayer();
		voiceBtn = (Button) findViewById(R.id.voice);
		// 设置按住说话按钮的触屏事件
		voiceBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					haveNewVoiceMsg = false;
					voiceFilePath = null;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// 如果有新语音，结束录音并上传到服务器
					if (haveNewVoiceMsg) {
						try {
							// MediaRecorder.stop throws a RuntimeException when almost nothing was
							// recorded; the catch marks the attempt failed and deletes the empty
							// file.
							recorder.stop();
						} catch (RuntimeException e) {// 松开过快，没有录到声音
							haveNewVoiceMsg = false;
							new File(voiceFilePath).delete();
						}
						// The recorder is released in both outcomes, and the chat list replaces
						// the recording icon again.
						recorder.release();
						voiceIconIV.setVisibility(View.GONE);
						scrollView.setVisibility(View.VISIBLE);
						Toast.makeText(TalkActivity.this, haveNewVoiceMsg ? "结束录音" : "录音失败", Toast.LENGTH_SHORT).show();
						if (haveNewVoiceMsg) {
							// Only a clip that stopped cleanly is uploaded; the bubble is added to
							// the list in handleUploadVoice, after the server accepts it.
							UploadVoiceThread th = new UploadVoiceThread();
							th.filePath = voiceFilePath;
							th.start();
						}
					}
				}
				return false;
			}
		});
		// 设置按住说话按钮的长按事件
		voiceBtn.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Long press starts recording into a new file with a random UUID name under
				// voiceFolder, and hides the chat list behind the recording icon.
				voiceIconIV.setVisibility(View.VISIBLE);
				scrollView.setVisibility(View.GONE);
				haveNewVoiceMsg = true;
				String voiceFile = "voice" + UUID.randomUUID().toString() + ".3gp";
				voiceFilePath = voiceFolder + "/" + voiceFile;
				recorder = new MediaRecorder();
				recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				// 3GP格式输出，AMR窄带编码
				recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				recorder.setOutputFile(voiceFilePath);
				try {
					recorder.prepare();
					recorder.start();
					Toast.makeText(TalkActivity.this, "开始录音", Toast.LENGTH_SHORT).show();
				} catch (RuntimeException | IOException e) {// 麦克风被占用等，未能开始录音
					e.printStackTrace();
					haveNewVoiceMsg = false;
					recorder.release();
					voiceIconIV.setVisibility(View.GONE);
					scrollView.setVisibility(View.VISIBLE);
					Toast.makeText(TalkActivity.this, "录音失败", Toast.LENGTH_SHORT).show();
				}
				// Returning true consumes the long click so no ordinary click follows it.
				return true;
			}
		});
		// 切换键盘和语音的按钮
		swichModeTB = (ToggleButton) findViewById(R.id.switchMode);
		// Checked means voice mode: the text box and send button are hidden and the hold-to-talk
		// button is shown. Unchecked restores the text box and picks send or "+" from whether text
		// is present.
		swichModeTB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					sendContent.setVisibility(View.GONE);
					sendTV.setVisibility(View.GONE);
					extend.setVisibility(View.VISIBLE);
					voiceBtn.setVisibility(View.VISIBLE);
				} else {
					sendContent.setVisibility(View.VISIBLE);
					if (!TextUtils.isEmpty(sendContent.getText().toString())) {
						sendTV.setVisibility(View.VISIBLE);
						extend.setVisibility(View.GONE);
					} else {
						sendTV.setVisibility(View.GONE);
						extend.setVisibility(View.VISIBLE);
					}
					voiceBtn.setVisibility(View.GONE);
				}
			}

		});
	}

	/**
	 * 获取录音的文件夹路径，如果不存在则创建，创建失败提示创建失败
	 */
	private void getVoiceFolder() {
		// The folder is resolved once at creation and shared by recordings and downloaded clips.
		voiceFolder = Environment.getExternalStorageDirectory().getAbsolutePath();
		voiceFolder += "/welterio/patient/voiceTemp";
		File file = new File(voiceFolder);
		if (!file.exists() && !file.mkdirs()) {
			Toast.makeText(this, "不能创建目录", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 上一个界面的回调函数，对上一个界面进行结果的显示或判断处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case GET_IMAGE_PATH_LIST:// 获取图片路径集合
			if (resultCode == Activity.RESULT_OK) {
				// Only the first path from the picker is used.
				ArrayList<String> imgPathList = data.getStringArrayListExtra(PhotoBoxActivity.IMAGE_PATH_LIST);
				String uploadPath = imgPathList.get(0);
				File file = new File(uploadPath);// 文件限制2M
				// The limit is 2 * 1024 * 1024 = 2,097,152 bytes; a larger file is rejected before
				// any view is added or upload started.
				if (file.length() > 2 * 1024 * 1024) {
					Toast.makeText(this, "上传图片不能超过2M", Toast.LENGTH_SHORT).show();
					return;
				}
				// The image bubble with a spinning progress bar is shown at once, and
				// handleUploadImage hides the bar when the upload ends.
				addSendImgToView(uploadPath);
				// 上传图片
				UploadImageTH th = new UploadImageTH();
				th.imgPath = uploadPath;
				th.start();
			} else {
				Toast.makeText(this, "您未选择图片", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 只判断了文字发送框中的文字，发送的都是文字
	 */
	public void sendOnClick() {
		// isSending lets only one text send be in flight; handleSendMsg clears it whatever the
		// result.
		if (this.isSending) {
			Toast.makeText(this, "请稍候再试！", Toast.LENGTH_SHORT).show();
			return;
		}
		String content = sendContent.getEditableText().toString();
		// Checked before the empty case, so a 141-character text is rejected for length.
		if (content.length() > 140) {
			Toast.makeText(this, "文字一次性不超过140个字", Toast.LENGTH_SHORT).show();
		} else if (content.equals("")) {
			Toast.makeText(this, "不能发送空信息", Toast.LENGTH_SHORT).show();
		} else {
			SendMsgTH th = new SendMsgTH();
			th.content = content;
			th.start();
			this.isSending = true;
		}
	}

	/**
	 * 切换屏幕下方输入法的显示隐藏
	 */
	private void hideSoftKeyboard() {
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 处理搜索新消息的结果，并显示出来，将新消息添加到显示列表，并更新数据库
	 * 
	 * @param msg
	 */
	private void handleSearchNewMessage(Message msg) {
		// Each polled message is treated as received from the doctor: it gets the receive layout
		// and the doctor's avatar, and is saved to the database before it is shown.
		String json = (String) msg.obj;
		if (json == null) {
			Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
			return;
		}
		List<com.welterio.data.Message> msgList = JsonUtils.decode(json, new TypeReference<List<com.welterio.data.Message>>() {
		});
		if (msgList == null) {
			Toast.makeText(this, "返回值错误", Toast.LENGTH_SHORT).show();
			return;
		}
		LayoutInflater inflater = getLayoutInflater();
		for (com.welterio.data.Message msgItem : msgList) {
			View view = inflater.inflate(R.layout.receive_msg_item, null);
			displayMessage(msgItem, view);
			displayPersonImage(view, doctor.imgPath);
			dbManager.addMessage(msgItem);
			msgContainer.addView(view);
		}
		if (msgList.size() > 0) {
			// Posting the scroll lets the new views be laid out first, so FOCUS_DOWN reaches the
			// true bottom; an empty poll result does not scroll.
			handler.post(new Runnable() {
				@Override
				public void run() {
					scrollView.fullScroll(ScrollView.FOCUS_DOWN);
				}
			});
		}
	}

	/**
	 * 处理搜索历史消息记录的结果，更新数据库并显示，再启动搜索新消息的线程
	 * 
	 * @param msg
	 *            包含消息的Message
	 */
	private void handleSearchMsgHistory(Message msg) {
		// Server history is saved to the local database first, so the next visit loads it from
		// local storage in searchHistoryMsg. The list is then shown and polling starts.
		String json = (String) msg.obj;
		if (json == null) {
			Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
			return;
		}
		List<com.welterio.data.Message> msgList = JsonUtils.decode(json, new TypeReference<List<com.welterio.data.Message>>() {
		});
		if (msgList == null) {
			Toast.makeText(this, "返回值错误", Toast.LENGTH_SHORT).show();
			return;
		}
		for (com.welterio.data.Message msgItem : msgList) {
			dbManager.addMessage(msgItem);
		}
		showMsgList(msgList);
		newMsgTH = new SearchNewMessageTH();
		newMsgTH.isRun = true;
		newMsgTH.start();
	}

	/**
	 * The list is walked from last to first, so a newest-first list is added oldest-first and
	 * reads top to bottom. The sender's user name picks the layout: the doctor's messages use the
	 * receive layout, all others the send layout.
	 */
	private void showMsgList(List<com.welterio.data.Message> msgList) {
		LayoutInflater inflater = getLayoutInflater();
		View view;
		for (int i = msgList.size() - 1; i >= 0; i--) {
			com.welterio.data.Message msgItem = msgList.get(i);
			if (msgItem.senderUserName.equals(doctor.userName)) {
				view = inflater.inflate(R.layout.receive_msg_item, null);
				displayPersonImage(view, doctor.imgPath);
			} else {
				view = inflater.inflate(R.layout.send_msg_item, null);
				displayPersonImage(view, patient.imgPath);
			}
			displayMessage(msgItem, view);
			msgContainer.addView(view);
		}
		if (msgList.size() > 0) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					scrollView.fullScroll(ScrollView.FOCUS_DOWN);
				}
			});
		}
	}

	/**
	 * 显示消息
	 * 
	 * @param msg
	 */
	private void displayMessage(final com.welterio.data.Message msg, View msgItem) {
		// Timestamp headers are added to msgContainer before the caller adds the message view, so
		// a header sits above its message.
		printTimeStamp(msg.sendDate);
		TextView text = (TextView) msgItem.findViewById(R.id.send_text);
		switch (msg.msgType) {
		case com.welterio.data.Message.TYPE_TEXT: {// 文字消息
			text.setText(msg.content);
			// A long press on a text bubble opens the copy menu for that message.
			final com.welterio.data.Message bean = msg;
			text.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					showPopUpMenu(bean);
					return false;
				}
			});
			break;
		}
		case com.welterio.data.Message.TYPE_IMG: {// 图片消息
			ImageView img = (ImageView) msgItem.findViewById(R.id.send_img);
			text.setVisibility(View.GONE);
			img.setVisibility(View.VISIBLE);
			// A path containing "http" is loaded as a remote URL; any other is treated as a local
			// file and wrapped in the file scheme for ImageLoader.
			if (msg.imgPath.contains("http")) {
				ImageLoader.getInstance().displayImage(msg.imgPath, img);
			} else {
				ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(msg.imgPath), img);
			}
			setImageOnClickEvent(img, msg.imgPath);
			break;
		}
		case com.welterio.data.Message.TYPE_VOICE: {// 语音消息
			text.setVisibility(View.GONE);
			ImageView img = (ImageView) msgItem.findViewById(R.id.voiceImg);
			img.setVisibility(View.VISIBLE);
			// Voice messages get their duration label, width and click-to-play handler in
			// setImgPlayEvent, which downloads remote clips first.
			setImgPlayEvent(msg, msgItem);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * 处理发送消息返回的消息，显示提示信息，如果发送成功则保存到数据库并显示在对话界面
	 * 
	 * @param msg
	 */
	private void handleSendMsg(Message msg) {
		// Cleared before any check, so a failed or unreadable reply still allows the next send.
		isSending = false;
		String json = (String) msg.obj;
		if (json == null) {
			Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
			return;
		}
		ResultInfo ri = JsonUtils.decode(json, ResultInfo.class);
		// Status -1 or an undecodable reply counts as failure and status 1 as success; any other
		// status only clears isSending.
		if (ri == null || ri.status == -1) {
			Toast.makeText(this, "发送失败，稍候再试", Toast.LENGTH_SHORT).show();
		} else if (ri.status == 1) {
			addToMyDoctor();
			// 发送成功后保存到数据库
			final com.welterio.data.Message message = new com.welterio.data.Message();
			// On success the server returns the new message id in description, which must parse as
			// a long.
			message.id = Long.parseLong(ri.description);
			// 将发送成功的消息内容添加到消息记录中并显示出来
			message.content = msg.getData().getString("content");
			message.senderUserName = patient.userName;
			message.receiverUserName = doctor.userName;
			message.msgType = com.welterio.data.Message.TYPE_TEXT;
			message.status = 0;
			message.sendDate = new Date();
			dbManager.addMessage(message);
			sendContent.setText("");
			printTimeStamp(message.sendDate);
			View view = getLayoutInflater().inflate(R.layout.send_msg_item, null);
			TextView tv = (TextView) view.findViewById(R.id.send_text);
			tv.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					showPopUpMenu(message);
					return false;
				}
			});
			tv.setText(msg.getData().getString("content"));
			displayPersonImage(view, patient.imgPath);
			msgContainer.addView(view);
			handler.post(new Runnable() {
				@Override
				public void run() {
					scrollView.fullScroll(ScrollView.FOCUS_DOWN);
				}
			});
		}
	}

	private void addToMyDoctor() {
		// Runs on the first successful send of any kind; later calls do nothing.
		if (isFirst) {
			PATIENT_STATIC_VALUES.addMyDoctor(doctor);
			isFirst = false;
		}
	}

	/**
	 * 处理上传图片结果的回调函数， 如果上传成功则更新数据库（SqlLite）
	 * 
	 * @param msg
	 */
	private void handleUploadImage(Message msg) {
		String json = (String) msg.obj;
		String path = msg.getData().getString("img");
		// The progress bar was tagged with this same file path in addSendImgToView, so the path
		// finds the bar of the right bubble.
		View progressBar = this.scrollView.findViewWithTag(path);
		if (json == null) {
			Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
			progressBar.setVisibility(View.GONE);
			return;
		}
		ResultInfo ri = JsonUtils.decode(json, ResultInfo.class);
		if (ri == null) {
			Toast.makeText(this, "返回值异常", Toast.LENGTH_SHORT).show();
			progressBar.setVisibility(View.GONE);
			return;
		}
		// Any status other than -1 counts as success here; the bubble is already on screen, so
		// success only stores the message and hides the bar.
		if (ri.status == -1) {
			Toast.makeText(this, "发送失败", Toast.LENGTH_SHORT).show();
			progressBar.setVisibility(View.GONE);
			return;
		} else {
			addToMyDoctor();
			// 上传成功后保存到数据库
			com.welterio.data.Message message = new com.welterio.data.Message();
			// The server's new message id comes back in description.
			message.id = Long.parseLong(ri.description);
			message.senderUserName = patient.userName;
			message.receiverUserName = doctor.userName;
			message.msgType = com.welterio.data.Message.TYPE_IMG;
			message.imgPath = path;
			message.status = 0;
			message.sendDate = new Date();
			dbManager.addMessage(message);
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * 添加图片到视图中
	 * 
	 * @param filePath
	 */
	private void addSendImgToView(String filePath) {
		printTimeStamp(new Date());
		View view = getLayoutInflater().inflate(R.layout.send_msg_item, null);
		ImageView img = (ImageView) view.findViewById(R.id.send_img);
		img.setVisibility(View.VISIBLE);
		View progressBar = view.findViewById(R.id.progressBar);
		// Tagging the bar with the file path links it to the later upload result, which carries
		// the same path.
		progressBar.setTag(filePath);
		progressBar.setVisibility(View.VISIBLE);
		TextView text = (TextView) view.findViewById(R.id.send_text);
		text.setVisibility(View.GONE);
		String imageUrl = ImageDownloader.Scheme.FILE.wrap(filePath);
		ImageLoader.getInstance().displayImage(imageUrl, img);
		displayPersonImage(view, patient.imgPath);
		setImageOnClickEvent(img, filePath);
		msgContainer.addView(view);
		handler.post(new Runnable() {
			@Override
			public void run() {
				scrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
	}

	/**
	 * 上传完语音的回调函数
	 * 
	 * @param msg
	 */
	private void handleUploadVoice(Message msg) {
		// Unlike images, the voice bubble is added only after a successful upload.
		String jsonStr = (String) msg.obj;
		if (jsonStr == null) {
			Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
			return;
		}
		ResultInfo ri = JsonUtils.decode(jsonStr, ResultInfo.class);
		if (ri == null) {
			Toast.makeText(this, "返回值异常", Toast.LENGTH_SHORT).show();
			return;
		}
		if (ri.status == -1) {
			Toast.makeText(this, "上传失败", Toast.LENGTH_SHORT).show();
		} else if (ri.status == 1) {
			addToMyDoctor();
			// Status 1 is success; the id comes from description. Status values other than -1 and
			// 1 are ignored.
			long id = Long.parseLong(ri.description);
			String path = msg.getData().getString("filePath");
			// 上传成功后保存到数据库
			com.welterio.data.Message message = new com.welterio.data.Message();
			message.id = id;
			message.senderUserName = patient.userName;
			message.receiverUserName = doctor.userName;
			message.msgType = com.welterio.data.Message.TYPE_VOICE;
			message.voicePath = path;
			message.status = 0;
			message.sendDate = new Date();
			dbManager.addMessage(message);
			printTimeStamp(message.sendDate);
			// The local recording path is used for playback, so the sent clip plays without a
			// download.
			addVoiceToView(id, path);
		}
	}

	/**
	 * 将语音消息添加到视图中
	 * 
	 * @param serverId
	 * @param path
	 */
	private void addVoiceToView(long serverId, final String path) {
		View view = getLayoutInflater().inflate(R.layout.send_msg_item, null);
		TextView text = (TextView) view.findViewById(R.id.send_text);
		text.setVisibility(View.GONE);
		final ImageView voiceImg = (ImageView) view.findViewById(R.id.voiceImg);
		voiceImg.setVisibility(View.VISIBLE);
		// The voice icon's background is expected to be an AnimationDrawable, which runs while the
		// clip plays.
		final AnimationDrawable animationDrawable = (AnimationDrawable) voiceImg.getBackground();
		final TextView timeTV = (TextView) view.findViewById(R.id.voice_time);
		timeTV.setVisibility(View.VISIBLE);
		displayPersonImage(view, patient.imgPath);
		MediaPlayer tempPlayer = new MediaPlayer();
		try {
			// The temporary player exists only to read the clip length. The listener turns it into
			// a label and width, for example 9,500 ms becomes 9 + 1 = 10 seconds and a width of
			// 2/5 of the screen, then releases the player.
			tempPlayer.setDataSource(path);
			tempPlayer.prepare();
			tempPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					int time = mp.getDuration() / 1000 + 1;
					timeTV.setText(time + "\"");
					int width = getVoiceImageViewWidth(time);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
					voiceImg.setLayoutParams(params);
					mp.release();
				}
			});
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Tapping plays the clip on the shared player. A clip already playing is stopped and its
		// icon rewound to frame 0 first, so only one icon animates. The completion listener
		// rewinds this icon when playback ends.
		voiceImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (player != null && player.isPlaying()) {
						if (lastAnimationDrawable != null) {
							lastAnimationDrawable.selectDrawable(0);
							lastAnimationDrawable.stop();
						}
						player.stop();
					}
					lastAnimationDrawable = animationDrawable;
					// reset() returns the shared player to its idle state, which setDataSource
					// needs after an earlier clip.
					player.reset();
					player.setDataSource(path);
					player.prepare();
					player.start();
					animationDrawable.start();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						animationDrawable.selectDrawable(0);
						animationDrawable.stop();
					}
				});
			}
		});
		msgContainer.addView(view);
		handler.post(new Runnable() {
			@Override
			public void run() {
				scrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
	}

	/**
	 * 处理加载医生信息的结果，更新标题后搜索历史消息
	 * 
	 * @param msg
	 */
	private void handleLoadDoctorInfo(Message msg) {
		String json = (String) msg.obj;
		if (json == null) {
			Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
		} else {
			// A reply that does not decode still yields a Doctor holding the requested user name,
			// so searchHistoryMsg can go on. A null reply leaves doctor null, and history is then
			// not loaded.
			doctor = JsonUtils.decode(json, Doctor.class);
			if (doctor != null) {
				titleTV.setText(TextUtils.isEmpty(doctor.realName) ? doctor.userName : doctor.realName);
			} else {
				doctor = new Doctor();
				doctor.userName = doctorUserName;
			}
		}
		// Runs on every outcome, but loads nothing unless patient base info is also present.
		searchHistoryMsg();
	}

	/**
	 * 加载图片
	 * 
	 * @param msgContainer
	 */
	private void displayPersonImage(View msgContainer, String imgPath) {
		ImageView userImg = (ImageView) msgContainer.findViewById(R.id.user_img);
		// Avatars are cached in memory and on disk; an empty or failing URI shows the default
		// person picture.
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true)
				.showImageForEmptyUri(R.drawable.default_person).showImageOnFail(R.drawable.default_person).build();
		ImageLoader.getInstance().displayImage(imgPath, userImg, options);
	}

	/**
	 * 设置图片的点击事件
	 * 
	 * @param img
	 * @param imgUrl
	 */
	private void setImageOnClickEvent(ImageView img, final String imgUrl) {
		// The whole list is passed to the pager and this image's index is its starting position.
		// The block is synchronized on imgUrls so that adding the URI and reading its index stay
		// paired.
		synchronized (imgUrls) {
			String uri = "";
			if (!imgUrl.contains("http")) {
				uri = ImageDownloader.Scheme.FILE.wrap(imgUrl);
			} else {
				uri = imgUrl;
			}
			imgUrls.add(uri);
			final int position = imgUrls.size() - 1;
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(TalkActivity.this, ImagePagerActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("position", position);
					bundle.putStringArrayList("imageUrls", imgUrls);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * 设置语音消息的播放事件，网络语音先下载到本地
	 * 
	 * @param msg
	 *            语音消息
	 * @param msgItem
	 *            消息视图
	 */
	private void setImgPlayEvent(com.welterio.data.Message msg, final View msgItem) {
		final String path = msg.voicePath;
		// A remote clip is saved to a new UUID-named file in voiceFolder by DownLoadTH.
		// handleDownloadVoice then wires the view using the local file, and the bubble has no
		// click handler until then.
		if (path.contains("http")) {
			String voiceFile = voiceFolder + "/voice" + UUID.randomUUID().toString() + ".3gp";
			DownLoadTH th = new DownLoadTH();
			th.Url = path;
			th.voiceFile = voiceFile;
			th.msgItem = msgItem;
			th.start();
		} else {
			final ImageView voiceImg = (ImageView) msgItem.findViewById(R.id.voiceImg);
			voiceImg.setVisibility(View.VISIBLE);
			final TextView timeTV = (TextView) msgItem.findViewById(R.id.voice_time);
			final AnimationDrawable animationDrawable = (AnimationDrawable) voiceImg.getBackground();
			timeTV.setVisibility(View.VISIBLE);
			MediaPlayer tempPlayer = new MediaPlayer();
			try {
				tempPlayer.setDataSource(path);
				tempPlayer.prepare();
				tempPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						int time = mp.getDuration() / 1000 + 1;
						timeTV.setText(time + "\"");
						int width = getVoiceImageViewWidth(time);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
						voiceImg.setLayoutParams(params);
						mp.release();
					}
				});
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			voiceImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if (player != null && player.isPlaying()) {
							if (lastAnimationDrawable != null) {
								lastAnimationDrawable.selectDrawable(0);
								lastAnimationDrawable.stop();
							}
							player.stop();
						}
						lastAnimationDrawable = animationDrawable;
						player.reset();
						player.setDataSource(path);
						player.prepare();
						player.start();
						animationDrawable.start();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							animationDrawable.selectDrawable(0);
							animationDrawable.stop();
						}
					});
				}
			});
		}
	}

	/**
	 * 获取图片宽度
	 * 
	 * @param time
	 * @return
	 */
	protected int getVoiceImageViewWidth(int time) {
		// Width grows in three steps by length: under 10 s is 1/5 of the screen, under 20 s is
		// 2/5, longer is 3/5. With a 1080-pixel screen that is 216, 432 or 648; integer division
		// is done before the multiplication.
		int width;
		if (time < 10) {
			width = screenWidth / 5;
		} else if (time < 20) {
			width = screenWidth / 5 * 2;
		} else {
			width = screenWidth / 5 * 3;
		}
		return width;
	}

	/**
	 * 下载完语音的回调函数
	 * 
	 * @param msg
	 */
	private void handleDownloadVoice(Message msg) {
		// Receives the local file and the bubble view from DownLoadTH, then sets up the duration
		// label and playback in the same way as local clips in setImgPlayEvent.
		synchronized (lockObj) {

			VoiceItem voiceItem = (VoiceItem) msg.obj;
			final String path = voiceItem.fileName;
			View msgItem = voiceItem.msgItem;

			final ImageView voiceImg = (ImageView) msgItem.findViewById(R.id.voiceImg);
			voiceImg.setVisibility(View.VISIBLE);
			final AnimationDrawable animationDrawable = (AnimationDrawable) voiceImg.getBackground();
			final TextView timeTV = (TextView) msgItem.findViewById(R.id.voice_time);
			timeTV.setVisibility(View.VISIBLE);
			MediaPlayer tempPlayer = new MediaPlayer();
			try {
				tempPlayer.setDataSource(path);
				tempPlayer.prepare();
				tempPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						int time = mp.getDuration() / 1000 + 1;
						timeTV.setText(time + "\"");
						int width = getVoiceImageViewWidth(time);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
						voiceImg.setLayoutParams(params);
						mp.release();
					}
				});
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			voiceImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if (player != null && player.isPlaying()) {
							if (lastAnimationDrawable != null) {
								lastAnimationDrawable.selectDrawable(0);
								lastAnimationDrawable.stop();
							}
							player.stop();
						}
						lastAnimationDrawable = animationDrawable;
						player.reset();
						player.setDataSource(path);
						player.prepare();
						player.start();
						animationDrawable.start();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							animationDrawable.selectDrawable(0);
							animationDrawable.stop();
						}
					});
				}
			});
		}
	}

	private void getMessage() {
		// Starts GetMessageTH; no code here calls this method.
		GetMessageTH th = new GetMessageTH();
		th.start();
	}

	/**
	 * Pairs a downloaded clip's local path with the bubble view that should play it, sent as
	 * Message.obj.
	 */
	class VoiceItem {
		String fileName;
		View msgItem;
	}

	class DownLoadTH extends Thread {
		String Url;
		View msgItem;
		String voiceFile;

		@Override
		public void run() {
			URL url;
			HttpURLConnection urlConn;
			InputStream inputStream = null;
			OutputStream fileStream = null;
			// Copies the response body to the target file in 4,096-byte chunks; the handler is
			// told only after the copy succeeds.
			try {
				url = new URL(Url);
				urlConn = (HttpURLConnection) url.openConnection();
				inputStream = urlConn.getInputStream();
				File file = new File(voiceFile);
				file.createNewFile();
				fileStream = new FileOutputStream(file);
				byte[] buffer = new byte[4096];
				int len = -1;
				while ((len = inputStream.read(buffer)) != -1) {
					fileStream.write(buffer, 0, len);
				}
				fileStream.flush();
				Log.e(TAG, "***voice file:" + voiceFile + " load success");
				Message msg = TalkActivity.this.handler.obtainMessage();
				msg.what = TalkActivity.DOWNLOAD_VOICE;
				VoiceItem voiceItem = new VoiceItem();
				voiceItem.fileName = voiceFile;
				voiceItem.msgItem = msgItem;
				msg.obj = voiceItem;
				msg.sendToTarget();
			} catch (Exception exception) {
				exception.printStackTrace();
				Log.e(TAG, "***voice file load Exception:" + exception.getStackTrace());
			} finally {
				if (fileStream != null) {
					try {
						fileStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * 使用多线程上传语音
	 */
	class UploadVoiceThread extends Thread {
		String filePath;

		@Override
		public void run() {
			// Request type 27 sends the recording as multipart field "voice"; the file path goes
			// back in the Bundle so the handler can store and play it.
			String URI = "http://203.0.113.10:28373/EDHTTPInterface2.0/ConsultService";
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("type", String.valueOf(27));
			params.put("patientUserName", patient.userName);
			params.put("doctorUserName", doctor.userName);
			String jsonString = HttpUtils.executePostWithFile(URI, params, "voice", new File(this.filePath));
			Message msg = handler.obtainMessage();
			msg.what = UPLOAD_VOICE;
			msg.obj = jsonString;
			Bundle bundle = new Bundle();
			bundle.putString("filePath", this.filePath);
			msg.setData(bundle);
			msg.sendToTarget();
		}
	}

	class GetMessageTH extends Thread {
		@Override
		public void run() {
			// Receives messages through MessageUtils with the patient's credentials and a 3000 ms
			// argument, and posts the returned list under SEARCH_NEW_MESSAGE_CALLBACK.
			List<DataMessage> dataMsgList = MessageUtils.getInstance().receiveMessage(patient.userName, PATIENT_STATIC_VALUES.PASSWORD, String.valueOf(4),
					"203.0.113.10", "3305", 3000L);
			Message msg = handler.obtainMessage();
			msg.what = SEARCH_NEW_MESSAGE_CALLBACK;
			msg.obj = dataMsgList;
			msg.sendToTarget();
		}
	}

	/**
	 * 多线程发送信息数据给服务器，并将处理结果放入消息队列，在handler中显示返回结果
	 * 
	 */
	class SendMsgTH extends Thread {
		String content;// 发送的内容

		@Override
		public void run() {
			String URI = "http://203.0.113.10:28373/EDHTTPInterface2.0/ConsultService";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Request type 4 sends one text message; the same content also travels in the Bundle
			// so the handler can build the saved message.
			params.add(new BasicNameValuePair("type", String.valueOf(4)));
			params.add(new BasicNameValuePair("patientUserName", patient.userName));
			params.add(new BasicNameValuePair("doctorUserName", doctor.userName));
			params.add(new BasicNameValuePair("content", content));
			String jsonStr = HttpUtils.executePost(URI, params);
			Message msg = handler.obtainMessage();
			msg.what = SEND_MESSAGE_CALLBACK;
			msg.obj = jsonStr;
			Bundle data = new Bundle();
			data.putString("content", content);
			msg.setData(data);
			msg.sendToTarget();
		}
	}

	/**
	 * 搜索历史消息记录，每次10条消息，将结果放置到消息队列，在handler中显示结果
	 */
	class SearchMsgHistoryTH extends Thread {
		@Override
		public void run() {
			String URI = "http://203.0.113.10:28373/EDHTTPInterface2.0/ConsultService";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Request type 3 asks for COUNT messages starting at offset 0, and the raw JSON goes
			// to handleSearchMsgHistory.
			params.add(new BasicNameValuePair("type", String.valueOf(3)));
			params.add(new BasicNameValuePair("patientUserName", PATIENT_STATIC_VALUES.USER_NAME));
			params.add(new BasicNameValuePair("doctorUserName", doctor.userName));
			params.add(new BasicNameValuePair("from", String.valueOf(0)));
			params.add(new BasicNameValuePair("count", String.valueOf(COUNT)));
			String jsonStr = HttpUtils.executePost(URI, params);
			Message msg = handler.obtainMessage();
			msg.what = SEARCH_HISTORY_CALLBACK;
			msg.obj = jsonStr;
			msg.sendToTarget();
		}
	}

	/**
	 * 使用多线程上传图片到服务器
	 */
	class UploadImageTH extends Thread {
		String imgPath;// 上传图片路径

		@Override
		public void run() {
			String URI = "http://203.0.113.10:28373/EDHTTPInterface2.0/ConsultService";
			Map<String, String> params = new HashMap<String, String>();
			// Request type 23 uploads the picture as multipart field "img". The path is sent back
			// so the handler can find the matching progress bar.
			params.put("type", String.valueOf(23));
			params.put("patientUserName", PATIENT_STATIC_VALUES.USER_NAME);
			params.put("doctorUserName", doctor.userName);
			String jsonStr = HttpUtils.executePostWithFile(URI, params, "img", new File(this.imgPath));
			Message msg = handler.obtainMessage();
			msg.what = UPLOAD_IMAGE_CALLBACK;
			msg.obj = jsonStr;
			Bundle bundle = new Bundle();
			bundle.putString("img", this.imgPath);
			msg.setData(bundle);
			msg.sendToTarget();
		}
	}

	/**
	 * 多线程一直搜索新消息的线程，并将每次的结果放到消息队列中，每次搜索间隔5秒
	 */
	class SearchNewMessageTH extends Thread {
		boolean isRun = false;

		@Override
		public void run() {
			String URI = "http://203.0.113.10:28373/EDHTTPInterface2.0/ConsultService";
			// The parameters are built once and reused on each poll. Each loop sleeps five seconds
			// before its request, so the first poll comes five seconds after start, and every
			// reply, null included, is posted.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("type", String.valueOf(5)));
			params.add(new BasicNameValuePair("patientUserName", patient.userName));
			params.add(new BasicNameValuePair("doctorUserName", doctor.userName));
			try {
				while (isRun) {
					Thread.sleep(5000);
					String jsonStr = HttpUtils.executePost(URI, params);
					Message msg = handler.obtainMessage();
					msg.what = SEARCH_NEW_MESSAGE_CALLBACK;
					msg.obj = jsonStr;
					msg.sendToTarget();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				Log.e(TAG, "SearchNewMessageTH sleep exception");
			}
		}
	}

	class LoadDoctorInfoThread extends Thread {
		@Override
		public void run() {
			// Request type 12 to the user service fetches the doctor's record by user name, and
			// handleLoadDoctorInfo decodes it.
			String URI = "http://203.0.113.10:28373/EDHTTPInterface2.0/UserService";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("type", String.valueOf(12)));
			params.add(new BasicNameValuePair("doctorUserName", doctorUserName));
			String jsonString = HttpUtils.executePost(URI, params);
			Message msg = handler.obtainMessage();
			msg.what = LOAD_DOCTOR_INFO;
			msg.obj = jsonString;
			msg.sendToTarget();
		}
	}

	/**
	 * 监听类（按钮的点击事件）
	 * 
	 */
	private class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.send:
				sendOnClick();
				break;
			case R.id.app_back:// 返回键的单击事件
				finish();
				break;
			case R.id.addImg:// 添加照片按钮的单击事件
				// The bottom menu is hidden before the picker opens; the chosen image comes back
				// in onActivityResult under GET_IMAGE_PATH_LIST.
				bottomMenu.setVisibility(View.GONE);
				Intent intent = new Intent(TalkActivity.this, PhotoBoxActivity.class);
				startActivityForResult(intent, GET_IMAGE_PATH_LIST);// 跳转到图片选择界面
				break;
			case R.id.extend: {
				// The "+" button toggles the bottom menu between shown and hidden.
				if (bottomMenu.getVisibility() == View.VISIBLE) {
					bottomMenu.setVisibility(View.GONE);
				} else {
					bottomMenu.setVisibility(View.VISIBLE);
				}
				break;
			}
			default:
				break;
			}
		}
	}

	@Override
	public void queryBaseInfoCallback() {
		this.patient = PATIENT_STATIC_VALUES.patientBaseInfo;
		searchHistoryMsg();
	}

	/**
	 * 显示时间戳
	 * 
	 * @param date
	 */
	private void printTimeStamp(Date date) {
		if (date != null) {
			long newTime = date.getTime();
			long lastTime = 0;
			// With no earlier message, lastTime stays 0, so the first message always gets a
			// header. A later message gets one only when it is more than one hour after the
			// previous one; for example 10:00 then 10:30 adds none, then 11:31 adds one.
			if (lastMsgDate != null) {
				lastTime = lastMsgDate.getTime();
			}
			// Updated before the check, so each gap is measured from the message just before, not
			// from the last header.
			lastMsgDate = date;
			if (newTime - lastTime > ONE_HOUR) {
				LayoutInflater inflater = getLayoutInflater();
				View view = inflater.inflate(R.layout.item_timestamp, null);
				TextView dateTV = (TextView) view.findViewById(R.id.date);
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(newTime);
				int newYear = cal.get(Calendar.YEAR);
				int newMonth = cal.get(Calendar.MONTH) + 1;
				int newDay = cal.get(Calendar.DATE);
				int newHour = cal.get(Calendar.HOUR_OF_DAY);
				int newMinute = cal.get(Calendar.MINUTE);
				int am_pm = cal.get(Calendar.AM_PM);
				cal.setTimeInMillis(System.currentTimeMillis());
				int nowYear = cal.get(Calendar.YEAR);
				int nowMonth = cal.get(Calendar.MONTH) + 1;
				int nowDay = cal.get(Calendar.DATE);
				String dateStr = "";
				// Only a date equal to today's year, month and day is shown as "今天"; any other
				// date shows as month and day, without the year.
				if ((newYear == nowYear) && (newMonth == nowMonth) && (newDay == nowDay)) {
					dateStr = "今天";
				} else {
					dateStr = newMonth + "月" + newDay + "日";
				}
				String ampmStr = "";
				if (am_pm == 0) {
					ampmStr = "上午";
				} else {
					ampmStr = "下午";
				}
				try {
					// The hour is the 0–23 field and the minute is zero-padded to two digits.
					String dateTimeStr = String.format(Locale.getDefault(), DATE_STR, dateStr, ampmStr, newHour, newMinute);
					dateTV.setText(dateTimeStr);
					msgContainer.addView(view);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 显示弹出式菜单
	 */
	private void showPopUpMenu(final com.welterio.data.Message message) {
		// A new dialog is built on each long press and kept in popUpMenu so the copy handler can
		// dismiss it.
		popUpMenu = new AlertDialog.Builder(this).create();
		View view = getLayoutInflater().inflate(R.layout.pop_up_menu, null);
		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText(doctorName);
		View copyTV = view.findViewById(R.id.copy);
		copyTV.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// Before API level 11 only the older text clipboard API exists; later levels store
				// a plain-text ClipData.
				if (Build.VERSION.SDK_INT < 11) {
					android.text.ClipboardManager clipboardManager = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					clipboardManager.setText(message.content);
				} else {
					android.content.ClipboardManager clipboardManager = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					clipboardManager.setPrimaryClip(ClipData.newPlainText(null, message.content));
				}
				popUpMenu.dismiss();
			}
		});
		popUpMenu.show();
		popUpMenu.setContentView(view);
	}

	private void searchHistoryMsg() {
		// Does nothing until both doctor and patient are set; it runs from onCreate, from the
		// base-info callback and after the doctor loads, so whichever load finishes second starts
		// it.
		if (doctor != null && patient != null) {
			List<com.welterio.data.Message> msgList = dbManager.getHistoryMsg(doctor.userName, currentMessageID, COUNT);
			// Local history is tried first; only when it is empty is the server asked, and in that
			// case polling starts later in handleSearchMsgHistory.
			if (msgList != null && msgList.size() > 0) {
				showMsgList(msgList);
				newMsgTH = new SearchNewMessageTH();
				newMsgTH.isRun = true;
				newMsgTH.start();
			} else {
				SearchMsgHistoryTH th = new SearchMsgHistoryTH();
				th.start();
			}
		}
	}

}
