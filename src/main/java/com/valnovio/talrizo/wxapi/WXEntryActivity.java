package com.valnovio.talrizo.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.talrizo.core.app.ModelNotifier;
import com.valnovio.talrizo.app.BaseActivityPh;

/**
 * The screen the WeChat app answers a login request to (the WeChat SDK names it
 * &lt;package&gt;.wxapi.WXEntryActivity): hands the reply to the login instance and closes.
 */
public class WXEntryActivity extends BaseActivityPh {

    @Override
    protected void reloadUi(ModelNotifier modelNotifier) {
    }

    @Override
    protected void init(Bundle savedInstanceState) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWeChatApi.getDefaultInstance().handleLoginIntent(getIntent());
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        IWeChatApi.getDefaultInstance().handleLoginIntent(intent);
        finish();
    }
}
