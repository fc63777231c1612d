/*
 * Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask), which Maven Central does not serve. Only the members
 * the project calls; written from the project's caller (com.talrizo.payment.alipay.PayStarter).
 *
 * There is no payment service: every payment answers unpaid (resultStatus RESULT_NOT_PAID), except one whose answer
 * a test has set with answerNext.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public static final String RESULT_NOT_PAID = "4000";

    private static String nextStatus;

    public PayTask(Activity activity) {
    }

    /** For tests: the resultStatus of the next payment only. */
    public static synchronized void answerNext(String resultStatus) {
        nextStatus = resultStatus;
    }

    private static synchronized String takeStatus() {
        String s = nextStatus != null ? nextStatus : RESULT_NOT_PAID;
        nextStatus = null;
        return s;
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        String status = takeStatus();
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", RESULT_NOT_PAID.equals(status) ? "no payment service" : "");
        return result;
    }
}
