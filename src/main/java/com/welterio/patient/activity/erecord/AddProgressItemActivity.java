/*
 * Lets a patient record one progress entry of three kinds: symptoms picked from a spinner,
 * inspection photos, or a free-text note. The radio group only swaps which input layout is
 * visible, and submitOnClick reads the checked button to choose what to send. Symptoms build up in
 * mSymptom and are re-rendered into symptomMapList after every change. Photos go into
 * inspectInfoList and are uploaded in a fixed order: the first one alone, which returns the
 * inspect id, then the rest in parallel, then a finishing call. Every network call runs on its own
 * thread and hands the raw JSON reply back to handler, whose msg.what either names the action or
 * carries the photo's index.
 */
package com.welterio.patient.activity.erecord;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.welterio.common.utils.HttpUtils;
import com.welterio.common.utils.JsonUtils;
import com.welterio.data.ResultInfo;
import com.welterio.data.medical.PmrInspectInfo;
import com.welterio.data.medical.PmrPatientinspect;
import com.welterio.data.medical.PmrSymptom;
import com.welterio.patient.R;
import com.welterio.patient.activity.base.BaseActivity;
import com.welterio.patient.activity.im.ImagePagerActivity;
import com.welterio.patient.enums.SymptomAttr;
import com.welterio.patient.util.PATIENT_STATIC_VALUES;
import com.welterio.patient.util.STATIC_VALUES;
import com.welterio.photobox.PhotoBoxActivity;
import com.welterio.utils.DEFINE_VALUES;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AddProgressItemActivity extends BaseActivity{
	
	/**
	 * Caps the photo list: the picker is told how many slots remain. It also keeps photo indices
	 * (0 to 14) below the fixed message codes 101 to 105, because handler uses msg.what for both.
	 */
	private static final int MAX_IMAGE_COUNT = 15;
	/**
	 * Request code used to match the PhotoBoxActivity result in onActivityResult.
	 */
	private static final int GET_IMAGE_PATH = 1;
	private LinearLayout imgContainer;
	private ImageView addImgIV;
	private HorizontalScrollView horizontalScrollView;
	private RadioGroup progressTypeGroup;
	private LinearLayout symptomLayout; // 添加症状布局
	private LinearLayout otherLayout; // 其他布局
	private LinearLayout inspectLayout; // 检验检查布局
	private Spinner inspectSpinner;//  体检分类采用下拉框  
	private EditText otherET; // 其他描述
	private ListView symptomLV;
	
	private LinearLayout selectContainer;
	private TextView submitTV;
	private View back;
	private RadioGroup stoolGroup;
	private LinearLayout urineContainer;
	private CheckBox urineCB0,urineCB1,urineCB2,urineCB3;
	private EditText symptomET;
	private PmrSymptom mSymptom;
	private Resources res;
	private Spinner symptomSpinner;
	private SimpleAdapter symptomAdapter;
	/**
	 * One row per symptom that is set, each with a "name" key (the PmrSymptom field name) and a
	 * "content" key (its value). displaySymptom rebuilds the list on every change.
	 */
	private List<HashMap<String,String>> symptomMapList = new ArrayList<HashMap<String,String>>();
	/**
	 * Row keys bound, position by position, to the name and content views of new_symptom_item.
	 */
	private String[] from = {"name","content"};
	private int[] to = {R.id.name,R.id.content};
	private View confirm;
	/**
	 * Holds the inspect id that the server returns for the first uploaded photo. Later upload,
	 * finish and delete threads read mInspect.id when they run.
	 */
	private PmrPatientinspect mInspect = new PmrPatientinspect();
	
	/**
	 * Photos chosen for the inspection, in display and upload order. An entry counts as uploaded
	 * once its id no longer equals DEFINE_VALUES.UNKNOW_LONG_ID.
	 */
	private List<PmrInspectInfo> inspectInfoList = new ArrayList<PmrInspectInfo>();
	/**
	 * Set by deleteImage before a server delete starts, and read by handleDeleteImg when the reply
	 * arrives.
	 */
	private int deleteImgIndex;  // 删除检查图片的索引
	
	private boolean isInitSelected = true; //是否是初始化监视器
	
	
	/**
	 * Handler message codes. They must stay clear of the photo indices 0 to MAX_IMAGE_COUNT-1,
	 * which also arrive as msg.what.
	 */
	private final static int ADD_PATIENT_SYMPTOM = 101;
	private final static int ADD_PATIENT_OTHER = 102;
	private static final int FINISH_UPLOAD_IMAGE = 104;  // 完成图片上传后返回的what
	private static final int DELETE_INSPECT_IMG = 105;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_progress_item);
		init();
	}

	/**
	 * Finds the views and wires up the listeners. The three type layouts stay as the XML defines
	 * them until the radio group changes.
	 */
	private void init() {
		res = getResources();
		MyOnClickListener mocListener = new MyOnClickListener();
		imgContainer = (LinearLayout) findViewById(R.id.imgContainer);
		symptomLayout = (LinearLayout) findViewById(R.id.symptomLayout);
		otherLayout = (LinearLayout) findViewById(R.id.otherLayout);
		inspectLayout = (LinearLayout) findViewById(R.id.inspectLayout);
		inspectSpinner = (Spinner) findViewById(R.id.inspectSpinner);
		// Preselects the last inspection category. With 5 entries the selection is position 4, so
		// getMedicationType sends 5 unless the user changes it.
		int count = inspectSpinner.getCount();
		inspectSpinner.setSelection(count - 1);
		symptomET = (EditText) findViewById(R.id.symtomET);
		back = findViewById(R.id.app_back);
		back.setOnClickListener(mocListener);
		symptomLV = (ListView) findViewById(R.id.symptomLV);
		// getView lets SimpleAdapter bind the row, then replaces the name text with a readable
		// label and attaches a delete action to the row.
		symptomAdapter = new SimpleAdapter(this, symptomMapList, R.layout.new_symptom_item, from, to){
			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				View root = super.getView(position, convertView, parent);
				// Stool, urine and other carry a detail value, so their label appends it in
				// brackets. Every other symptom is labeled from STATIC_VALUES.SYMPTOM_MAP.
				String attrName = symptomMapList.get(position).get("name");
				String content = symptomMapList.get(position).get("content");
				String name;
				if(attrName.equals("stool")){
					String stool = SymptomAttr.getStoolDetail(content);
					name = res.getString(R.string.stool) + "(" + stool + ")";
				}else if(attrName.equals("urine")){
					String urine = SymptomAttr.getUrineDetail(content);
					name = res.getString(R.string.urine) + "("+urine+")";
				}else if(attrName.equals("other")){
					name = res.getString(R.string.other) + "("+content+")";
				}else{
					name = STATIC_VALUES.SYMPTOM_MAP.get(attrName);
				}
				TextView nameTV = (TextView) root.findViewById(R.id.name);
				nameTV.setText(name);
				View delete = root.findViewById(R.id.delete);
				// The delete action clears the symptom's field in mSymptom and rebuilds the list
				// from it. symptomMapList is never edited directly here.
				final int location = position;
				delete.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String name = symptomMapList.get(location).get("name");
						deleteFromSymptom(name);
						displaySymptom(mSymptom);
					}
				});
				return root;
			}
		};
		symptomLV.setAdapter(symptomAdapter);
		submitTV = (TextView)findViewById(R.id.submit);
		submitTV.setOnClickListener(mocListener);
		otherET = (EditText) findViewById(R.id.otherET);
		progressTypeGroup = (RadioGroup) findViewById(R.id.progressTypeGroup);
		// Only shows the matching input layout. Data already entered for the other types is kept
		// but not submitted.
		progressTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.symptomRB:
					symptomLayout.setVisibility(View.VISIBLE);
					otherLayout.setVisibility(View.GONE);
					inspectLayout.setVisibility(View.GONE);
					break;
				case R.id.inspectRB:
					symptomLayout.setVisibility(View.GONE);
					otherLayout.setVisibility(View.GONE);
					inspectLayout.setVisibility(View.VISIBLE);
					break;
				case R.id.otherRB:
					symptomLayout.setVisibility(View.GONE);
					otherLayout.setVisibility(View.VISIBLE);
					inspectLayout.setVisibility(View.GONE);
				default:
					break;
				}
			}
		});
		addImgIV = (ImageView) findViewById(R.id.addImg);
		addImgIV.setOnClickListener(mocListener);
		stoolGroup = (RadioGroup) findViewById(R.id.stoolRG);
		selectContainer = (LinearLayout) findViewById(R.id.selectContainer);
		urineContainer = (LinearLayout) findViewById(R.id.urineContainer);
		MyCbChangeListener cbChangeListener = new MyCbChangeListener();
		urineCB0 = (CheckBox) findViewById(R.id.urineCB0);
		urineCB0.setOnCheckedChangeListener(cbChangeListener);
		urineCB1 = (CheckBox) findViewById(R.id.urineCB1);
		urineCB1.setOnCheckedChangeListener(cbChangeListener);
		urineCB2 = (CheckBox) findViewById(R.id.urineCB2);
		urineCB2.setOnCheckedChangeListener(cbChangeListener);
		urineCB3 = (CheckBox) findViewById(R.id.urineCB3);
		urineCB3.setOnCheckedChangeListener(cbChangeListener);
		symptomSpinner = (Spinner) findViewById(R.id.symptomSpinner);
		// Positions 1 to 24 add their symptom at once. Positions 25, 26 and 27 (stool, urine,
		// other) need a detail, so they reveal an input area and the confirm button, and nothing
		// is added until confirm is tapped. Position 0 is the unselected prompt.
		symptomSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 0: // 未选中
					break;
					
				case 25: // stool
					selectContainer.setVisibility(View.VISIBLE);
					stoolGroup.setVisibility(View.VISIBLE);
					urineContainer.setVisibility(View.GONE);
					symptomET.setVisibility(View.GONE);
					confirm.setVisibility(View.VISIBLE);
					break;
				case 26: // urine
					selectContainer.setVisibility(View.VISIBLE);
					stoolGroup.setVisibility(View.GONE);
					urineContainer.setVisibility(View.VISIBLE);
					symptomET.setVisibility(View.GONE);
					confirm.setVisibility(View.VISIBLE);
					break;
				case 27:  // other
					selectContainer.setVisibility(View.VISIBLE);
					stoolGroup.setVisibility(View.GONE);
					urineContainer.setVisibility(View.GONE);
					symptomET.setVisibility(View.VISIBLE);
					confirm.setVisibility(View.VISIBLE);
					break;
				// Hides any open detail input before adding the plain symptom at this position.
				default:
					selectContainer.setVisibility(View.GONE);
					stoolGroup.setVisibility(View.GONE);
					urineContainer.setVisibility(View.GONE);
					symptomET.setVisibility(View.GONE);
					confirm.setVisibility(View.GONE);
					addSymptom(position);
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Wires the same app_back view as back above, with the same listener, and also sets the
		// screen title.
		appBack = (ImageView) findViewById(R.id.app_back);
		appBack.setOnClickListener(mocListener);
		appBack.setVisibility(View.VISIBLE);
		appTitle = (TextView) findViewById(R.id.app_title);
		appTitle.setText("添加病程");
		appTitle.setVisibility(View.VISIBLE);
		// Assigned after the spinner listener is set. That listener uses confirm only when a
		// selection callback arrives.
		confirm = findViewById(R.id.confirm);
		confirm.setOnClickListener(mocListener);
		horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
	}
	
	// 从现有的症状中移除
	private void deleteFromSymptom(String name){
		// Maps the row key back to the enum and clears only that field. Keys that ConvertTo does
		// not match fall to default, and nothing changes.
		switch (SymptomAttr.ConvertTo(name)) {
		case saPolyphagia: // 多食
			mSymptom.polyphagia = null;
			break;
		case saPolydipsia: // 多饮
			mSymptom.polydipsia = null;
			break;
			
		case saDiuresis: //  多尿
			mSymptom.diuresis = null;
			break;
			
		case saAutography: // 消瘦
			mSymptom.autography = null;
			break;
			
		case saWeightloss: // 体重变化
			mSymptom.weightLoss = null;
			break;
			
		case saPruritus: // 瘙痒
			mSymptom.pruritus = null;
			break;
			
		case saDecreassed: // 下肢
			mSymptom.decreased = null;
			break;
		case saBlurred: // 模糊
			mSymptom.blurred = null;
			break;
			
		case saBlackspot: // 黑点
			mSymptom.blackSpot = null;
			break;
			
		case saUpperlimbs: // 上肢
			mSymptom.upperLimb = null;
			break;
			
		case saLowerlimbs: // 下肢
			mSymptom.lowerLimbs = null;
			break;
			
		case saAche: // 疼痛
			mSymptom.ache = null;
			break;
			
		case saEdema: // 水肿
			mSymptom.edema = null;
			break;
			
		case saFoam: // 泡沫
			mSymptom.foam = null;
			break;
			
		case saChest: // 胸闷
			mSymptom.chest = null;
			break;
			
		case saPalpitation: // 心悸
			mSymptom.palpitation = null;
			break;
			
		case saDizzy: // 头晕
			mSymptom.dizzy = null;
			break;
			
		case saConfusion: // 意识不清
			mSymptom.confusion = null;
			break;
			
		case saHeadache: // 头痛
			mSymptom.headache = null;
			break;
			
		case saMemory: // 记忆力
			mSymptom.memory = null;
			break;
			
		case saInsomnia: // 失眠
			mSymptom.insomnia = null;
			break;
			
		case saUpset: // 烦躁
			mSymptom.upset = null;
			break;
			
		case saSweation: // 多汗
			mSymptom.sweating = null;
			break;
			
		case saDeformtty: // 畸形
			mSymptom.deformity = null;
			break;
			
		case saStool: // 大便
			mSymptom.stool = null;
			break;
			
		case saUrine: // 小便
			mSymptom.urine = null;
			break;
		case saOther: // 其他
			mSymptom.other = null;
			break;
		default:
			break;
		}
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// PhotoBoxActivity returns the chosen file paths under "imgPathList".
		switch (requestCode) {
		case GET_IMAGE_PATH:  // 获取到图片
			if (resultCode == RESULT_OK) {
				// Each local path serves as both the thumbnail and the full image until the photo
				// is uploaded.
				ArrayList<String> pathList = data.getStringArrayListExtra(
						"imgPathList");
				List<PmrInspectInfo> list= new ArrayList<PmrInspectInfo>();
				for (String path : pathList) {
					PmrInspectInfo info = new PmrInspectInfo();
					info.inspect_thumbnail_path = path;
					info.inspect_path = path;
					list.add(info);
				}
				// Appends to the photos already chosen, so repeated picks add up, bounded by the
				// availableCount passed to the picker.
				inspectInfoList.addAll(list);
				displaySelectedImages();
			} else {
				Toast.makeText(this, "您未选择图片", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Rebuilds the whole strip from inspectInfoList. Each thumbnail opens the pager at its own
	 * position, and a long press offers deletion. The add button is placed back at the end.
	 */
	private void displaySelectedImages() {
		imgContainer.removeAllViews();
		LayoutInflater inflater = getLayoutInflater();
		// Shared by every click listener built in this pass, so the pager always gets the full
		// list and starts at the tapped index.
		final ArrayList<String> imgPathList = new ArrayList<String>();
		
		for (int i = 0; i < inspectInfoList.size(); i++) {
			PmrInspectInfo info = inspectInfoList.get(i);
			String imgPath, shortCut;
			// Entries that still have the unknown id are local files and get a file-scheme URI for
			// ImageLoader. Entries with a server id use their stored paths unchanged.
			if (info.id != DEFINE_VALUES.UNKNOW_LONG_ID) {
				imgPath = info.inspect_path;
				shortCut = info.inspect_thumbnail_path;
			} else {
				imgPath  = ImageDownloader.Scheme.FILE.wrap(info.inspect_path);
				shortCut = ImageDownloader.Scheme.FILE.wrap(info.inspect_thumbnail_path);
			}
			imgPathList.add(imgPath);
			// Copied into a final local so each listener keeps its own position.
			final int index = i;
			View item = inflater.inflate(R.layout.img_item, null);
			imgContainer.addView(item);
			ImageView iv = (ImageView) item.findViewById(R.id.img);
			iv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(AddProgressItemActivity.this, ImagePagerActivity.class);
					intent.putStringArrayListExtra(
							"imageUrls", imgPathList);
					intent.putExtra("position", index);
					startActivity(intent);
				}
			});
			ImageLoader.getInstance().displayImage(shortCut, iv);
			iv.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					AlertDialog dialog = new AlertDialog.Builder(AddProgressItemActivity.this)
					.setTitle("确定删除图片？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteImage(index);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();
					dialog.show();
					return false;
				}
			});
		}
		// addImgIV was removed by removeAllViews above. Adding it last keeps the add button after
		// every thumbnail.
		imgContainer.addView(addImgIV);
		// Posted so that the scroll runs after the new children are laid out and the scroll width
		// includes them.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				horizontalScrollView.fullScroll(View.FOCUS_RIGHT);
			}
		});
	}
	
	
	
	/**
	 * A photo not yet uploaded is only removed from the list. An uploaded photo is removed after
	 * the server confirms, using the index stored in deleteImgIndex.
	 */
	private void deleteImage(int index) {
		if (inspectInfoList.get(index).id == DEFINE_VALUES.UNKNOW_LONG_ID) {
			deleteImageFromView(index);
		}else {
			deleteImgIndex = index;
			DeleteImgTH delTH = new DeleteImgTH();
			delTH.pictureId = inspectInfoList.get(index).id;
			delTH.start();
		}
	}
	
	/**
	 * Removes by position and redraws, so the index captured by every thumbnail listener is
	 * rebuilt to match.
	 */
	private void deleteImageFromView(int index) {
		inspectInfoList.remove(index);
		displaySelectedImages();
		Toast.makeText(this, "删除成功", Toast.LENGTH_LONG).show();
	}

	class MyOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.confirm:
				// Used for positions 25 to 27, where addSymptom reads the detail entered in the
				// visible input.
				addSymptom(symptomSpinner.getSelectedItemPosition());
				break;
			case R.id.addImg:  // 添加图片
				Intent intent = new Intent(AddProgressItemActivity.this, 
						PhotoBoxActivity.class);
				// Remaining slots: with 4 photos already listed the picker receives 15 - 4 = 11.
				intent.putExtra("availableCount", 
						MAX_IMAGE_COUNT - inspectInfoList.size());
				startActivityForResult(intent, GET_IMAGE_PATH);
				break;
			case R.id.submit:
				submitOnClick();
				break;
			case R.id.app_back:
				finish();
				break;
			default:
				break;
			}
		}
		
	}
	

	/**
	 * Validates the active type, shows the progress dialog and starts the matching network thread.
	 * The dialog is dismissed by the reply handler.
	 */
	private void submitOnClick(){
		switch (progressTypeGroup.getCheckedRadioButtonId()) {
		case R.id.symptomRB:  // 症状
			if(isSymptomEmpty()){
				Toast.makeText(AddProgressItemActivity.this, "请添加症状信息", Toast.LENGTH_SHORT).show();
				return;
			}
			showProgressDialog("提交数据中，请稍候");
			SubmitSymptomThread ssTh = new SubmitSymptomThread();
			ssTh.start();
			break;
		case R.id.inspectRB:  // 检验检查
			if (inspectInfoList.size() > 0) {
				showProgressDialog("提交数据中，请稍候");
				
				// Only photo 0 is sent here. The others need the inspect id that comes back in
				// this reply, so handleUpLoadFirstImg starts them.
				UploadImageTH uith = new UploadImageTH();
				uith.index = 0;
				uith.imgPath = inspectInfoList.get(0).inspect_path;
				uith.medicationType = getMedicationType();
				uith.start();
			} else {
				Toast.makeText(this, "请添加体检图片", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.otherRB:   // 其他
			String otherStr = otherET.getText().toString();
			if(TextUtils.isEmpty(otherStr)){
				Toast.makeText(AddProgressItemActivity.this, "请填写其他描述", Toast.LENGTH_SHORT).show();
				return;
			}
			showProgressDialog("提交数据中，请稍候");
			SubmitOtherTH th = new SubmitOtherTH();
			th.other = otherStr;
			th.start();
		default:
			break;
		}
	}
	
	/**
	 * Returns true when mSymptom has never been created or every field is empty. The else-if chain
	 * stops at the first field that has a value.
	 */
	private boolean isSymptomEmpty(){
		boolean isEmpty = true;
		if(mSymptom != null){
			if (!TextUtils.isEmpty(mSymptom.polyphagia)) {
				isEmpty = false;
			}else
			if (!TextUtils.isEmpty(mSymptom.polydipsia)) {
				isEmpty = false;
			}else
			if (!TextUtils.isEmpty(mSymptom.diuresis)) {
				isEmpty = false;
			}else
			if (!TextUtils.isEmpty(mSymptom.autography)) {
				isEmpty = false;
			}else
			if (!TextUtils.isEmpty(mSymptom.weightLoss)) {
				isEmpty = false;
			}else
			if (!TextUtils.isEmpty(mSymptom.pruritus)) {
				isEmpty = false;
			}else
			if (!TextUtils.isEmpty(mSymptom.decreased)) {
				isEmpty = false;
			}else
			if (!TextUtils.isEmpty(mSymptom.blurred)) {
				isEmpty = false;
			}else
			if (!TextUtils.isEmpty(mSymptom.blackSpot)) {
				isEmpty = false;
			}
			else
			if (!TextUtils.isEmpty(mSymptom.upperLimb)) {
				isEmpty = false;
			}
			else
			if (!TextUtils.isEmpty(mSymptom.lowerLimbs)) {
				isEmpty = false;
			}
			else
			if (!TextUtils.isEmpty(mSymptom.ache)) {
				isEmpty = false;
			}
			else
			if (!TextUtils.isEmpty(mSymptom.edema)) {
				isEmpty = false;
			}
			else
			if (!TextUtils.isEmpty(mSymptom.foam)) {
				isEmpty = false;
			}
			else
			if (!TextUtils.isEmpty(mSymptom.chest)) {
				isEmpty = false;
			}
			else
			if (!TextUtils.isEmpty(mSymptom.palpitation)) {
				isEmpty = false;
			}
			else
			if (!TextUtils.isEmpty(mSymptom.dizzy)) {
				isEmpty = false;
			}
			else
			if (!TextUtils.isEmpty(mSymptom.confusion)) {
				isEmpty = false;
			}
			else
			if (!TextUtils.isEmpty(mSymptom.headache)) {
				isEmpty = false;
			}
			else
			if (!TextUtils.isEmpty(mSymptom.memory)) {
				isEmpty = false;
			}
			else
			if (!TextUtils.isEmpty(mSymptom.insomnia)) {
				isEmpty = false;
			}
			else
			if (!TextUtils.isEmpty(mSymptom.upset)) {
				isEmpty = false;
			}
			else
			if (!TextUtils.isEmpty(mSymptom.sweating)) {
				isEmpty = false;
			}
			else
			if (!TextUtils.isEmpty(mSymptom.deformity)) {
				isEmpty = false;
			}
			else
			if (!TextUtils.isEmpty(mSymptom.stool)) {
				isEmpty = false;
			}
			else
			if (!TextUtils.isEmpty(mSymptom.urine)) {
				isEmpty = false;
			}
			else
			if (!TextUtils.isEmpty(mSymptom.other)) {
				isEmpty = false;
			}
		}
		return isEmpty;
	}
	
	// 上传完检查中所有的检查图片后 才调用此线程
	private final static int FINISH_UPLOAD_TYPE = 18;
	
	/**
	 * Sent after every photo in inspectInfoList has a server id, with the inspect id stored in
	 * mInspect. The reply comes back as FINISH_UPLOAD_IMAGE.
	 */
	class FinishUploadTH extends Thread{
		
		@Override
		public void run() {
			String URI = "http://203.0.113.10:28373/EDHTTPInterface2.0/MedicalService";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("type",String.valueOf(FINISH_UPLOAD_TYPE)));
			params.add(new BasicNameValuePair("patientId",String.valueOf(PATIENT_STATIC_VALUES.getUserID())));
			params.add(new BasicNameValuePair("inspectId", String.valueOf(mInspect.id)));
			String jsonString = HttpUtils.executePost(URI, params);
			Message msg = handler.obtainMessage();
			msg.what = FINISH_UPLOAD_IMAGE;
			msg.obj = jsonString;
			msg.sendToTarget();
		}

	}
	
	/**
	 * A status of 1 closes the screen. Every outcome, including a null reply, dismisses the
	 * progress dialog opened by submitOnClick.
	 */
	private void handleFinishUploadImage(Message msg){
		String json = (String) msg.obj;
		if(json == null){
			Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
		}else{
			ResultInfo ri = JsonUtils.decode(json, ResultInfo.class);
			if (ri != null) {
				switch (ri.status) {
				case 1:
					Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show();
					finish();
					break;
				default:
					Toast.makeText(this, "添加失败", Toast.LENGTH_SHORT).show();
					break;
				}
			} else {
				Toast.makeText(this, "返回值异常", Toast.LENGTH_SHORT).show();
			}
		}
		dismissProgressDialog();
	}
	
	/**
	 * Handles the reply for photo 0. On status 1 the description holds "inspectId,pictureId":
	 * "57,301" sets mInspect.id to 57 and the first entry's id to 301.
	 */
	protected void handleUpLoadFirstImg(Message msg) {
		String json = (String) msg.obj;
		if (TextUtils.isEmpty(json)) {
			Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
		} else {
			ResultInfo ri = JsonUtils.decode(json, ResultInfo.class);
			if (ri == null) {
				Toast.makeText(this, "返回值异常", Toast.LENGTH_SHORT).show();
			} else {
				switch (ri.status) {
				case -1:
					Toast.makeText(this, "添加失败", Toast.LENGTH_SHORT).show();
					break;
				case 1:
					String[] array = ri.description.split(",");
					mInspect.id = Long.parseLong(array[0]);
					long picID = Long.parseLong(array[1]);
					inspectInfoList.get(msg.what).id = picID;
					// Each remaining photo gets its own thread, tagged with its list index so its
					// reply is routed to handleUpLoadImg. With only one photo, the finishing call
					// follows directly.
					if (inspectInfoList.size() > 1) {
						// 多于1张图 要循环上传
						
						for (int i = 1; i < inspectInfoList.size(); i++) {
							PmrInspectInfo info = inspectInfoList.get(i);
							UploadImageTH th = new UploadImageTH();
							th.index = i;
							th.imgPath = info.inspect_path;
							th.medicationType = getMedicationType();
							th.start();
						}
					} else {
						FinishUploadTH fuTH = new FinishUploadTH();
						fuTH.start();
					}
					
				}
			}
		}
		// The dialog is closed only if photo 0 still has no id, meaning its upload did not
		// succeed. Otherwise it stays open for the uploads and the finishing call that follow.
		if (inspectInfoList.get(0).id == DEFINE_VALUES.UNKNOW_LONG_ID) {
			dismissProgressDialog();
		}
	}
	
	/**
	 * Handles the reply for photo msg.what (1 or more). Only the picture id, the second part of
	 * the description, is stored, because mInspect.id is already set.
	 */
	protected void handleUpLoadImg(Message msg) {
		String json = (String) msg.obj;
		if (TextUtils.isEmpty(json)) {
			Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
		} else {
			ResultInfo ri = JsonUtils.decode(json, ResultInfo.class);
			if (ri == null) {
				Toast.makeText(this, "返回值异常", Toast.LENGTH_SHORT).show();
			} else {
				switch (ri.status) {
				case -1:
					Toast.makeText(this, "添加失败", Toast.LENGTH_SHORT).show();
					break;
				case 1:
					long picID = Long.parseLong(ri.description.split(",")[1]);
					inspectInfoList.get(msg.what).id = picID;
				}
			}
		}
		// Becomes true only if every entry has a server id. Example: 3 photos, with the reply for
		// photo 1 in and photo 2 pending, gives false.
		boolean allDone = false;
		for (PmrInspectInfo info : inspectInfoList) {
			if (info.id == DEFINE_VALUES.UNKNOW_LONG_ID) {
				allDone = false;
				break;
			}
			allDone = true;
		}
		// Only the reply that completes the set starts the finishing call. A failed photo closes
		// the dialog, and a success with others pending leaves it open.
		if (allDone) {
			FinishUploadTH fuTH = new FinishUploadTH();
			fuTH.start();
		} else if (inspectInfoList.get(msg.what).id == DEFINE_VALUES.UNKNOW_LONG_ID) {
			dismissProgressDialog();
		}
		
	}
	
	private final static int MEDICATION_TYPE = 13;
	/**
	 * Sends the free-text note with request type 13. The reply returns as ADD_PATIENT_OTHER.
	 */
	class SubmitOtherTH extends Thread{

		String other;

		@Override
		public void run() {
			String URI = "http://203.0.113.10:28373/EDHTTPInterface2.0/MedicalService";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("type",String.valueOf(MEDICATION_TYPE)));
			params.add(new BasicNameValuePair("patientId",String.valueOf(PATIENT_STATIC_VALUES.getUserID())));
			params.add(new BasicNameValuePair("medication_content", other));
			String jsonString = HttpUtils.executePost(URI, params);
			Message msg = handler.obtainMessage();
			msg.what = ADD_PATIENT_OTHER;
			msg.obj = jsonString;
			msg.sendToTarget();
		}
		
	}
	
	/**
	 * Sends request type 3 with one parameter per symptom that is set. generateSymptomParams reads
	 * mSymptom on this background thread.
	 */
	class SubmitSymptomThread extends Thread{
		
		@Override
		public void run() {
			String URI = "http://203.0.113.10:28373/EDHTTPInterface2.0/MedicalService";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("type",String.valueOf(3)));
			params.add(new BasicNameValuePair("patientId",String.valueOf(PATIENT_STATIC_VALUES.getUserID())));
			generateSymptomParams(params);
			String jsonString = HttpUtils.executePost(URI, params);
			Message msg = handler.obtainMessage();
			msg.what = ADD_PATIENT_SYMPTOM;
			msg.obj = jsonString;
			msg.sendToTarget();
		}
		
	}
	
	
	/**
	 * Runs on the thread that created the activity, so every reply handler may touch views. Fixed
	 * codes are matched first, 0 means photo 0, and any other value is treated as the index of a
	 * later photo.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ADD_PATIENT_SYMPTOM: // 处理添加症状
				handleAddPatientSymptom(msg);
				break;
			case ADD_PATIENT_OTHER: // 处理添加其他类信息
				handleAddPatientOther(msg);
				break;
				
			case FINISH_UPLOAD_IMAGE:
				handleFinishUploadImage(msg);
				break;
			case DELETE_INSPECT_IMG:
				handleDeleteImg(msg);
				break;
			case 0:
				handleUpLoadFirstImg(msg);
				break;
			default:
				handleUpLoadImg(msg);
				break;
			}
		}
		
	};
	
	/**
	 * A status of 1 closes the screen. Any other status, or an undecodable or null reply, shows a
	 * message, and the dialog is always dismissed.
	 */
	private void handleAddPatientOther(Message msg){
		String json = (String) msg.obj;
		if(json == null){
			Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
		}else{
			ResultInfo ri = JsonUtils.decode(json, ResultInfo.class);
			if (ri != null) {
				switch (ri.status) {
				case 1:
					Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show();
					finish();
					break;
				default:
					Toast.makeText(this, "添加失败", Toast.LENGTH_SHORT).show();
					break;
				}
			} else {
				Toast.makeText(this, "返回值异常", Toast.LENGTH_SHORT).show();
			}
		}
		dismissProgressDialog();
	}
	
	/**
	 * Same outcome handling as handleAddPatientOther, for the symptom submission.
	 */
	private void handleAddPatientSymptom(Message msg){
		String json = (String) msg.obj;
		if(json == null){
			Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
		}else{
			ResultInfo ri = JsonUtils.decode(json, ResultInfo.class);
			if (ri != null) {
				switch (ri.status) {
				case 1:
					Toast.makeText(this, "体征添加成功", Toast.LENGTH_SHORT).show();
					finish();
					break;
				default:
					Toast.makeText(this, "体征添加失败", Toast.LENGTH_SHORT).show();
					break;
				}
			} else {
				Toast.makeText(this, "返回值异常", Toast.LENGTH_SHORT).show();
			}
		}
		dismissProgressDialog();
	}
	
	/**
	 * Returns true without adding items, so the options menu is empty.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		return true;
	}
	
	/**
	 * Creates mSymptom on first use and marks the symptom at this spinner position. Positions 1 to
	 * 24 store "Y", and 25 to 27 store the entered detail. When the detail is missing it returns
	 * before redisplaying, leaving the previous value.
	 */
	private void addSymptom(int position){
		if (mSymptom == null) {
			mSymptom = new PmrSymptom();
		}
		switch (position) {
		case 1: // 多食
			mSymptom.polyphagia = "Y";
			break;
		case 2: // 多饮
			mSymptom.polydipsia = "Y";
			break;
		case 3: // 多尿
			mSymptom.diuresis = "Y";
			break;
		case 4: // 消瘦
			mSymptom.autography = "Y";
			break;
		case 5: // 消瘦
			mSymptom.weightLoss = "Y";
			break;
		case 6: // 瘙痒
			mSymptom.pruritus = "Y";
			break;
		case 7: // 下肢麻木
			mSymptom.decreased = "Y";
			break;
		case 8: // 视物模糊
			mSymptom.blurred = "Y";
			break;
		case 9: // 黑蒙
			mSymptom.blackSpot = "Y";
			break;
		case 10: // 上肢麻木
			mSymptom.upperLimb = "Y";
			break;
		case 11: // 下肢麻木
			mSymptom.lowerLimbs = "Y";
			break;
		case 12: // 疼痛
			mSymptom.ache = "Y";
			break;
		case 13: // 水肿
			mSymptom.edema = "Y";
			break;
		case 14: // 泡沫尿
			mSymptom.foam = "Y";
			break;
		case 15: // 胸痛
			mSymptom.chest = "Y";
			break;
		case 16: // 心悸
			mSymptom.palpitation = "Y";
			break;
		case 17: // 头晕
			mSymptom.dizzy = "Y";
			break;
		case 18: // 意识不清
			mSymptom.confusion = "Y";
			break;
		case 19: // 头痛
			mSymptom.headache = "Y";
			break;
		case 20: // 记忆力
			mSymptom.memory = "Y";
			break;
		case 21: // 失眠
			mSymptom.insomnia = "Y";
			break;
		case 22: // 烦躁
			mSymptom.upset = "Y";
			break;
		case 23: // 多汗
			mSymptom.sweating = "Y";
			break;
		case 24: // 畸形
			mSymptom.deformity = "Y";
			break;
		case 25: // 大便
			// Stool code from the checked radio: stoolRB1 gives "2". With no button checked, "-1"
			// is stored, which is non-empty and so still listed and sent.
			int stoolIndex;
			switch (stoolGroup.getCheckedRadioButtonId()) {
			case R.id.stoolRB0:  // 干燥
				stoolIndex = 1;
				break;
			case R.id.stoolRB1: //  成形
				stoolIndex = 2;
				break;
			case R.id.stoolRB2: // 稀溏
				stoolIndex = 3;
				break;

			default:
				stoolIndex = -1;
				break;
			}
			mSymptom.stool = String.valueOf(stoolIndex);
			break;
		case 26: // 小便
			// CB0 excludes the others. Any mix of CB1 to CB3 is joined with commas, so CB1 and CB3
			// give "2,4".
			String urineStr = "";
			if (urineCB0.isChecked()) {
				urineStr = String.valueOf(1);
			} else {
				if (urineCB1.isChecked()) {
					urineStr = String.valueOf(2);
				}
				if (urineCB2.isChecked()) {
					if (TextUtils.isEmpty(urineStr)) {
						urineStr = String.valueOf(3);
					} else {
						urineStr += "," + String.valueOf(3);
					}
				}
				if (urineCB3.isChecked()) {
					if (TextUtils.isEmpty(urineStr)) {
						urineStr = String.valueOf(4);
					} else {
						urineStr += "," + String.valueOf(4);
					}
				}
			}

			if (TextUtils.isEmpty(urineStr)) {
				Toast.makeText(AddProgressItemActivity.this, "请选择小便详情", Toast.LENGTH_SHORT).show();
				return;
			}
			mSymptom.urine = urineStr;
			break;
		case 27: // 其他
			String symptomDes = symptomET.getText().toString();
			// An empty description leaves mSymptom.other as it was.
			if (TextUtils.isEmpty(symptomDes)) {
				Toast.makeText(AddProgressItemActivity.this, "请输入症状描述", Toast.LENGTH_SHORT).show();
				return;
			} else {
				mSymptom.other = symptomDes;
			}
			break;

		default:
			break;
		}
		displaySymptom(mSymptom);
	}
	
	/**
	 * Adds only the non-empty fields, each under a key equal to its field name. Because
	 * submitOnClick first checks isSymptomEmpty, mSymptom is non-null here.
	 */
	private void generateSymptomParams(List<NameValuePair> params){
		if(!TextUtils.isEmpty(mSymptom.polyphagia)){
			params.add(new BasicNameValuePair("polyphagia",mSymptom.polyphagia));
		}
		if(!TextUtils.isEmpty(mSymptom.polydipsia)){
			params.add(new BasicNameValuePair("polydipsia",mSymptom.polydipsia));
		}
		if(!TextUtils.isEmpty(mSymptom.diuresis)){
			params.add(new BasicNameValuePair("diuresis",mSymptom.diuresis));
		}
		if(!TextUtils.isEmpty(mSymptom.autography)){
			params.add(new BasicNameValuePair("autography",mSymptom.autography));
		}
		if(!TextUtils.isEmpty(mSymptom.weightLoss)){
			params.add(new BasicNameValuePair("weightLoss",mSymptom.weightLoss));
		}
		if(!TextUtils.isEmpty(mSymptom.pruritus)){
			params.add(new BasicNameValuePair("pruritus",mSymptom.pruritus));
		}
		if(!TextUtils.isEmpty(mSymptom.decreased)){
			params.add(new BasicNameValuePair("decreased",mSymptom.decreased));
		}
		if(!TextUtils.isEmpty(mSymptom.blurred)){
			params.add(new BasicNameValuePair("blurred",mSymptom.blurred));
		}
		if(!TextUtils.isEmpty(mSymptom.blackSpot)){
			params.add(new BasicNameValuePair("blackSpot",mSymptom.blackSpot));
		}
		if(!TextUtils.isEmpty(mSymptom.upperLimb)){
			params.add(new BasicNameValuePair("upperLimb",mSymptom.upperLimb));
		}
		if(!TextUtils.isEmpty(mSymptom.lowerLimbs)){
			params.add(new BasicNameValuePair("lowerLimbs",mSymptom.lowerLimbs));
		}
		if(!TextUtils.isEmpty(mSymptom.ache)){
			params.add(new BasicNameValuePair("ache",mSymptom.ache));
		}
		if(!TextUtils.isEmpty(mSymptom.edema)){
			params.add(new BasicNameValuePair("edema",mSymptom.edema));
		}
		if(!TextUtils.isEmpty(mSymptom.foam)){
			params.add(new BasicNameValuePair("foam",mSymptom.foam));
		}
		if(!TextUtils.isEmpty(mSymptom.chest)){
			params.add(new BasicNameValuePair("chest",mSymptom.chest));
		}
		if(!TextUtils.isEmpty(mSymptom.palpitation)){
			params.add(new BasicNameValuePair("palpitation",mSymptom.palpitation));
		}
		if(!TextUtils.isEmpty(mSymptom.dizzy)){
			params.add(new BasicNameValuePair("dizzy",mSymptom.dizzy));
		}
		if(!TextUtils.isEmpty(mSymptom.confusion)){
			params.add(new BasicNameValuePair("confusion",mSymptom.confusion));
		}
		if(!TextUtils.isEmpty(mSymptom.headache)){
			params.add(new BasicNameValuePair("headache",mSymptom.headache));
		}
		if(!TextUtils.isEmpty(mSymptom.memory)){
			params.add(new BasicNameValuePair("memory",mSymptom.memory));
		}
		if(!TextUtils.isEmpty(mSymptom.insomnia)){
			params.add(new BasicNameValuePair("insomnia",mSymptom.insomnia));
		}
		if(!TextUtils.isEmpty(mSymptom.upset)){
			params.add(new BasicNameValuePair("upset",mSymptom.upset));
		}
		if(!TextUtils.isEmpty(mSymptom.sweating)){
			params.add(new BasicNameValuePair("sweating",mSymptom.sweating));
		}
		if(!TextUtils.isEmpty(mSymptom.deformity)){
			params.add(new BasicNameValuePair("deformity",mSymptom.deformity));
		}
		if(!TextUtils.isEmpty(mSymptom.stool)){
			params.add(new BasicNameValuePair("stool",mSymptom.stool));
		}
		if(!TextUtils.isEmpty(mSymptom.urine)){
			params.add(new BasicNameValuePair("urine",mSymptom.urine));
		}
		if(!TextUtils.isEmpty(mSymptom.other)){
			params.add(new BasicNameValuePair("other",mSymptom.other));
		}
	}
	
	/**
	 * Rebuilds the rows in the fixed field order, so the list does not follow the order in which
	 * symptoms were added. It also clears the "other" text box.
	 */
	private void displaySymptom(PmrSymptom symptom){
		symptomMapList.clear();
		if(!TextUtils.isEmpty(symptom.polyphagia)){
			putSymptomToMap("polyphagia", symptom.polyphagia);
		}
		if(!TextUtils.isEmpty(symptom.polydipsia)){
			putSymptomToMap("polydipsia", symptom.polydipsia);
		}
		if(!TextUtils.isEmpty(symptom.diuresis)){
			putSymptomToMap("diuresis", symptom.diuresis);
		}
		if(!TextUtils.isEmpty(symptom.autography)){
			putSymptomToMap("autography", symptom.autography);
		}
		if(!TextUtils.isEmpty(symptom.weightLoss)){
			putSymptomToMap("weightLoss", symptom.weightLoss);
		}
		if(!TextUtils.isEmpty(symptom.pruritus)){
			putSymptomToMap("pruritus", symptom.pruritus);
		}
		if(!TextUtils.isEmpty(symptom.decreased)){
			putSymptomToMap("decreased", symptom.decreased);
		}
		if(!TextUtils.isEmpty(symptom.blurred)){
			putSymptomToMap("blurred", symptom.blurred);
		}
		if(!TextUtils.isEmpty(symptom.blackSpot)){
			putSymptomToMap("blackSpot", symptom.blackSpot);
		}
		if(!TextUtils.isEmpty(symptom.upperLimb)){
			putSymptomToMap("upperLimb", symptom.upperLimb);
		}
		if(!TextUtils.isEmpty(symptom.lowerLimbs)){
			putSymptomToMap("lowerLimbs", symptom.lowerLimbs);
		}
		if(!TextUtils.isEmpty(symptom.ache)){
			putSymptomToMap("ache", symptom.ache);
		}
		if(!TextUtils.isEmpty(symptom.edema)){
			putSymptomToMap("edema", symptom.edema);
		}
		if(!TextUtils.isEmpty(symptom.foam)){
			putSymptomToMap("foam", symptom.foam);
		}
		if(!TextUtils.isEmpty(symptom.chest)){
			putSymptomToMap("chest", symptom.chest);
		}
		if(!TextUtils.isEmpty(symptom.palpitation)){
			putSymptomToMap("palpitation", symptom.palpitation);
		}
		if(!TextUtils.isEmpty(symptom.dizzy)){
			putSymptomToMap("dizzy", symptom.dizzy);
		}
		if(!TextUtils.isEmpty(symptom.confusion)){
			putSymptomToMap("confusion", symptom.confusion);
		}
		if(!TextUtils.isEmpty(symptom.headache)){
			putSymptomToMap("headache", symptom.headache);
		}
		if(!TextUtils.isEmpty(symptom.memory)){
			putSymptomToMap("memory", symptom.memory);
		}
		if(!TextUtils.isEmpty(symptom.insomnia)){
			putSymptomToMap("insomnia", symptom.insomnia);
		}
		if(!TextUtils.isEmpty(symptom.upset)){
			putSymptomToMap("upset", symptom.upset);
		}
		if(!TextUtils.isEmpty(symptom.sweating)){
			putSymptomToMap("sweating", symptom.sweating);
		}
		if(!TextUtils.isEmpty(symptom.deformity)){
			putSymptomToMap("deformity", symptom.deformity);
		}
		if(!TextUtils.isEmpty(symptom.stool)){
			putSymptomToMap("stool", symptom.stool);
		}
		if(!TextUtils.isEmpty(symptom.urine)){
			putSymptomToMap("urine", symptom.urine);
		}
		if(!TextUtils.isEmpty(symptom.other)){
			putSymptomToMap("other", symptom.other);
		}
		symptomAdapter.notifyDataSetChanged();
		symptomET.setText("");
	}
	
	/**
	 * The keys must match the from array so that SimpleAdapter binds them.
	 */
	private void putSymptomToMap(String name, String content){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("name",name);
		map.put("content",content);
		symptomMapList.add(map);
	}
	
	
	
	/**
	 * Converts the zero-based spinner position to the one-based category sent to the server:
	 * position 0 sends 1.
	 */
	private int getMedicationType(){
		return inspectSpinner.getSelectedItemPosition() + 1;
	}
	
	/**
	 * Uploads one photo file as multipart field "data" with request type 2. It reads mInspect.id
	 * at run time, which is why the first upload must finish before the others start.
	 */
	class UploadImageTH extends Thread{
		
		int index;
		String imgPath;
		int medicationType;
		
		@Override
		public void run() {
			String URI = "http://203.0.113.10:28373/EDHTTPInterface2.0/UploadService";
			Map<String, String> params = new HashMap<String, String>();
			params.put("type", String.valueOf(2));
			params.put("patientId",String.valueOf(PATIENT_STATIC_VALUES.getUserID()));
			params.put("inspectId", String.valueOf(mInspect.id));
			params.put("medicationtype", String.valueOf(medicationType));
			String jsonStr = HttpUtils.executePostWithFile(URI, params, "data", 
					new File(imgPath)); 
			Message msg = handler.obtainMessage();
			// The list index becomes msg.what, so the handler can tell photo 0 from the rest and
			// update the right entry.
			msg.what = index;
			msg.obj = jsonStr;
			msg.sendToTarget();
		}
	}
	
	/**
	 * Converts the EXIF orientation tag to degrees clockwise. Any other tag value, or an
	 * IOException while reading the file, yields 0.
	 */
	private int getOriginalPictureAngle(String originalPicturPpath) {
		try {
			int angle = 0;
			ExifInterface exifInterface = new ExifInterface(originalPicturPpath);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				angle = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				angle = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				angle = 270;
				break;

			default:
				break;
			}
			return angle;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;

	}
	
	/**
	 * Returns a rotated, filtered copy of the bitmap. A 90-degree turn of a 400x300 bitmap gives
	 * 300x400.
	 */
	public static Bitmap rotatePicture(int angle, Bitmap originalPicture) {
		Bitmap resizedBitmap;
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		resizedBitmap = Bitmap.createBitmap(originalPicture, 0, 0,
				originalPicture.getWidth(), originalPicture.getHeight(), matrix,
				true);
		return resizedBitmap;
	}

	/**
	 * Treats a status 1 reply whose description has exactly two parts, "inspectId,pictureId", as a
	 * new photo. It takes the local file path from the message's "img" bundle entry and appends an
	 * inspect_img_item view whose delete action removes that picture on the server.
	 */
	private void handleUploadImage(Message msg){
		String json = (String) msg.obj;
		if(json == null){
			Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
		}else{
			ResultInfo ri = JsonUtils.decode(json, ResultInfo.class);
			if (ri != null) {
				switch (ri.status) {
				case 1:
					Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show();
					String[] array = ri.description.split(",");
					
					if (array.length == 2) {
						mInspect.id = Long.parseLong(array[0]);
						final long pictureId =  Long.parseLong(array[1]);
						String imgPath = msg.getData().getString("img");
						View imgItem = getLayoutInflater().inflate(
								R.layout.inspect_img_item, null);
						// The picture id is stored as the view's tag and also captured by the
						// delete listener.
						imgItem.setTag(pictureId);
						ImageView imgIV = (ImageView) imgItem
								.findViewById(R.id.img);
						imgContainer.addView(imgItem);
						String imgUrl = ImageDownloader.Scheme.FILE.wrap(imgPath);
						ImageLoader.getInstance().displayImage(imgUrl, imgIV);
						TextView delTV = (TextView) imgItem.findViewById(R.id.delete);
						delTV.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								DeleteImgTH delTH = new DeleteImgTH();
								delTH.pictureId = pictureId;
								delTH.start();
							}
						});
					}
					
					break;
				default:
					Toast.makeText(this, "添加失败", Toast.LENGTH_SHORT).show();
					break;
				}
			} else {
				Toast.makeText(this, "返回值异常", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private static final int DELETE_INSPECT_ITEM = 7;
	/**
	 * Asks the server to delete one picture from the current inspect with request type 7. The
	 * reply returns as DELETE_INSPECT_IMG.
	 */
	class DeleteImgTH extends Thread{

		long pictureId;
		
		@Override
		public void run() {
			String URI = "http://203.0.113.10:28373/EDHTTPInterface2.0/MedicalService";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("type",String.valueOf(DELETE_INSPECT_ITEM)));
			params.add(new BasicNameValuePair("patientId",String.valueOf(PATIENT_STATIC_VALUES.getUserID())));
			params.add(new BasicNameValuePair("inspectId", String.valueOf(mInspect.id)));
			params.add(new BasicNameValuePair("pictureId", String.valueOf(pictureId)));
			String jsonStr = HttpUtils.executePost(URI, params);
			Message msg = handler.obtainMessage();
			msg.what = DELETE_INSPECT_IMG;
			msg.obj = jsonStr;
			// The picture id also travels in the message's data bundle under "id".
			Bundle bundle = new Bundle();
			bundle.putLong("id", pictureId);
			msg.setData(bundle);
			msg.sendToTarget();
		}
		
	}
	
	/**
	 * On status 1 it removes the entry at deleteImgIndex and redraws. Other outcomes leave the
	 * list unchanged.
	 */
	private void handleDeleteImg(Message msg){
		String result = (String) msg.obj;
		if (result == null) {
			Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
		} else {
			ResultInfo ri = JsonUtils.decode(result, ResultInfo.class);
			if (ri != null) {
				switch (ri.status) {
				case 1:
					Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
					deleteImageFromView(deleteImgIndex);
					break;
				default:
					Toast.makeText(this, "删除失败", Toast.LENGTH_SHORT).show();
					break;
				}
			} else {
				Toast.makeText(this, "返回值异常", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Keeps urineCB0 exclusive: checking it clears the other three, and checking any of them
	 * clears it. The nested callbacks fire with isChecked false, so they change nothing further.
	 */
	class MyCbChangeListener implements CompoundButton.OnCheckedChangeListener{
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.urineCB0:
				if (isChecked) {
					urineCB1.setChecked(false);
					urineCB2.setChecked(false);
					urineCB3.setChecked(false);
				}
				break;
			case R.id.urineCB1:
			case R.id.urineCB2:
			case R.id.urineCB3:
				if (isChecked) {
					if (urineCB0.isChecked()) {
						urineCB0.setChecked(false);
					}
				}
				break;
			}
		}
		
	}

}
