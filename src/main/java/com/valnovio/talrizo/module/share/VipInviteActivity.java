/*
 * Shows an invite sheet from which the current user can share a training invite to a chat or to a
 * feed while they have invite slots left. init reads the train name, URL and slot count from the
 * bundle, shows the count, fades the mask in and slides the content up. Each share button sets the
 * sharing flag, shows a loading spinner that a 4-second delayed dismissal caps, and passes a bean
 * from buildShareBean to ShareBusiness. The share callback runs onBackPressed, which plays the
 * exit animations before closing. If onStart runs while sharing is set, the page closes itself.
 */
package com.valnovio.talrizo.module.share;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.ShareObjectBean;
import com.talrizo.core.business.Callback2;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.animation.AnimationListenerAdapter;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.business.ShareBusiness;

@BindLayout(R.layout.vip_invite)
public class VipInviteActivity extends BaseActivityPh {
    @BindView(R.id.desc)
    TextView desc;
    @BindView(R.id.mask)
    View mask;
    @BindView(R.id.content)
    View content;
    private String trainName;
    String url;
    int leftCount;
    boolean sharing;

    /**
     * Both the title and the content combine the current user's username with trainName. A null or
     * blank trainName (for example " ") becomes an empty string, so the text never shows "null" or
     * stray spaces.
     */
    private ShareObjectBean buildShareBean() {
        ShareObjectBean bean = new ShareObjectBean();
        bean.setTitle(ContextManager.getInstance().getCurrentUser().getUsername() + "花钱请你练" + (trainName != null && trainName.trim().length() > 0 ? trainName : ""));
        bean.setContent("价值百元付费才能观看的" + (trainName != null && trainName.trim().length() > 0 ? trainName : "") + "，" + ContextManager.getInstance().getCurrentUser().getUsername() + "请你免费来练。名额有限，手快有，手慢无！");
        bean.setUrl(url);
        return bean;
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0, 0 turns off the window transition, so only the page's own slide and fade
        // animations are seen.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {
    }

    @Override
    protected void init(Bundle fromSavedInstanceState) {
        // A missing key gives a null trainName, a default url, and a leftCount of 0 (the
        // Bundle.getInt default).
        trainName = fromSavedInstanceState.getString("KEY_S_TRAIN_NAME");
        url = fromSavedInstanceState.getString("KEY_S_URL", "http://share.example");
        leftCount = fromSavedInstanceState.getInt("KEY_I_LEFT_COUNT");
        desc.setText("您还有" + leftCount + "个邀请名额可以使用");
        // The mask starts fully transparent so that animating it to 1 fades it in.
        mask.setAlpha(0.0f);
        mask.animate().alpha(1).start();
        content.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_up_in));
    }

    @Override
    public void onBackPressed() {
        // The page stays on screen until the slide-down ends, and only then does the real back
        // handling run.
        mask.animate().alpha(0).start();
        Animation a = AnimationUtils.loadAnimation(this, R.anim.slide_down_out);
        a.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // The qualified super call is needed inside the anonymous listener, because a
                // plain onBackPressed() would call this override again and loop.
                VipInviteActivity.super.onBackPressed();
            }
        });
        content.startAnimation(a);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This clears any spinner still showing from a share attempt when the page comes back.
        dismissLoading();
        // Coming back from the share screen closes this page
        if (sharing) {
            finish();
        }
    }

    @BindClick(R.id.wechat)
    public void onWechatClicked(View v) {
        // With no slots left (leftCount of 0 or less), the button does nothing.
        if (leftCount <= 0) return;

        // The flag is set before the share starts so that the onStart that follows closes the
        // page.
        sharing = true;
        showLoading(false);
        // The delayed dismissal limits the spinner to 4000 ms even if the share callback never
        // arrives.
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
            }
        }, 4000);

        ShareBusiness.getInstance().shareWechat(this, buildShareBean(), true, new Callback2<Void>() {
            @Override
            public void callback(Void aVoid) {
                onBackPressed();
            }
        }, null);
    }

    @BindClick(R.id.wechatFeed)
    public void onWechatFeedClicked(View v) {
        // Same flow as onWechatClicked, shared to the feed.
        if (leftCount <= 0) return;

        sharing = true;
        showLoading(false);
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
            }
        }, 4000);

        ShareBusiness.getInstance().shareWechatFeed(this, buildShareBean(), true, new Callback2<Void>() {
            @Override
            public void callback(Void aVoid) {
                onBackPressed();
            }
        }, null);
    }
}
