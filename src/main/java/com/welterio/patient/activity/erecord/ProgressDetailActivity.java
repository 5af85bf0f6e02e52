/*
 * Shows one medical progress entry fetched from a server, chosen by the "type" and "id" extras of
 * the launching intent. init binds the views and starts one of two worker threads. Each thread
 * posts form parameters that include the current patient id, then passes the raw JSON string, or
 * null, to the activity's handler in a Message whose what field names the query. The handler runs
 * on the main thread and routes each message to its handle method, which dismisses the progress
 * dialog, decodes the JSON and fills the text views. getSymptomStr turns a symptom record into a
 * comma-joined list of label strings.
 */
package com.welterio.patient.activity.erecord;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welterio.common.utils.HttpUtils;
import com.welterio.common.utils.JsonUtils;
import com.welterio.data.medical.PmrOthercontent;
import com.welterio.data.medical.PmrSymptom;
import com.welterio.patient.R;
import com.welterio.patient.activity.base.BaseActivity;
import com.welterio.patient.enums.ProgressItemType;
import com.welterio.patient.enums.SymptomAttr;
import com.welterio.patient.util.PATIENT_STATIC_VALUES;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ProgressDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These values go into Message.what so the shared handler can tell which worker thread has
     * finished; the two must stay distinct.
     */
    private static final int QUERY_OTHER = 1;
    private static final int QUERY_SYMPTOM = 2;

    private TextView typeTV;
    private TextView dateTV;
    private TextView detailTV;

    /**
     * The handler is created in a field initializer while the activity is constructed, so it is
     * bound to the main looper and its callbacks may touch views. Message codes other than the two
     * constants are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case QUERY_OTHER:
                    handleQueryOther(msg);
                    break;
                case QUERY_SYMPTOM:
                    handleQuerySymptom(msg);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress_detail);
        init();
    }

    /**
     * Initialization
     */
    private void init() {
        typeTV = (TextView) findViewById(R.id.type);
        dateTV = (TextView) findViewById(R.id.date);
        detailTV = (TextView) findViewById(R.id.detail);

        appBack = (ImageView) findViewById(R.id.app_back);
        appBack.setVisibility(View.VISIBLE);
        appBack.setOnClickListener(this);
        appTitle = (TextView) findViewById(R.id.app_title);
        appTitle.setText("病程详情");
        appTitle.setVisibility(View.VISIBLE);

        // Both extras default to -1, so if either one is missing no dialog is shown and no request
        // is made. A type that matches neither case starts no query.
        Intent intent = this.getIntent();
        int type = intent.getIntExtra("type", -1);
        long id = intent.getLongExtra("id", -1);
        if (type != -1 && id != -1) {
            showProgressDialog("数据加载中，请稍候");
            // 1: symptom record, 4: other record
            switch (type) {
                case ProgressItemType.SYMPTOM:
                    querySymptom(id);
                    break;
                case ProgressItemType.OTHER:
                    queryOther(id);
                    break;
            }
        }
    }

    /**
     * The request runs on a new thread so the blocking HTTP call stays off the main thread. The id
     * is assigned before start(), so run() always sees it.
     */
    private void queryOther(long id) {
        QueryOtherTh th = new QueryOtherTh();
        th.id = id;
        th.start();
    }

    /**
     * Runs on the main thread through the handler. A null string means the HTTP call returned
     * nothing, and a string that decodes to null means the body was not a PmrOthercontent; both
     * cases only show a toast and leave the views as laid out. On success the date value and its
     * title row are both hidden.
     */
    protected void handleQueryOther(Message msg) {
        dismissProgressDialog();
        String json = (String) msg.obj;
        if (json == null) {
            Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
        } else {
            PmrOthercontent other = JsonUtils.decode(json, PmrOthercontent.class);
            if (other == null) {
                Toast.makeText(this, "返回值异常", Toast.LENGTH_SHORT).show();
            } else {
                typeTV.setText("其他信息");
                detailTV.setText(other.medication_content);
                dateTV.setVisibility(View.GONE);
                this.findViewById(R.id.dateTitle).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Posts request type 20 with the patient id and the record id to the medical service. The
     * response is forwarded unchanged, including null, so every outcome is judged in
     * handleQueryOther.
     */
    private class QueryOtherTh extends Thread {
        long id;

        public void run() {
            String URI = "http://203.0.113.10:28373/EDHTTPInterface2.0/MedicalService";
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("type", String.valueOf(20)));
            params.add(new BasicNameValuePair("patientId", String.valueOf(PATIENT_STATIC_VALUES.getUserID())));
            params.add(new BasicNameValuePair("otherId", String.valueOf(id)));
            String jsonStr = HttpUtils.executePost(URI, params);
            // obtainMessage ties the message to this handler, so sendToTarget delivers it on the
            // main thread rather than on this worker.
            Message msg = handler.obtainMessage();
            msg.what = QUERY_OTHER;
            msg.obj = jsonStr;
            msg.sendToTarget();
        }
    }

    /**
     * This follows the same pattern as queryOther, but runs the symptom worker.
     */
    private void querySymptom(long id) {
        QuerySymptomTh th = new QuerySymptomTh();
        th.id = id;
        th.start();
    }

    /**
     * This mirrors handleQueryOther, except that the detail text is built from the symptom fields
     * by getSymptomStr instead of coming from a single field.
     */
    protected void handleQuerySymptom(Message msg) {
        dismissProgressDialog();
        String json = (String) msg.obj;
        if (json == null) {
            Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
        } else {
            PmrSymptom symptom = JsonUtils.decode(json, PmrSymptom.class);
            if (symptom == null) {
                Toast.makeText(this, "返回值异常", Toast.LENGTH_SHORT).show();
            } else {
                typeTV.setText("体征信息");
                detailTV.setText(getSymptomStr(symptom));
                dateTV.setVisibility(View.GONE);
                this.findViewById(R.id.dateTitle).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same flow as QueryOtherTh, except that it sends request type 2 and the id under the
     * symptomId parameter.
     */
    private class QuerySymptomTh extends Thread {
        long id;

        public void run() {
            String URI = "http://203.0.113.10:28373/EDHTTPInterface2.0/MedicalService";
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("type", String.valueOf(2)));
            params.add(new BasicNameValuePair("patientId", String.valueOf(PATIENT_STATIC_VALUES.getUserID())));
            params.add(new BasicNameValuePair("symptomId", String.valueOf(id)));
            String jsonStr = HttpUtils.executePost(URI, params);
            Message msg = handler.obtainMessage();
            msg.what = QUERY_SYMPTOM;
            msg.obj = jsonStr;
            msg.sendToTarget();
        }
    }

    /**
     * Only the back arrow registers this listener in init, so it is the only id handled here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_back:
                this.finish();
                break;
        }
    }

    /**
     * Checks every symptom field in a fixed order, and each non-empty field adds its resource
     * label, not the field's own value. Example: if only polydipsia and edema are non-empty, the
     * result is "<polydipsia label>,<edema label>". When every field is empty the method returns
     * null, and the detail view is then set to null text.
     */
    private String getSymptomStr(PmrSymptom symptom) {
        Resources res = getResources();
        String symStr = null;
        if (!TextUtils.isEmpty(symptom.polyphagia)) {
            symStr = addStr(symStr, res.getString(R.string.polyphagia));
        }
        if (!TextUtils.isEmpty(symptom.polydipsia)) {
            symStr = addStr(symStr, res.getString(R.string.polydipsia));
        }
        if (!TextUtils.isEmpty(symptom.diuresis)) {
            symStr = addStr(symStr, res.getString(R.string.diuresis));
        }
        if (!TextUtils.isEmpty(symptom.autography)) {
            symStr = addStr(symStr, res.getString(R.string.autography));
        }
        if (!TextUtils.isEmpty(symptom.weightLoss)) {
            symStr = addStr(symStr, res.getString(R.string.weightloss));
        }
        if (!TextUtils.isEmpty(symptom.pruritus)) {
            symStr = addStr(symStr, res.getString(R.string.pruritus));
        }
        if (!TextUtils.isEmpty(symptom.decreased)) {
            symStr = addStr(symStr, res.getString(R.string.decreassedstatus));
        }
        if (!TextUtils.isEmpty(symptom.blurred)) {
            symStr = addStr(symStr, res.getString(R.string.blurred));
        }
        if (!TextUtils.isEmpty(symptom.blackSpot)) {
            symStr = addStr(symStr, res.getString(R.string.blackspot));
        }
        if (!TextUtils.isEmpty(symptom.upperLimb)) {
            symStr = addStr(symStr, res.getString(R.string.upperlimbstatus));
        }
        if (!TextUtils.isEmpty(symptom.lowerLimbs)) {
            symStr = addStr(symStr, res.getString(R.string.lowerlimbs));
        }
        if (!TextUtils.isEmpty(symptom.ache)) {
            symStr = addStr(symStr, res.getString(R.string.ache));
        }
        if (!TextUtils.isEmpty(symptom.edema)) {
            symStr = addStr(symStr, res.getString(R.string.edema));
        }
        if (!TextUtils.isEmpty(symptom.foam)) {
            symStr = addStr(symStr, res.getString(R.string.foam));
        }
        if (!TextUtils.isEmpty(symptom.chest)) {
            symStr = addStr(symStr, res.getString(R.string.chest));
        }
        if (!TextUtils.isEmpty(symptom.palpitation)) {
            symStr = addStr(symStr, res.getString(R.string.palpitationstatus));
        }
        if (!TextUtils.isEmpty(symptom.dizzy)) {
            symStr = addStr(symStr, res.getString(R.string.dizzy));
        }
        if (!TextUtils.isEmpty(symptom.confusion)) {
            symStr = addStr(symStr, res.getString(R.string.confusion));
        }
        if (!TextUtils.isEmpty(symptom.headache)) {
            symStr = addStr(symStr, res.getString(R.string.headache));
        }
        if (!TextUtils.isEmpty(symptom.memory)) {
            symStr = addStr(symStr, res.getString(R.string.memory));
        }
        if (!TextUtils.isEmpty(symptom.insomnia)) {
            symStr = addStr(symStr, res.getString(R.string.insomnia));
        }
        if (!TextUtils.isEmpty(symptom.upset)) {
            symStr = addStr(symStr, res.getString(R.string.upset));
        }
        if (!TextUtils.isEmpty(symptom.sweating)) {
            symStr = addStr(symStr, res.getString(R.string.sweation));
        }
        if (!TextUtils.isEmpty(symptom.deformity)) {
            symStr = addStr(symStr, res.getString(R.string.deformtty));
        }
        // Unlike the flags above, these last three fields carry values. The stool and urine codes
        // are mapped through SymptomAttr, and the free text in "other" is used as is; each value
        // is put in parentheses after its label, as "<label>(<detail>)".
        if (!TextUtils.isEmpty(symptom.stool)) {
            String stool = SymptomAttr.getStoolDetail(symptom.stool);
            symStr = addStr(symStr, res.getString(R.string.stool) + "(" + stool + ")");
        }
        if (!TextUtils.isEmpty(symptom.urine)) {
            String urine = SymptomAttr.getUrineDetail(symptom.urine);
            symStr = addStr(symStr, res.getString(R.string.urine) + "(" + urine + ")");
        }
        if (!TextUtils.isEmpty(symptom.other)) {
            symStr = addStr(symStr, res.getString(R.string.other) + "(" + symptom.other + ")");
        }
        return symStr;
    }

    /**
     * Joins with a comma, but returns toAdd alone when org is null or empty, so the first item
     * gets no leading comma. Example: addStr(null, "A") gives "A", and addStr("A", "B") gives
     * "A,B".
     */
    private String addStr(String org, String toAdd) {
        return TextUtils.isEmpty(org) ? toAdd : org + "," + toAdd;
    }
}
