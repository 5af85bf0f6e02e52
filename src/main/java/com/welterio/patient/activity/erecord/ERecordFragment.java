/*
 * Shows a patient's electronic record: base profile, the latest blood-sugar day record with each
 * reading coloured against its limits, the latest symptom summary, and a timeline of progress
 * items. onCreateView starts two worker threads, for the last 24 hours of blood records and for
 * the sugar limits. onResume shows base info, either from the static cache or after the App query
 * calls back, and starts the symptom and progress-list threads. Every worker posts its raw JSON
 * string, or null, to the handler under one of the message codes. The handle methods then decode
 * it and update views. Tapping an inspect item starts a further query whose result opens an image
 * pager.
 */
package com.welterio.patient.activity.erecord;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welterio.common.utils.DateUtils;
import com.welterio.common.utils.HttpUtils;
import com.welterio.common.utils.JsonUtils;
import com.welterio.common.utils.NumberConvertUtils;
import com.welterio.data.BloodDayRecord;
import com.welterio.data.BloodSugarLimit;
import com.welterio.data.PatientBaseInfo;
import com.welterio.data.medical.PmrInspectInfo;
import com.welterio.data.medical.PmrPatientinspect;
import com.welterio.data.medical.PmrProgressItem;
import com.welterio.data.medical.PmrSymptom;
import com.welterio.data.medical.PmrSymptomJSON;
import com.welterio.patient.R;
import com.welterio.patient.activity.im.ImagePagerActivity;
import com.welterio.patient.app.App;
import com.welterio.patient.enums.ComplicationsType;
import com.welterio.patient.enums.DiabetesType;
import com.welterio.patient.enums.ProgressItemType;
import com.welterio.patient.enums.Sex;
import com.welterio.patient.enums.SymptomAttr;
import com.welterio.patient.util.LogUtil;
import com.welterio.patient.util.PATIENT_STATIC_VALUES;
import com.welterio.patient.util.STATIC_VALUES;
import com.welterio.utils.DEFINE_VALUES;
import com.fasterxml.jackson.core.type.TypeReference;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Serves as its own click listener, as the listener for both the fold and unfold animations, and
 * as the base-info callback that onResume registers with App when the cached profile is still
 * missing.
 */
