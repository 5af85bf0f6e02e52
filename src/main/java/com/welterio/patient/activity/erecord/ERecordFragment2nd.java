/*
 * Shows a patient's medical record home screen: a list header with the patient's profile, the
 * latest day of blood sugar readings and the latest blood pressure, followed by a paged list of
 * progress items below it. Background threads each post one form request and pass the raw JSON
 * string back to the main-thread handler, tagged with a message code. The handler routes it to a
 * matching handle method, which decodes it and updates views; a null string is reported as a
 * network error. Sugar and pressure values are drawn only once both the reading and its limits
 * have arrived, in whichever order they come. Paging combines three inputs: touch gestures set
 * slideDirection, scroll-idle events check whether the top or bottom was reached, and the first
 * and last loaded items act as cursors for the next request.
 */
package com.welterio.patient.activity.erecord;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welterio.common.utils.DateUtils;
import com.welterio.common.utils.HttpUtils;
import com.welterio.common.utils.JsonUtils;
import com.welterio.common.utils.NumberConvertUtils;
import com.welterio.data.BloodDayRecord;
import com.welterio.data.BloodSugarLimit;
import com.welterio.data.DiseaseOther;
import com.welterio.data.PatientBaseInfo;
import com.welterio.data.UserEnum;
import com.welterio.data.bloodpress.BloodPressLimit;
import com.welterio.data.bloodpress.BloodPressRecord;
import com.welterio.data.medical.PmrInspectInfo;
import com.welterio.data.medical.PmrPatientinspect;
import com.welterio.data.medical.PmrProgressItem;
import com.welterio.data.medical.PmrSymptom;
import com.welterio.patient.R;
import com.welterio.patient.activity.im.ImagePagerActivity;
import com.welterio.patient.app.App;
import com.welterio.patient.app.App.QueryBaseInfoListener;
import com.welterio.patient.enums.EnumConfig;
import com.welterio.patient.enums.EnumConfig.GetEnumsListener;
import com.welterio.patient.enums.ProgressItemType;
import com.welterio.patient.enums.Sex;
import com.welterio.patient.enums.SymptomAttr;
import com.welterio.patient.util.LogUtil;
import com.welterio.patient.util.PATIENT_STATIC_VALUES;
import com.welterio.utils.DEFINE_VALUES;
import com.fasterxml.jackson.core.type.TypeReference;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 电子病历首页
 */
