/*
 * Lets the user enter or pick a top-up amount and pays it through the Alipay SDK in three steps. A
 * text watcher checks the typed amount and keeps money and the isPay flag in step with it; the pay
 * button reads both and starts PayThread. PayThread asks the server for a trade number, runs the
 * blocking Alipay payment, and posts the status to handler on the main thread. handlePayCallback
 * then starts SavePayResultThread on success only, to report the trade number and amount to the
 * same service. Errors on the worker threads reach the user as toasts through runOnUiThread.
 */
package com.welterio.patient.activity.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.welterio.common.utils.HttpUtils;
import com.welterio.common.utils.JsonUtils;
import com.welterio.data.ResultInfo;
import com.welterio.patient.R;
import com.welterio.patient.activity.base.BaseActivity;
import com.welterio.patient.util.PATIENT_STATIC_VALUES;
import com.welterio.paylibs.alipay.Alipay;
import com.welterio.paylibs.alipay.Result;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 充值界面<br/>
 */
public class PayActivity extends BaseActivity {

	private EditText payValET;// 充值金额
	/**
	 * Last amount that passed the check; it is not cleared when later input fails, so it is only
	 * meaningful while isPay is true.
	 */
	private int money = 0;// 充值金额
	/**
	 * True only while the current text is a valid positive integer; the pay button does nothing
	 * otherwise.
	 */
	private boolean isPay = false;

