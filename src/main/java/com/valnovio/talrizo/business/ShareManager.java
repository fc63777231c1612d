/*
 * Shares a ShareObjectBean to four targets: WeChat friend, WeChat feed, Weibo and QQ. It offers a
 * slide-up chooser dialog or direct per-target methods, and records an analytics event chosen by
 * the bean's tag. The prepare and start callbacks are stored on the shared target singletons
 * (IWeChatApi, IWeiboApi, QqLogin) just before each share, so a later share replaces the callbacks
 * of an earlier one. Weibo sharing runs in WBShareActivity, which gets the bean as JSON while its
 * callbacks stay on IWeiboApi.
 */
package com.valnovio.talrizo.business;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.talrizo.core.app.App;
import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.bean.ShareObjectBean;
import com.talrizo.core.business.AbstractManager;
import com.talrizo.core.business.video.ICommonCallback;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.LogUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.qq.QqLogin;
import com.valnovio.talrizo.wbapi.IWeiboApi;
import com.valnovio.talrizo.wbapi.WBShareActivity;
import com.valnovio.talrizo.wxapi.IWeChatApi;

public class ShareManager extends AbstractManager {

    /**
     * Eagerly created shared instance, although the public constructor still allows separate
     * instances, each with its own isInited flag.
     */
    private static final ShareManager instance = new ShareManager();

    public ShareManager() {
    }

    /**
     * Flag read by hasInited; initImpl sets it before the Weibo and WeChat APIs are initialised.
     */
    boolean isInited;

    @Override
    protected boolean hasInited() {
        return isInited;
    }

    @Override
    protected void initImpl(Context context) {
        isInited = true;

        IWeiboApi.getInstance().init(context);
        IWeChatApi.getShareInstance().init(context);
    }

    public static ShareManager getInstance() {
        return instance;
    }

