/*
 * Activity that hands one share to the Weibo client and closes itself afterwards. On a fresh
 * start, it parses the ShareObjectBean from the KEY_S_SHARE_OBJECT extra and passes it to
 * IWeiboApi.share with a callback that finishes the activity. On a recreated instance, it only
 * passes the Weibo response in its intent to the SDK and finishes. It also finishes on the
 * NOTIFICATION_WEIBO_SHARE_FAIL notification, on restart, or when the client is not installed.
 */
package com.valnovio.talrizo.wbapi;

import android.content.Intent;
import android.os.Bundle;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.bean.ShareObjectBean;
import com.talrizo.core.business.Callback2;
import com.talrizo.core.util.JsonUtil;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

public class WBShareActivity extends BaseActivityPh implements IWeiboHandler.Response, NotificationCenter.NotificationListener {

    private IWeiboShareAPI shareApi = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ShareObjectBean shareObjectBean = JsonUtil.fromJsonString(getIntent().getStringExtra("KEY_S_SHARE_OBJECT"),
                ShareObjectBean.class);
        // Missing or unreadable share data closes the activity at once.
        if (shareObjectBean == null) {
            finish();
            return;
        }

        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_WEIBO_SHARE_FAIL");

        // savedInstanceState is non-null only when the system recreated the activity; the share is
        // not repeated then.
        if (savedInstanceState != null) {
            shareApi = WeiboShareSDK.createWeiboAPI(this, IWeiboApi.APP_KEY);
            shareApi.registerApp();
            shareApi.handleWeiboResponse(getIntent(), this);
            finish();
        } else {
            Callback2<Void> callback = new Callback2<Void>() {

                @Override
                public void callback(Void param) {
                    finish();
                }
            };
            // The returned API is kept so that onNewIntent can pass later responses to it.
            shareApi = IWeiboApi.getInstance().share(this, shareObjectBean, callback);
            // share has already fired the failure callback and shown the toast for a missing
            // client; here the activity just closes.
            if (!shareApi.isWeiboAppInstalled()) {
                finish();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Hands the Weibo client's reply to the SDK, which calls onResponse on this activity.
        shareApi.handleWeiboResponse(intent, this);
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to this activity, for example after the Weibo client was shown, closes it.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Removes the listener added in onCreate so the notification center no longer holds this
        // activity.
        NotificationCenter.getInstance().removeListener(this, "NOTIFICATION_WEIBO_SHARE_FAIL");
        super.onDestroy();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {
    }

    @Override
    public void onNotification(String key, Object value) {
        if ("NOTIFICATION_WEIBO_SHARE_FAIL".equals(key)) {
            finish();
        }

    }
}