@SuppressLint("ValidFragment")
public class ERecordFragment extends Fragment implements View.OnClickListener,
		Animation.AnimationListener, App.QueryBaseInfoListener {
	private static final String TAG = "ERecordFragment";

	/**
	 * The inflated layout. init caches most child views from it, while showBloodRecord looks up
	 * its eight value cells from it on every call.
	 */
	private View root;
	/**
	 * The collapsible detail panel. Its visibility, not the Animation object, tells the animation
	 * callbacks whether a fold or an unfold just ran.
	 */
	private View detailView;
	private View introduceView;

	/**
	 * Both animations share this fragment as listener, so onAnimationStart and onAnimationEnd must
	 * work out which one ran from detailView's visibility.
	 */
	private Animation unfoldAnim;
	private Animation foldAnim;

	/**
	 * Indicator that is visible only while the detail panel is folded away.
	 */
	private View unfoldImg;

	private TextView realNameTV;// 姓名
	private TextView sexTV;// 性别
	private TextView ydNumTV;// 医到号
	private TextView userNameTV;// 用户名
	private ImageView imgIV;// 头像
	private TextView ageTV;// 年龄
	private TextView heightTV;// 身高
	private TextView weightTV;// 体重
	private LinearLayout bloodTableLL;// 血糖
	private TextView waistlineTV;// 腰围
	private TextView bmiTV;// BMI
	private TextView bloodPressTV;// 血压

	private TextView fxhTV;// 家族史
	private TextView shTV;// 吸烟史
	private TextView dhTV;// 饮酒史
	private TextView diagnoseTV;// 诊断情况
	private TextView phTV;// 既往史
	private TextView ahTV;// 过敏史
	private TextView complicationTV;// 并发症信息
	private TextView symptomTV;// 主要症状

	private LinearLayout progressContainer;
	private View addIV;

	/**
	 * Captured in onCreateView and used as the Context for toasts, intents, animations and the row
	 * inflater.
	 */
	private Activity parentActivity;

	private ERecordAdapter adapter;

	private ListView listView;

	/**
	 * Re-read from PATIENT_STATIC_VALUES in onResume and in the callback. displayBaseInfo
	 * dereferences it without a null check, so it must be set before that call.
	 */
	private PatientBaseInfo baseInfo;

	private SimpleDateFormat formater = new SimpleDateFormat("yy-MM-dd",
			Locale.getDefault());
	/**
	 * Both dates are written by SearchBloodThread on its worker thread to bound the query window.
	 */
	private Date toDate;
	private Date fromDate;

	/**
	 * Copied from PATIENT_STATIC_VALUES in init. The two BloodTestService threads send it, and
	 * they are started only after init.
	 */
	private String userName;

	/**
	 * The first record of the blood list and the decoded limits arrive through separate messages.
	 * showBloodRecord draws only when both are non-null, so whichever response lands second
	 * triggers the drawing.
	 */
	private BloodDayRecord record;
	private BloodSugarLimit bsLimit;

	/**
	 * Message codes. Each worker thread posts exactly one of these as msg.what, and the handler
	 * dispatches on it to the matching handle method.
	 */
	public static final int SEARCH_BLOOD = 1;
	public static final int SEARCH_LAST_SYMPTOM = 2;
	public static final int LIST_PROGRESS_ITEM = 3;
	public static final int SEARCH_LIMIT = 4;
	public static final int QUERY_INSPECT = 5;

	/**
	 * Built with the no-argument constructor, so it binds to the looper of the thread that creates
	 * the fragment. The handle methods therefore run there and not on the worker threads that post
	 * to it.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SEARCH_BLOOD:
				handleSearchBlood(msg);
				break;
			case SEARCH_LAST_SYMPTOM:
				handleSearchLastSymptom(msg);
				break;
			case LIST_PROGRESS_ITEM:
				handleListProgressItem(msg);
				break;
			case SEARCH_LIMIT:
				handleSearchLimit(msg);
				break;
			case QUERY_INSPECT:
				handleQueryInspect(msg);
			default:
				break;
			}
		}

	};

	/**
	 * Paging window sent as from and count with every progress-list request. With these values
	 * each request asks for items 0 to 19.
	 */
	private int progress_from = 0;
	private int progress_count = 20;
	/**
	 * Cleared at the start of each progress-row click and restored at its end.
	 */
	private boolean clickable = true;

	/**
	 * init must run before the threads start. The threads read userName set there, and their
	 * results are drawn into views that init caches. The blood record and limit requests run once
	 * per view creation, in parallel.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.fragment_e_record, container, false);
		parentActivity = getActivity();
		init();
		SearchBloodThread sbTh = new SearchBloodThread();
		sbTh.start();
		SearchBloodSugarLimitTH th = new SearchBloodSugarLimitTH();
		th.start();
		return root;
	}

	/**
	 * This runs on every resume, not just the first. Returning from AddProgressItemActivity
	 * therefore reloads the symptom label and rebuilds the progress list. When the profile cache
	 * is empty, the listener is registered before the query is triggered, so the callback cannot
	 * be missed.
	 */
	@Override
	public void onResume() {
		super.onResume();
		baseInfo = PATIENT_STATIC_VALUES.patientBaseInfo;
		if (baseInfo == null) {
			App.getInstance().setQueryBaseInfoListener(this);
			App.getInstance().queryBaseInfo();
		} else {
			displayBaseInfo();
		}

		SearchLastSymptomThread slsTH = new SearchLastSymptomThread();
		slsTH.start();

		ListProgressItemThread lpiTh = new ListProgressItemThread();
		lpiTh.start();
	}

	/**
	 * Caches the views and wires the click listeners. Every handle method relies on these fields,
	 * so this must complete before any worker result is delivered.
	 */
	private void init() {
		detailView = root.findViewById(R.id.introduce_detail);
		detailView.setOnClickListener(this);
		introduceView = root.findViewById(R.id.introduce);
		introduceView.setOnClickListener(this);

		unfoldAnim = AnimationUtils.loadAnimation(parentActivity,
				R.anim.unfold_e_record);
		unfoldAnim.setAnimationListener(this);
		foldAnim = AnimationUtils.loadAnimation(parentActivity,
				R.anim.fold_e_record);
		foldAnim.setAnimationListener(this);

		unfoldImg = root.findViewById(R.id.unfold_img);

		userName = PATIENT_STATIC_VALUES.USER_NAME;
		realNameTV = (TextView) root.findViewById(R.id.realName);
		sexTV = (TextView) root.findViewById(R.id.sex);
		imgIV = (ImageView) root.findViewById(R.id.headPortrait);
		ydNumTV = (TextView) root.findViewById(R.id.ydNum);
		ageTV = (TextView) root.findViewById(R.id.age);
		heightTV = (TextView) root.findViewById(R.id.height);
		weightTV = (TextView) root.findViewById(R.id.weight);
		bloodTableLL = (LinearLayout) root.findViewById(R.id.bloodTable);
		waistlineTV = (TextView) root.findViewById(R.id.waistline);
		bmiTV = (TextView) root.findViewById(R.id.bmi);
		bloodPressTV = (TextView) root.findViewById(R.id.bloodPress);

		fxhTV = (TextView) root.findViewById(R.id.fxh);
		shTV = (TextView) root.findViewById(R.id.sh);
		dhTV = (TextView) root.findViewById(R.id.dh);
		diagnoseTV = (TextView) root.findViewById(R.id.diagnose);
		phTV = (TextView) root.findViewById(R.id.ph);
		ahTV = (TextView) root.findViewById(R.id.ah);
		complicationTV = (TextView) root.findViewById(R.id.complication);
		symptomTV = (TextView) root.findViewById(R.id.symptom);

		progressContainer = (LinearLayout) root
				.findViewById(R.id.progressContainer);

		userNameTV = (TextView) root.findViewById(R.id.userName);

		addIV = root.findViewById(R.id.add);
		addIV.setOnClickListener(this);
	}

	/**
	 * The detail panel folds when tapped itself and unfolds when the header is tapped. The add
	 * button opens AddProgressItemActivity.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.introduce_detail:
			// The panel is marked INVISIBLE before the fold starts, so onAnimationEnd sees it as
			// not visible and finishes by setting it GONE.
			detailView.setVisibility(View.INVISIBLE);
			detailView.startAnimation(foldAnim);
			break;
		case R.id.introduce:
			// Unfolds only from a hidden state, so repeated header taps do not restart the
			// animation.
			if (detailView.getVisibility() != View.VISIBLE) {
				detailView.setVisibility(View.VISIBLE);
				detailView.startAnimation(unfoldAnim);
			}
			break;
		case R.id.add:
			Intent intent = new Intent(parentActivity,
					AddProgressItemActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * A visible panel means an unfold just finished, so the indicator stays hidden. Otherwise a
	 * fold finished: the indicator returns and the panel becomes GONE, which gives up its layout
	 * space.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		if (detailView.getVisibility() == View.VISIBLE) {
			unfoldImg.setVisibility(View.INVISIBLE);
		} else {
			unfoldImg.setVisibility(View.VISIBLE);
			detailView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	/**
	 * On unfold the indicator is hidden at once. On fold it stays hidden until onAnimationEnd
	 * shows it.
	 */
	@Override
	public void onAnimationStart(Animation animation) {
		if (detailView.getVisibility() == View.VISIBLE) {
			unfoldImg.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 获取最近一次的病症信息
	 * 
	 * @param msg
	 */
	private void handleSearchLastSymptom(Message msg) {
		// A response can arrive after the fragment is detached. getResources on a detached support
		// Fragment throws IllegalStateException, so the method returns early instead.
		if (!isAdded()) {
			LogUtil.e(TAG, "is not added");
			return;
		}
		// Stays true unless at least one symptom field is non-empty. In that case the label shows
		// the "none" text instead of a list.
		boolean isEmpty = true;
		String json = (String) msg.obj;
		// A null body is treated as a network failure: a toast is shown and the label keeps its
		// previous text.
		if (json == null) {
			Toast.makeText(parentActivity, "网络异常", Toast.LENGTH_SHORT).show();
			return;
		}
		PmrSymptom symptom = JsonUtils.decode(json, PmrSymptom.class);
		// A decode failure, or a record whose id equals the unknown-id marker, counts as no
		// record, and the label is left unchanged.
		if (symptom != null
				&& symptom.symptomid != DEFINE_VALUES.UNKNOW_LONG_ID) {
			// Starts null. Each present field either starts the string with its label or appends a
			// comma and its label, so the order of the checks below fixes the display order. For
			// example, with only polydipsia and edema present, the result is the polydipsia label,
			// a comma, then the edema label.
			String symptomStr = null;

			// For most fields only emptiness is checked, and only the resource label is shown. The
			// field's own value is shown only for stool, urine and other.
			if (!TextUtils.isEmpty(symptom.polyphagia)) {
				symptomStr = getResources().getString(R.string.polyphagia);
				isEmpty = false;
			}
			if (!TextUtils.isEmpty(symptom.polydipsia)) {

				if (symptomStr != null) {
					symptomStr = symptomStr
							+ ","
							+ getResources().getString(
									R.string.polydipsia);
				} else {
					symptomStr = getResources().getString(
							R.string.polydipsia);
				}
				isEmpty = false;
			}
			if (!TextUtils.isEmpty(symptom.diuresis)) {

				if (symptomStr != null) {
					symptomStr = symptomStr + ","
							+ getResources().getString(R.string.diuresis);
				} else {
					symptomStr = getResources().getString(R.string.diuresis);
				}
				isEmpty = false;
			}
			if (!TextUtils.isEmpty(symptom.autography)) {

				if (symptomStr != null) {
					symptomStr = symptomStr + ","
							+ getResources().getString(R.string.autography);
				} else {
					symptomStr = getResources().getString(R.string.autography);
				}
				isEmpty = false;
			}
			if (!TextUtils.isEmpty(symptom.weightLoss)) {

				if (symptomStr != null) {
					symptomStr = symptomStr + ","
							+ getResources().getString(R.string.weightloss);
				} else {
					symptomStr = getResources().getString(R.string.weightloss);
				}
				isEmpty = false;
			}
			if (!TextUtils.isEmpty(symptom.pruritus)) {

				if (symptomStr != null) {
					symptomStr = symptomStr + ","
							+ getResources().getString(R.string.pruritus);
				} else {
					symptomStr = getResources().getString(R.string.pruritus);
				}
				isEmpty = false;
			}
			if (!TextUtils.isEmpty(symptom.decreased)) {

				if (symptomStr != null) {
					symptomStr = symptomStr
							+ ","
							+ getResources().getString(
									R.string.decreassedstatus);
				} else {
					symptomStr = getResources().getString(
							R.string.decreassedstatus);
				}
				isEmpty = false;
			}
			if (!TextUtils.isEmpty(symptom.blurred)) {

				if (symptomStr != null) {
					symptomStr = symptomStr + ","
							+ getResources().getString(R.string.blurred);
				} else {
					symptomStr = getResources().getString(R.string.blurred);
				}
				isEmpty = false;
			}
			if (!TextUtils.isEmpty(symptom.blackSpot)) {

				if (symptomStr != null) {
					symptomStr = symptomStr + ","
							+ getResources().getString(R.string.blackspot);
				} else {
					symptomStr = getResources().getString(R.string.blackspot);
				}
				isEmpty = false;
			}
			if (!TextUtils.isEmpty(symptom.lowerLimbs)) {

				if (symptomStr != null) {
					symptomStr = symptomStr + ","
							+ getResources().getString(R.string.lowerlimbs);
				} else {
					symptomStr = getResources().getString(R.string.lowerlimbs);
				}
				isEmpty = false;
			}
			if (!TextUtils.isEmpty(symptom.upperLimb)) {

				if (symptomStr != null) {
					symptomStr = symptomStr
							+ ","
							+ getResources().getString(
									R.string.upperlimbstatus);
				} else {
					symptomStr = getResources().getString(
							R.string.upperlimbstatus);
				}
				isEmpty = false;
			}
			if (!TextUtils.isEmpty(symptom.ache)) {

				if (symptomStr != null) {
					symptomStr = symptomStr + ","
							+ getResources().getString(R.string.ache);
				} else {
					symptomStr = getResources().getString(R.string.ache);
				}
				isEmpty = false;
			}
			if (!TextUtils.isEmpty(symptom.edema)) {

				if (symptomStr != null) {
					symptomStr = symptomStr + ","
							+ getResources().getString(R.string.edema);
				} else {
					symptomStr = getResources().getString(R.string.edema);
				}
				isEmpty = false;
			}
			if (!TextUtils.isEmpty(symptom.foam)) {

				if (symptomStr != null) {
					symptomStr = symptomStr + ","
							+ getResources().getString(R.string.foam);
				} else {
					symptomStr = getResources().getString(R.string.foam);
				}
				isEmpty = false;
			}
			if (!TextUtils.isEmpty(symptom.chest)) {

				if (symptomStr != null) {
					symptomStr = symptomStr + ","
							+ getResources().getString(R.string.chest);
				} else {
					symptomStr = getResources().getString(R.string.chest);
				}
				isEmpty = false;
			}
			if (!TextUtils.isEmpty(symptom.palpitation)) {

				if (symptomStr != null) {
					symptomStr = symptomStr
							+ ","
							+ getResources().getString(
									R.string.palpitationstatus);
				} else {
					symptomStr = getResources().getString(
							R.string.palpitationstatus);
				}
				isEmpty = false;
			}
			if (!TextUtils.isEmpty(symptom.dizzy)) {

				if (symptomStr != null) {
					symptomStr = symptomStr + ","
							+ getResources().getString(R.string.dizzy);
				} else {
					symptomStr = getResources().getString(R.string.dizzy);
				}
				isEmpty = false;
			}
			if (!TextUtils.isEmpty(symptom.confusion)) {

				if (symptomStr != null) {
					symptomStr = symptomStr + ","
							+ getResources().getString(R.string.confusion);
				} else {
					symptomStr = getResources().getString(R.string.confusion);
				}
				isEmpty = false;
			}
			if (!TextUtils.isEmpty(symptom.headache)) {

				if (symptomStr != null) {
					symptomStr = symptomStr + ","
							+ getResources().getString(R.string.headache);
				} else {
					symptomStr = getResources().getString(R.string.headache);
				}
				isEmpty = false;
			}
			if (!TextUtils.isEmpty(symptom.memory)) {

				if (symptomStr != null) {
					symptomStr = symptomStr + ","
							+ getResources().getString(R.string.memory);
				} else {
					symptomStr = getResources().getString(R.string.memory);
				}
				isEmpty = false;
			}
			if (!TextUtils.isEmpty(symptom.insomnia)) {

				if (symptomStr != null) {
					symptomStr = symptomStr + ","
							+ getResources().getString(R.string.insomnia);
				} else {
					symptomStr = getResources().getString(R.string.insomnia);
				}
				isEmpty = false;
			}
			if (!TextUtils.isEmpty(symptom.upset)) {

				if (symptomStr != null) {
					symptomStr = symptomStr + ","
							+ getResources().getString(R.string.upset);
				} else {
					symptomStr = getResources().getString(R.string.upset);
				}
				isEmpty = false;
			}
			if (!TextUtils.isEmpty(symptom.sweating)) {

				if (symptomStr != null) {
					symptomStr = symptomStr + ","
							+ getResources().getString(R.string.sweation);
				} else {
					symptomStr = getResources().getString(R.string.sweation);
				}
				isEmpty = false;
			}
			if (!TextUtils.isEmpty(symptom.deformity)) {

				if (symptomStr != null) {
					symptomStr = symptomStr + ","
							+ getResources().getString(R.string.deformtty);
				} else {
					symptomStr = getResources().getString(R.string.deformtty);
				}
				isEmpty = false;
			}
			// The stool value is mapped through SymptomAttr and shown in parentheses after the
			// stool label.
			if (!TextUtils.isEmpty(symptom.stool)) {
				String stool = SymptomAttr.getStoolDetail(symptom.stool);

				if (symptomStr != null) {
					symptomStr = symptomStr
							+ ","
							+ getResources().getString(R.string.stool) + "("
							+ stool + ")";
				} else {
					symptomStr = getResources().getString(R.string.stool) + "("
							+ stool + ")";
				}
				isEmpty = false;
			}

			// Same pattern as stool, using the urine detail mapping.
			if (!TextUtils.isEmpty(symptom.urine)) {
				String urine = SymptomAttr.getUrineDetail(symptom.urine);
				if (symptomStr != null) {
					symptomStr = symptomStr + ","
							+ getResources().getString(R.string.urine) + "("
							+ urine + ")";
				} else {
					symptomStr = getResources().getString(R.string.urine) + "("
							+ urine + ")";
				}
				isEmpty = false;
			}
			// Free text that is appended verbatim with no label.
			if (!TextUtils.isEmpty(symptom.other)) {
				if (symptomStr != null) {
					symptomStr = symptomStr + "," + symptom.other;
				} else {
					symptomStr = symptom.other;
				}
				isEmpty = false;
			}

			// isEmpty is false exactly when symptomStr was assigned, so symptomStr is never null
			// in the else branch.
			if (isEmpty) {
				symptomTV.setText("无");
			} else {
				symptomTV.setText(symptomStr);
			}
		}
	}

	/**
	 * Answers a tap on an inspect row. It collects each info's inspect_path in list order and
	 * opens the image pager at the first image. A missing or empty info list does nothing and
	 * shows no message.
	 */
	private void handleQueryInspect(Message msg) {
		if (!isAdded()) {
			return;
		}
		String json = (String) msg.obj;
		if (json == null) {
			Toast.makeText(parentActivity, "网络异常", Toast.LENGTH_SHORT).show();
			return;
		}
		PmrPatientinspect inspect = JsonUtils.decode(json,
				PmrPatientinspect.class);
		if (inspect == null) {
			Toast.makeText(parentActivity, "返回值异常", Toast.LENGTH_SHORT).show();
			return;
		}
		// The list may be null or empty when the inspect has no attached images.
		List<PmrInspectInfo> infoList = inspect.pmrInspectInfo;
		if (infoList == null || infoList.size() <= 0) {
			return;
		}
		ArrayList<String> imgUrls = new ArrayList<String>();
		for (PmrInspectInfo info : infoList) {
			imgUrls.add(info.inspect_path);
		}
		Intent intent = new Intent(parentActivity, ImagePagerActivity.class);
		Bundle bundle = new Bundle();
		// The URL list and the start index travel in the intent extras under these keys.
		bundle.putStringArrayList("imageUrls", imgUrls);
		bundle.putInt("position", 0);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * A decode failure still stores null and shows a toast. showBloodRecord then returns early, so
	 * the reading cells stay blank.
	 */
	private void handleSearchLimit(Message msg) {
		if (!isAdded()) {
			return;
		}
		String json = (String) msg.obj;
		if (json == null) {
			Toast.makeText(parentActivity, "网络异常", Toast.LENGTH_SHORT).show();
			return;
		}
		bsLimit = JsonUtils.decode(json, BloodSugarLimit.class);
		if (bsLimit == null) {
			Toast.makeText(parentActivity, "血糖阈值服务器返回异常",
					Toast.LENGTH_SHORT).show();
		}
		showBloodRecord();
	}

	/**
	 * Only the first element of the returned list is kept as the record. An empty list leaves
	 * record unset, so nothing is drawn and no message appears.
	 */
	private void handleSearchBlood(Message msg) {
		if (!isAdded()) {
			return;
		}
		String json = (String) msg.obj;
		if (json == null) {
			Toast.makeText(parentActivity, "网络异常", Toast.LENGTH_SHORT).show();
			return;
		}
		List<BloodDayRecord> bdrlist = JsonUtils
				.decode(json, new TypeReference<List<BloodDayRecord>>() {
				});
		if (bdrlist == null) {
			Toast.makeText(parentActivity, "返回值异常", Toast.LENGTH_SHORT).show();
			return;
		} else if (bdrlist.size() <= 0) {
			return;
		}
		record = bdrlist.get(0);
		showBloodRecord();
	}

	/**
	 * The eight cells v1 to v8 pair, in order, with these limit pairs: day break, before
	 * breakfast, after breakfast, before lunch, after lunch, before supper, after supper, before
	 * sleep. A non-positive value shows as a blank cell, but it is still coloured.
	 */
	private void showBloodRecord() {
		if (bsLimit == null || record == null) {
			return;
		}
		TextView v1 = (TextView) root.findViewById(R.id.v1);
		TextView v2 = (TextView) root.findViewById(R.id.v2);
		TextView v3 = (TextView) root.findViewById(R.id.v3);
		TextView v4 = (TextView) root.findViewById(R.id.v4);
		TextView v5 = (TextView) root.findViewById(R.id.v5);
		TextView v6 = (TextView) root.findViewById(R.id.v6);
		TextView v7 = (TextView) root.findViewById(R.id.v7);
		TextView v8 = (TextView) root.findViewById(R.id.v8);
		// The same three steps repeat for every cell: show the value when positive, then colour it
		// against that slot's lower and upper limits.
		v1.setText(record.v1 > 0 ? NumberConvertUtils
				.convertToDisplayStr(record.v1) : "");
		displayTextColor(v1, record.v1, bsLimit.dayBreakDown,
				bsLimit.dayBreakUP);
		v2.setText(record.v2 > 0 ? NumberConvertUtils
				.convertToDisplayStr(record.v2) : "");
		displayTextColor(v2, record.v2, bsLimit.beforeBreakfastDown,
				bsLimit.beforeBreakfastUp);
		v3.setText(record.v3 > 0 ? NumberConvertUtils
				.convertToDisplayStr(record.v3) : "");
		displayTextColor(v3, record.v3, bsLimit.afterBreakfastDown,
				bsLimit.afterBreakfastUP);
		v4.setText(record.v4 > 0 ? NumberConvertUtils
				.convertToDisplayStr(record.v4) : "");
		displayTextColor(v4, record.v4, bsLimit.beforeLunchDown,
				bsLimit.beforeLunchUp);
		v5.setText(record.v5 > 0 ? NumberConvertUtils
				.convertToDisplayStr(record.v5) : "");
		displayTextColor(v5, record.v5, bsLimit.afterLunchDown,
				bsLimit.afterLunchUP);
		v6.setText(record.v6 > 0 ? NumberConvertUtils
				.convertToDisplayStr(record.v6) : "");
		displayTextColor(v6, record.v6, bsLimit.beforeSupperDown,
				bsLimit.beforeSupperUp);
		v7.setText(record.v7 > 0 ? NumberConvertUtils
				.convertToDisplayStr(record.v7) : "");
		displayTextColor(v7, record.v7, bsLimit.afterSupperDown,
				bsLimit.afterSupperUP);
		v8.setText(record.v8 > 0 ? NumberConvertUtils
				.convertToDisplayStr(record.v8) : "");
		displayTextColor(v8, record.v8, bsLimit.beforeSleepDown,
				bsLimit.beforeSleepUp);
	}

	/**
	 * The check is inclusive at both ends. With limits 44 and 100, a value of 44, 72 or 100 gets
	 * black2, while 43 or 101 gets TomatoRed. A blank cell holding 0 falls below any positive
	 * lower limit and takes the red colour, which cannot be seen because it has no text.
	 */
	private void displayTextColor(TextView tv, int bsValue,
			int bsLimitForPointDown, int bsLimitForPointUp) {
		if (bsValue >= bsLimitForPointDown && bsValue <= bsLimitForPointUp) {
			tv.setTextColor(getResources().getColor(R.color.black2));
		} else {
			tv.setTextColor(getResources().getColor(R.color.TomatoRed));
		}
	}

	/**
	 * Rebuilds the progress timeline. A null body shows a toast. A failed decode or an empty list
	 * leaves the existing rows as they are.
	 */
	private void handleListProgressItem(Message msg) {
		if (!isAdded()) {
			return;
		}
		String json = (String) msg.obj;
		if (json == null) {
			Toast.makeText(parentActivity, "网络异常", Toast.LENGTH_SHORT).show();
			return;
		}
		List<PmrProgressItem> progressList = JsonUtils.decode(json,
				new TypeReference<List<PmrProgressItem>>() {
				});
		if (progressList == null || progressList.size() <= 0) {
			return;
		}
		// Clearing is needed because onResume reloads the list each time. Without it, every resume
		// would append a duplicate set of rows.
		progressContainer.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(parentActivity);
		for (int i = 0; i < progressList.size(); i++) {
			PmrProgressItem progress = progressList.get(i);
			// Inflating with a null parent means the layout_ attributes on the row's root element
			// are ignored when it is added.
			View view = inflater.inflate(R.layout.progress_item, null);
			TextView dateTV = (TextView) view.findViewById(R.id.date);
			dateTV.setText(DateUtils.formateDateToStr(progress.create_date,
					"yyyy年MM月dd日"));
			TextView typeTV = (TextView) view.findViewById(R.id.progressType);
			typeTV.setText(ProgressItemType.ConvertTo(progress.item_type)
					.toString());
			TextView contextTV = (TextView) view.findViewById(R.id.context);
			ImageView blueBar = (ImageView) view.findViewById(R.id.bar_blue);
			ImageView redBar = (ImageView) view.findViewById(R.id.bar_red);
			ImageView yellowBar = (ImageView) view.findViewById(R.id.bar_yellow);

			View vbar = view.findViewById(R.id.vBar);
			// item_type chooses the bar colour and the content. Symptom rows show symptoms parsed
			// from their summaries. Inspect rows hide the text and load up to three images. Other
			// rows show summary_01 as plain text. Unknown types keep the layout's defaults.
			switch (progress.item_type) {
			/* 回访症状 */
			case ProgressItemType.SYMPTOM:
				blueBar.setVisibility(View.VISIBLE);
				redBar.setVisibility(View.GONE);
				yellowBar.setVisibility(View.GONE);
				vbar.setBackgroundColor(getResources().getColor(
						R.color.circle_blue));
				showSymptom(progress, contextTV);
				break;
			/* 检验报告 */
			case ProgressItemType.INSPECT:
				blueBar.setVisibility(View.GONE);
				redBar.setVisibility(View.VISIBLE);
				yellowBar.setVisibility(View.GONE);
				vbar.setBackgroundColor(getResources().getColor(
						R.color.circle_red));
				contextTV.setVisibility(View.GONE);
				showInspect(progress, view);
				break;
			/* 回访后续处理情况 */
			case ProgressItemType.OTHER:
				blueBar.setVisibility(View.GONE);
				redBar.setVisibility(View.GONE);
				yellowBar.setVisibility(View.VISIBLE);
				vbar.setBackgroundColor(getResources().getColor(
						R.color.circle_yellow));
				contextTV.setText(progress.summary_01);
				break;

			default:

				break;
			}
			// Final copies are needed because the anonymous listener captures them. type_id is the
			// record id for both the detail screen and the inspect query.
			final long id = progress.type_id;
			final int type = progress.item_type;
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!clickable) {
						return;
					}
					clickable = false;
					// Symptom and other rows open ProgressDetailActivity with id and type. Inspect
					// rows start QueryInspectTh, whose QUERY_INSPECT result then opens the image
					// pager.
					switch (type) {
					case ProgressItemType.SYMPTOM:
					case ProgressItemType.OTHER:
						Intent intent = new Intent(parentActivity,
								ProgressDetailActivity.class);
						intent.putExtra("id", id);
						intent.putExtra("type", type);
						startActivity(intent);
						break;
					case ProgressItemType.INSPECT:
						QueryInspectTh th = new QueryInspectTh();
						th.inspectId = id;
						th.start();
						break;
					default:
						break;
					}
					clickable = true;
				}
			});
			// Rows are appended in the order the server returned them.
			progressContainer.addView(view);
		}
	}

	/**
	 * Each of summary_01 to summary_03 that is non-empty is decoded as a key/value symptom and
	 * folded into one comma-joined string. If all three are empty, the text is set to null, which
	 * the TextView shows as empty.
	 */
	private void showSymptom(PmrProgressItem progress, TextView contextTV) {
		String symptomStr = null;

		String s1 = progress.summary_01;
		if (!TextUtils.isEmpty(s1)) {
			PmrSymptomJSON sym = JsonUtils.decode(s1, PmrSymptomJSON.class);
			symptomStr = getProgressSymptom(symptomStr, sym);
		}
		String s2 = progress.summary_02;
		if (!TextUtils.isEmpty(s2)) {
			PmrSymptomJSON sym = JsonUtils.decode(s2, PmrSymptomJSON.class);
			symptomStr = getProgressSymptom(symptomStr, sym);
		}
		String s3 = progress.summary_03;
		if (!TextUtils.isEmpty(s3)) {
			PmrSymptomJSON sym = JsonUtils.decode(s3, PmrSymptomJSON.class);
			symptomStr = getProgressSymptom(symptomStr, sym);
		}
		contextTV.setText(symptomStr);
	}

	/**
	 * Expects sym and sym.key to be non-null. Urine and stool get their SYMPTOM_MAP label followed
	 * by the mapped detail in parentheses. Other yields the raw value, and any other key yields
	 * its map label. For example, a urine entry followed by an other entry "tired" gives the urine
	 * label, the urine detail in parentheses, a comma, then "tired". A key missing from the map is
	 * concatenated as "null".
	 */
	private String getProgressSymptom(String symptomStr, PmrSymptomJSON sym) {
		if (symptomStr == null) {
			if (sym.key.equals("urine")) {
				return STATIC_VALUES.SYMPTOM_MAP.get(sym.key) + "("
						+ SymptomAttr.getUrineDetail(sym.value) + ")";
			} else if (sym.key.equals("stool")) {
				return STATIC_VALUES.SYMPTOM_MAP.get(sym.key) + "("
						+ SymptomAttr.getStoolDetail(sym.value) + ")";
			} else if (sym.key.equals("other")) {
				return sym.value;
			} else {
				return STATIC_VALUES.SYMPTOM_MAP.get(sym.key);
			}
		} else {
			if (sym.key.equals("urine")) {
				return symptomStr + "," + STATIC_VALUES.SYMPTOM_MAP.get(sym.key) + "("
						+ SymptomAttr.getUrineDetail(sym.value) + ")";
			} else if (sym.key.equals("stool")) {
				return symptomStr + "," + STATIC_VALUES.SYMPTOM_MAP.get(sym.key) + "("
						+ SymptomAttr.getStoolDetail(sym.value) + ")";
			} else if (sym.key.equals("other")) {
				return symptomStr + "," + sym.value;
			} else {
				return symptomStr + "," + STATIC_VALUES.SYMPTOM_MAP.get(sym.key);
			}
		}
	}

	/**
	 * The root parameter is the progress row, not the fragment's root field. The three summaries
	 * are treated as image URIs for img1 to img3, loaded through the shared ImageLoader instance.
	 * Slots with an empty summary keep the layout's image.
	 */
	private void showInspect(PmrProgressItem progress, View root) {
		View imgContainer = root.findViewById(R.id.imgContainer);
		imgContainer.setVisibility(View.VISIBLE);
		if (!TextUtils.isEmpty(progress.summary_01)) {
			ImageView img1 = (ImageView) imgContainer.findViewById(R.id.img1);
			ImageLoader.getInstance().displayImage(progress.summary_01, img1);
		}
		if (!TextUtils.isEmpty(progress.summary_02)) {
			ImageView img2 = (ImageView) imgContainer.findViewById(R.id.img2);
			ImageLoader.getInstance().displayImage(progress.summary_02, img2);
		}
		if (!TextUtils.isEmpty(progress.summary_03)) {
			ImageView img3 = (ImageView) imgContainer.findViewById(R.id.img3);
			ImageLoader.getInstance().displayImage(progress.summary_03, img3);
		}
	}

	/**
	 * 查询病历进度列表
	 * 
	 * 
	 */
	class ListProgressItemThread extends Thread {
		/**
		 * Requests one page of progress items for the current patient from MedicalService. The
		 * response string, even when null, is always posted as LIST_PROGRESS_ITEM so that
		 * handleListProgressItem decides what to show.
		 */
		@Override
		public void run() {
			String URI = "http://203.0.113.10:28373/EDHTTPInterface2.0/MedicalService";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("type", String
					.valueOf(15)));
			params.add(new BasicNameValuePair("patientId", String
					.valueOf(PATIENT_STATIC_VALUES.getUserID())));
			params.add(new BasicNameValuePair("from", String
					.valueOf(progress_from)));
			params.add(new BasicNameValuePair("count", String
					.valueOf(progress_count)));
			String jsonString = HttpUtils.executePost(URI, params);
			// obtainMessage ties the message to the handler, and sendToTarget queues it on the
			// handler's looper.
			Message msg = handler.obtainMessage();
			msg.what = LIST_PROGRESS_ITEM;
			msg.obj = jsonString;
			msg.sendToTarget();
		}
	}

	/**
	 * inspectId must be set before start(), because run reads it on the worker thread.
	 */
	private class QueryInspectTh extends Thread {
		long inspectId;

		@Override
		public void run() {
			String URI = "http://203.0.113.10:28373/EDHTTPInterface2.0/MedicalService";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("type", String
					.valueOf(6)));
			params.add(new BasicNameValuePair("patientId", String
					.valueOf(PATIENT_STATIC_VALUES.getUserID())));
			params.add(new BasicNameValuePair("inspectId", String
					.valueOf(inspectId)));
			String jsonStr = HttpUtils.executePost(URI, params);

			Message msg = handler.obtainMessage();
			msg.what = QUERY_INSPECT;
			msg.obj = jsonStr;
			msg.sendToTarget();
		}
	}

	private class SearchBloodSugarLimitTH extends Thread {

		@Override
		public void run() {
			String URI = "http://203.0.113.10:28373/EDHTTPInterface2.0/BloodTestService";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("type", String
					.valueOf(5)));
			params.add(new BasicNameValuePair("userName", userName));
			String jsonStr = HttpUtils.executePost(URI, params);

			Message msg = handler.obtainMessage();
			msg.what = SEARCH_LIMIT;
			msg.obj = jsonStr;
			msg.sendToTarget();
		}

	}

	/**
	 * 获取血糖数据
	 * 
	 * 
	 */
	class SearchBloodThread extends Thread {
		@Override
		public void run() {
			// The window spans the last 24 hours in epoch milliseconds. For example, to =
			// 1,000,000,000,000 gives from = 999,913,600,000, since 24*60*60*1000 = 86,400,000.
			// The product fits in an int, so it does not overflow.
			toDate = new Date();
			fromDate = new Date(toDate.getTime() - 24 * 60 * 60 * 1000);
			String URI = "http://203.0.113.10:28373/EDHTTPInterface2.0/BloodTestService";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("type", String
					.valueOf(3)));
			params.add(new BasicNameValuePair("userName", userName));
			params.add(new BasicNameValuePair("from", String.valueOf(fromDate
					.getTime())));
			params.add(new BasicNameValuePair("to", String.valueOf(toDate
					.getTime())));
			String json = HttpUtils.executePost(URI, params);

			Message msg = handler.obtainMessage();
			msg.what = SEARCH_BLOOD;
			msg.obj = json;
			msg.sendToTarget();
		}
	}

	/**
	 * 获取最近一次的病症信息
	 * 
	 * 
	 */
	class SearchLastSymptomThread extends Thread {
		@Override
		public void run() {
			String URI = "http://203.0.113.10:28373/EDHTTPInterface2.0/MedicalService";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("type", String
					.valueOf(1)));
			params.add(new BasicNameValuePair("patientId", String
					.valueOf(PATIENT_STATIC_VALUES.getUserID())));
			String json = HttpUtils.executePost(URI, params);

			Message msg = handler.obtainMessage();
			msg.what = SEARCH_LAST_SYMPTOM;
			msg.obj = json;
			msg.sendToTarget();
		}
	}

	/**
	 * Called by App after the queryBaseInfo started in onResume. It re-reads the static cache and
	 * depends on App having filled it, because displayBaseInfo does not check for null.
	 */
	@Override
	public void queryBaseInfoCallback() {
		baseInfo = PATIENT_STATIC_VALUES.patientBaseInfo;
		displayBaseInfo();
	}

	private void displayBaseInfo() {
		// An empty realName falls back to the user name.
		String name = null;
		if (TextUtils.isEmpty(baseInfo.realName)) {
			name = baseInfo.userName;
		} else {
			name = baseInfo.realName;
		}
		realNameTV.setText("姓名：" + name);
		sexTV.setText("性别：" + Sex.ConvertTo(baseInfo.sex).toString());
		ydNumTV.setText("医到号：" + baseInfo.ydNum);
		userNameTV.setText("用户名：" + baseInfo.userName);

		String imgPath = baseInfo.imgPath;
		// 显示头像
		if (!TextUtils.isEmpty(imgPath)) {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.default_person)
					.showImageOnFail(R.drawable.default_person).build();
			if (imgPath.contains("http")) {
				ImageLoader.getInstance().displayImage(imgPath, imgIV, options);
			} else {
				ImageLoader.getInstance().displayImage(
						ImageDownloader.Scheme.FILE.wrap(imgPath), imgIV,
						options);
			}
		}

		// An empty birthday leaves the age label unchanged. A negative result from calAge is shown
		// as unknown.
		if (!TextUtils.isEmpty(baseInfo.birthday)) {
			int age = DateUtils.calAge(baseInfo.birthday);
			if (age >= 0) {
				ageTV.setText("年龄：" + age + "岁");
			} else {
				ageTV.setText("年龄：未知");
			}
		}
		heightTV.setText("身高：" + baseInfo.height + "厘米");
		weightTV.setText("体重："
				+ NumberConvertUtils.convertToDisplayStr(baseInfo.weight)
				+ "公斤");
		// A waistline of 0 blanks the whole label, prefix included.
		waistlineTV
				.setText(baseInfo.waistline == 0 ? "" : "腰围："
						+ baseInfo.waistline + "厘米");
		String bmi = null;
		try {
			// BMI is weight*100 divided by height squared. divide keeps the dividend's scale and
			// rounds with mode 1, which is BigDecimal.ROUND_DOWN. A height of 0 makes divide throw
			// ArithmeticException. That exception is caught, so the label shows "BMI:" with no
			// value.
			BigDecimal dividend = new BigDecimal(baseInfo.weight * 100);
			BigDecimal divider = new BigDecimal(baseInfo.height
					* baseInfo.height);
			bmi = String.valueOf(dividend.divide(divider, 1).doubleValue());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (bmi != null) {
			bmiTV.setText("BMI:" + bmi);
		} else {
			bmiTV.setText("BMI:");
		}

		// A pressure of 0 is shown as blank on its side of the slash.
		String lowPress = baseInfo.low_bloodpress == 0 ? ""
				: String.valueOf(baseInfo.low_bloodpress);
		String highPress = baseInfo.high_bloodpress == 0 ? ""
				: String.valueOf(baseInfo.high_bloodpress);
		bloodPressTV.setText("血压(低压/高压)：" + lowPress + " / " + highPress
				+ " mmgh");

		// Only codes 1 and 2 have texts, and every other value maps to unknown.
		switch (baseInfo.FHX) {
		case 1:
			fxhTV.setText("家族史：有");
			break;
		case 2:
			fxhTV.setText("家族史：无");
			break;
		default:
			fxhTV.setText("家族史：未知");
			break;
		}
		// A value of 0 shows none. Any other value is shown as a count of years, and the next
		// block does the same for DH.
		if (baseInfo.SH == 0) {
			shTV.setText("吸烟史：无");
		} else {
			shTV.setText("吸烟史：" + baseInfo.SH + "年");
		}
		if (baseInfo.DH == 0) {
			dhTV.setText("饮酒史：无");
		} else {
			dhTV.setText("饮酒史：" + baseInfo.DH + "年");
		}

		// The field holds comma-separated integer codes. Each is mapped through DiabetesType and
		// rejoined with commas, so "1,3" becomes the type-1 name, a comma, then the type-3 name,
		// behind the prefix. A token that is not a plain integer, such as " 3" with a space, makes
		// parseInt throw NumberFormatException, and this method does not catch it.
		String diabetesStr = baseInfo.diabetes;
		if (!TextUtils.isEmpty(diabetesStr)) {
			String[] diabetesArray = diabetesStr.split(",");
			boolean isFirst = true;
			String diabetesTemp = null;
			for (String s : diabetesArray) {
				int type = Integer.parseInt(s);
				if (isFirst) {
					diabetesTemp = DiabetesType.ConvertTo(type).toString();
				} else {
					diabetesTemp = diabetesTemp
							+ ","
							+ DiabetesType.ConvertTo(type)
									.toString();
				}
				isFirst = false;
			}

			if (!TextUtils.isEmpty(diabetesTemp)) {
				diabetesTemp = "糖尿病类型：" + diabetesTemp;
			}
			diagnoseTV.setText(diabetesTemp);
		} else {
			diagnoseTV.setText("糖尿病类型：无");
		}

		phTV.setText(TextUtils.isEmpty(baseInfo.PH) ? "既往史：无" : "既往史："
				+ baseInfo.PH);

		ahTV.setText(TextUtils.isEmpty(baseInfo.AH) ? "过敏史：无" : "过敏史："
				+ baseInfo.AH);

		// Same parse-and-join pattern as the diabetes codes, mapped through ComplicationsType. An
		// empty field shows none.
		String complicationStr = baseInfo.complications;
		if (!TextUtils.isEmpty(complicationStr)) {
			String[] complicationArray = complicationStr.split(",");
			boolean isFirst = true;
			String complicationTemp = null;
			for (String s : complicationArray) {
				int type = Integer.parseInt(s);
				if (isFirst) {
					complicationTemp = ComplicationsType.ConvertTo(type)
							.toString();
				} else {
					complicationTemp = complicationTemp
							+ ","
							+ ComplicationsType.ConvertTo(type)
									.toString();
				}
				isFirst = false;
			}

			if (!TextUtils.isEmpty(complicationTemp)) {
				complicationTemp = "并发症信息：" + complicationTemp;
			}
			complicationTV.setText(complicationTemp);
		} else {
			complicationTV.setText("并发症信息：无");
		}
	}
}