    /**
     * Builds the chooser dialog, sets the title, wires one click handler per target, then shows it
     * with a slide-up animation. Each handler dismisses the dialog, registers prepareShare and
     * startShare, starts the share and logs a target event. Opening the dialog logs one event and
     * a choice logs a second, so with tag "info", opening and then picking WeChat logs "2_2" then
     * "2_202".
     */
    public void showShare(final BaseActivity activity, String title, final ShareObjectBean shareObjectBean, final ICommonCallback<Void> prepareShare, final ICommonCallback<Void> startShare) {
        // Translucent, title-less theme lets the background view fill the window, so a tap outside
        // the content closes the chooser without sharing or calling any callback.
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.share);
        View background = dialog.findViewById(R.id.background);
        background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        final View contentContainer = dialog.findViewById(R.id.contentContainer);
        final View wechatView = dialog.findViewById(R.id.wechatButton);
        final View wechatFeedView = dialog.findViewById(R.id.wechatFeedButton);
        final View weiboView = dialog.findViewById(R.id.weiboButton);
        final View qqView = dialog.findViewById(R.id.qqButton);
        final TextView titleTextView = (TextView) dialog.findViewById(R.id.shareTitle);
        titleTextView.setText(title);
        wechatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Re-initialises with the application context, which outlives the activity, even
                // though initImpl may already have run.
                IWeChatApi.getShareInstance().init(activity.getApplicationContext());
                // Callbacks must be set before shareFriend, since they are kept on the singleton
                // the share call uses.
                IWeChatApi.getShareInstance().setShareCallback(prepareShare, startShare);
                IWeChatApi.getShareInstance().shareFriend(activity, shareObjectBean);
                logShareWeChat(shareObjectBean.getTag());
            }
        });
        wechatFeedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                IWeChatApi.getShareInstance().init(activity.getApplicationContext());
                IWeChatApi.getShareInstance().setShareCallback(prepareShare, startShare);
                IWeChatApi.getShareInstance().shareFriends(activity, shareObjectBean);
                logShareWeChatFeed(shareObjectBean.getTag());
            }
        });
        weiboView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Callbacks are set on IWeiboApi rather than passed in the Intent, because only
                // the serialised bean travels to WBShareActivity.
                IWeiboApi.getInstance().setShareCallback(prepareShare, startShare);
                Intent intent = new Intent(activity, WBShareActivity.class);
                // The bean is sent as a JSON string under "KEY_S_SHARE_OBJECT", the same key
                // shareWeibo uses.
                intent.putExtra("KEY_S_SHARE_OBJECT", JsonUtil.toJsonString(shareObjectBean));
                activity.startActivity(intent);
                logShareWeibo(shareObjectBean.getTag());
            }
        });

        qqView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                QqLogin.getInstance().setShareListener(prepareShare, startShare);
                // Passes no completion callback, unlike shareQQ, so a dialog-started QQ share
                // reports only through the prepare and start callbacks.
                QqLogin.getInstance().share(activity, shareObjectBean, null);
                logShareQQ(shareObjectBean.getTag());
            }
        });

        dialog.show();
        // The animation starts after show() so the content view is attached when it runs.
        contentContainer.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_up_in));

        // Logged when the chooser opens, even if the user then dismisses it without choosing a
        // target.
        logShare(shareObjectBean.getTag());
    }

    /**
     * Same steps as the dialog's WeChat friend button, without a chooser or the dialog-open event;
     * any Context works because init takes its application context.
     */
    public void shareWechat(Context context, ShareObjectBean shareObjectBean, final ICommonCallback<Void> prepareShare, final ICommonCallback<Void> startShare) {
        IWeChatApi.getShareInstance().init(context.getApplicationContext());
        IWeChatApi.getShareInstance().setShareCallback(prepareShare, startShare);
        IWeChatApi.getShareInstance().shareFriend(context, shareObjectBean);
        logShareWeChat(shareObjectBean.getTag());
    }

    /**
     * Same as shareWechat but calls shareFriends and logs the feed event ids.
     */
    public void shareWechatFeed(Context context, ShareObjectBean shareObjectBean, final ICommonCallback<Void> prepareShare, final ICommonCallback<Void> startShare) {
        IWeChatApi.getShareInstance().init(context.getApplicationContext());
        IWeChatApi.getShareInstance().setShareCallback(prepareShare, startShare);
        IWeChatApi.getShareInstance().shareFriends(context, shareObjectBean);
        logShareWeChatFeed(shareObjectBean.getTag());
    }

    /**
     * Needs an Activity and, unlike the dialog path, forwards completeCallback to QqLogin.share.
     */
    public void shareQQ(Activity context, ShareObjectBean shareObjectBean, final ICommonCallback<Void> prepareShare, final ICommonCallback<Void> startShare, ICommonCallback<Boolean> completeCallback ) {
        QqLogin.getInstance().setShareListener(prepareShare, startShare);
        QqLogin.getInstance().share(context, shareObjectBean, completeCallback );
        logShareQQ(shareObjectBean.getTag());
    }

    /**
     * Starts WBShareActivity from the given context after registering the callbacks on IWeiboApi.
     */
    public void shareWeibo(Context context, ShareObjectBean shareObjectBean, final ICommonCallback<Void> prepareShare, final ICommonCallback<Void> startShare) {
        IWeiboApi.getInstance().setShareCallback(prepareShare, startShare);
        Intent intent = new Intent(context, WBShareActivity.class);
        intent.putExtra("KEY_S_SHARE_OBJECT", JsonUtil.toJsonString(shareObjectBean));
        context.startActivity(intent);
        logShareWeibo(shareObjectBean.getTag());
    }

    /**
     * Maps a tag to the event id for opening the chooser; a null or unlisted tag logs nothing, and
     * "timer" is handled only here.
     */
    private void logShare(String tag) {
        if(tag != null) {
            Context context = App.currentApp().getApplicationContext();
            if (tag.equals("info")) {
                LogUtil.logEvent(context, "2_2");
            } else if (tag.equals("invite")) {
                LogUtil.logEvent(context, "4_7");
            } else if (tag.equals("daily")) {
                LogUtil.logEvent(context, "3_8");
            } else if (tag.equals("video_finish_dispose")) {
                LogUtil.logEvent(context, "3_10");
            } else if (tag.equals("video_finish_daily")) {
                LogUtil.logEvent(context, "3_9");
            } else if(tag.equals("timer")) {
                LogUtil.logEvent(context, "5_34");
            }
        }
    }

    /**
     * Per-target ids add a two-digit suffix to the chooser id of the same tag: 01 Weibo, 02 WeChat
     * friend, 03 WeChat feed, 04 QQ. For example, "daily" gives "3_8" in logShare and "3_801"
     * here.
     */
    private void logShareWeibo(String tag) {
        if(tag != null) {
            Context context = App.currentApp().getApplicationContext();
            if (tag.equals("info")) {
                LogUtil.logEvent(context, "2_201");
            } else if (tag.equals("invite")) {
                LogUtil.logEvent(context, "4_701");
            } else if (tag.equals("daily")) {
                LogUtil.logEvent(context, "3_801");
            } else if (tag.equals("video_finish_dispose")) {
                LogUtil.logEvent(context, "3_1001");
            } else if (tag.equals("video_finish_daily")) {
                LogUtil.logEvent(context, "3_901");
            }
        }
    }

    /**
     * WeChat friend ids end in 02, so "invite" logs "4_702".
     */
    private void logShareWeChat(String tag) {
        if(tag != null) {
            Context context = App.currentApp().getApplicationContext();
            if (tag.equals("info")) {
                LogUtil.logEvent(context, "2_202");
            } else if (tag.equals("invite")) {
                LogUtil.logEvent(context, "4_702");
            } else if (tag.equals("daily")) {
                LogUtil.logEvent(context, "3_802");
            } else if (tag.equals("video_finish_dispose")) {
                LogUtil.logEvent(context, "3_1002");
            } else if (tag.equals("video_finish_daily")) {
                LogUtil.logEvent(context, "3_902");
            }
        }
    }

    /**
     * WeChat feed ids end in 03, so "video_finish_daily" logs "3_903".
     */
    private void logShareWeChatFeed(String tag) {
        if(tag != null) {
            Context context = App.currentApp().getApplicationContext();
            if (tag.equals("info")) {
                LogUtil.logEvent(context, "2_203");
            } else if (tag.equals("invite")) {
                LogUtil.logEvent(context, "4_703");
            } else if (tag.equals("daily")) {
                LogUtil.logEvent(context, "3_803");
            } else if (tag.equals("video_finish_dispose")) {
                LogUtil.logEvent(context, "3_1003");
            } else if (tag.equals("video_finish_daily")) {
                LogUtil.logEvent(context, "3_903");
            }
        }
    }

    /**
     * QQ ids end in 04, so "video_finish_dispose" logs "3_1004"; "timer" logs nothing here.
     */
    private void logShareQQ(String tag) {
        if(tag != null) {
            Context context = App.currentApp().getApplicationContext();
            if (tag.equals("info")) {
                LogUtil.logEvent(context, "2_204");
            } else if (tag.equals("invite")) {
                LogUtil.logEvent(context, "4_704");
            } else if (tag.equals("daily")) {
                LogUtil.logEvent(context, "3_804");
            } else if (tag.equals("video_finish_dispose")) {
                LogUtil.logEvent(context, "3_1004");
            } else if (tag.equals("video_finish_daily")) {
                LogUtil.logEvent(context, "3_904");
            }
        }
    }
}
