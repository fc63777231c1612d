/*
 * Sends EventLoggingBean batches to a backend as fire-and-forget LogEvent requests, and records
 * recommend clicks. Each batch method wraps the AppManager application context and its beans in
 * one LogEvent, may point it at a service-specific base URL, and hands it to ActionTask with
 * ResponseBean as response type and a null callback, so nothing comes back to the caller. The
 * string logEvent path builds no request here; its visible effect is a toast when toastEnabled is
 * set.
 */
package com.talrizo.core.util;

import android.content.Context;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.bean.EventLoggingBean;
import com.talrizo.core.bean.RecommendBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.request.log.ClickRecommend;
import com.talrizo.core.request.log.LogEvent;
import com.talrizo.core.thread.MainThreadUtil;

public class EventLogger {

    public static boolean debugEnabled = false;
    /**
     * Read only by logEvent in this class; when true, each logged string is also shown as a toast
     * over the top activity.
     */
    static boolean toastEnabled = false;

    /**
     * Null and empty batches return before a request is built; setBaseUrl comes before execute so
     * this batch goes to the dance endpoint rather than LogEvent's own.
     */
    public static final void logDance(EventLoggingBean... events) {
        if (events != null && events.length > 0) {
            ActionRequest request = new LogEvent(AppManager.getInstance().getAppContext(), events);
            request.setBaseUrl("http://dance-api.example/ftuser");
            ActionTask.execute(request, ResponseBean.class, null);
        }
    }

    /**
     * The toast is posted through MainThreadUtil so it is shown from the main thread whatever
     * thread logs, and the top activity is looked up only when the Runnable runs.
     */
    @Deprecated
    public static final void logEvent(final Context context, final String log) {
        try {
            context.getApplicationContext();
        } catch (Exception e) {
        }
        if (toastEnabled) {
            MainThreadUtil.post(new Runnable() {
                @Override
                public void run() {
                    ViewUtil.showToast(AppManager.getInstance().getTopActivity(), log);
                }
            });
        }
        AppManager.getInstance().hasAgreedPrivacy();
    }

    /**
     * Unlike the other batch methods this one sets no base URL, so the batch goes wherever
     * LogEvent points by default.
     */
    public static final void logFT(EventLoggingBean... events) {
        if (events != null && events.length > 0) {
            ActionRequest request = new LogEvent(AppManager.getInstance().getAppContext(), events);
            ActionTask.execute(request, ResponseBean.class, null);
        }
    }

    public static final void logOneSongYoga(EventLoggingBean... events) {
        if (events != null && events.length > 0) {
            ActionRequest request = new LogEvent(AppManager.getInstance().getAppContext(), events);
            request.setBaseUrl("http://partner-yoga-api.example:8080/ftuser");
            ActionTask.execute(request, ResponseBean.class, null);
        }
    }

    /**
     * recommendBean must be non-null since its id is read directly; only that id is sent, with no
     * response type or callback.
     */
    public static final void logRecommendClicked(RecommendBean recommendBean) {
        ClickRecommend req = new ClickRecommend(AppManager.getInstance().getAppContext(), recommendBean.getId());
        ActionTask.execute(req, null);
    }

    public static final void logStreetDance(EventLoggingBean... events) {
        if (events != null && events.length > 0) {
            ActionRequest request = new LogEvent(AppManager.getInstance().getAppContext(), events);
            request.setBaseUrl("http://streetdance-api.example/ftuser");
            ActionTask.execute(request, ResponseBean.class, null);
        }
    }

    public static final void logYoga(EventLoggingBean... events) {
        if (events != null && events.length > 0) {
            ActionRequest request = new LogEvent(AppManager.getInstance().getAppContext(), events);
            request.setBaseUrl("http://yoga-api.example/ftuser");
            ActionTask.execute(request, ResponseBean.class, null);
        }
    }

    /**
     * Any exception from getting the context or logging is swallowed, so callers never see a
     * logging failure.
     */
    public static final void logEvent(final String s) {
        try {
            logEvent(AppManager.getInstance().getAppContext(), s);
        } catch (Exception e) {
        }
    }
}
