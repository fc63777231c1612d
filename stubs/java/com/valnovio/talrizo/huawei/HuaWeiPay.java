/*
 * Stand-in for the app's Huawei pay SDK wrapper (com.valnovio.talrizo.huawei.HuaWeiPay): the Huawei pay SDK it wraps
 * isn't served. Only the members the project calls; written from the project's caller (HuaWeiPayActivity).
 *
 * There is no payment service: every payment answers unpaid, except one whose answer a test has set with answerNext.
 * The answer is posted to the main thread, as an SDK's result would arrive after its screen.
 */
package com.valnovio.talrizo.huawei;

import android.os.Handler;
import android.os.Looper;

import com.talrizo.core.bean.huawei.HuaWeiPaymentInfo;

import java.lang.ref.WeakReference;

public class HuaWeiPay {

    public interface PayCallback {
        void onPayResult(boolean success);
    }

    private static Boolean nextPaid;

    /** For tests: whether the next payment only is paid. */
    public static synchronized void answerNext(boolean paid) {
        nextPaid = paid;
    }

    private static synchronized boolean takePaid() {
        boolean paid = nextPaid != null && nextPaid;
        nextPaid = null;
        return paid;
    }

    /** A payment without payment info is not started and answers unpaid. */
    public static void startPay(HuaWeiPaymentInfo paymentInfo, final WeakReference<PayCallback> callback) {
        final boolean paid = paymentInfo != null && takePaid();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                PayCallback c = callback != null ? callback.get() : null;
                if (c != null) {
                    c.onPayResult(paid);
                }
            }
        });
    }
}