@SuppressLint("ValidFragment")
public class ERecordFragment2nd extends Fragment implements OnClickListener,
		AnimationListener, QueryBaseInfoListener, OnScrollListener,
		OnTouchListener, GetEnumsListener {
	/**
	 * Message codes. Each background thread stamps its reply with one of these so handleMessage
	 * can route it to the matching handle method, so the values must stay distinct.
	 */
	public static final int SEARCH_BLOOD = 1;
	public static final int SEARCH_LAST_SYMPTOM = 2;
	public static final int LIST_PROGRESS_ITEM = 3;
	public static final int SEARCH_LIMIT = 4;
	public static final int QUERY_INSPECT = 5;
	public static final int SEARCH_BLOOD_PRESS = 6;
	public static final int SEARCH_BLOOD_PRESS_LIMIT = 7;
	private static final String TAG = "ERecordFragment";

	/**
	 * Kept so onGetDiseaseKindsCallback can inflate the diagnose row long after onCreateView has
	 * returned.
	 */
	private LayoutInflater inflater;
	private View root;
	private Animation unfoldAnim, foldAnim;
	private Activity parentActivity;
	private ListView listView;
	/**
	 * headerView and footerView are added to listView as header and footer rows. Adapter positions
	 * are therefore shifted by one, with the footer at position progressList.size() + 1.
	 */
	private View headerView, footerView, unfoldImg, introduceView, detailView,
			addIV, bsOneDay, bpOneDay;
	private TextView realNameTV, sexTV, ydNumTV, ageTV, heightTV, weightTV,
			bmiTV, fxhTV, shTV, dhTV, phTV, ahTV, waistlineTV, userNameTV,
			footerTV, diagnoseTV, complicationTV, symptomTV, bloodPressTV,
			goToPrescribeTV, bpHighTV, bpLowTV, bpDateTV;
	/**
	 * Read from PATIENT_STATIC_VALUES in onResume or queryBaseInfoCallback. displayBaseInfo and
	 * onGetDiseaseKindsCallback dereference it, so both run only after it is set.
	 */
	private PatientBaseInfo baseInfo;
	private ERecordAdapter adapter;
	private ProgressBar footerProgressBar;
	private String userName;
	/**
	 * Set by SearchBloodThread to a window of 24 hours ending at the moment the request is built.
	 */
	private Date fromDate, toDate;
	/**
	 * The first day record from the blood reply. showBloodRecord needs it together with bsLimit.
	 */
	private BloodDayRecord record;
	private BloodSugarLimit bsLimit;
	/**
	 * bpLimit and bpRecord are filled by separate threads whose replies may arrive in either
	 * order. showBloodPressRecord draws only once both are non-null.
	 */
	private BloodPressLimit bpLimit;
	private BloodPressRecord bpRecord;
	/**
	 * Set true when ListProgressItemThread starts running and set false after its reply is
	 * handled. While it is true, onScrollStateChanged starts no further page load.
	 */
	private boolean isLoadingProgress = false;
	/**
	 * Backing list handed to the adapter itself. Adding to it and then calling
	 * notifyDataSetChanged is what refreshes the rows; onResume clears it before reloading.
	 */
	private List<PmrProgressItem> progressList = new ArrayList<PmrProgressItem>();
	private FragmentManager fmManager = null;
	private BloodSugarDialog bsDialog;
	private BloodPressureDialog bpDiaglog;
	private ImageView imgIV;
	// 第一个和最后一个病程，刷新时使用
	private PmrProgressItem firstProgress, lastProgress;
	/**
	 * Page size sent as count. A reply with exactly this many items means more may remain: 5 items
	 * shows continue_loading, while 3 items shows no_more.
	 */
	private static final int LOAT_COUNT = 5;
	/**
	 * Blocks repeated taps. It is cleared right away for symptom, other and unknown item types.
	 * For inspection items it is cleared only in handleQueryInspect, so taps made while that
	 * request is pending are ignored.
	 */
	private boolean isProgressItemClicked = false;

	/**
	 * Created on the thread that builds the fragment, so every handle method, and all view work in
	 * them, runs there and not on the worker threads that post to it.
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
				// Cleared after every list reply, even a null one or one that arrives while the
				// fragment is detached, so the next scroll-idle can request another page.
				isLoadingProgress = false;
				break;
			case SEARCH_LIMIT:
				handleSearchLimit(msg);
				break;
			case QUERY_INSPECT:
				handleQueryInspect(msg);
				break;
			case SEARCH_BLOOD_PRESS_LIMIT:
				handleSearchBpLimit(msg);
				break;
			case SEARCH_BLOOD_PRESS:
				handleSearchBP(msg);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 加载新列表或旧列表，1表示加载旧列表（上滑），0表示加载新列表（下滑），-1表示不加载
	 */
	private int slideDirection = 1;
	/**
	 * Adapter positions of the first and last visible rows, header and footer included, updated in
	 * onScroll and read in onScrollStateChanged.
	 */
	private int lastItem = 0, fistItem = 0;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		// attachToRoot is false because the fragment returns root and the framework attaches it.
		root = inflater.inflate(R.layout.fragment_e_record_2nd, container,
				false);
		// Header and footer have no parent yet; init adds them to listView.
		headerView = inflater.inflate(R.layout.e_record_head, null);
		footerView = inflater.inflate(R.layout.include_footer_more, null);
		fmManager = getFragmentManager();
		parentActivity = getActivity();
		// Captured once here; the blood sugar and blood pressure threads send this name.
		userName = PATIENT_STATIC_VALUES.USER_NAME;
		// init must run before the threads start, because their replies write into the views it
		// looks up.
		init();

		// These four requests run in parallel once per view creation. Reply order is not fixed,
		// which is why the display methods each check for both the reading and its limit.
		SearchBloodThread sbTh = new SearchBloodThread();
		sbTh.start();

		SearchBloodSugarLimitTH th = new SearchBloodSugarLimitTH();
		th.start();
		
		SearchBloodPressThread sbpTh = new SearchBloodPressThread();
		sbpTh.start();
		SearchBloodPressLimitThread sbplTh = new SearchBloodPressLimitThread();
		sbplTh.start();
		
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs on every resume, for example after returning from AddProgressItemActivity. If no
		// cached base info exists yet, this fragment registers for the App callback and a query is
		// started; queryBaseInfoCallback displays the result later.
		baseInfo = PATIENT_STATIC_VALUES.patientBaseInfo;
		if (baseInfo == null) {
			App.getInstance().setQueryBaseInfoListener(this);
			App.getInstance().queryBaseInfo();
		} else {
			displayBaseInfo();
		}

		SearchLastSymptomThread slsTH = new SearchLastSymptomThread();
		slsTH.start();

		// With id 0 and change date 0, the first request after resume sends changeDate 0 and
		// progressItemId 0 with order 1.
		firstProgress = new PmrProgressItem();
		firstProgress.change_date = new Date(0l);
		firstProgress.id = 0;
		lastProgress = new PmrProgressItem();
		lastProgress.change_date = new Date(0l);
		lastProgress.id = 0;

		// Clearing the list and forcing direction 1 makes the fresh first page append in order
		// from an empty list.
		progressList.clear();
		slideDirection = 1;
		ListProgressItemThread lpiTh = new ListProgressItemThread();
		lpiTh.start();

	}

	private void init() {
		// The detail panel and the introduce row toggle each other through onClick; both
		// animations report back to this fragment's animation callbacks.
		detailView = headerView.findViewById(R.id.introduce_detail);
		detailView.setOnClickListener(this);
		introduceView = headerView.findViewById(R.id.introduce);
		introduceView.setOnClickListener(this);
		unfoldAnim = AnimationUtils.loadAnimation(parentActivity,
				R.anim.unfold_e_record);
		unfoldAnim.setAnimationListener(this);
		foldAnim = AnimationUtils.loadAnimation(parentActivity,
				R.anim.fold_e_record);
		foldAnim.setAnimationListener(this);
		unfoldImg = headerView.findViewById(R.id.unfold_img);
		realNameTV = (TextView) headerView.findViewById(R.id.realName);
		sexTV = (TextView) headerView.findViewById(R.id.sex);
		imgIV = (ImageView) headerView.findViewById(R.id.headPortrait);
		ydNumTV = (TextView) headerView.findViewById(R.id.ydNum);
		ageTV = (TextView) headerView.findViewById(R.id.age);
		heightTV = (TextView) headerView.findViewById(R.id.height);
		weightTV = (TextView) headerView.findViewById(R.id.weight);
		waistlineTV = (TextView) headerView.findViewById(R.id.waistline);
		bmiTV = (TextView) headerView.findViewById(R.id.bmi);
		bloodPressTV = (TextView) headerView.findViewById(R.id.bloodPress);
		fxhTV = (TextView) headerView.findViewById(R.id.fxh);
		shTV = (TextView) headerView.findViewById(R.id.sh);
		dhTV = (TextView) headerView.findViewById(R.id.dh);
		diagnoseTV = (TextView) headerView.findViewById(R.id.diagnose);
		phTV = (TextView) headerView.findViewById(R.id.ph);
		ahTV = (TextView) headerView.findViewById(R.id.ah);
		complicationTV = (TextView) headerView.findViewById(R.id.complication);
		symptomTV = (TextView) headerView.findViewById(R.id.symptom);

		userNameTV = (TextView) headerView.findViewById(R.id.userName);

		addIV = headerView.findViewById(R.id.add);
		addIV.setOnClickListener(this);

		goToPrescribeTV = (TextView) headerView
				.findViewById(R.id.goToPrescribe);
		// Html.fromHtml renders the label underlined, so it looks like a link.
		goToPrescribeTV.setText(Html.fromHtml("<u>查看我的处方</u>"));
		goToPrescribeTV.setOnClickListener(this);
		bsOneDay = headerView.findViewById(R.id.bsOneDay);
		bsOneDay.setOnClickListener(this);

		footerProgressBar = (ProgressBar) footerView
				.findViewById(R.id.footer_load_more_bar);
		// Shown from the start because onResume loads the first page immediately.
		footerProgressBar.setVisibility(View.VISIBLE);
		footerTV = (TextView) footerView.findViewById(R.id.footer_load_more_text);
		footerTV.setText(R.string.continue_loading);
		
		listView = (ListView) root.findViewById(R.id.listView);
		// Header and footer are added before setAdapter, as older ListView versions require.
		listView.addHeaderView(headerView);
		listView.addFooterView(footerView);
		// The adapter receives progressList itself, not a copy made here, so later changes to the
		// list reach it.
		adapter = new ERecordAdapter(parentActivity, progressList);
		listView.setOnTouchListener(this);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Position 0 is the header and the last position is the footer. For example, with
				// 5 items the count is 7, positions 1 to 5 are items and 6 is the footer.
				if (position != 0) {
					// 去除最后一个footerview的响应事件
					if (position == parent.getCount() - 1) {
						return;
					}
					// 误操作，防止二次响应
					if (isProgressItemClicked) {
						return;
					} else {
						isProgressItemClicked = true;
					}
					PmrProgressItem progress = (PmrProgressItem) parent
							.getItemAtPosition(position);
					// The item type decides the target: symptom and other items open a detail
					// screen, while inspection items first fetch their report images.
					switch (progress.item_type) {
					case ProgressItemType.SYMPTOM:
					case ProgressItemType.OTHER: {
						Intent intent = new Intent(parentActivity,
								ProgressDetailActivity.class);
						// The detail screen receives type_id, the id of the underlying record,
						// together with the item type.
						intent.putExtra("id", progress.type_id);
						intent.putExtra("type", progress.item_type);
						startActivity(intent);
						isProgressItemClicked = false;
						break;
					}
					// 检查报告单
					case ProgressItemType.INSPECT: {
						// The flag stays set until handleQueryInspect runs, which then shows the
						// images or a toast.
						QueryInspectTh th = new QueryInspectTh();
						th.inspectId = progress.type_id;
						th.start();
						break;
					}
					default:
						isProgressItemClicked = false;
						break;
					}
				}
			}
		});
		
		bpHighTV	= (TextView) headerView.findViewById(R.id.bpHigh);
		bpLowTV		= (TextView) headerView.findViewById(R.id.bpLow);
		bpDateTV	= (TextView) headerView.findViewById(R.id.bpDate);
		bpOneDay	= headerView.findViewById(R.id.bpOneDay);
		bpOneDay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.introduce:
			// The detail panel unfolds only if it is not already visible, so repeated taps do not
			// restart the animation.
			if (detailView.getVisibility() != View.VISIBLE) {
				detailView.setVisibility(View.VISIBLE);
				detailView.startAnimation(unfoldAnim);
			}
			break;
		case R.id.introduce_detail:
			// Visibility is set to INVISIBLE before the fold starts. onAnimationEnd then sees a
			// non-visible panel, hides it with GONE and shows unfoldImg again.
			detailView.setVisibility(View.INVISIBLE);
			detailView.startAnimation(foldAnim);
			break;
		case R.id.add: {
			Intent intent = new Intent(parentActivity,
					AddProgressItemActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.goToPrescribe: {
			Intent goToPrescribeIntent = new Intent(parentActivity,
					PrescribeListActivity.class);
			startActivity(goToPrescribeIntent);
			break;
		}
		case R.id.bsOneDay: {
			// A new dialog is created and shown on each tap, tagged so the fragment manager can
			// tell the sugar and pressure dialogs apart.
			bsDialog = new BloodSugarDialog();
			bsDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
			bsDialog.show(fmManager, "bsDialog");
			break;
		}
		case R.id.bpOneDay:
			bpDiaglog = new BloodPressureDialog();
			bpDiaglog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
			bpDiaglog.show(fmManager, "bpDialog");
			break;
		default:
			break;
		}
	}

	/**
	 * Both animations share this callback. The panel's visibility, set in onClick before the
	 * animation started, tells which of the two has just ended.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		// 由于出现折叠效果后部分图像残留，通过设置图片和介绍的可见性解决此问题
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

	@Override
	public void onAnimationStart(Animation animation) {
		// 由于出现折叠效果后部分图像残留，通过设置图片和介绍的可见性解决此问题
		if (detailView.getVisibility() == View.VISIBLE) {
			unfoldImg.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 处理返回的json
	 * 
	 * @param msg
	 */
	private void handleSearchLastSymptom(Message msg) {
		// The reply can arrive after the fragment is detached. getResources would then throw, so
		// the method returns early.
		if (!isAdded()) {
			LogUtil.e(TAG, "is not added");
			return;
		}

		String json = (String) msg.obj;
		if (json == null) {
			Toast.makeText(parentActivity, "网络异常", Toast.LENGTH_SHORT).show();
			return;
		}

		// A decode failure, or a symptom id equal to UNKNOW_LONG_ID, returns without touching
		// symptomTV, which keeps its previous text.
		PmrSymptom symptom = JsonUtils.decode(json, PmrSymptom.class);
		if (symptom == null || symptom.symptomid == DEFINE_VALUES.UNKNOW_LONG_ID) {
			return;
		}
		// Builds a list of symptom labels separated by full-width commas, in the fixed field order
		// below. Only whether a field is non-empty matters, so if polydipsia and edema are set the
		// result is their two labels joined by one comma.
		String symptomStr = null;
		boolean isEmpty = true;

		if (!TextUtils.isEmpty(symptom.polyphagia)) {
			symptomStr = getResources().getString(R.string.polyphagia);
			isEmpty = false;
		}

		if (!TextUtils.isEmpty(symptom.polydipsia)) {
			if (symptomStr != null) {
				symptomStr += "，"
						+ getResources().getString(R.string.polydipsia);
			} else {
				symptomStr = getResources().getString(R.string.polydipsia);
			}
			isEmpty = false;
		}

		if (!TextUtils.isEmpty(symptom.diuresis)) {
			if (symptomStr != null) {
				symptomStr += "，"
						+ getResources().getString(R.string.diuresis);
			} else {
				symptomStr = getResources().getString(R.string.diuresis);
			}
			isEmpty = false;
		}

		if (!TextUtils.isEmpty(symptom.autography)) {
			if (symptomStr != null) {
				symptomStr += "，"
						+ getResources().getString(R.string.autography);
			} else {
				symptomStr = getResources().getString(R.string.autography);
			}
			isEmpty = false;
		}

		if (!TextUtils.isEmpty(symptom.weightLoss)) {
			if (symptomStr != null) {
				symptomStr += "，"
						+ getResources().getString(R.string.weightloss);
			} else {
				symptomStr = getResources().getString(R.string.weightloss);
			}
			isEmpty = false;
		}

		if (!TextUtils.isEmpty(symptom.pruritus)) {
			if (symptomStr != null) {
				symptomStr += "，"
						+ getResources().getString(R.string.pruritus);
			} else {
				symptomStr = getResources().getString(R.string.pruritus);
			}
			isEmpty = false;
		}

		if (!TextUtils.isEmpty(symptom.decreased)) {
			if (symptomStr != null) {
				symptomStr += "，"
						+ getResources().getString(R.string.decreassedstatus);
			} else {
				symptomStr = getResources().getString(
						R.string.decreassedstatus);
			}
			isEmpty = false;
		}

		if (!TextUtils.isEmpty(symptom.blurred)) {
			if (symptomStr != null) {
				symptomStr += "，"
						+ getResources().getString(R.string.blurred);
			} else {
				symptomStr = getResources().getString(R.string.blurred);
			}
			isEmpty = false;
		}

		if (!TextUtils.isEmpty(symptom.blackSpot)) {
			if (symptomStr != null) {
				symptomStr += "，"
						+ getResources().getString(R.string.blackspot);
			} else {
				symptomStr = getResources().getString(R.string.blackspot);
			}
			isEmpty = false;
		}

		if (!TextUtils.isEmpty(symptom.lowerLimbs)) {
			if (symptomStr != null) {
				symptomStr += "，"
						+ getResources().getString(R.string.lowerlimbs);
			} else {
				symptomStr = getResources().getString(R.string.lowerlimbs);
			}
			isEmpty = false;
		}

		if (!TextUtils.isEmpty(symptom.upperLimb)) {
			if (symptomStr != null) {
				symptomStr += "，"
						+ getResources().getString(R.string.upperlimbstatus);
			} else {
				symptomStr = getResources()
						.getString(R.string.upperlimbstatus);
			}
			isEmpty = false;
		}

		if (!TextUtils.isEmpty(symptom.ache)) {
			if (symptomStr != null) {
				symptomStr += "，" + getResources().getString(R.string.ache);
			} else {
				symptomStr = getResources().getString(R.string.ache);
			}
			isEmpty = false;
		}

		if (!TextUtils.isEmpty(symptom.edema)) {
			if (symptomStr != null) {
				symptomStr += "，" + getResources().getString(R.string.edema);
			} else {
				symptomStr = getResources().getString(R.string.edema);
			}
			isEmpty = false;
		}

		if (!TextUtils.isEmpty(symptom.foam)) {
			if (symptomStr != null) {
				symptomStr += "，" + getResources().getString(R.string.foam);
			} else {
				symptomStr = getResources().getString(R.string.foam);
			}
			isEmpty = false;
		}

		if (!TextUtils.isEmpty(symptom.chest)) {
			if (symptomStr != null) {
				symptomStr += "，" + getResources().getString(R.string.chest);
			} else {
				symptomStr = getResources().getString(R.string.chest);
			}
			isEmpty = false;
		}

		if (!TextUtils.isEmpty(symptom.palpitation)) {
			if (symptomStr != null) {
				symptomStr += "，"
						+ getResources().getString(R.string.palpitationstatus);
			} else {
				symptomStr = getResources().getString(
						R.string.palpitationstatus);
			}
			isEmpty = false;
		}

		if (!TextUtils.isEmpty(symptom.dizzy)) {
			if (symptomStr != null) {
				symptomStr += "，" + getResources().getString(R.string.dizzy);
			} else {
				symptomStr = getResources().getString(R.string.dizzy);
			}
			isEmpty = false;
		}

		if (!TextUtils.isEmpty(symptom.confusion)) {
			if (symptomStr != null) {
				symptomStr += "，"
						+ getResources().getString(R.string.confusion);
			} else {
				symptomStr = getResources().getString(R.string.confusion);
			}
			isEmpty = false;
		}

		if (!TextUtils.isEmpty(symptom.headache)) {
			if (symptomStr != null) {
				symptomStr += "，" + getResources().getString(R.string.headache);
			} else {
				symptomStr = getResources().getString(R.string.headache);
			}
			isEmpty = false;
		}

		if (!TextUtils.isEmpty(symptom.memory)) {
			if (symptomStr != null) {
				symptomStr += "，" + getResources().getString(R.string.memory);
			} else {
				symptomStr = getResources().getString(R.string.memory);
			}
			isEmpty = false;
		}

		if (!TextUtils.isEmpty(symptom.insomnia)) {
			if (symptomStr != null) {
				symptomStr += "，"
						+ getResources().getString(R.string.insomnia);
			} else {
				symptomStr = getResources().getString(R.string.insomnia);
			}
			isEmpty = false;
		}

		if (!TextUtils.isEmpty(symptom.upset)) {
			if (symptomStr != null) {
				symptomStr += "，" + getResources().getString(R.string.upset);
			} else {
				symptomStr = getResources().getString(R.string.upset);
			}
			isEmpty = false;
		}

		if (!TextUtils.isEmpty(symptom.sweating)) {
			if (symptomStr != null) {
				symptomStr += "，" + getResources().getString(R.string.sweation);
			} else {
				symptomStr = getResources().getString(R.string.sweation);
			}
			isEmpty = false;
		}

		if (!TextUtils.isEmpty(symptom.deformity)) {
			if (symptomStr != null) {
				symptomStr += "，"
						+ getResources().getString(R.string.deformtty);
			} else {
				symptomStr = getResources().getString(R.string.deformtty);
			}
			isEmpty = false;
		}

		if (!TextUtils.isEmpty(symptom.stool)) {
			// Stool and urine also append the detail text from SymptomAttr in parentheses after
			// their label.
			String stool = SymptomAttr.getStoolDetail(symptom.stool);
			if (symptomStr != null) {
				symptomStr += "，" + getResources().getString(R.string.stool)
						+ "(" + stool + ")";
			} else {
				symptomStr = getResources().getString(R.string.stool) + "("
						+ stool + ")";
			}
			isEmpty = false;
		}

		if (!TextUtils.isEmpty(symptom.urine)) {
			String urine = SymptomAttr.getUrineDetail(symptom.urine);
			if (symptomStr != null) {
				symptomStr += "，" + getResources().getString(R.string.urine)
						+ "(" + urine + ")";
			} else {
				symptomStr = getResources().getString(R.string.urine) + "("
						+ urine + ")";
			}
			isEmpty = false;
		}

		// The free text in other is appended verbatim rather than as a label.
		if (!TextUtils.isEmpty(symptom.other)) {
			if (symptomStr != null) {
				symptomStr += "，" + symptom.other;
			} else {
				symptomStr = symptom.other;
			}
			isEmpty = false;
		}

		// isEmpty stays true only if every field was empty, and then "无" is shown.
		if (isEmpty) {
			symptomTV.setText("无");
		} else {
			symptomTV.setText(symptomStr);
		}

	}

	/**
	 * A decode failure shows a toast and leaves bpLimit null. showBloodPressRecord is still called
	 * but then draws nothing.
	 */
	protected void handleSearchBpLimit(Message msg) {

		if (isAdded()) {
			String json = (String) msg.obj;
			if (json == null) {
				Toast.makeText(parentActivity, "网络异常", Toast.LENGTH_SHORT).show();
			} else {
				bpLimit = JsonUtils.decode(json, BloodPressLimit.class);
				if (bpLimit == null) {
					Toast.makeText(parentActivity, "血压阈值服务器返回异常", Toast.LENGTH_SHORT)
							.show();
				}
				// Called after either reply; it draws only once the other reply has also filled
				// its field.
				showBloodPressRecord();
			}
		}
	}

	
	protected void handleSearchBP(Message msg) {
		if (isAdded()) {
			String json = (String) msg.obj;
			if (json == null) {
				Toast.makeText(parentActivity, "网络异常", Toast.LENGTH_SHORT).show();
			} else {
				bpRecord = JsonUtils.decode(json, BloodPressRecord.class);
				if (bpRecord == null) {
					Toast.makeText(parentActivity, "最新血压值服务器返回异常", Toast.LENGTH_SHORT)
							.show();
				}
				showBloodPressRecord();
			}
		}
	}
	
	

	/**
	 * Both bounds are inclusive and are compared after intValue. With a high limit of 90 to 140, a
	 * reading of 120 is shown in black2 and 145 in TomatoRed. Any exception while reading or
	 * formatting is printed, and the views may be left partly updated.
	 */
	private void showBloodPressRecord() {
		if (bpRecord != null) {

			if (bpLimit != null) {
				try {
					if (bpRecord.getHighBloodPress().intValue() <= bpLimit
							.getHighBloodPressUp().intValue()
							&& bpRecord.getHighBloodPress().intValue() >= bpLimit
									.getHighBloodPressDown().intValue()) {
						bpHighTV.setTextColor(getResources().getColor(
								R.color.black2));
					} else {
						bpHighTV.setTextColor(getResources().getColor(
								R.color.TomatoRed));
					}
					bpHighTV.setText(String.valueOf(bpRecord.getHighBloodPress()));

					if (bpRecord.getLowBloodPress().intValue() <= bpLimit
							.getLowBloodPressUp().intValue()
							&& bpRecord.getLowBloodPress().intValue() >= bpLimit
									.getLowBloodPressDown().intValue()) {
						bpLowTV.setTextColor(getResources().getColor(
								R.color.black2));
					} else {
						bpLowTV.setTextColor(getResources().getColor(
								R.color.TomatoRed));
					}
					bpLowTV.setText(String.valueOf(bpRecord.getLowBloodPress()));
					// The test time is shown to the minute, as year-month-day hour:minute.
					bpDateTV.setText(DateUtils.formateDateToStr(bpRecord.getTestDate(),
									"yyyy-MM-dd HH:mm"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Collects the inspect_path of each report entry and opens ImagePagerActivity at the first
	 * image. If the entry list is empty or null, nothing opens and only the tap guard is cleared.
	 */
	private void handleQueryInspect(Message msg) {
		if (isAdded()) {
			String json = (String) msg.obj;
			if (json == null) {
				Toast.makeText(parentActivity, "网络异常", Toast.LENGTH_SHORT).show();
				// The guard must be cleared on this early return as well, or the item could not be
				// tapped again.
				isProgressItemClicked = false;
				return;
			}

			PmrPatientinspect inspect = JsonUtils.decode(json,
					PmrPatientinspect.class);
			if (inspect == null) {
				Toast.makeText(parentActivity, "返回值异常", Toast.LENGTH_SHORT).show();
			} else {

				List<PmrInspectInfo> infoList = inspect.pmrInspectInfo;
				if (infoList != null && infoList.size() > 0) {
					ArrayList<String> imgUrls = new ArrayList<String>();
					for (PmrInspectInfo info : infoList) {
						imgUrls.add(info.inspect_path);
					}
					Intent intent = new Intent(parentActivity,
							ImagePagerActivity.class);
					Bundle extras = new Bundle();
					extras.putStringArrayList("imageUrls", imgUrls);
					extras.putInt("position", 0);
					intent.putExtras(extras);
					startActivity(intent);
				}
			}
			isProgressItemClicked = false;
		}

	}

	/**
	 * Same flow as handleSearchBpLimit, but for blood sugar limits: showBloodRecord then draws
	 * once record is also present.
	 */
	private void handleSearchLimit(Message msg) {
		if (isAdded()) {
			String json = (String) msg.obj;
			if (json == null) {
				Toast.makeText(parentActivity, "网络异常", Toast.LENGTH_SHORT).show();
			} else {
				bsLimit = JsonUtils.decode(json, BloodSugarLimit.class);
				if (bsLimit == null) {
					Toast.makeText(parentActivity, "血糖阈值服务器返回异常", Toast.LENGTH_SHORT)
							.show();
				}
				showBloodRecord();
			}
		}
	}

	/**
	 * Decodes a list and uses only its first element. An empty list leaves record unchanged and
	 * nothing is redrawn.
	 */
	private void handleSearchBlood(Message msg) {
		if (isAdded()) {
			String json = (String) msg.obj;
			if (json == null) {
				Toast.makeText(parentActivity, "网络异常", Toast.LENGTH_SHORT).show();
			} else {
				List<BloodDayRecord> bdrlist = JsonUtils.decode(json,
						new TypeReference<List<BloodDayRecord>>() {
						});
				if (bdrlist == null) {
					Toast.makeText(parentActivity, "返回值异常", Toast.LENGTH_SHORT)
							.show();
				} else if (bdrlist.size() > 0) {
					record = bdrlist.get(0);
					showBloodRecord();
				}
			}
		}
	}

	/**
	 * The eight slots are looked up in the header on each call. Each value is shown only if it is
	 * above 0; otherwise the text is left blank. The slots pair with limits in the order used
	 * below: day break, before and after breakfast, before and after lunch, before and after
	 * supper, then before sleep.
	 */
	private void showBloodRecord() {
		if (bsLimit != null && record != null) {
			TextView v1 = (TextView) headerView.findViewById(R.id.v1);
			TextView v2 = (TextView) headerView.findViewById(R.id.v2);
			TextView v3 = (TextView) headerView.findViewById(R.id.v3);
			TextView v4 = (TextView) headerView.findViewById(R.id.v4);
			TextView v5 = (TextView) headerView.findViewById(R.id.v5);
			TextView v6 = (TextView) headerView.findViewById(R.id.v6);
			TextView v7 = (TextView) headerView.findViewById(R.id.v7);
			TextView v8 = (TextView) headerView.findViewById(R.id.v8);

			v1.setText(record.v1 > 0 ? NumberConvertUtils
					.convertToDisplayStr(record.v1) : "");
			// The color is set even when the text is blank; it then has no visible effect.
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
	}

	/**
	 * Both bounds are inclusive. With bounds 40 to 70, a value of 70 is shown in black2 and a
	 * value of 80 in TomatoRed.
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
	 * In direction 1, older items are appended at the end; any other direction inserts the page at
	 * the front. After a non-empty page both cursors are re-taken from the list ends. An empty
	 * page leaves the list and cursors unchanged but still updates the footer.
	 */
	private void handleListProgressItem(Message msg) {
		if (isAdded()) {
			String json = (String) msg.obj;
			if (json == null) {
				Toast.makeText(parentActivity, "网络异常", Toast.LENGTH_SHORT).show();
			} else {
				List<PmrProgressItem> list = JsonUtils.decode(json,
						new TypeReference<List<PmrProgressItem>>() {
						});
				if (list == null) {
					Toast.makeText(parentActivity, "病程返回值异常", Toast.LENGTH_SHORT)
							.show();
				} else {
					if (list.size() > 0) {
						// 如果是下拉刷新就将数据放到合适的位置
						if (slideDirection == 1) {
							progressList.addAll(list);
						} else {
							progressList.addAll(0, list);
						}
						firstProgress = progressList.get(0);
						lastProgress = progressList.get(progressList.size() - 1);

						adapter.notifyDataSetChanged();
					} 
					
					// Only the size of this page decides the footer text. After that the progress
					// bar is hidden whatever the result.
					if (list.size() == LOAT_COUNT) {
						footerTV.setText(R.string.continue_loading);
					} else {
						footerTV.setText(R.string.no_more);
					}	
					footerProgressBar.setVisibility(View.GONE);
				}
			}
		}

	}

	/**
	 * Called by App once the base info query finishes. baseInfo is re-read from the shared static
	 * holder before display.
	 */
	@Override
	public void queryBaseInfoCallback() {
		baseInfo = PATIENT_STATIC_VALUES.patientBaseInfo;
		displayBaseInfo();
	}

	/**
	 * Requires a non-null baseInfo. The name falls back to userName when realName is empty. The
	 * disease enums are requested at the end, and their callback fills in the diagnosis row.
	 */
	private void displayBaseInfo() {
		String name;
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
		if (!TextUtils.isEmpty(imgPath)) {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.default_person)
					.showImageOnFail(R.drawable.default_person).build();
			// A path containing "http" is loaded as a URL. Any other path is wrapped in the file
			// scheme and loaded from local storage.
			if (imgPath.contains("http")) {

				ImageLoader.getInstance().displayImage(imgPath, imgIV, options);
			} else {
				ImageLoader.getInstance().displayImage(
						ImageDownloader.Scheme.FILE.wrap(imgPath), imgIV,
						options);
			}
		}

		// Age is set only when a birthday exists, so otherwise ageTV keeps its layout text. A
		// negative result from calAge shows "未知".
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
		// A waistline of 0 is shown as an empty label.
		waistlineTV.setText(baseInfo.waistline == 0 ? "" : "腰围："
				+ baseInfo.waistline + "厘米");
		String bmi = null;
		try {
			// Computed as weight × 100 divided by height squared, rounded half up to one decimal.
			// For example, weight 6500 and height 170 give 650000 / 28900 = 22.49…, which becomes
			// 22.5. A height of 0 throws on division; the exception is caught and only "BMI:" is
			// shown.
			BigDecimal dividend = new BigDecimal(baseInfo.weight * 100);
			BigDecimal divisor = new BigDecimal(baseInfo.height * baseInfo.height);
			bmi = String.valueOf(dividend.divide(divisor, 1, RoundingMode.HALF_UP)
					.floatValue());
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (bmi != null) {
			bmiTV.setText("BMI:" + bmi);
		} else {
			bmiTV.setText("BMI:");
		}

		// A pressure value of 0 is shown as blank on its side of the slash.
		String lowPress = baseInfo.low_bloodpress == 0 ? "" : String
				.valueOf(baseInfo.low_bloodpress);
		String highPress = baseInfo.high_bloodpress == 0 ? "" : String
				.valueOf(baseInfo.high_bloodpress);
		bloodPressTV.setText("血压(高压/低压)：" + highPress + " / " + lowPress
				+ " mmHg");
		// FHX 1 means yes, 2 means no, and any other value is shown as unknown.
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
		// An SH or DH value of 0 reads as none; otherwise the value is shown as a number of years.
		shTV.setText(baseInfo.SH == 0 ? "吸烟史：无" : "吸烟史：" + baseInfo.SH
				+ "年");
		dhTV.setText(baseInfo.DH == 0 ? "饮酒史：无" : "饮酒史：" + baseInfo.DH
				+ "年");
		phTV.setText(TextUtils.isEmpty(baseInfo.PH) ? "既往史：无" : "既往史："
				+ baseInfo.PH);
		ahTV.setText(TextUtils.isEmpty(baseInfo.AH) ? "过敏史：无" : "过敏史："
				+ baseInfo.AH);

		// 获取病症种类
		EnumConfig.getInstance().getDiseaseKinds(this);

	}

	/**
	 * 下拉加载数据的监听
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 正在加载时，不加载数据
		if (isLoadingProgress == true) {
			// This guard and the -1 check below mean a load starts only after a clear swipe and
			// never while another load is in flight.
			return;
		}

		// 不加载
		if (slideDirection == -1) {
			return;
		}

		switch (scrollState) {
		// 当不滚动时
		case OnScrollListener.SCROLL_STATE_IDLE:
			// The top counts as reached on an upward-pull gesture with the header as first visible
			// row. The bottom counts as reached on an upward swipe whose last visible row is the
			// footer; with 5 items that is position 6.
			boolean isLoadNew = false;
			boolean isLoadOld = false;
			// 判断滚动到顶部
			if (slideDirection == 0 && fistItem == 0) {
				isLoadNew = true;
			}
			// 判断滚动到底部
			if (slideDirection == 1 && lastItem == progressList.size() + 1) {
				isLoadOld = true;
			}
			if (isLoadNew || isLoadOld) {
				// The footer and its progress bar are shown again because a finished load hid the
				// bar and may have shown no_more.
				footerView.setVisibility(View.VISIBLE);
				footerTV.setText(R.string.continue_loading);
				footerProgressBar.setVisibility(View.VISIBLE);
				ListProgressItemThread lpiTh = new ListProgressItemThread();
				lpiTh.start();
			}
			break;
		}
	}

	/**
	 * Sets the loading flag, then picks a cursor from slideDirection: 1 uses the last loaded item,
	 * anything else uses the first. It sends that item's change time in milliseconds and its id,
	 * together with the page size.
	 */
	class ListProgressItemThread extends Thread {

		@Override
		public void run() {

			isLoadingProgress = true;

			String URI = "http://203.0.113.10:28373/EDHTTPInterface2.0/MedicalService";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("type", "15"));
			params.add(new BasicNameValuePair("patientId", PATIENT_STATIC_VALUES
					.getUserID() + ""));

			// 加载旧数据从最后一个开始，加载新数据从第一个开始
			long changeDate = 0l;
			long progressItemId = 0l;
			if (slideDirection == 1) {
				changeDate = lastProgress.change_date.getTime();
				progressItemId = lastProgress.id;
			} else {
				changeDate = firstProgress.change_date.getTime();
				progressItemId = firstProgress.id;
			}
			// order carries slideDirection as it stands, so the server sees the same 1 or 0 that
			// later decides where handleListProgressItem puts the page.
			params.add(new BasicNameValuePair("order", slideDirection + ""));
			params.add(new BasicNameValuePair("count", LOAT_COUNT + ""));
			params.add(new BasicNameValuePair("changeDate", changeDate + ""));
			params.add(new BasicNameValuePair("progressItemId", progressItemId
					+ ""));

			// A null result reaches handleListProgressItem, which shows it as a network error.
			String jsonString = HttpUtils.executePost(URI, params);

			// A message obtained from this handler is delivered by sendToTarget back to that
			// handler's thread.
			Message msg = handler.obtainMessage();
			msg.what = LIST_PROGRESS_ITEM;
			msg.obj = jsonString;
			msg.sendToTarget();

		}
	}

	class SearchBloodThread extends Thread {

		@Override
		public void run() {
			toDate = new Date();
			// 24 × 3600 × 1000 = 86,400,000 ms, one day; the product fits in an int before it is
			// subtracted from a long.
			fromDate = new Date(toDate.getTime() - 24 * 3600 * 1000);

			String URI = "http://203.0.113.10:28373/EDHTTPInterface2.0/BloodTestService";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// 3表示最近一天数据
			params.add(new BasicNameValuePair("type", "3"));
			params.add(new BasicNameValuePair("userName", userName));
			params.add(new BasicNameValuePair("from", fromDate.getTime() + ""));
			params.add(new BasicNameValuePair("to", toDate.getTime() + ""));

			String json = HttpUtils.executePost(URI, params);

			Message msg = handler.obtainMessage();
			msg.what = SEARCH_BLOOD;
			msg.obj = json;
			msg.sendToTarget();

		}
	}

	/**
	 * Fetches the latest symptom record by patient id; the reply is handled by
	 * handleSearchLastSymptom.
	 */
	class SearchLastSymptomThread extends Thread {

		@Override
		public void run() {

			String URI = "http://203.0.113.10:28373/EDHTTPInterface2.0/MedicalService";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("type", "1"));
			params.add(new BasicNameValuePair("patientId", PATIENT_STATIC_VALUES
					.getUserID() + ""));
			String json = HttpUtils.executePost(URI, params);
			Message msg = handler.obtainMessage();
			msg.what = SEARCH_LAST_SYMPTOM;
			msg.obj = json;
			msg.sendToTarget();
		}
	}

	/**
	 * Fetches blood sugar limits by user name, for handleSearchLimit.
	 */
	private class SearchBloodSugarLimitTH extends Thread {

		@Override
		public void run() {
			String URI = "http://203.0.113.10:28373/EDHTTPInterface2.0/BloodTestService";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("type", "5"));
			params.add(new BasicNameValuePair("userName", userName));
			String jsonStr = HttpUtils.executePost(URI, params);

			Message msg = handler.obtainMessage();
			msg.what = SEARCH_LIMIT;
			msg.obj = jsonStr;
			msg.sendToTarget();

		}
	}

	private class QueryInspectTh extends Thread {
		/**
		 * Must be assigned before start, because run reads it when building the request.
		 */
		long inspectId;

		@Override
		public void run() {
			String URI = "http://203.0.113.10:28373/EDHTTPInterface2.0/MedicalService";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("type", "6"));
			params.add(new BasicNameValuePair("patientId", PATIENT_STATIC_VALUES
					.getUserID() + ""));
			params.add(new BasicNameValuePair("inspectId", inspectId + ""));

			String jsonStr = HttpUtils.executePost(URI, params);
			Message msg = handler.obtainMessage();
			msg.what = QUERY_INSPECT;
			msg.obj = jsonStr;
			msg.sendToTarget();
		}
	}

	/**
	 * lastItem is firstVisibleItem + visibleItemCount − 1. For example, first 3 with 4 rows
	 * visible gives 6.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		fistItem = firstVisibleItem;
		lastItem = firstVisibleItem + visibleItemCount - 1;

	}

	/**
	 * Y positions of the last finger down and up, compared in onTouch.
	 */
	private float touchDownY;
	private float touchUpY;

	/**
	 * A drag of more than 100 px downward sets direction 0 (newer), more than 100 px upward sets 1
	 * (older), and anything shorter sets -1 (no load). Down at 500 and up at 350 is 150 upward,
	 * giving 1. Returning false lets the ListView still scroll and handle clicks.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchDownY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			touchUpY = event.getY();
			// 向下滑
			if (touchUpY - touchDownY > 100) {
				slideDirection = 0;
			} else if (touchDownY - touchUpY > 100) {
				slideDirection = 1;
			} else {
				slideDirection = -1;
			}
		}

		return false;
	}

	/**
	 * A null list leaves the diagnosis area unchanged. Otherwise the container is emptied and one
	 * freshly inflated row is added. The local diagnoseTV and complicationTV shadow the fields of
	 * the same name, so the text lands in this new row.
	 */
	@Override
	public void onGetDiseaseKindsCallback(List<UserEnum> enumList) {

		if (enumList == null) {
			return;
		}

		LinearLayout diagnoseContainer = (LinearLayout) headerView
				.findViewById(R.id.diagnoseContainer);
		diagnoseContainer.removeAllViews();

		LinearLayout diagnoseItem = (LinearLayout) inflater.inflate(
				R.layout.diagnose_item, null);
		TextView diagnoseTV = (TextView) diagnoseItem
				.findViewById(R.id.diagnose);
		TextView complicationTV = (TextView) diagnoseItem
				.findViewById(R.id.complication);

		String type = null;
		String complication = null;

		UserEnum typeUE, complicationUE;
		int typeKey, compclicationKey;
		for (UserEnum ue : enumList) {
			// Each entry's subList must hold at least two children with numeric keys, or get or
			// parseInt throws. The child with the lower key is used as the type group, so keys "2"
			// and "1" get swapped.
			typeUE = ue.subList.get(0);
			typeKey = Integer.parseInt(typeUE.key);
			complicationUE = ue.subList.get(1);
			compclicationKey = Integer.parseInt(complicationUE.key);

			// 交换
			if (typeKey > compclicationKey) {
				typeUE = ue.subList.get(1);
				complicationUE = ue.subList.get(0);
			}
			String typeTemp = getTextFromJson(baseInfo.diabetes,
					baseInfo.otherContent, typeUE, ue, 0);
			String complicationTemp = getTextFromJson(
					baseInfo.complications, baseInfo.otherContent,
					complicationUE, ue, 1);

			// Non-empty texts from all entries are joined with full-width commas; entries with
			// empty text are skipped.
			if (!TextUtils.isEmpty(type)) {
				if (!TextUtils.isEmpty(typeTemp)) {
					type += "，" + typeTemp;
				}
			} else {
				if (!TextUtils.isEmpty(typeTemp)) {
					type = typeTemp;
				}
			}

			if (!TextUtils.isEmpty(complication)) {
				if (!TextUtils.isEmpty(complicationTemp)) {
					complication += "，" + complicationTemp;
				}
			} else {
				if (!TextUtils.isEmpty(complicationTemp)) {
					complication = complicationTemp;
				}
			}
		}

		// If nothing was collected for a part, "无" is shown after its label.
		if (TextUtils.isEmpty(type)) {
			type = "病症类型：无";
		} else {
			type = "病症类型：" + type;
		}

		if (TextUtils.isEmpty(complication)) {
			complication = "并发症：无";
		} else {
			complication = "并发症：" + complication;
		}

		diagnoseTV.setText(type);
		complicationTV.setText(complication);
		diagnoseContainer.addView(diagnoseItem);
	}

	/**
	 * org is a JSON object from parent key to comma-separated child keys. Each child key is mapped
	 * to its value via ue's subList, and unknown keys are skipped. The matching "other" text (type
	 * 0 for typeOther, 1 for complicationOther) is then appended. Example: org {"10":"3,5"},
	 * parent key "10", children 3→A and 5→B, typeOther C gives "A，B，C". Empty org or a null
	 * subList gives "".
	 */
	private String getTextFromJson(String org, String other, UserEnum ue,
			UserEnum parentUE, int type) {
		String result = "";
		if (!TextUtils.isEmpty(org)) {
			try {
				Map<String, UserEnum> ueMap = new HashMap<String, UserEnum>();
				if (ue.subList != null) {
					for (UserEnum temp : ue.subList) {
						ueMap.put(temp.key, temp);
					}

					Map<String, String> map = JsonUtils.decode(org,
							new TypeReference<HashMap<String, String>>() {
							});

					boolean isFirst = true;
					String value = map.get(parentUE.key);
					if (!TextUtils.isEmpty(value)) {

						// Input keys are split on an ASCII comma, while the output is joined with
						// a full-width comma.
						String[] array = value.split(",");
						UserEnum temp;
						for (String s : array) {
							temp = ueMap.get(s);
							if (temp != null) {
								if (isFirst) {
									result += temp.value;
									isFirst = false;
								} else {
									result += "，" + temp.value;
								}
							}
						}
					}

					Map<String, DiseaseOther> otherMap = JsonUtils.decode(other,new TypeReference<HashMap<String, DiseaseOther>>() {});
					DiseaseOther diseaseOther = otherMap.get(parentUE.key);
					String otherStr = null;
					if (diseaseOther != null) {
						switch (type) {
						case 0:
							otherStr = diseaseOther.typeOther;
							break;
						case 1:
							otherStr = diseaseOther.complicationOther;
							break;
						default:
							break;
						}
					}

					if (TextUtils.isEmpty(result)) {
						if (!TextUtils.isEmpty(otherStr)) {
							result = otherStr;
						}
					} else {
						if (!TextUtils.isEmpty(otherStr)) {
							result += "，" + otherStr;
						}
					}

				}
			} catch (Exception e) {
				// Any decoding or lookup error is printed, and whatever text was built so far is
				// returned.
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Fetches the latest blood pressure reading by user name, for handleSearchBP.
	 */
	class SearchBloodPressThread extends Thread {

		@Override
		public void run() {

			String URI = "http://203.0.113.10:28373/EDHTTPInterface2.0/BloodPressService";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("type", "3"));
			params.add(new BasicNameValuePair("userName", userName));
			String json = HttpUtils.executePost(URI, params);

			Message msg = handler.obtainMessage();
			msg.what = SEARCH_BLOOD_PRESS;
			msg.obj = json;
			msg.sendToTarget();

		}
	}
	
	
	/**
	 * Fetches blood pressure limits by user name, for handleSearchBpLimit; combined with the
	 * reading in showBloodPressRecord.
	 */
	class SearchBloodPressLimitThread extends Thread {

		@Override
		public void run() {

			String URI = "http://203.0.113.10:28373/EDHTTPInterface2.0/BloodPressService";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("type", "5"));
			params.add(new BasicNameValuePair("userName", userName));
			String json = HttpUtils.executePost(URI, params);

			Message msg = handler.obtainMessage();
			msg.what = SEARCH_BLOOD_PRESS_LIMIT;
			msg.obj = json;
			msg.sendToTarget();

		}
	}

}
