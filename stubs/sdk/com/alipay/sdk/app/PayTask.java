// Stand-in for the Alipay SDK (PayTask, old one-argument pay API). No Alipay checkout is reachable, so every
// payment comes back unpaid (6001); 9000 would mean paid. Only test code may change `answer`.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public static String answer = "resultStatus={6001};memo={unpaid};result={}";

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo) {
        return answer;
    }
}
