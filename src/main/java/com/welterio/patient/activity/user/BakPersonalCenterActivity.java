/*
 * Shows and edits a patient's profile: form fields are filled from the shared PatientBaseInfo
 * record, which is fetched through App when it is not cached yet. After the record is shown,
 * disease-kind enums from EnumConfig are turned into one checkbox panel per kind. Those panels are
 * then ticked from the record's JSON fields. On save, the form is diffed against the loaded
 * record, and changed fields plus an optional new portrait go out as two separate HTTP commands
 * whose replies are joined in updateCallback. Worker threads load the clinic list and the
 * patient's current clinic, and post a clinic change when the user picks a different one.
 */
package com.welterio.patient.activity.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.welterio.cmd.ICmdResult;
import com.welterio.cmd.ISendCmd;
import com.welterio.cmd.IUriCmd;
import com.welterio.cmd.async.AsyncCmd;
import com.welterio.cmd.async.HTTPAsyncCmd;
import com.welterio.cmd.impl.ext.HttpParamKeyForFileFile;
import com.welterio.cmd.impl.ext.StringCmdResult;
import com.welterio.cmd.impl.ext.UriCmd;
import com.welterio.common.utils.HttpUtils;
import com.welterio.common.utils.JsonUtils;
import com.welterio.common.utils.NumberConvertUtils;
import com.welterio.data.DiseaseOther;
import com.welterio.data.HospitalInfo;
import com.welterio.data.PatientBaseInfo;
import com.welterio.data.ResultInfo;
import com.welterio.data.UserEnum;
import com.welterio.patient.R;
import com.welterio.patient.activity.base.BaseActivity;
import com.welterio.patient.app.App;
import com.welterio.patient.enums.EnumConfig;
import com.welterio.patient.util.MyAlertDialog;
import com.welterio.patient.util.PATIENT_STATIC_VALUES;
import com.welterio.photobox.PhotoBoxActivity;
import com.fasterxml.jackson.core.type.TypeReference;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The three interfaces are the callback channels this screen relies on: command replies for
 * saving, the deferred profile load, and the disease-kind enum list.
 */
public class BakPersonalCenterActivity extends BaseActivity implements AsyncCmd.OnCmdReturn, App.QueryBaseInfoListener, EnumConfig.GetEnumsListener {

	/**
	 * These two prefixes start the summary lines built by reDrawDiagnose, followed either by the
	 * comma-joined selections or by a fixed placeholder word when nothing is chosen.
	 */
	private static final String DIAGNOSE_TITLE = "病症类型：";
	private static final String COMPLICATION_TITLE = "并发症：";
	/**
	 * Marks set on each UriCmd so CmdResult can route a reply to the matching handler.
	 */
	private static final int UPLOAD_PATIENT_IMG = 1;
	private static final int UPDATE_BASE_INFO = 2;
	private EditText realNameET;
	private TextView birthdayTV;
	private TextView saveTV;
	private RadioGroup sexGroup;
	private ImageView headPortraitIV;
	private EditText weightET;
	private EditText heightET;
	private EditText dhET;
	private EditText shET;
	private EditText ahET;
	private EditText phET;
	private EditText otherET;
	private View headContainer;
	private RadioGroup fhxGroup;
	
	/**
	 * Request code for the picture picker; it shares its value with UPLOAD_PATIENT_IMG without
	 * clashing, because one is read in onActivityResult and the other in CmdResult.
	 */
	private static final int GET_IMAGE_PATH = 1;
	/**
	 * Holds either the record's stored picture path or a local file path picked in
	 * onActivityResult; updateBaseInfo compares it with baseInfo.imgPath to decide whether an
	 * upload is needed.
	 */
	private String imgPath = null;
	
	
	private EditText highBloodPressureET;
	private EditText lowBloodPressureET;
	
	private EditText waistlineET;
	
	// 非糖尿病类型操作控件
	private View diabetesContainer;
	private EditText diabetesTypeOtherET;

	private CheckBox dType_oneCB;
	private CheckBox dType_twoCB;
	private CheckBox dType_pregnantCB;
	private CheckBox dType_damageCB;
	private CheckBox dType_unknownCB;
	private CheckBox dType_decreaseCB;
	private CheckBox dType_otherCB;
	private List<CheckBox> dTypeList;
	
	// 高血压并发症操作控件
	private View heartContainer;
	private CheckBox hypertensionCB;
	private CheckBox dyslipidemiaCB;
	private CheckBox retinopathyCB;
	private CheckBox nephropathyCB;
	private CheckBox neuropathyCB;
	private CheckBox diabeticFootCB;
	private CheckBox lowerLimbArterialDiseaseCB;
	private CheckBox heartTypeCB1;
	private CheckBox heartTypeCB2;
	private CheckBox heartTypeCB3;
	private CheckBox heartTypeCB4;
	private CheckBox heartTypeCB5;
	private CheckBox heartTypeCB6;
	private CheckBox heartTypeCB7;
	private CheckBox heartComplicationCB1;
	private CheckBox heartComplicationCB2;
	private CheckBox heartComplicationCB3;
	private CheckBox heartComplicationCB4;
	private CheckBox heartComplicationCB5;
	private CheckBox heartComplicationCB6;
	private CheckBox heartComplicationCB7;
	private CheckBox heartComplicationCB8;
	private List<CheckBox> heartTypeList;
	private List<CheckBox> heartComplicationList;
	private List<CheckBox> complicationList;
	private EditText heartTypeOtherET;
	private EditText heartComplicationOtherET;
	
	private Spinner areaSP;
	private SpinnerAdapter adapter;
	private ArrayList<HospitalInfo> hospitalInfos;
	
	private MyAlertDialog birthdayDialog = null;
	
	/**
	 * Created lazily by whichever send happens first and then reused, so both save requests go
	 * through the same serial queue and report to this activity.
	 */
	private HTTPAsyncCmd asyncCmd = null;
	
	/**
	 * Set by updateBaseInfo for the parts that differ, read by updateCallback to choose which
	 * toasts to show, and reset there afterwards.
	 */
	private boolean imgChanged = false;
	private boolean infoChanged = false;
	/**
	 * Outcome of each request, written by the reply handlers; it stays false when a reply carries
	 * no string or cannot be decoded.
	 */
	private boolean updateImgResult = false;
	private boolean updateInfoResult = false;
	/**
	 * Each flag is raised just before its request is sent and cleared by its reply handler;
	 * updateCallback does nothing while either one is still true.
	 */
	private boolean isImgSending = false;
	private boolean isInfoSending = false;
	
	private TextView userNameTV;
	private TextView ydNumTV;
	