	/**
	 * what-code that routes PayThread's result message to handlePayCallback.
	 */
	private static final int PAY_CALLBACK = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		init();
	}

	private void init() {
		appTitle = (TextView) findViewById(R.id.app_title);
		appTitle.setText(getString(R.string.charge));
		appBack = (ImageView) findViewById(R.id.app_back);
		appBack.setVisibility(View.VISIBLE);
		appBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		payValET = (EditText) findViewById(R.id.pay_true_val);
		payValET.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				try {
					String str = payValET.getText().toString().trim();
					// With both anchors, find() must match the whole string: digits only, with at
					// least one non-zero digit, so "" and "0" fail while "007" passes and parses
					// to 7.
					isPay = Pattern.compile("^[0-9]*[1-9][0-9]*$").matcher(str).find();
					if (!isPay) {
						throw new Exception();
					}
					// A digit string past int range, such as "3000000000", passes the pattern but
					// throws here, so the catch clears isPay.
					money = Integer.parseInt(str);
				} catch (Exception e) {
					isPay = false;
					// Shown on every change that leaves invalid text, including when the field is
					// emptied.
					Toast.makeText(PayActivity.this, "请正确输入充值金额，最小金额1元。",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	public void btnClick(View v) {
		switch (v.getId()) {
		// Preset buttons only set the text; the watcher then checks it and updates money and
		// isPay.
		case R.id.pay_val1:
			payValET.setText("100");
			break;
		case R.id.pay_val2:
			payValET.setText("200");
			break;
		case R.id.pay_val3:
			payValET.setText("300");
			break;
		case R.id.to_pay:
			// Invalid input makes this a no-op; the amount travels as a string because the order
			// info and server calls take strings.
			if (isPay) {
				PayThread payThread = new PayThread();
				payThread.strMoney = money + "";
				payThread.start();
			}
			break;
		}
	}

	class PayThread extends Thread {
		String strMoney;// 充值金额

		/**
		 * Runs off the main thread because both the HTTP call and PayTask.pay block until they
		 * finish.
		 */
		@Override
		public void run() {
			try {
				// step1:获取tradeno
				String URI = "http://203.0.113.10:28373/EDHTTPInterface2.0/UserPayService";
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// A type 3 request; the description field of its response is used as the trade
				// number below.
				params.add(new BasicNameValuePair("type", String
						.valueOf(3)));
				params.add(new BasicNameValuePair("userName",
						PATIENT_STATIC_VALUES.USER_NAME));

				String jsonStr = HttpUtils.executePost(URI, params);
				if (jsonStr == null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), "网络异常",
									Toast.LENGTH_SHORT).show();
						}
					});
				} else {
					ResultInfo ri = JsonUtils.decode(jsonStr, ResultInfo.class);
					// A null decode result throws here and ends in the generic catch, which shows
					// the system error toast.
					if (ri.status == 1) {
						// step2:调用支付
						String tradeNo = ri.description;
						Alipay alipay = new Alipay();
						String payInfo = alipay.makingAliPayInfo(tradeNo, "1",
								"充值", strMoney);

						PayTask payTask = new PayTask(PayActivity.this);
						// Blocks until the Alipay flow ends and returns a raw result string, which
						// Result parses into resultStatus.
						String result = payTask.pay(payInfo);
						Result resultObj = new Result(result);
						String resultStatus = resultObj.resultStatus;
						// step3:回调处理
						Message msg = handler.obtainMessage();
						// The status goes in obj and the trade number and amount in the data
						// bundle, so the main thread gets everything it needs to report the
						// payment.
						msg.what = PAY_CALLBACK;
						msg.obj = resultStatus;
						Bundle data = new Bundle();// 本次支付的交易号和金额
						data.putString("tradeNo", tradeNo);
						data.putString("money", strMoney);
						msg.setData(data);
						msg.sendToTarget();
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), "订单获取失败",
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			} catch (Exception e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "系统异常",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	}

	/**
	 * Reports a finished payment with a type 1 request carrying the trade number, payType 1 and
	 * the amount, then toasts the outcome on the main thread.
	 */
	class SavePayResultThread extends Thread {
		String tradeNo;// 交易号
		String strMoney;// 充值金额

		@Override
		public void run() {
			// 将支付信息存入自己的服务器
			String URI = "http://203.0.113.10:28373/EDHTTPInterface2.0/UserPayService";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("type", String
					.valueOf(1)));
			params.add(new BasicNameValuePair("userName",
					PATIENT_STATIC_VALUES.USER_NAME));
			params.add(new BasicNameValuePair("paycode", tradeNo));
			params.add(new BasicNameValuePair("payType", String
					.valueOf(1)));
			params.add(new BasicNameValuePair("money", strMoney));
			String jsonStr = HttpUtils.executePost(URI, params);
			String msg;
			if (jsonStr == null) {
				msg = "网络异常";
			} else {
				ResultInfo ri = JsonUtils.decode(jsonStr, ResultInfo.class);
				// Confirmation needs both a decodable response and status 1; anything else is
				// shown as a failed confirmation.
				if (ri != null && ri.status == 1) {
					msg = "支付确认成功";
				} else {
					msg = "支付确认失败";
				}
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getApplicationContext(), msg,
							Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * Only the status string "9000" is handled as success; TextUtils.equals also accepts a null
	 * status, which falls to the failure toast.
	 */
	private void handlePayCallback(Message msg) {
		// 判断支付结果
		if (TextUtils.equals((String) msg.obj, "9000")) {
			Toast.makeText(PayActivity.this, "支付成功！", Toast.LENGTH_SHORT).show();
			// 将支付是否成功存储到服务器
			SavePayResultThread th = new SavePayResultThread();
			// The save request gets its own thread because this method runs on the main thread;
			// the values come from the bundle PayThread attached.
			th.tradeNo = msg.getData().getString("tradeNo");
			th.strMoney = msg.getData().getString("money");
			th.start();

		} else {
			Toast.makeText(this, "支付失败！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Built while the activity is constructed on the main thread, so messages sent from PayThread
	 * are handled there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PAY_CALLBACK:
				handlePayCallback(msg);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Opens this screen from any Context, with no extras.
	 */
	public static void actionStart(Context context) {
		Intent intent = new Intent(context, PayActivity.class);
		context.startActivity(intent);
	}
}
