package com.talrizo.core.base;

import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.util.JsonUtil;

/**
 * Sends one request again and again on a thread of its own until the callback returns true or
 * stop() is called: every 5 s during the first 6 min, then every 30 s.
 */
public class RequestLooper {

    public interface TypedLoopCallback<T> {
        /**
         * @return true to stop polling
         */
        boolean onLoopRequestFinish(ActionRequest request, ActionResponse response, T result);
    }

    public static <T> RequestLooper start(ActionRequest request, final Class<T> cls, final TypedLoopCallback<T> callback) {
        RequestLooper looper = new RequestLooper(request, cls, callback);
        new Thread(looper.jobs, "RequestLooper").start();
        return looper;
    }

    long intervalHp = 5000;
    long intervalLp = 30000;
    long durationHp = 360000;

    final LoopJobs<?> jobs;

    private <T> RequestLooper(ActionRequest request, Class<T> cls, TypedLoopCallback<T> callback) {
        jobs = new LoopJobs<T>(request, cls, callback);
    }

    /**
     * Only sets a flag: a request under way runs to its end, but its result is not handed on and
     * no other request is sent.
     */
    public RequestLooper stop() {
        jobs.canceled = true;
        return this;
    }

    public RequestLooper release() {
        return stop();
    }

    private final class LoopJobs<T> implements Runnable {
        final ActionRequest request;
        final Class<T> cls;
        final TypedLoopCallback<T> callback;
        volatile boolean canceled = false;

        LoopJobs(ActionRequest request, Class<T> cls, TypedLoopCallback<T> callback) {
            this.request = request;
            this.cls = cls;
            this.callback = callback;
        }

        @Override
        public void run() {
            long t0 = System.currentTimeMillis();
            while (!canceled) {
                try {
                    // executeSync prepares the request again each time, so the parameter set is
                    // cleared first and filled anew
                    request.getParams().clear();
                    ActionResponse response = ActionTask.executeSync(request);
                    T bean = response.isSuccess() ? JsonUtil.fromJsonString(response.getBodyString(), cls) : null;
                    if (!canceled && callback != null) {
                        canceled |= callback.onLoopRequestFinish(request, response, bean);
                    }
                } catch (Exception ignored) {
                }
                long interval = System.currentTimeMillis() - t0 < durationHp ? intervalHp : intervalLp;
                long t = System.currentTimeMillis();
                while (!canceled && System.currentTimeMillis() - t < interval) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException ignored) {
                    }
                }
            }
        }
    }
}