	// 病症基础信息
	private PatientBaseInfo baseInfo;
	/**
	 * Number of checkboxes placed in one inflated row by drawCheckBoxes; for example, 7 options
	 * give rows of 3, 3 and 1.
	 */
	private static final int ITEM_PER_ROW = 3;
	private Spinner diseaseKindSpinner;
	/**
	 * Backing list of the disease-kind spinner. Names are appended in the same loop iteration as
	 * the panel in diseaseInfoList and the holder in diseaseDataList, which is what lets a spinner
	 * position address the panel and data at the same index.
	 */
	private List<String> diseaseKindNameList = new ArrayList<String>();
	private ArrayAdapter<String> diseaseKindAdapter;
	private List<UserEnum> enumList;
	private LinearLayout diseaseInfoContainer;
	/**
	 * One inflated panel per disease kind; the spinner listener shows only the panel at the
	 * selected position.
	 */
	private List<View> diseaseInfoList = new ArrayList<View>();
	private TextView diagnoseTV;
	private TextView complicationTV;
	
	/**
	 * One DiseaseData per disease kind. These holders are the source for the three JSON fields
	 * written on save, and the target when saved selections are restored.
	 */
	private List<DiseaseData> diseaseDataList = new ArrayList<BakPersonalCenterActivity.DiseaseData>(); 
	/**
	 * init must run first, because displayBaseInfo writes straight into the views it looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bak_activity_personal_center);

		init();
		
		
		/*
		 * 获取门诊列表
		 */
		showProgressDialog("努力加载中……");
		// The clinic list is fetched on a worker thread; its finally block dismisses the progress
		// dialog on every path.
		HospitalInfoThread hospitalInfoThread = new HospitalInfoThread();
		hospitalInfoThread.start();
		/*
		 * 请求并显示个人基础信息
		 */
		baseInfo = PATIENT_STATIC_VALUES.patientBaseInfo;
		
