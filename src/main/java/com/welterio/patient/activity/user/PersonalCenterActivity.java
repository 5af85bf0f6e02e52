/*
 * Runs the current patient's profile screen, showing the profile and saving the user's edits to
 * it. onCreate binds the views and starts a background thread that loads the hospital list and the
 * patient's group. It fills the form from the shared PatientBaseInfo in PATIENT_STATIC_VALUES, and
 * when that is still null it first asks App to load it. displayBaseInfo then requests disease
 * kinds from EnumConfig, and onGetDiseaseKindsCallback builds one check-box panel per kind and
 * ticks the saved selections. Saving reads the form into a new PatientBaseInfo, posts only the
 * fields that differ, and uploads a changed avatar as a separate request. Both replies come back
 * through CmdResult, and updateCallback reports only once neither request is still pending.
 */
package com.welterio.patient.activity.user;

import android.app.Activity;
import android.content.Intent;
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
 * 个人中心
 */
public class PersonalCenterActivity extends BaseActivity implements AsyncCmd.OnCmdReturn, App.QueryBaseInfoListener,
        EnumConfig.GetEnumsListener {
    /**
     * Prefixes for the two summary lines that reDrawDiagnose writes; an empty summary becomes the
     * prefix followed by "无".
     */
    private static final String DIAGNOSE_TITLE = "病症类型：";
    private static final String COMPLICATION_TITLE = "并发症：";
    /**
     * GET_IMAGE_PATH and GET_HOSPITAL are startActivityForResult request codes. UPLOAD_PATIENT_IMG
     * and UPDATE_BASE_INFO are UriCmd marks routed by CmdResult. Equal values in the two groups
     * never meet because they are matched in different callbacks.
     */
    private static final int GET_IMAGE_PATH = 1;
    private static final int GET_HOSPITAL = 2;
    private static final int UPLOAD_PATIENT_IMG = 1;
    private static final int UPDATE_BASE_INFO = 2;
    /**
     * Check boxes per inflated row in drawCheckBoxes. The row layout is read through cb1, cb2 and
     * cb3 only, so a value above 3 would leave cbTemp null for the extra slots.
     */
    private static final int ITEM_PER_ROW = 3;

    private ImageView headPortraitIV; // 头像imageview
    private TextView userNameTV; // 用户名
    private TextView ydNumTV; // 云端号
    private TextView birthdayTV; // 生日
    private EditText realNameET; // 真实姓名
    private TextView hospitalNameTV; // 医院名字
    private EditText addrET ; // 地址
    private EditText weightET; // 重量
    private EditText heightET; // 身高
    private EditText waistlineET; // 腰围
    private EditText dhET; // 父高血压
    private EditText shET; // 母高血压
    private EditText ahET; // 过敏史
    private EditText phET; // 既往病史
    private TextView saveTV; // 保存按钮
    private EditText highBloodPressureET; // 高压
    private EditText lowBloodPressureET; // 低压

    private RadioGroup sexGroup; // 性别radiogroup
    private RadioGroup fhxGroup; // 家族遗传病史radiogroup
    private EditText otherET; // 其他疾病

    private View headContainer; // 上传头像container
    private View heartContainer; // 心脏病分类container
    private View diabetesContainer; // 糖尿病分类container
    
    private Spinner diseaseKindSpinner; // 病症种类选择
    private ArrayAdapter<String> diseaseKindAdapter; // 病症种类选择的adapter
    
    /*------并列的病症列表------*/
    private LinearLayout diseaseInfoContainer; // 病症信息容器
    /*------并列的病症列表------*/
    
    
    /*---------心脏病的--------*/
    private CheckBox heartTypeCB1;
    private CheckBox heartTypeCB2;
    private CheckBox heartTypeCB3;
    private CheckBox heartTypeCB4;
    private CheckBox heartTypeCB5;
    private CheckBox heartTypeCB6;
    private CheckBox heartTypeCB7;
    
    private List<CheckBox> heartTypeList; // 存储病症的list
    private EditText heartTypeOtherET; // 其他疾病的edittext
    
    /* 心脏病 */
    private CheckBox heartComplicationCB1;
    private CheckBox heartComplicationCB2;
    private CheckBox heartComplicationCB3;
    private CheckBox heartComplicationCB4;
    private CheckBox heartComplicationCB5;
    private CheckBox heartComplicationCB6;
    private CheckBox heartComplicationCB7;
    private CheckBox heartComplicationCB8;
    private EditText heartComplicationOtherET; // 心脏病并发症的edit
    private List<CheckBox> heartComplicationList; // 存储并发症的list
    
    /**
     * Disease kinds last delivered by EnumConfig. Each kind's subList is expected to hold a type
     * group and a complication group, told apart by numeric key in onGetDiseaseKindsCallback.
     */
    private List<UserEnum> enumList; // 分类
    /**
     * Backing list of diseaseKindAdapter. It is changed in place and followed by
     * notifyDataSetChanged, so the adapter keeps seeing the same list object.
     */
    private List<String> diseaseKindNameList = new ArrayList<String>();
    /**
     * Inflated per-kind panels in the order they were added. The spinner's onItemSelected uses a
     * position as an index here to choose the one visible panel.
     */
    private List<View> diseaseInfoList = new ArrayList<View>();
    /**
     * One entry per built panel, holding its check-box maps and "other" fields. Saving, redrawing
     * the summaries and applying stored selections all walk this list.
     */
    private List<DiseaseData> diseaseDataList = new ArrayList<PersonalCenterActivity.DiseaseData>();
    /*---------心脏病的--------*/

    private PatientBaseInfo baseInfo; // 用户基本信息
    /**
     * Either a remote URL from the loaded profile or a local file path picked in PhotoBoxActivity.
     * When it differs from the profile's value at save time, the avatar counts as changed and is
     * uploaded from this path.
     */
    private String imgPath = null; // 图片路径
    private MyAlertDialog birthdayDialog = null;
    /**
     * Created lazily by whichever send runs first, then reused for both kinds of request. This
     * activity is registered as its listener, so every reply arrives in CmdResult.
     */
    private HTTPAsyncCmd asyncCmd = null;
    /**
     * Save state shared by updateBaseInfo, the two reply handlers and updateCallback. The *Changed
     * flags record what the current save sent, the *Result flags hold each reply's outcome, and
     * the *Sending flags stay true until that reply is handled. updateCallback clears all six
     * flags once nothing is pending.
     */
    private boolean imgChanged = false; // 头像是否改变了
    private boolean infoChanged = false; // 用户信息是否改变了
    private boolean updateImgResult = false; // 更新头像结果
    private boolean updateInfoResult = false; // 更新用户信息结果
    private boolean isImgSending = false; // 上传图片正在被发送
    private boolean isInfoSending = false; // 上传用户信息正在被发送
    /**
     * Written by HospitalInfoThread off the main thread and read inside the Runnable it posts to
     * the UI thread.
     */
    private ArrayList<HospitalInfo> hospitalInfos;
    private TextView diagnoseTV; // 病症类型列表
    private TextView complicationTV; // 并发症列表
    private EditText diabetesTypeOtherET; // 其他糖尿病类型
    private CheckBox dType_oneCB; // 1型糖尿病
    private CheckBox dType_twoCB; // 2型糖尿病
    private CheckBox dType_pregnantCB; // 妊娠糖尿病
    private CheckBox dType_decreaseCB; // 糖耐量减低
    private CheckBox dType_damageCB; // 糖耐量受损
    private CheckBox dType_unknownCB; // 未知
    private CheckBox dType_otherCB; // 其他
    private List<CheckBox> dTypeList;
    /* 并发症 */
    private CheckBox retinopathyCB; // 糖尿病性视网膜病变
    private CheckBox nephropathyCB; // 糖尿病肾病
    private CheckBox neuropathyCB; // 糖尿病神经病变
    private CheckBox diabeticFootCB; // 糖尿病足
    private CheckBox dyslipidemiaCB; // 血脂异常
    private CheckBox hypertensionCB; // 高血压
    private CheckBox lowerLimbArterialDiseaseCB; // 下肢动脉病变
    private List<CheckBox> complicationList; // 糖尿病并发症列表
    /**
     * Group id picked in SelectHospitalActivity. A value of 0 means nothing was picked in this
     * screen, so updateBaseInfo sends no groupId.
     */
    private long tempGroupId = 0; // 临时用户组id

    /**
     * Per-disease-kind controls. key is the kind's enum key, used as the top-level JSON key when
     * selections are saved or restored. Both maps go from a child enum key to the check box drawn
     * for it.
     */
    class DiseaseData {
        String key;
        EditText diseaseTypeOtherET;
        EditText complicationOtherET;
        Map<String, CheckBox> diseaseTypeCbMap; // 各病症集合
        Map<String, CheckBox> complicationCbMap; // 并发症列表
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init must run before anything else, because displayBaseInfo and the hospital thread's UI
        // update both write into the views it binds. The hospital thread's finally block dismisses
        // the progress dialog whichever way the thread ends.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_center);

        init();
        showProgressDialog("努力加载中……");
        HospitalInfoThread hospitalInfoThread = new HospitalInfoThread();
        hospitalInfoThread.start();

        // baseInfo and PATIENT_STATIC_VALUES.patientBaseInfo refer to the same object. When it is
        // not loaded yet, App fetches it and calls queryBaseInfoCallback, which runs
        // displayBaseInfo.
        baseInfo = PATIENT_STATIC_VALUES.patientBaseInfo;
        if (baseInfo == null) {
            showProgressDialog("努力加载中……");
            App.getInstance().setQueryBaseInfoListener(this);
            App.getInstance().queryBaseInfo(); // 发送基本信息获取请求
        } else
            displayBaseInfo();
    }

    /**
     * 初始化方法
     */
    private void init() {
        // A single listener serves the back arrow, birthday, avatar and save views;
        // MyOnClickListener dispatches on the view id.
        MyOnClickListener listener = new MyOnClickListener();
        appBack = (ImageView) findViewById(R.id.app_back);
        appBack.setOnClickListener(listener);
        appBack.setVisibility(View.VISIBLE);

        appTitle = (TextView) findViewById(R.id.app_title);
        appTitle.setText(R.string.personal_center);
        appTitle.setVisibility(View.VISIBLE);

        userNameTV = (TextView) findViewById(R.id.userName);
        ydNumTV = (TextView) findViewById(R.id.yd_num);
        birthdayTV = (TextView) findViewById(R.id.p_c_birthday_val);
        birthdayTV.setOnClickListener(listener);
        saveTV = (TextView) findViewById(R.id.save);
        saveTV.setOnClickListener(listener);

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
        headContainer.setOnClickListener(listener);
        
        initHeartDiseaseTemp();
        
        // The spinner is empty until onGetDiseaseKindsCallback fills diseaseKindNameList and
        // notifies the adapter.
        diseaseKindSpinner = (Spinner) findViewById(R.id.diseaseKindSpinner);
        diseaseKindAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, diseaseKindNameList);
        diseaseKindAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        diseaseKindSpinner.setAdapter(diseaseKindAdapter);
        diseaseKindSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
            
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                // Shows only the panel whose index equals the selected position and hides the
                // rest. For example, with three panels, choosing position 1 shows panel 1 and sets
                // panels 0 and 2 to GONE.
                for (int i = 0; i < diseaseInfoList.size(); i++) {
                    View diseaseInfo = diseaseInfoList.get(i);
                    if (position == i)
                        diseaseInfo.setVisibility(View.VISIBLE);
                    else
                        diseaseInfo.setVisibility(View.GONE);
                }
                
            }
        });
        diseaseInfoContainer = (LinearLayout) findViewById(R.id.diseaseInfoContainer);
        
        /* 病症列表，并发症列表 */
        diagnoseTV = (TextView) findViewById(R.id.diagnose);
        complicationTV = (TextView) findViewById(R.id.complication);
        /* 病症列表，并发症列表 */

        /* 医院地址 */
        hospitalNameTV = (TextView) findViewById(R.id.hospital_name);
        // Opens the hospital picker; the choice comes back to onActivityResult with GET_HOSPITAL.
        // HospitalInfoThread sets an identical listener again after it loads the group.
        hospitalNameTV.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                SelectHospitalActivity.actionStart(PersonalCenterActivity.this, GET_HOSPITAL);
            }
        });
        /* 医院地址 */
        addrET = (EditText) findViewById(R.id.addr);
    }

    private void initHeartDiseaseTemp() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
        case GET_IMAGE_PATH:
            if (resultCode == Activity.RESULT_OK) {
                // PhotoBoxActivity returns a list under "imgPathList" and only its first entry is
                // used. The image is shown at once, but it is uploaded only when the user saves.
                ArrayList<String> pathList = data.getStringArrayListExtra("imgPathList");
                imgPath = pathList.get(0);
                
                ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(imgPath), headPortraitIV);
            } else   // 用户没有选择图片
                Toast.makeText(this, "您未选择图片", Toast.LENGTH_SHORT).show();
            break;
            
        case GET_HOSPITAL:
            // A hospital choice is accepted when the result code is 1, not Activity.RESULT_OK
            // (which is -1). Any other code leaves the current hospital untouched.
            if (1 == resultCode) {
                HospitalInfo hInfo = (HospitalInfo) data.getSerializableExtra(SelectHospitalActivity.EXTRA_DATA_WITH_SELECT_HOSPITAL_ACTIVITY);
                hospitalNameTV.setText(hInfo.getName());
                // Only tempGroupId changes here. PATIENT_STATIC_VALUES.GROUP_ID is replaced later,
                // in handleUpdateBaseInfo, once the save reply decodes.
                tempGroupId = hInfo.getId();
            }
            break;

        default:
            break;
        }
    }

    /**
     * 上传头像
     */
    private void uploadImage() {
        // Sends the avatar as a POST that carries the form fields in params plus imgPath's file
        // under the part name "data". setDataType(2) goes with this HttpParamKeyForFileFile
        // payload, while the field-list request in updateBaseInfo uses 1.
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
        // The mark makes CmdResult hand this reply to handleUploadPatientImg.
        cmd.setMark(UPLOAD_PATIENT_IMG);
        cmd.setData(httpParam);
        cmd.setDataType(2);
        if (asyncCmd == null) {
            asyncCmd = new HTTPAsyncCmd();
            asyncCmd.setOnCmdReturn(this);
        }
        asyncCmd.Send(ISendCmd.SendType.stSerial, cmd);
    }

    /**
     * 输入生日
     */
    private void inputBirthday() {
        // A new dialog is built only when none is showing, so repeated taps do not stack dialogs.
        // The anonymous subclass reads the current birthday text each time it is built.
        if (birthdayDialog == null || !birthdayDialog.isShowing()) {
            birthdayDialog = new MyAlertDialog(this, MyAlertDialog.AlertType.POS, "请选择生日", R.layout.date_input) {
                DatePicker dp;
                TextView text;

                @Override
                public void init() {
                    dp = (DatePicker) getRootView().findViewById(R.id.date);
                    text = (TextView) getRootView().findViewById(R.id.text);
                    // 隐藏days时间
                    text.setVisibility(View.GONE);
                    
                    // Expects the text in yyyy-MM-dd form. DatePicker months start at 0, so
                    // "1985-07-23" gives year 1985, month 6 and day 23. An empty text or
                    // "0000-00-00" falls back to year 1949, month index 9 and day 1.
                    String birth = birthdayTV.getText().toString();
                    int year = 1949;
                    int month = 9;
                    int day = 1;
                    if (!TextUtils.isEmpty(birth) && !birth.equals("0000-00-00")) {
                        year = Integer.parseInt(birth.substring(0, 4));
                        month = Integer.parseInt(birth.substring(5, 7)) - 1;
                        day = Integer.parseInt(birth.substring(8, 10));
                    }
                    dp.init(year, month, day, null);
                }

                @Override
                public void onPosClick() {
                    // 让选择器时文本框不获取焦点
                    dp.setFocusable(true);
                    dp.requestFocus();
                    dp.setFocusableInTouchMode(true);
                    dp.requestFocusFromTouch();
                    
                    // Pads month and day to two digits so the text round-trips through the parsing
                    // in init. For example, year 1990, month index 2 and day 5 become
                    // "1990-03-05".
                    int year = dp.getYear();
                    int monthOfYear = dp.getMonth();
                    int dayOfMonth = dp.getDayOfMonth();
                    String monthStr = String.valueOf((monthOfYear + 1));
                    if (monthStr.length() == 1)
                        monthStr = "0" + monthStr;
                    String dayStr = String.valueOf(dayOfMonth);
                    if (dayStr.length() == 1)
                        dayStr = "0" + dayStr;
                    String dateStr = String.valueOf(year) + "-" + monthStr + "-" + dayStr; 
                    birthdayTV.setText(dateStr);
                }

                @Override
                public void onNegClick() {}
            };
            birthdayDialog.show();
        }
    }

    /**
     * 控件监听器
     */
    class MyOnClickListener implements View.OnClickListener {

        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.p_c_birthday_val:
                inputBirthday();
                break;

            case R.id.app_back:
                finish();
                break;
                
            case R.id.headContainer:
                // The picked image returns to onActivityResult under GET_IMAGE_PATH.
                Intent intent = new Intent(PersonalCenterActivity.this, PhotoBoxActivity.class);
                intent.putExtra("returnAfterShoot", true);
                startActivityForResult(intent, GET_IMAGE_PATH);
                break;
                
            case R.id.save:
                updateBaseInfo();
                break;
                
            default:
                break;
            }

        }

    }

    @Override
    public void CmdResult(int mark, int serial, int extra, ICmdResult result) {
        // Routes each reply by the mark set on its UriCmd; replies with other marks are ignored.
        switch (mark) {
        case UPLOAD_PATIENT_IMG:
            handleUploadPatientImg(result);
            break;
            
        case UPDATE_BASE_INFO:
            handleUpdateBaseInfo(result);
            break;

        default:
            break;
        }
    }

    /**
     * 处理上传病人头像信息返回结果
     * 
     * @param result
     */
    private void handleUploadPatientImg(ICmdResult result) {
        // A null body is reported as a network error, and a body that does not decode is reported
        // as a bad reply. Status -1 means failure; any other status counts as success and writes
        // imgPath into the shared profile, so the next save sees no avatar change.
        if (result instanceof StringCmdResult) {
            StringCmdResult strResult = (StringCmdResult) result;
            String json = strResult.getString();
            if (json == null)
                Toast.makeText(PersonalCenterActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
            else {
                ResultInfo ri = JsonUtils.decode(json, ResultInfo.class);
                if (ri != null) {
                    if (ri.status == -1) {
                        updateImgResult = false;
                        Toast.makeText(this, "上传头像失败", Toast.LENGTH_SHORT).show();
                    } else {
                        updateImgResult = true;
                        PATIENT_STATIC_VALUES.patientBaseInfo.imgPath = imgPath;
                    }
                } else
                    Toast.makeText(this, "返回值异常", Toast.LENGTH_SHORT).show();
            }
        }
        // Cleared on every path, including failures and non-string results, so updateCallback can
        // still finish the save.
        isImgSending = false;
        // 判断两个都收到了才能提示
        updateCallback();
    }

    /**
     * 显示基本信息
     */
    private void displayBaseInfo() {
        addrET.setText(baseInfo.address);
        realNameET.setText(baseInfo.realName); // 真实姓名
        userNameTV.setText(baseInfo.userName); // 用户名
        ydNumTV.setText(String.valueOf(baseInfo.ydNum)); // 云端号
        birthdayTV.setText(baseInfo.birthday); // 生日
        // Weight is stored as an integer 100 times the shown value, so 6550 displays as "65.5". A
        // value of 0 shows an empty field, matching getNewBaseInfo's mapping of an empty field
        // back to 0.
        weightET.setText(baseInfo.weight == 0 ? "" 
                : String.valueOf((float)baseInfo.weight / 100)); // 体重，存储值为实际值乘以100
        // Height, blood pressures and waistline show empty for 0. DH and SH, by contrast, display
        // "0" as written.
        heightET.setText("0".equals(String.valueOf(baseInfo.height)) ? "" : String.valueOf(baseInfo.height)); // 身高
        dhET.setText(String.valueOf(baseInfo.DH)); // 父高血压
        shET.setText(String.valueOf(baseInfo.SH)); // 母高血压
        ahET.setText(baseInfo.AH == null ? "" : baseInfo.AH); // 过敏史
        phET.setText(baseInfo.PH == null ? "" : baseInfo.PH); // 既往病史
        highBloodPressureET.setText(baseInfo.high_bloodpress == 0 ? "" : String.valueOf(baseInfo.high_bloodpress)); // 高压
        lowBloodPressureET.setText(baseInfo.low_bloodpress == 0 ? "" : String.valueOf(baseInfo.low_bloodpress)); // 低压
        waistlineET.setText(baseInfo.waistline == 0 ? "" : String.valueOf(baseInfo.waistline)); // 腰围
        // FHX maps 1 to yes and 2 to no; -1 and any other value select unknown. getNewBaseInfo
        // writes -1 back for unknown.
        switch (baseInfo.FHX) {
        
        case -1:  // 未知
            fhxGroup.check(R.id.fhxUnknow);
            break;
            
        case 1: // 是
            fhxGroup.check(R.id.fhxYes);
            break;
            
        case 2: // 否
            fhxGroup.check(R.id.fhxNo);
            break;
            
        default: // 未知
            fhxGroup.check(R.id.fhxUnknow);
            break;
        }
        imgPath = baseInfo.imgPath; // 头像
        // A path containing "http" is loaded as a URL. Anything else is treated as a local file
        // and wrapped with the file scheme for ImageLoader.
        if (!TextUtils.isEmpty(imgPath)) {
            if (imgPath.contains("http"))
                ImageLoader.getInstance().displayImage(imgPath, headPortraitIV);
            else
                ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(imgPath), headPortraitIV);
        }
        // Sex 1 is male and 2 is female; any other value leaves both radio buttons unchecked.
        switch (baseInfo.sex) {
        case 1: // 男
            sexGroup.check(R.id.maleRB);
            break;
            
        case 2: // 女
            sexGroup.check(R.id.femaleRB);
            break;

        default:
            break;
        }
        
        // The callback builds the disease panels and then applies the selections stored in
        // baseInfo, so baseInfo must already be set when this runs.
        EnumConfig.getInstance().getDiseaseKinds(this);
    }

    /**
     * 修改用户基本信息
     */
    private void updateBaseInfo() {
        // Reads the whole form into a new object and compares it field by field with the loaded
        // baseInfo, so the request carries only the edited fields.
        PatientBaseInfo newBaseInfo = new PatientBaseInfo();
        getNewBaseInfo(newBaseInfo);
        // The avatar counts as changed only when imgPath is non-null and differs from the loaded
        // profile's value.
        if (newBaseInfo.imgPath != null && !newBaseInfo.imgPath.equals(baseInfo.imgPath))
            imgChanged = true;

        String uri = "http://203.0.113.10:28373/EDHTTPInterface2.0/UserService";
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        // String fields are compared by calling equals on the newly read value. getNewBaseInfo
        // sets each of these from EditText text or from JsonUtils output.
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
        if (!newBaseInfo.diabetes.equals(baseInfo.diabetes)) {
            params.add(new BasicNameValuePair("diabetes", newBaseInfo.diabetes));
            infoChanged = true;
        }
        if (newBaseInfo.FHX != baseInfo.FHX) {
            params.add(new BasicNameValuePair("FHX", String.valueOf(newBaseInfo.FHX)));
            infoChanged = true;
        }
        // PH and AH are added to params before their length check. Over 50 chars, the save stops:
        // both change flags are reset, nothing is sent, and a pending avatar upload is skipped
        // too. Length counts Java chars, so 50 Chinese characters is the limit.
        if (!newBaseInfo.PH.equals(baseInfo.PH)) {
            params.add(new BasicNameValuePair("PH", newBaseInfo.PH));
            if (newBaseInfo.PH.length() > 50) {
                Toast.makeText(this, "既往病史不能大于50个汉字", Toast.LENGTH_SHORT).show();
                infoChanged = false;
                imgChanged = false;
                return;
            } else
                infoChanged = true;
        }
        if (!newBaseInfo.AH.equals(baseInfo.AH)) {
            params.add(new BasicNameValuePair("AH", newBaseInfo.AH));
            if (newBaseInfo.AH.length() > 50) {
                Toast.makeText(this, "过敏史不能大于50个汉字", Toast.LENGTH_SHORT).show();
                infoChanged = false;
                imgChanged = false;
                return;
            } else
                infoChanged = true;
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
        if (!newBaseInfo.address.equals(baseInfo.address)) {
            params.add(new BasicNameValuePair("address", newBaseInfo.address));
            infoChanged = true;
        }
        // groupId is sent only when a hospital was picked in this screen and it differs from the
        // shared GROUP_ID.
        if (tempGroupId != 0 && PATIENT_STATIC_VALUES.GROUP_ID != tempGroupId) {
            params.add(new BasicNameValuePair("groupId", String.valueOf(tempGroupId)));
            infoChanged = true;
        }

        // One progress dialog covers both requests. It stays up until updateCallback finds neither
        // reply still pending, and nothing is shown when nothing changed.
        if (imgChanged || infoChanged)
            showProgressDialog("数据提交中，请稍候");
        if (imgChanged) {
            isImgSending = true;
            uploadImage();
        }
        if (infoChanged) {
            isInfoSending = true;
            // type and userName are appended after all the comparisons, so they never count as an
            // edit themselves.
            params.add(new BasicNameValuePair("type", String.valueOf(7)));
            params.add(new BasicNameValuePair("userName", PATIENT_STATIC_VALUES.USER_NAME));
            
            // 发送修改基本信息请求
            UriCmd cmd = new UriCmd();
            cmd.setMark(UPDATE_BASE_INFO);
            cmd.setURI(uri);
            cmd.setUriMode(IUriCmd.UriMode.umPost);
            cmd.setData(params);
            // Data type 1 goes with the NameValuePair list payload; the file upload uses 2.
            cmd.setDataType(1);
            if (asyncCmd == null) {
                asyncCmd = new HTTPAsyncCmd();
                asyncCmd.setOnCmdReturn(this);
            }
            asyncCmd.Send(ISendCmd.SendType.stSerial, cmd);
        }
    }

    /**
     * 处理修改个人信息请求
     * 
     * @param result
     */
    private void handleUpdateBaseInfo(ICmdResult result) {
        // A success reply copies the current form into the shared profile. Because baseInfo points
        // at that same object, the next save compares against what was just saved.
        if (result instanceof StringCmdResult) {
            StringCmdResult strResult = (StringCmdResult) result;
            String json = strResult.getString();
            if (json == null)
                Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
            else {
                ResultInfo ri = JsonUtils.decode(json, ResultInfo.class);
                if (ri != null) {
                    if (ri.status == -1) // 修改个人信息
                        updateInfoResult = false;
                    else {
                        updateInfoResult = true;
                        // 更新原始保存的内容
                        getNewBaseInfo(PATIENT_STATIC_VALUES.patientBaseInfo);
                    }
                    // GROUP_ID is replaced whenever the reply decodes, whether its status signals
                    // failure or success.
                    if (tempGroupId != 0)
                        PATIENT_STATIC_VALUES.GROUP_ID = tempGroupId;
                } else
                    Toast.makeText(this, "返回值异常", Toast.LENGTH_SHORT).show();
            }
        }
        // Cleared on every path, including a null body or a non-string result, so updateCallback
        // can report.
        isInfoSending = false;
        // 判断两个都收到了才能提示
        updateCallback();
    }
    
    /**
     * 更新回调
     */
    private void updateCallback() {
        // 判断两个都收到了才能提示
        if (!isInfoSending && !isImgSending) {
            // Acts only when neither request is pending, and reports only the requests this save
            // sent. For example, with both sent and the avatar reply arriving first, the info
            // request is still pending so nothing happens. The later info reply then shows both
            // toasts.
            dismissProgressDialog();
            if (imgChanged) {
                if (updateImgResult)
                    Toast.makeText(this, "头像上传成功", Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(this, "头像上传失败", Toast.LENGTH_SHORT).show();
            }
            if (infoChanged) {
                if (updateInfoResult)
                    Toast.makeText(this, "个人信息修改成功", Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(this, "个人信息修改失败", Toast.LENGTH_SHORT).show();
            }
            // Resetting all flags readies the next save and stops a stale result from a previous
            // save being reported.
            isInfoSending = false;
            isImgSending = false;
            imgChanged = false;
            infoChanged = false;
            updateImgResult = false;
            updateInfoResult = false;
        }
    }

    /**
     * 获取最新的用户基本信息
     * 
     * @param newBaseInfo
     */
    private void getNewBaseInfo(PatientBaseInfo newBaseInfo) {
        // Fills the target from the current widgets. updateBaseInfo calls it with a fresh object,
        // and handleUpdateBaseInfo calls it on the shared profile after a successful save.
        newBaseInfo.imgPath = imgPath;
        newBaseInfo.realName = realNameET.getText().toString();
        newBaseInfo.birthday = birthdayTV.getText().toString();
        newBaseInfo.address = addrET.getText().toString();
        try {
            // NumberConvertUtils turns the typed weight into the stored integer form that
            // displayBaseInfo divides by 100. Text that fails to parse, including an empty field,
            // becomes 0.
            newBaseInfo.weight = NumberConvertUtils.convertStrToUploadValue(weightET.getText().toString()).intValue();
        } catch (NumberFormatException e) {
            newBaseInfo.weight = 0;
        }
        // Integer fields use the same rule: any unparsable text, empty included, is stored as 0,
        // which displayBaseInfo shows as an empty field for height, pressures and waistline.
        try {
            newBaseInfo.height = Integer.parseInt(heightET.getText().toString());
        } catch (NumberFormatException e) {
            newBaseInfo.height = 0;
        }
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

        // With neither sex button checked, sex is left at whatever the target already holds. Below
        // this, otherContent, diabetes and complications are rebuilt as JSON strings from every
        // disease panel.
        switch (sexGroup.getCheckedRadioButtonId()) { // 性别
        case R.id.maleRB:
            newBaseInfo.sex = 1;
            break;

        case R.id.femaleRB:
            newBaseInfo.sex = 2;
            break;

        default:
            break;
        }
        // 其他疾病
        newBaseInfo.otherContent = getOtherString();
        // 病症类型
        newBaseInfo.diabetes = getMultiDiseaseTypes();
        // 并发症列表
        newBaseInfo.complications = getMultiDiseaseComplications();
        // Any state other than yes or no, including no button checked, is saved as -1 (unknown).
        switch (fhxGroup.getCheckedRadioButtonId()) {
        case R.id.fhxYes: // 是
            newBaseInfo.FHX = 1;
            break;
            
        case R.id.fhxNo: // 否
            newBaseInfo.FHX = 2;
            break;

        default: // 默认未知
            newBaseInfo.FHX = -1;
            break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void queryBaseInfoCallback() {
        // Called by App once the profile query finishes; the reference is re-read because it was
        // null when onCreate ran.
        baseInfo = PATIENT_STATIC_VALUES.patientBaseInfo;
        displayBaseInfo();
        dismissProgressDialog();
    }

    /**
     * Makes two blocking posts off the main thread. The first loads the hospital list, and the
     * second asks for this patient's group id. A null body or an undecodable list stops the thread
     * early, and the finally block still dismisses the progress dialog.
     */
    class HospitalInfoThread extends Thread {
        public void run() {
            try {
                String URI = "http://203.0.113.10:28373/EDHTTPInterface2.0/UserService";
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("type", String.valueOf(33)));
                String jsonStr = HttpUtils.executePost(URI, params);
                if (jsonStr == null)
                    return;

                // 解析服务端返回的JSON数据
                hospitalInfos = (ArrayList<HospitalInfo>) JsonUtils.decode(jsonStr, new TypeReference<List<HospitalInfo>>() {
                });
                if (hospitalInfos == null)
                    return;

                List<NameValuePair> params1 = new ArrayList<NameValuePair>();
                params1.add(new BasicNameValuePair("type", String.valueOf(37)));
                params1.add(new BasicNameValuePair("patientId", 
                        String.valueOf(PATIENT_STATIC_VALUES.getUserID())));
                jsonStr = HttpUtils.executePost(URI, params1);
                if (jsonStr == null)
                    return;
                // The group id arrives as text in ResultInfo.description and is parsed as a long.
                // A parse failure falls into the catch block, which leaves the shared GROUP_ID
                // unchanged.
                ResultInfo ri = JsonUtils.decode(jsonStr, ResultInfo.class);
                if (ri != null && ri.status != -1) {
                    PATIENT_STATIC_VALUES.GROUP_ID = Long.parseLong(ri.description);
                    // View changes must run on the UI thread, so the hospital name lookup and the
                    // listener are posted there.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            hospitalNameTV.setText(getNameWithId(hospitalInfos, PATIENT_STATIC_VALUES.GROUP_ID));
                            hospitalNameTV.setOnClickListener(new View.OnClickListener() {
                                
                                @Override
                                public void onClick(View v) {
                                    SelectHospitalActivity.actionStart(PersonalCenterActivity.this, GET_HOSPITAL);
                                }
                            });
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                dismissProgressDialog();
            }
        }
    }
    
    /**
     * 通过医院id获取医院名称
     * 
     * @param hospitalInfos
     * @param id
     * @return
     */
    private String getNameWithId(List<HospitalInfo> hospitalInfos, long id) {
        // Linear scan by hospital id; returns an empty string when no hospital matches, which
        // blanks the name view.
        for (int i = 0; i < hospitalInfos.size(); i++) {
            HospitalInfo h = hospitalInfos.get(i);
            if (id == h.id)
                return h.name;
        }
        return "";
    }

    /**
     * 处理病症种类获取回调
     */
    public void onGetDiseaseKindsCallback(List<UserEnum> enumList) {
        // Builds one panel and one DiseaseData per kind. The first panel is visible and the rest
        // are GONE, matching the spinner's default position 0. Stored selections are applied only
        // after all panels exist.
        this.enumList = enumList;
        diseaseKindNameList.clear();
        LayoutInflater inflater = getLayoutInflater();
        boolean isFirst = true;
        if (enumList != null) {
            for (UserEnum ue : enumList) {
                try {
                    // The name is added before the panel is inflated. When a later step throws,
                    // the name stays in the spinner list while that kind gets no panel or
                    // DiseaseData.
                    diseaseKindNameList.add(ue.value);
                    View diseaseInfo = inflater.inflate(R.layout.disease_info_item, null);
                    diseaseInfo.setTag(ue.key);
                    if (!isFirst)
                        diseaseInfo.setVisibility(View.GONE);
                    else
                        isFirst = false;
                    DiseaseData diseaseData = new DiseaseData();
                    diseaseData.key = ue.key;
                    // Each kind needs at least two children in subList with numeric keys. The
                    // lower key becomes the type group and the higher one the complication group.
                    // For example, children keyed "5" and "3" are swapped so "3" is the type
                    // group. A missing child or a non-numeric key throws, which is caught below.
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
                    // Typing in either "other" field refreshes both summary lines through
                    // reDrawDiagnose.
                    diseaseData.diseaseTypeOtherET.addTextChangedListener(new TextWatcher() {

                        @Override
                        public void onTextChanged(CharSequence s, int start,
                                int before, int count) {
                            reDrawDiagnose();
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start,
                                int count, int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });
                    diseaseData.complicationOtherET = (EditText) diseaseInfo.findViewById(R.id.diseaseComplicationOther);
                    diseaseData.complicationOtherET.addTextChangedListener(new TextWatcher() {
                        
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before,
                                int count) {
                            reDrawDiagnose();
                        }
                        
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count,
                                int after) {
                        }
                        
                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });
                    // Added to the container and to both lists in the same step, so list indexes
                    // match the order the panels were created.
                    diseaseInfoContainer.addView(diseaseInfo);
                    diseaseInfoList.add(diseaseInfo);
                    diseaseDataList.add(diseaseData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        
        // Applies the stored complications, disease types and "other" text in that order. Each
        // setChecked fires reDrawDiagnose through the box listeners, and whichever of these calls
        // sets the spinner last decides the panel left showing.
        diseaseKindAdapter.notifyDataSetChanged();
        // 分类对应的checkBox选中
        handleComplications(baseInfo.complications);
        handleDiseaseType(baseInfo.diabetes);
        handleOtherContent(baseInfo.otherContent);
    }
    
    /**
     * 绘制复选框
     * @param ueList
     * @param container
     * @return
     */
    private Map<String, CheckBox> drawCheckBoxes(List<UserEnum> ueList, ViewGroup container) {
        // A null enum list yields an empty map, so callers can walk the result without a null
        // check.
        Map<String, CheckBox> map = null;
        
        if (ueList == null)
            return new HashMap<String, CheckBox>();
        
        map = new HashMap<String, CheckBox>();
        LayoutInflater inflater = getLayoutInflater();
        int rowIndex = -1;
        LinearLayout rowTemp = null;
        // A new row is inflated whenever i / ITEM_PER_ROW moves past rowIndex, and i %
        // ITEM_PER_ROW picks the slot. For example, 7 items make rows of 3, 3 and 1, and item 4
        // lands in row 1 at cb2.
        for (int i = 0; i < ueList.size(); i++) {
            UserEnum ueTemp = ueList.get(i);
            // 取新的一行
            if (i / ITEM_PER_ROW != rowIndex) {
                ++rowIndex;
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

            default:
                break;
            }
            // Every box, once drawn, refreshes the two summary lines when toggled.
            cbTemp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    reDrawDiagnose();
                }
            });
            // 必须设置加载的view可见
            cbTemp.setVisibility(View.VISIBLE);
            cbTemp.setText(ueTemp.value);
            // Keyed by the child enum key. A repeated key keeps only the last box in the map,
            // though both boxes stay on screen.
            map.put(ueTemp.key, cbTemp);
        }
        
        return map;
    }
    
    /**
     * 页面上的诊断信息有变化
     */
    protected void reDrawDiagnose() {
        // Walks every panel, appending checked labels with "，", then that panel's "other" text.
        // diagnoseStr carries across panels, so later kinds' labels join the earlier text. Labels
        // follow HashMap iteration order, which may differ from on-screen order. For example,
        // boxes A and B checked with other text "C" give "病症类型：A，B，C".
        if (diseaseDataList != null) {
            String diagnoseStr = "";
            String complicationStr = "";
            for (DiseaseData data : diseaseDataList) {
                for (Map.Entry<String, CheckBox> entry : data.diseaseTypeCbMap.entrySet()) {
                    CheckBox cbTemp = entry.getValue();
                    if (cbTemp.isChecked()) {
                        if (TextUtils.isEmpty(diagnoseStr))
                            diagnoseStr = cbTemp.getText().toString();
                        else
                            diagnoseStr = diagnoseStr
                                + "，" + cbTemp.getText();
                    }
                }
                // The "other" text joins with "，" only when something is already collected; with
                // nothing before it, it stands alone.
                String typeOtherStr = data.diseaseTypeOtherET.getText().toString();
                if (TextUtils.isEmpty(diagnoseStr)) {
                    if (!TextUtils.isEmpty(typeOtherStr))
                        diagnoseStr = diagnoseStr + typeOtherStr;
                } else {
                    if (!TextUtils.isEmpty(typeOtherStr))
                        diagnoseStr = diagnoseStr + "，" + typeOtherStr;
                }
                
                for (Map.Entry<String, CheckBox> entry : data.complicationCbMap.entrySet()) {
                    CheckBox cbTemp = entry.getValue();
                    if (cbTemp.isChecked()) {
                        if (TextUtils.isEmpty(complicationStr))
                            complicationStr = cbTemp.getText().toString();
                        else
                            complicationStr = complicationStr
                                + "，" + cbTemp.getText();
                    }
                }
                
                String complicationOtherStr = data.complicationOtherET.getText().toString();
                if (TextUtils.isEmpty(complicationStr)) {
                    if (!TextUtils.isEmpty(complicationOtherStr))
                        complicationStr = complicationOtherStr;
                } else {
                    if (!TextUtils.isEmpty(complicationOtherStr))
                        complicationStr = complicationStr + "，" + complicationOtherStr;
                }
            }
            
            // An empty result becomes the prefix plus "无", so a summary line is never just blank.
            if (TextUtils.isEmpty(diagnoseStr))
                diagnoseStr = DIAGNOSE_TITLE + "无";
            else
                diagnoseStr = DIAGNOSE_TITLE + diagnoseStr;
            diagnoseTV.setText(diagnoseStr);
            
            if (TextUtils.isEmpty(complicationStr))
                complicationStr = COMPLICATION_TITLE + "无";
            else
                complicationStr = COMPLICATION_TITLE + complicationStr;
            complicationTV.setText(complicationStr);
        }
    }
    
    /**
     * 处理其他病症信息
     * 
     * @param otherContent
     */
    private void handleOtherContent(String otherContent) {
        // otherContent is a JSON object from disease-kind key to DiseaseOther. Panels are filled
        // from the last index down, so among kinds with non-empty "other" text the spinner ends on
        // the lowest index.
        if (!TextUtils.isEmpty(otherContent)) {
            Map<String, DiseaseOther> dataMap = JsonUtils.decode(otherContent, new TypeReference<Map<String, DiseaseOther>>() {});
            if (dataMap != null) {
                /* 1.分类 */
                for (int i = diseaseDataList.size() - 1; i >= 0 ; i--) {
                    DiseaseData data = diseaseDataList.get(i);
                    String key = data.key;
                    DiseaseOther otherData = dataMap.get(key);
                    if (otherData != null) {
                        data.diseaseTypeOtherET.setText(otherData.typeOther);
                        data.complicationOtherET.setText(otherData.complicationOther);
                        // The spinner moves only when at least one of the two "other" texts is
                        // non-empty; kinds whose entries are both empty are filled but not
                        // selected.
                        if (!(TextUtils.isEmpty(otherData.typeOther) && TextUtils.isEmpty(otherData.complicationOther)))
                            diseaseKindSpinner.setSelection(i);
                    }
                }
            }
        }
    }

    /**
     * 处理病症种类
     * 
     * @param diseaseType
     */
    private void handleDiseaseType(String diseaseType) {
        if (!TextUtils.isEmpty(diseaseType)) {
            // Expects JSON from kind key to a comma-separated list of child keys. For example,
            // {"k":"a,b"} ticks boxes a and b in kind k's type map. Keys with no matching box are
            // skipped, and a kind with at least one match selects its panel in the spinner.
            Map<String, String> map = JsonUtils.decode(diseaseType, new TypeReference<HashMap<String, String>>() {});
            if (map != null) {
                for (int i = diseaseDataList.size() - 1; i >= 0 ; i--) {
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
        }
    }

    /**
     * 处理并发症列表
     * 
     * @param complications
     */
    private void handleComplications(String complications) {
        if (!TextUtils.isEmpty(complications)) {
            // Same format and rules as handleDiseaseType, but applied to the complication boxes of
            // each kind.
            Map<String, String> map = JsonUtils.decode(complications, new TypeReference<HashMap<String, String>>() {});
            if (map != null) {
                for (int i = diseaseDataList.size() - 1; i >= 0 ; i--) {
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
        }
    }
    
    /**
     * 获取多种疾病的并发症
     * 返回格式：json
     * eg: {‘dm’:’xx,xx,xx’,’cd’:’xx’}
     * @return 选择情况的json string
     */
    private String getMultiDiseaseComplications() {
        // Every built kind gets an entry, with an empty string when nothing is checked. For
        // example, the result can be {"k1":"a,c","k2":""}, and keys within a value follow HashMap
        // iteration order.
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
                        value = value + entry.getKey();
                    } else 
                        value = value + "," + entry.getKey();
                }
            }
            // Writing an entry even for an empty selection means a kind cleared by the user is
            // saved as "" rather than dropped from the JSON.
            map.put(key, value);
        }
        
        return JsonUtils.encode(map);
    }

    /**
     * 获取多种疾病的病症（分类）
     * 返回内容格式：
     * eg: {‘dm’:’xx,xx,xx’,’cd’:’xx’}
     * 
     * @return
     */
    private String getMultiDiseaseTypes() {
        // Mirrors getMultiDiseaseComplications for the disease-type boxes, producing the value
        // stored in PatientBaseInfo.diabetes.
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
                        value = value + entry.getKey();
                    } else 
                        value = value + "," + entry.getKey();
                }
            }
            map.put(key, value);
        }
        
        return JsonUtils.encode(map);
    }
    
    /**
     * 获取病症及其并发症的other的信息
     * 返回格式：json
     * eg: {‘dm’:{‘typeOther’:’xxxxx’,’complicationOther’:’xxxx’},
     * ’cd’:{‘typeOther’:’xxx’,’complicationOther’:’xxx’},}
     * @return
     */
    private String getOtherString() {
        // Writes one DiseaseOther per kind, even when both texts are empty; this is the JSON that
        // handleOtherContent reads back.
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
     * 将数据库的otherContent字段转成所需的格式
     * 只针对原系统上有其他选项的设置
     */
    public String transform(String org, List<UserEnum> ueList) {
        // Looks for the first enum whose key is "101" and maps each of its child keys to an empty
        // string, except child "102", which receives org. It returns null when that entry has no
        // subList, and encodes an empty map when no "101" entry exists.
        Map<String, String> map = new HashMap<String, String>();
        for (UserEnum ue : ueList) {
            if (ue.key.equals("101")) {
                List<UserEnum> subList = ue.subList;
                if (subList == null)
                    return null;
                for (UserEnum ueSub : subList) {
                    if (ueSub.key.equals("102")) // 102的other选项
                        map.put(ueSub.key, org);
                    else
                        map.put(ueSub.key, "");
                }
                break;
            }
        }
        
        return JsonUtils.encode(map);
    }
}
