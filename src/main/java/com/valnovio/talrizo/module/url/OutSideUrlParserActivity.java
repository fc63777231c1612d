/*
 * Takes the data URI of the launching Intent and passes its string to ProtocolUrlHandler.parseUrl.
 * The screen always finishes itself, and when parseUrl returns false it also starts the app
 * through AppUtil.startCurrentActivity.
 */
package com.valnovio.talrizo.module.url;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.util.AppUtil;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.util.ProtocolUrlHandler;

public class OutSideUrlParserActivity extends BaseActivityPh {

    @Override
    protected void init(Bundle savedInstanceState) {
        Intent intent = getIntent();
        Uri data = intent.getData();

        String url = data==null ? null : data.toString();

        // A missing URI short-circuits, so the screen finishes without parsing and without
        // launching the app.
        if (url == null || ProtocolUrlHandler.parseUrl(this, url, null, null)) {
            finish();
        } else {
            // Unhandled url: fall back to launching the app
            finish();
            AppUtil.startCurrentActivity(getApplicationContext());
        }
    }

    /**
     * The screen has no UI of its own, so there is nothing to reload.
     */
    @Override
    protected void reloadUi(ModelNotifier notifier) {

    }
}