		if (baseInfo == null) {
			showProgressDialog("努力加载中……");
			// The listener is registered before the query so that queryBaseInfoCallback receives
			// the result and shows it.
			App.getInstance().setQueryBaseInfoListener(this);
			App.getInstance().queryBaseInfo();
		} else {
			displayBaseInfo();
		}
	}

	/**
	 * Looks up the views and routes every clickable control through one listener that switches on
	 * the view id.
	 */
	private void init() {
		MyOnClickListener mocListener = new MyOnClickListener();
		appBack = (ImageView) findViewById(R.id.app_back);
		appBack.setOnClickListener(mocListener);
		appBack.setVisibility(View.VISIBLE);

		appTitle = (TextView) findViewById(R.id.app_title);
		appTitle.setText(R.string.personal_center);
		appTitle.setVisibility(View.VISIBLE);

		userNameTV = (TextView) findViewById(R.id.userName);
		ydNumTV = (TextView) findViewById(R.id.yd_num);

		birthdayTV = (TextView) findViewById(R.id.p_c_birthday_val);
		birthdayTV.setOnClickListener(mocListener);

		saveTV = (TextView) findViewById(R.id.save);
		saveTV.setOnClickListener(mocListener);

		realNameET = (EditText) findViewById(R.id.p_c_name_val);
		weightET = (EditText) findViewById(R.id.weight);
		heightET = (EditText) findViewById(R.id.height);
		dhET = (EditText) findViewById(R.id.dh);
		shET = (EditText) findViewById(R.id.sh);
		ahET = (EditText) findViewById(R.id.ah);
		phET = (EditText) findViewById(R.id.ph);
		sexGroup = (RadioGroup) findViewById(R.id.sexRG);
		fhxGroup = (RadioGroup) findViewById(R.id.fhxGroup);
		headPortraitIV = (ImageView) findViewById(R.id.head_portrait);
		highBloodPressureET = (EditText) findViewById(R.id.highBloodPressure);
		lowBloodPressureET = (EditText) findViewById(R.id.lowBloodPressure);
		waistlineET = (EditText) findViewById(R.id.waistline);

		headContainer = findViewById(R.id.headContainer);
		headContainer.setOnClickListener(mocListener);

		initHeartDiseaseTemp();

		
		areaSP = (Spinner) findViewById(R.id.area);

		diseaseKindSpinner = (Spinner) findViewById(R.id.diseaseKindSpinner);
		// The adapter wraps diseaseKindNameList directly; the list is filled later in
		// onGetDiseaseKindsCallback and then announced with notifyDataSetChanged.
		diseaseKindAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, diseaseKindNameList);
		diseaseKindAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		diseaseKindSpinner.setAdapter(diseaseKindAdapter);
		diseaseKindSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// 只显示当前所选病症的诊断项
				for (int i = 0; i < diseaseInfoList.size(); i++) {
					View diseaseInfo = diseaseInfoList.get(i);
					if (position == i) {
						diseaseInfo.setVisibility(View.VISIBLE);
					} else {
						diseaseInfo.setVisibility(View.GONE);
					}
				}
			}
		});
		diseaseInfoContainer = (LinearLayout) findViewById(R.id.diseaseInfoContainer);
		diagnoseTV = (TextView) findViewById(R.id.diagnose);
		complicationTV = (TextView) findViewById(R.id.complication);
	}
	
	private void initHeartDiseaseTemp() {
	}

	/**
	 * Only the picker request is handled. The first path from the "imgPathList" extra becomes
	 * imgPath and is previewed right away. The actual upload waits for save, where the changed
	 * path is detected.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case GET_IMAGE_PATH:
			if (resultCode == RESULT_OK) {
				ArrayList<String> pathList = data.getStringArrayListExtra("imgPathList");
				imgPath = pathList.get(0);
				// A bare file path is wrapped in the loader's file scheme so ImageLoader reads it
				// from local storage.
				ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(imgPath), headPortraitIV);
			} else {
				Toast.makeText(this, "您未选择图片", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * Builds a post carrying the file under the key "data" together with a type and the user name.
	 * It uses data type 2 with a file parameter object, whereas updateBaseInfo uses 1 with a
	 * name-value list. The reply comes back under UPLOAD_PATIENT_IMG.
	 */
	private void uploadImage() {
		String URI = "http://203.0.113.10:28373/EDHTTPInterface2.0/UserService";
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", String.valueOf(24));
		params.put("userName", PATIENT_STATIC_VALUES.USER_NAME);
		HttpParamKeyForFileFile httpParam = new HttpParamKeyForFileFile();
		httpParam.params = params;
		httpParam.keyForFile = "data";
		httpParam.file = new File(imgPath);

		UriCmd cmd = new UriCmd();
		cmd.setURI(URI);
		cmd.setUriMode(IUriCmd.UriMode.umPost);
		cmd.setMark(BakPersonalCenterActivity.UPLOAD_PATIENT_IMG);
		cmd.setData(httpParam);
		cmd.setDataType(2);

		if (asyncCmd == null) {
			asyncCmd = new HTTPAsyncCmd();
			asyncCmd.setOnCmdReturn(this);
		}
		// Serial sending means this upload and the info update, when both are queued by one save,
		// run one after the other on the shared command object.
		asyncCmd.Send(ISendCmd.SendType.stSerial, cmd);
	}

	/**
	 * A new dialog is built only when none is showing, so repeated taps on the birthday field do
	 * not stack dialogs.
	 */
	private void inputBirthday() {
		if (birthdayDialog == null || !birthdayDialog.isShowing()) {
			birthdayDialog = new MyAlertDialog(this, MyAlertDialog.AlertType.POS, "请选择生日", R.layout.date_input) {
				DatePicker dp;
				TextView text;

				@Override
				public void init() {
					dp = (DatePicker) getRootView().findViewById(R.id.date);
					text = (TextView) getRootView().findViewById(R.id.text);
					text.setVisibility(View.GONE);
					// DatePicker months are zero-based, hence the minus one when parsing here and
					// the plus one when formatting in onPosClick.
					int year = 1949;
					int month = 9;
					int day = 1;
					String birth = birthdayTV.getText().toString();
					// The text is read as yyyy-MM-dd by position: for "1980-03-07", characters 0–4
					// give 1980, 5–7 give 3 (passed as 2), and 8–10 give 7.
					if (!TextUtils.isEmpty(birth) && !birth.equals("0000-00-00")) {
						year = Integer.parseInt(birth.substring(0, 4));
						month = Integer.parseInt(birth.substring(5, 7)) - 1;
						day = Integer.parseInt(birth.substring(8, 10));
					}
					dp.init(year, month, day, null);
				}

				@Override
				public void onPosClick() {
					dp.setFocusable(true);
					dp.requestFocus();
					dp.setFocusableInTouchMode(true);
					dp.requestFocusFromTouch();
					int year = dp.getYear();
					int monthOfYear = dp.getMonth();
					int dayOfMonth = dp.getDayOfMonth();
					// Month and day are padded to two digits, so year 1980, month index 2 and day
					// 7 become "1980-03-07", the same layout init parses.
					String monthStr = String.valueOf(monthOfYear + 1);
					if (monthStr.length() == 1) {
						monthStr = "0" + monthStr;
					}
					String dayStr = String.valueOf(dayOfMonth);
					if (dayStr.length() == 1) {
						dayStr = "0" + dayStr;
					}
					String dateStr = String.valueOf(year) + "-" + monthStr + "-" + dayStr;
					birthdayTV.setText(dateStr);
				}

				@Override
				public void onNegClick() {
				}
			};
			birthdayDialog.show();
		}
	}

	/**
	 * Replies are dispatched by the mark set on the command; the two marks correspond to the two
	 * kinds of request updateBaseInfo can send.
	 */
	@Override
	public void CmdResult(int mark, int serial, int errorCode, ICmdResult result) {
		switch (mark) {
		case UPLOAD_PATIENT_IMG:
			handleUploadPatientImg(result);
			break;
		case UPDATE_BASE_INFO:
			handleUpdateBaseInfo(result);
			break;
		}
	}

	/**
	 * A status of -1 counts as failure and any other decoded status as success. Whatever the
	 * outcome, the sending flag is cleared and updateCallback is asked to report.
	 */
	private void handleUploadPatientImg(ICmdResult result) {
		if (result instanceof StringCmdResult) {
			StringCmdResult strResult = (StringCmdResult) result;
			String json = strResult.getString();
			if (json == null) {
				Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
			} else {
				ResultInfo ri = JsonUtils.decode(json, ResultInfo.class);
				if (ri != null) {
					if (ri.status == -1) {
						updateImgResult = false;
						Toast.makeText(this, "上传头像失败", Toast.LENGTH_SHORT).show();
					} else {
						updateImgResult = true;
						// Storing the path in the shared record makes the next save see no picture
						// change, because baseInfo points to this same record.
						PATIENT_STATIC_VALUES.patientBaseInfo.imgPath = imgPath;
					}
				} else {
					Toast.makeText(this, "返回值异常", Toast.LENGTH_SHORT).show();
				}
			}
		}
		isImgSending = false;
		updateCallback();
	}

	/**
	 * Copies the record into the form. Weight is shown as the stored integer divided by 100, so
	 * 6550 appears as 65.5. Blood pressures and waistline of 0 show as empty, while height, DH and
	 * SH show 0 as "0".
	 */
	private void displayBaseInfo() {
		realNameET.setText(baseInfo.realName);
		userNameTV.setText(baseInfo.userName);
		ydNumTV.setText(String.valueOf(baseInfo.ydNum));
		birthdayTV.setText(baseInfo.birthday);
		weightET.setText(String.valueOf((float) baseInfo.weight / 100));
		heightET.setText(String.valueOf(baseInfo.height));
		dhET.setText(String.valueOf(baseInfo.DH));
		shET.setText(String.valueOf(baseInfo.SH));
		ahET.setText(baseInfo.AH == null ? "" : baseInfo.AH);
		phET.setText(baseInfo.PH == null ? "" : baseInfo.PH);
		highBloodPressureET.setText(baseInfo.high_bloodpress == 0 ? "" : String.valueOf(baseInfo.high_bloodpress));
		lowBloodPressureET.setText(baseInfo.low_bloodpress == 0 ? "" : String.valueOf(baseInfo.low_bloodpress));
		waistlineET.setText(baseInfo.waistline == 0 ? "" : String.valueOf(baseInfo.waistline));
		// Family history codes are 1 for yes and 2 for no; -1 and any other value select unknown,
		// matching the reverse mapping in getNewBaseInfo.
		switch (baseInfo.FHX) {
		case -1:
			fhxGroup.check(R.id.fhxUnknow);
			break;
		case 1:
			fhxGroup.check(R.id.fhxYes);
			break;
		case 2:
			fhxGroup.check(R.id.fhxNo);
			break;
		default:
			fhxGroup.check(R.id.fhxUnknow);
			break;
		}
		imgPath = baseInfo.imgPath;
		if (!TextUtils.isEmpty(imgPath)) {
			// Paths containing "http" are passed to the loader as they are; anything else is
			// treated as a local file, such as a path stored after an upload.
			if (imgPath.contains("http")) {
				ImageLoader.getInstance().displayImage(imgPath, headPortraitIV);
			} else {
				ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(imgPath), headPortraitIV);
			}
		}
		// Sex 1 checks male and 2 checks female; any other value leaves the group as it is.
		switch (baseInfo.sex) {
		case 1:
			sexGroup.check(R.id.maleRB);
			break;
		case 2:
			sexGroup.check(R.id.femaleRB);
			break;
		}

		// Requested last because onGetDiseaseKindsCallback restores checkbox and text selections
		// from baseInfo, which must already be set.
		EnumConfig.getInstance().getDiseaseKinds(this);
	}

	/**
	 * Reads the form into a fresh record and compares it field by field with baseInfo, collecting
	 * only changed fields as post parameters. The PH and AH length checks abort the whole save
	 * before anything is sent, resetting both change flags even if earlier fields already
	 * differed.
	 */
	private void updateBaseInfo() {
		PatientBaseInfo newBaseInfo = new PatientBaseInfo();
		getNewBaseInfo(newBaseInfo);

		// Any picked path that differs from the stored one counts as a picture change, including a
		// path picked but never saved before.
		if (newBaseInfo.imgPath != null && !newBaseInfo.imgPath.equals(baseInfo.imgPath)) {
			imgChanged = true;
		}

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (!newBaseInfo.realName.equals(baseInfo.realName)) {
			params.add(new BasicNameValuePair("realName", newBaseInfo.realName));
			infoChanged = true;
		}
		if (newBaseInfo.height != baseInfo.height) {
			params.add(new BasicNameValuePair("height", String.valueOf(newBaseInfo.height)));
			infoChanged = true;
		}
		if (newBaseInfo.weight != baseInfo.weight) {
			params.add(new BasicNameValuePair("weight", String.valueOf(newBaseInfo.weight)));
			infoChanged = true;
		}
		if (newBaseInfo.waistline != baseInfo.waistline) {
			params.add(new BasicNameValuePair("waistline", String.valueOf(newBaseInfo.waistline)));
			infoChanged = true;
		}
		if (newBaseInfo.sex != baseInfo.sex) {
			params.add(new BasicNameValuePair("sex", String.valueOf(newBaseInfo.sex)));
			infoChanged = true;
		}
		if (!newBaseInfo.birthday.equals(baseInfo.birthday)) {
			params.add(new BasicNameValuePair("birthday", newBaseInfo.birthday));
			infoChanged = true;
		}

		// The disease fields are compared as encoded JSON text, so any difference in the encoded
		// string counts as a change.
		if (!newBaseInfo.diabetes.equals(baseInfo.diabetes)) {
			params.add(new BasicNameValuePair("diabetes", newBaseInfo.diabetes));
			infoChanged = true;
		}

		if (newBaseInfo.FHX != baseInfo.FHX) {
			params.add(new BasicNameValuePair("FHX", String.valueOf(newBaseInfo.FHX)));
			infoChanged = true;
		}
		if (!newBaseInfo.PH.equals(baseInfo.PH)) {
			params.add(new BasicNameValuePair("PH", newBaseInfo.PH));
			// The limit is checked with String.length, which counts UTF-16 units; each common
			// Chinese character counts as one, so 51 characters is rejected.
			if (newBaseInfo.PH.length() > 50) {
				Toast.makeText(this, "既往病史不能大于50个汉字", Toast.LENGTH_SHORT).show();
				infoChanged = false;
				imgChanged = false;
				return;
			} else {
				infoChanged = true;
			}
		}
		if (!newBaseInfo.AH.equals(baseInfo.AH)) {
			params.add(new BasicNameValuePair("AH", newBaseInfo.AH));
			if (newBaseInfo.AH.length() > 50) {
				Toast.makeText(this, "过敏史不能大于50个汉字", Toast.LENGTH_SHORT).show();
				infoChanged = false;
				imgChanged = false;
				return;
			} else {
				infoChanged = true;
			}
		}
		if (newBaseInfo.SH != baseInfo.SH) {
			params.add(new BasicNameValuePair("SH", String.valueOf(newBaseInfo.SH)));
			infoChanged = true;
		}
		if (newBaseInfo.DH != baseInfo.DH) {
			params.add(new BasicNameValuePair("DH", String.valueOf(newBaseInfo.DH)));
			infoChanged = true;
		}
		if (!newBaseInfo.otherContent.equals(baseInfo.otherContent)) {
			params.add(new BasicNameValuePair("otherContent", newBaseInfo.otherContent));
			infoChanged = true;
		}
		if (newBaseInfo.high_bloodpress != baseInfo.high_bloodpress) {
			params.add(new BasicNameValuePair("highBloodPress", String.valueOf(newBaseInfo.high_bloodpress)));
			infoChanged = true;
		}
		if (newBaseInfo.low_bloodpress != baseInfo.low_bloodpress) {
			params.add(new BasicNameValuePair("lowBloodPress", String.valueOf(newBaseInfo.low_bloodpress)));
			infoChanged = true;
		}
		if (newBaseInfo.waistline != baseInfo.waistline) {
			params.add(new BasicNameValuePair("waistline", String.valueOf(newBaseInfo.waistline)));
			infoChanged = true;
		}
		if (!newBaseInfo.complications.equals(baseInfo.complications)) {
			params.add(new BasicNameValuePair("complications", newBaseInfo.complications));
			infoChanged = true;
		}
		// One progress dialog covers both requests; updateCallback dismisses it only after both
		// replies have arrived.
		if (imgChanged || infoChanged) {
			showProgressDialog("数据提交中，请稍候");
		}
		if (imgChanged) {
			isImgSending = true;
			uploadImage();
		}
		if (infoChanged) {
			isInfoSending = true;
			String uri = "http://203.0.113.10:28373/EDHTTPInterface2.0/UserService";
			// The request type and user name are appended after the changed fields, so they are
			// sent with every info update.
			params.add(new BasicNameValuePair("type", String.valueOf(7)));
			params.add(new BasicNameValuePair("userName", PATIENT_STATIC_VALUES.USER_NAME));
			UriCmd cmd = new UriCmd();
			cmd.setMark(UPDATE_BASE_INFO);
			cmd.setURI(uri);
			cmd.setUriMode(IUriCmd.UriMode.umPost);
			cmd.setData(params);
			cmd.setDataType(1);

			if (asyncCmd == null) {
				asyncCmd = new HTTPAsyncCmd();
				asyncCmd.setOnCmdReturn(this);
			}
			asyncCmd.Send(ISendCmd.SendType.stSerial, cmd);
		}
	}

	/**
	 * On a decoded status other than -1, the form is copied into the shared record, so the next
	 * save diffs against what was just stored. Failure gets no toast here; updateCallback reports
	 * it.
	 */
	private void handleUpdateBaseInfo(ICmdResult result) {
		if (result instanceof StringCmdResult) {
			StringCmdResult strResult = (StringCmdResult) result;
			String json = strResult.getString();
			if (json == null) {
				Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
			} else {
				ResultInfo ri = JsonUtils.decode(json, ResultInfo.class);
				if (ri != null) {
					if (ri.status == -1) {
						updateInfoResult = false;
					} else {
						updateInfoResult = true;
						getNewBaseInfo(PATIENT_STATIC_VALUES.patientBaseInfo);
					}
				} else {
					Toast.makeText(this, "返回值异常", Toast.LENGTH_SHORT).show();
				}
			}
		}
		isInfoSending = false;
		updateCallback();
	}

	/**
	 * Acts as the join point of the two requests. Example: with both parts changed, the first
	 * reply clears one flag and returns here early; the second reply passes the check, dismisses
	 * the dialog and shows both toasts. All six flags are then reset so the next save starts
	 * clean.
	 */
	private void updateCallback() {
		if (isInfoSending || isImgSending) {
			return;
		}
		dismissProgressDialog();
		if (imgChanged) {
			if (updateImgResult) {
				Toast.makeText(this, "头像上传成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "头像上传失败", Toast.LENGTH_SHORT).show();
			}
		}
		if (infoChanged) {
			if (updateInfoResult) {
				Toast.makeText(this, "个人信息修改成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "个人信息修改失败", Toast.LENGTH_SHORT).show();
			}
		}
		isInfoSending = false;
		isImgSending = false;
		imgChanged = false;
		infoChanged = false;
		updateImgResult = false;
		updateInfoResult = false;
	}

	/**
	 * Fills the given record from the form; it is used both to build the diff snapshot and to
	 * update the shared record after a successful save. Empty or non-numeric number fields become
	 * 0, because Integer.parseInt throws NumberFormatException for them.
	 */
	private void getNewBaseInfo(PatientBaseInfo newBaseInfo) {
		newBaseInfo.imgPath = imgPath;
		newBaseInfo.realName = realNameET.getText().toString();
		newBaseInfo.birthday = birthdayTV.getText().toString();

		/*
		 * 体重
		 */
		try {
			newBaseInfo.weight = NumberConvertUtils.convertStrToUploadValue(weightET.getText().toString()).intValue();
		} catch (NumberFormatException e) {
			newBaseInfo.weight = 0;
		}

		/*
		 * 身高
		 */
		try {
			newBaseInfo.height = Integer.parseInt(heightET.getText().toString());
		} catch (NumberFormatException e) {
			newBaseInfo.height = 0;
		}

		/*
		 * 腰围
		 */
		try {
			newBaseInfo.waistline = Integer.parseInt(waistlineET.getText().toString());
		} catch (NumberFormatException e) {
			newBaseInfo.waistline = 0;
		}

		newBaseInfo.AH = ahET.getText().toString();
		try {
			newBaseInfo.SH = Integer.parseInt(shET.getText().toString());
		} catch (NumberFormatException e) {
			newBaseInfo.SH = 0;
		}
		try {
			newBaseInfo.DH = Integer.parseInt(dhET.getText().toString());
		} catch (NumberFormatException e) {
			newBaseInfo.DH = 0;
		}
		newBaseInfo.PH = phET.getText().toString();

		try {
			newBaseInfo.high_bloodpress = Integer.parseInt(highBloodPressureET.getText().toString());
		} catch (NumberFormatException e) {
			newBaseInfo.high_bloodpress = 0;
		}
		try {
			newBaseInfo.low_bloodpress = Integer.parseInt(lowBloodPressureET.getText().toString());
		} catch (NumberFormatException e) {
			newBaseInfo.low_bloodpress = 0;
		}

		// When neither sex button is checked, the target's sex field is left as it was.
		switch (sexGroup.getCheckedRadioButtonId()) {
		case R.id.maleRB:
			newBaseInfo.sex = 1;
			break;
		case R.id.femaleRB:
			newBaseInfo.sex = 2;
			break;
		}
		// These three fields are JSON strings built from the disease panels, in the same formats
		// the handle* methods read back.
		newBaseInfo.otherContent = getOtherString();
		newBaseInfo.diabetes = getMultiDiseaseTypes();
		newBaseInfo.complications = getMultiDiseaseComplications();
		
		/*
		 * 是否有家族史
		 */
		switch(fhxGroup.getCheckedRadioButtonId()){
			case R.id.fhxYes:
				newBaseInfo.FHX = 1;
				break;
			case R.id.fhxNo:
				newBaseInfo.FHX = 2;
				break;
			default:
				newBaseInfo.FHX = -1;
				break;
		}
	}

	/**
	 * Returns true without adding items, so no options entries appear.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Invoked after App.queryBaseInfo completes; it reloads the record reference before showing
	 * it, since onCreate found it null.
	 */
	@Override
	public void queryBaseInfoCallback() {
		baseInfo = PATIENT_STATIC_VALUES.patientBaseInfo;
		displayBaseInfo();
		dismissProgressDialog();
	}

	/**
	 * Makes two posts in sequence: the clinic list, then the patient's current clinic id. The
	 * spinner is filled only when both succeed; any null reply, undecodable reply or status -1
	 * returns early and leaves the spinner without an adapter. Exceptions are swallowed, and
	 * finally always dismisses the dialog.
	 */
	class HospitalInfoThread extends Thread {

		@Override
		public void run() {
			try {
				String URI = "http://203.0.113.10:28373/EDHTTPInterface2.0/UserService";

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("type", String.valueOf(33)));
				String jsonStr = HttpUtils.executePost(URI, params);
				if (jsonStr == null) {
					return;
				}

				hospitalInfos = (ArrayList<HospitalInfo>) JsonUtils.decode(jsonStr, new TypeReference<List<HospitalInfo>>() {
				});
				if (hospitalInfos == null) {
					return;
				}
				/*
				 * 去服务器获取用户所在门诊
				 */
				List<NameValuePair> params1 = new ArrayList<NameValuePair>();
				params1.add(new BasicNameValuePair("type", String.valueOf(37)));
				params1.add(new BasicNameValuePair("patientId", String.valueOf(PATIENT_STATIC_VALUES.getUserID())));
				jsonStr = HttpUtils.executePost(URI, params1);

				if (jsonStr == null) {
					return;
				}

				ResultInfo ri = JsonUtils.decode(jsonStr, ResultInfo.class);
				if (ri == null) {
					return;
				}

				if (ri.status == -1) {
					return;
				} else {
					// 成功
					PATIENT_STATIC_VALUES.GROUP_ID = Long.parseLong(ri.description);
				}

				// The spinner is set up via runOnUiThread because views may only be touched on the
				// main thread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						adapter = new SpinnerAdapter(getApplicationContext(), android.R.layout.simple_spinner_item, hospitalInfo2String(hospitalInfos));
						areaSP.setAdapter(adapter);
						// getItemPosition returns 0 when the current clinic id is not in the list,
						// so the first clinic is preselected in that case.
						areaSP.setSelection(getItemPosition(hospitalInfos, PATIENT_STATIC_VALUES.GROUP_ID));
						// The listener compares the picked clinic id with GROUP_ID, so when the
						// current clinic was found, the preselected position triggers no update
						// request.
						areaSP.setOnItemSelectedListener(new SpinnerSelectedListener());
					}
				});
			} catch (Exception e) {
				// 出错时门诊列表保持为空
			} finally {
				dismissProgressDialog();
			}
		}
	}

	/**
	 * Records the chosen position in areaIndex for UpdHospitalThread and starts an update only
	 * when the picked clinic differs from GROUP_ID.
	 */
	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			areaIndex = position;
			// A position equal to the list size would be past the last clinic, so the selection is
			// reset to the current clinic instead of sending anything.
			if (position == hospitalInfos.size()) {
				areaSP.setSelection(getItemPosition(hospitalInfos, PATIENT_STATIC_VALUES.GROUP_ID));
			} else {
				if (PATIENT_STATIC_VALUES.GROUP_ID != hospitalInfos.get(areaIndex).id) {
					showProgressDialog("正在操作...");

					UpdHospitalThread thread = new UpdHospitalThread();
					thread.start();

				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

	/**
	 * Posts the patient id and the clinic at areaIndex, then reports on the UI thread. A null
	 * reply, an undecodable reply or status -1 shows an error toast. GROUP_ID is changed, and
	 * success is reported, only for status 1.
	 */
	class UpdHospitalThread extends Thread {
		@Override
		public void run() {
			String URI = "http://203.0.113.10:28373/EDHTTPInterface2.0/UserService";

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("type", String.valueOf(34)));
			params.add(new BasicNameValuePair("patientId", String.valueOf(PATIENT_STATIC_VALUES.getUserID())));
			// areaIndex is read when the thread runs, so it uses the position stored by the
			// listener just before the thread was started.
			params.add(new BasicNameValuePair("groupId", String.valueOf(hospitalInfos.get(areaIndex).id)));
			String jsonStr = HttpUtils.executePost(URI, params);
			if (jsonStr == null) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						dismissProgressDialog();
						Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
					}
				});
				return;
			}

			ResultInfo ri = JsonUtils.decode(jsonStr, ResultInfo.class);
			if (ri == null || ri.status == -1) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						dismissProgressDialog();
						Toast.makeText(getApplicationContext(), "操作失败", Toast.LENGTH_SHORT).show();
					}
				});

				return;
			}

			if (ri.status == 1) {
				PATIENT_STATIC_VALUES.GROUP_ID = hospitalInfos.get(areaIndex).id;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						dismissProgressDialog();
						Toast.makeText(getApplicationContext(), "操作成功", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	}

	/**
	 * Gives the closed spinner and its drop-down list the same text color and size. Each call
	 * reuses convertView when the framework supplies one instead of inflating again.
	 */
	private class SpinnerAdapter extends ArrayAdapter<String> {

		Context context;

		List<String> items;

		public SpinnerAdapter(Context context, int textViewResourceId, List<String> objects) {
			super(context, textViewResourceId, objects);
			this.items = objects;
			this.context = context;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
			}

			TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
			tv.setText(items.get(position));
			tv.setTextColor(Color.parseColor("#9aaaac"));
			tv.setTextSize(20.0f);
			return convertView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
			}

			TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
			tv.setText(items.get(position));
			tv.setTextColor(Color.parseColor("#9aaaac"));
			tv.setTextSize(20.0f);
			return convertView;
		}

	}

	/**
	 * Names keep the list order, so a spinner position is also the index into hospitalInfos.
	 */
	private ArrayList<String> hospitalInfo2String(ArrayList<HospitalInfo> hospitalInfos) {
		ArrayList<String> areaList = new ArrayList<String>();
		for (HospitalInfo h : hospitalInfos) {
			areaList.add(h.name);
		}
		return areaList;
	}

	/**
	 * Last position picked in the clinic spinner; it is written on the main thread and read by
	 * UpdHospitalThread.
	 */
	private int areaIndex;

	/**
	 * Linear search by id; it returns 0 both when the id is missing and when the list is empty.
	 */
	private int getItemPosition(List<HospitalInfo> hospitalInfos, long id) {
		for (int i = 0; i < hospitalInfos.size(); i++) {
			HospitalInfo h = hospitalInfos.get(i);
			if (id == h.id) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Builds one panel per disease kind, leaving only the first visible to match the spinner's
	 * initial position. Each kind's subList is expected to hold two groups; the one with the
	 * smaller numeric key becomes the disease-type group and the other the complication group. A
	 * failure inside one kind is printed and the loop moves on to the next kind.
	 */
	@Override
	public void onGetDiseaseKindsCallback(List<UserEnum> list) {
		enumList = list;
		diseaseKindNameList.clear();
		LayoutInflater inflater = getLayoutInflater();
		boolean isFirst = true;
		if (enumList != null) {
			for (UserEnum ue : enumList) {
				try {
					diseaseKindNameList.add(ue.value);
					// inflate解析xml文件
					View diseaseInfo = inflater.inflate(R.layout.disease_info_item, null);
					diseaseInfo.setTag(ue.key);
					if (isFirst) {
						isFirst = false;
					} else {
						diseaseInfo.setVisibility(View.GONE);
					}

					// 添加控件及数据绑定
					DiseaseData diseaseData = new DiseaseData();
					diseaseData.key = ue.key;
					// Example: keys "12" and "11" in that order are swapped, so the "11" group
					// fills the type area and the "12" group the complication area.
					UserEnum diseaseTypeEnum = ue.subList.get(0);
					int typeKey = Integer.parseInt(diseaseTypeEnum.key);
					UserEnum complicationEnum = ue.subList.get(1);
					int complicationKey = Integer.parseInt(complicationEnum.key);
					if (typeKey > complicationKey) {
						diseaseTypeEnum = ue.subList.get(1);
						complicationEnum = ue.subList.get(0);
					}

					TextView diseaseTypeTV = (TextView) diseaseInfo.findViewById(R.id.diseaseType);
					diseaseTypeTV.setText(diseaseTypeEnum.value);

					LinearLayout diseaseTypeContainer = (LinearLayout) diseaseInfo.findViewById(R.id.diseaseTypeContainer);
					Map<String, CheckBox> diseaseTypeCbMap = drawCheckBoxes(diseaseTypeEnum.subList, diseaseTypeContainer);
					diseaseData.diseaseTypeCbMap = diseaseTypeCbMap;

					LinearLayout complicationContainer = (LinearLayout) diseaseInfo.findViewById(R.id.diseaseComplicationContainer);
					Map<String, CheckBox> complicationCbMap = drawCheckBoxes(complicationEnum.subList, complicationContainer);
					diseaseData.complicationCbMap = complicationCbMap;
					
					diseaseData.diseaseTypeOtherET = (EditText) diseaseInfo.findViewById(R.id.diseaseTypeOther);
					// Every edit of either free-text field rebuilds the summary lines.
					diseaseData.diseaseTypeOtherET.addTextChangedListener(new TextWatcher() {
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
							reDrawDiagnose();
						}

						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						}

						@Override
						public void afterTextChanged(Editable s) {
						}
					});
					diseaseData.complicationOtherET = (EditText) diseaseInfo.findViewById(R.id.diseaseComplicationOther);
					diseaseData.complicationOtherET.addTextChangedListener(new TextWatcher() {
						
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
							reDrawDiagnose();
						}
						
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						}
						
						@Override
						public void afterTextChanged(Editable s) {
						}
					});
					
					// The panel and its data holder are appended together, keeping their indexes
					// aligned with the spinner names.
					diseaseInfoContainer.addView(diseaseInfo);
					diseaseInfoList.add(diseaseInfo);
					diseaseDataList.add(diseaseData);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		diseaseKindAdapter.notifyDataSetChanged();
		
		/**
		 * 以下为补充诊断
		 */
		handleComplications(baseInfo.complications);
		handleDiseaseType(baseInfo.diabetes);
		handleOtherContent(baseInfo.otherContent);
	}
	
	/**
	 * Lays checkboxes out in rows of ITEM_PER_ROW, using slots cb1 to cb3 of each inflated row and
	 * making only the used slots visible. For example, i = 4 lands in row 4 / 3 = 1, slot 4 % 3 =
	 * 1, i.e. cb2. A null list yields an empty map and no rows.
	 */
	private Map<String, CheckBox> drawCheckBoxes(List<UserEnum> ueList, ViewGroup container) {
		Map<String, CheckBox> map;
		if (ueList == null) {
			map = new HashMap<String, CheckBox>();
		} else {
			map = new HashMap<String, CheckBox>();
			LayoutInflater inflater = getLayoutInflater();
			// Starting at -1 makes index 0 open the first row, since 0 / 3 = 0 differs from -1.
			int rowIndex = -1;
			LinearLayout rowTemp = null;
			for (int i = 0; i < ueList.size(); i++) {
				UserEnum ueTemp = ueList.get(i);
				if (i / ITEM_PER_ROW != rowIndex) {
					rowIndex++;
					rowTemp = (LinearLayout) inflater.inflate(R.layout.checkbox_container, null);
					container.addView(rowTemp);
				}
				CheckBox cbTemp = null;
				switch (i % ITEM_PER_ROW) {
				case 0:
					cbTemp = (CheckBox) rowTemp.findViewById(R.id.cb1);
					break;
				case 1:
					cbTemp = (CheckBox) rowTemp.findViewById(R.id.cb2);
					break;
				case 2:
					cbTemp = (CheckBox) rowTemp.findViewById(R.id.cb3);
					break;
				}
				cbTemp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						reDrawDiagnose();
					}
				});
				cbTemp.setVisibility(View.VISIBLE);
				cbTemp.setText(ueTemp.value);
				// The map is keyed by the enum key, which is what the JSON fields store; a
				// repeated key keeps only the later box.
				map.put(ueTemp.key, cbTemp);
			}
		}
		return map;
	}
	
	/**
	 * Joins the checked names and free texts of all kinds with a full-width comma. Within each
	 * kind, checked names come first and its free text follows. For example, checked A and B with
	 * typed C produce "A，B，C" after the prefix. The order of checked names follows HashMap
	 * iteration, not screen order.
	 */
	protected void reDrawDiagnose() {
		if (diseaseDataList == null) {
			return;
		}
		String diagnoseStr = "";
		String complicationStr = "";
		for (DiseaseData data : diseaseDataList) {
			for (Map.Entry<String, CheckBox> entry : data.diseaseTypeCbMap.entrySet()) {
				CheckBox cbTemp = entry.getValue();
				if (cbTemp.isChecked()) {
					if (TextUtils.isEmpty(diagnoseStr)) {
						diagnoseStr = cbTemp.getText().toString();
					} else {
						diagnoseStr += "，" + cbTemp.getText();
					}
				}
			}
			String typeOtherStr = data.diseaseTypeOtherET.getText().toString();
			if (TextUtils.isEmpty(diagnoseStr)) {
				if (!TextUtils.isEmpty(typeOtherStr)) {
					diagnoseStr += typeOtherStr;
				}
			} else {
				if (!TextUtils.isEmpty(typeOtherStr)) {
					diagnoseStr += "，" + typeOtherStr;
				}
			}
			
			for (Map.Entry<String, CheckBox> entry : data.complicationCbMap.entrySet()) {
				CheckBox cbTemp = entry.getValue();
				if (cbTemp.isChecked()) {
					if (TextUtils.isEmpty(complicationStr)) {
						complicationStr = cbTemp.getText().toString();
					} else {
						complicationStr += "，" + cbTemp.getText();
					}
				}
			}
			String complicationOtherStr = data.complicationOtherET.getText().toString();
			if (TextUtils.isEmpty(complicationStr)) {
				if (!TextUtils.isEmpty(complicationOtherStr)) {
					complicationStr = complicationOtherStr;
				}
			} else {
				if (!TextUtils.isEmpty(complicationOtherStr)) {
					complicationStr += "，" + complicationOtherStr;
				}
			}
		}
		if (TextUtils.isEmpty(diagnoseStr)) {
			diagnoseStr = DIAGNOSE_TITLE + "无";
		} else {
			diagnoseStr = DIAGNOSE_TITLE + diagnoseStr;
		}
		diagnoseTV.setText(diagnoseStr);
		
		if (TextUtils.isEmpty(complicationStr)) {
			complicationStr = COMPLICATION_TITLE + "无";
		} else {
			complicationStr = COMPLICATION_TITLE + complicationStr;
		}
		complicationTV.setText(complicationStr);
	}
	
	/**
	 * otherContent is a JSON object mapping each kind key to its two free texts; kinds missing
	 * from it are left untouched.
	 */
	private void handleOtherContent(String otherContent) {
		if (TextUtils.isEmpty(otherContent)) {
			return;
		}
		Map<String, DiseaseOther> dataMap = JsonUtils.decode(otherContent, new TypeReference<Map<String, DiseaseOther>>() {});
		if (dataMap == null) {
			return;
		}
		for (int i = diseaseDataList.size() - 1; i >= 0; i--) {
			DiseaseData data = diseaseDataList.get(i);
			String key = data.key;
			DiseaseOther otherData = dataMap.get(key);
			if (otherData != null) {
				data.diseaseTypeOtherET.setText(otherData.typeOther);
				data.complicationOtherET.setText(otherData.complicationOther);
				if (!TextUtils.isEmpty(otherData.typeOther) || !TextUtils.isEmpty(otherData.complicationOther)) {
					diseaseKindSpinner.setSelection(i);
				}
			}
		}
	}
	
	/**
	 * Each kind key maps to comma-separated option keys, the format written by
	 * getMultiDiseaseTypes. For example, a value "3,5" checks the boxes keyed 3 and 5 in that
	 * kind's type panel; keys with no box are ignored.
	 */
	private void handleDiseaseType(String diseaseType) {
		if (TextUtils.isEmpty(diseaseType)) {
			return;
		}
		Map<String, String> map = JsonUtils.decode(diseaseType, new TypeReference<HashMap<String, String>>() {
		});
		if (map == null) {
			return;
		}

		for (int i = diseaseDataList.size() - 1; i >= 0; i--) {
			DiseaseData data = diseaseDataList.get(i);
			String value = map.get(data.key);
			if (!TextUtils.isEmpty(value)) {
				String[] array = value.split(",");
				for (String key : array) {
					CheckBox cbTemp = data.diseaseTypeCbMap.get(key);
					if (cbTemp != null) {
						cbTemp.setChecked(true);
						diseaseKindSpinner.setSelection(i);
					}
				}
			}
		}
	}

	/**
	 * Same format and walk as handleDiseaseType, applied to each kind's complication checkboxes.
	 */
	private void handleComplications(String complications) {
		if (TextUtils.isEmpty(complications)) {
			return;
		}
		Map<String, String> map = JsonUtils.decode(complications, new TypeReference<HashMap<String, String>>() {
		});
		if (map == null) {
			return;
		}

		for (int i = diseaseDataList.size() - 1; i >= 0; i--) {
			DiseaseData data = diseaseDataList.get(i);
			String value = map.get(data.key);
			if (!TextUtils.isEmpty(value)) {
				String[] array = value.split(",");
				for (String key : array) {
					CheckBox cbTemp = data.complicationCbMap.get(key);
					if (cbTemp != null) {
						cbTemp.setChecked(true);
						diseaseKindSpinner.setSelection(i);
					}
				}
			}
		}
	}

	/**
	 * Per-kind holder linking a disease key to its option checkboxes (keyed by option key) and its
	 * two free-text fields.
	 */
	class DiseaseData{
		String key;
		EditText diseaseTypeOtherET;
		EditText complicationOtherET;
		Map<String, CheckBox> diseaseTypeCbMap;
		Map<String, CheckBox> complicationCbMap;
	}
	
	/**
	 * 获取多病症多并发症字符串
	 */
	private String getMultiDiseaseComplications() {
		// Every kind gets an entry, even with nothing checked; for example, boxes 3 and 5 checked
		// in one kind and none in another encode as that kind's key mapped to "3,5" and the
		// other's to "". Key order inside a value follows HashMap iteration.
		Map<String, String> map = new HashMap<String, String>();
		for (DiseaseData data : diseaseDataList) {
			String key = data.key;
			String value = "";
			boolean isFirst = true;
			for (Map.Entry<String, CheckBox> entry : data.complicationCbMap.entrySet()) {
				CheckBox cbTemp = entry.getValue();
				if (cbTemp.isChecked()) {
					if (isFirst) {
						isFirst = false;
						value += entry.getKey();
					} else {
						value += "," + entry.getKey();
					}
				}
			}
			map.put(key, value);
		}
		return JsonUtils.encode(map);
	}

	/**
	 * 获取多病症病症类型字符串
	 */
	private String getMultiDiseaseTypes() {
		// Builds the same per-kind layout as the complications string, but from the disease-type
		// checkboxes.
		Map<String, String> map = new HashMap<String, String>();
		for (DiseaseData data : diseaseDataList) {
			String key = data.key;
			String value = "";
			boolean isFirst = true;
			for (Map.Entry<String, CheckBox> entry : data.diseaseTypeCbMap.entrySet()) {
				CheckBox cbTemp = entry.getValue();
				if (cbTemp.isChecked()) {
					if (isFirst) {
						isFirst = false;
						value += entry.getKey();
					} else {
						value += "," + entry.getKey();
					}
				}
			}
			map.put(key, value);
		}
		return JsonUtils.encode(map);
	}
	
	/**
	 * 获取otherContent
	 */
	private String getOtherString() {
		// Stores both free texts for every kind, including empty ones, keyed by kind key;
		// handleOtherContent reads this shape back.
		Map<String, DiseaseOther> otherMap = new HashMap<String, DiseaseOther>();
		for (DiseaseData data : diseaseDataList) {
			DiseaseOther other = new DiseaseOther();
			other.key = data.key;
			other.typeOther = data.diseaseTypeOtherET.getText().toString();
			other.complicationOther = data.complicationOtherET.getText().toString();
			otherMap.put(data.key, other);
		}
		
		return JsonUtils.encode(otherMap);
	}
	
	/**
	 * Finds the first enum whose key is "101" and encodes its sub-entries as a map: the sub-entry
	 * "102" gets org and every other sub-entry an empty string. It returns null when that enum has
	 * no subList, and an empty JSON object when no "101" entry exists.
	 */
	public String transform(String org, List<UserEnum> ueList) {
		Map<String, String> map = new HashMap<String, String>();
		for (UserEnum ue : ueList) {
			if (ue.key.equals("101")) {
				List<UserEnum> subList = ue.subList;
				if (subList == null) {
					return null;
				}
				for (UserEnum ueSub : subList) {
					if (ueSub.key.equals("102")) {
						map.put(ueSub.key, org);
					} else {
						map.put(ueSub.key, "");
					}
				}
				break;
			}
		}
		return JsonUtils.encode(map);
	}

	/**
	 * Handles taps on the birthday field, the save button, the back button and the portrait area.
	 */
	class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.p_c_birthday_val:
				inputBirthday();
				break;
			case R.id.save:
				updateBaseInfo();
				break;
			case R.id.app_back:
				finish();
				break;
			case R.id.headContainer:
				// The picker is asked to return right after a shot; its result arrives in
				// onActivityResult under GET_IMAGE_PATH.
				Intent intent = new Intent(BakPersonalCenterActivity.this, PhotoBoxActivity.class);
				intent.putExtra("returnAfterShoot", true);
				startActivityForResult(intent, GET_IMAGE_PATH);
				break;
			}
		}
	}
}
