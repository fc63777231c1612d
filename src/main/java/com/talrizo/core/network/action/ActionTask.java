/*
 * Runs ActionRequests either on a background AsyncTaskCompat or synchronously on the calling
 * thread, after prepareRequest has filled in the base URL and parameters. Common requests also get
 * session, app and device parameters, plus a hook from the static CommonHandler that every task
 * shares. Results reach callers through ActionCallback. Its networkFinished lets that same handler
 * claim a response before actionFinished sees it. The typed execute overload parses the body from
 * JSON into a given class.
 */
package com.talrizo.core.network.action;

import android.os.Build;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.config.ServerManager;
import com.talrizo.core.thread.AsyncTaskCompat;
import com.talrizo.core.util.DeviceNetworkUtils;
import com.talrizo.core.util.JsonUtil;

public class ActionTask extends AsyncTaskCompat<RequestExecutor, Void, Void> {

    public static void execute(ActionRequest request, ActionCallback cb) {
        prepareRequest(request);
        RequestExecutor executor = new RequestExecutor(request, cb);
        new ActionTask().executeAsyncTask(executor);
    }

    /**
     * Runs the executor on the caller's thread with no callback and returns the response it
     * stored.
     */
    public static ActionResponse executeSync(ActionRequest request) {
        prepareRequest(request);
        RequestExecutor executor = new RequestExecutor(request, null);
        executor.execute();
        return executor.response;
    }

    private static void prepareRequest(ActionRequest request) {
        // A null, empty or whitespace-only base URL is replaced by the current server's base.
        if (request.getBaseUrl() == null || request.getBaseUrl().trim().length() == 0) {
            request.setBaseUrl(ServerManager.getInstance().getCurrentServer().getBase());
        }

        // Subclass parameters go in before the common ones, so the handler hook at the end sees
        // the complete set.
        request.fillParams();

        if (request.isCommonRequest()) {
            String token = ContextManager.getInstance().getToken();
            // Token and project id are added only when non-empty and channel only when non-null;
            // client, version and device id are always added.
            if (token != null && token.length() > 0)
                request.getParams().add(new EntryBean<String, String>("token", token));

            String proj = AppManager.getInstance().getAppId();
            if (proj != null && proj.length() > 0)
                request.getParams().add(new EntryBean<String, String>("proj", proj));

            request.getParams().add(new EntryBean<String, String>("client", AppManager.getInstance().getPlatform()));
            request.getParams().add(new EntryBean<String, String>("ver", AppManager.getInstance().getAppVersion()));

            request.getParams().add(new EntryBean<String, String>("device_id", DeviceNetworkUtils.getDeviceId(AppManager.getInstance().getAppContext())));

            if (AppManager.getInstance().getChannel() != null) {
                request.getParams().add(new EntryBean<String, String>("channel", AppManager.getInstance().getChannel()));
            }


            // Build fields are read inside a try; a failure skips both entries, or only model if
            // brand was already added.
            try {
                request.getParams().add(new EntryBean<String, String>("brand", Build.BRAND));
                request.getParams().add(new EntryBean<String, String>("model", Build.MODEL));
            } catch (Exception ex) {
            }

            if (commonHandler != null) {
                commonHandler.onPrepareRequest(request);
            }
        }
    }

    /**
     * Static, so one handler applies to every request and callback in the process until it is
     * replaced.
     */
    private static CommonHandler commonHandler;

    public static void setCommonHandle(CommonHandler commonHandler) {
        ActionTask.commonHandler = commonHandler;
    }

    @Override
    protected Void doInBackground(RequestExecutor... executors) {
        for (RequestExecutor executor : executors) {
            executor.execute();
        }
        return null;
    }

    private ActionTask() {
    }

    public static abstract class ActionCallback {
        public abstract void actionFinished(ActionRequest request, ActionResponse response);

        public final void networkFinished(ActionRequest request, ActionResponse response) {
            // A handler that returns true from preHandleResult consumes the response and
            // actionFinished is skipped; with no handler it always runs.
            if (commonHandler == null || !commonHandler.preHandleResult(request, response)) {
                actionFinished(request, response);
            }
        }
    }

    public static <T> void execute(final ActionRequest request, Class<T> dataClass, final ResultCallback<T> cb) {
        execute(request, new ActionCallback() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response) {
                if (cb != null) {
                    // Parsing happens only when cb is set; a body that cannot be decoded reaches
                    // JsonUtil as null.
                    T data = JsonUtil.fromJsonString(response.getBodyString(), dataClass);
                    cb.actionFinished(request, response, data);
                }
            }
        });
    }

    public interface CommonHandler {
        public void onPrepareRequest(ActionRequest request);
        public boolean preHandleResult(ActionRequest request, ActionResponse response);
    }

    public interface DualResultCallback<A, B> {
        void actionFinished(ActionRequest request, ActionResponse response, A data0, B data1);
    }

    public interface ResultCallback<T> {
        void actionFinished(ActionRequest request, ActionResponse response, T data);
    }
}
