/*
 * Runs an Alipay payV2 request on a new thread and hands the parsed PayResult to a weakly held
 * callback.
 */
package com.talrizo.payment.alipay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;

import java.lang.ref.WeakReference;
import java.util.Map;

public class PayStarter {

    public interface PayCallback {
        void onAlipayFinished(PayResult result);
    }

    /**
     * payV2 blocks until the payment UI finishes, so it runs off the caller's thread. The callback
     * is then invoked on that worker thread, and it is skipped when the reference is null or
     * already cleared.
     */
    public static final void startPay(final Activity activity, final String payInfo, final WeakReference<PayCallback> callbackRef) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(payInfo, true);
                PayResult payResult = new PayResult(result);
                PayCallback callback = callbackRef != null  ? callbackRef.get() : null;
                if (callback != null) {
                    callback.onAlipayFinished(payResult);
                }
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
