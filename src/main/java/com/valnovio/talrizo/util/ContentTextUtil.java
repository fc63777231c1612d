/*
 * Turns comments, feeds and feed tags into spannable text whose clickable parts all go to one
 * shared handler. It also offers two ActivityManager lookups that report whether a named process
 * or service is running. The inherited text builders receive textExtraCallback, which logs an
 * event and opens the matching screen from the activity currently on top.
 */
package com.valnovio.talrizo.util;

import android.app.ActivityManager;
import android.content.Context;
import android.text.SpannableStringBuilder;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.ControllerHost;
import com.talrizo.core.bean.CommentBean;
import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.bean.FeedTagBean;
import com.talrizo.core.bean.TextExtra;
import com.talrizo.core.business.Callback2;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.EventLogger;
import com.valnovio.talrizo.module.FlowUtil;

import java.util.List;

public class ContentTextUtil extends AppUtil {

    public static SpannableStringBuilder getCommentContentText(final CommentBean item) {
        return getCommentContentText(item, textExtraCallback);
    }

    public static SpannableStringBuilder getFeedContentText(final FeedBean feedBean) {
        return getFeedContentText(feedBean, textExtraCallback);
    }

    public static SpannableStringBuilder getFeedTagDescText(final FeedTagBean feedBean) {
        return getFeedTagDescText(feedBean, textExtraCallback);
    }

    /**
     * Unknown types fall through with no effect. The top activity is cast to ControllerHost or
     * BaseActivity, so mention and link taps need it to be one of these.
     */
    public static final Callback2<TextExtra> textExtraCallback = new Callback2<TextExtra>() {
        @Override
        public void callback(TextExtra param) {
            // 1: @user mention, 2: tag, 3: url
            switch (param.getType()) {
                case 1:
                    EventLogger.logEvent("click_text_at");
                    FlowUtil.startUserProfile((ControllerHost)AppManager.getInstance().getTopActivity(), param.getUserId());
                    break;
                case 2: {
                    EventLogger.logEvent("click_text_tag");
                    FlowUtil.startFeedTagDetailActivity(AppManager.getInstance().getTopActivity(), null, param.getTag());
                }
                break;
                case 3: {
                    EventLogger.logEvent("click_text_url");
                    ProtocolUrlHandler.parseUrl((BaseActivity) AppManager.getInstance().getTopActivity(), param.getUrl());
                }
                break;
            }

        }
    };


    /**
     * Scans every running process without stopping at a match, and returns true if any process
     * name equals proessName exactly.
     */
    public static boolean isProessRunning(Context mContext, String proessName) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> lists = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : lists) {
            if (appProcess.processName.equals(proessName)) {
                isRunning = true;
            }
        }
        return isRunning;
    }


    public static boolean isServiceWork(Context mContext, String serviceName) {
        boolean isWork = false;
        ActivityManager myManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service. The check compares the fully qualified
        // class name and stops at the first match.
        List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(Integer.MAX_VALUE);
        if(runningService.size()<=0){
            return false;
        }
        for (int i = 0; i < runningService.size(); i++) {
            if (runningService.get(i).service.getClassName().toString().equals(serviceName)) {
                isWork = true;
                break;
            }
        }
        return isWork;
    }

}
