/*
 * Takes the data URI from the launching intent, passes it as a string to
 * ProtocolUrlHandler.parseUrl with two null arguments, then closes without showing any UI.
 */
package com.valnovio.talrizo.module.url;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.BaseActivity;
import com.valnovio.talrizo.util.ProtocolUrlHandler;

public class UrlParserActivity extends BaseActivity {
    @Override
    protected void reloadUi(ModelNotifier controller) {
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        Intent intent = getIntent();
        Uri data = intent.getData();
        if (data != null) ProtocolUrlHandler.parseUrl(this, data.toString(), null, null);
        // Finishes even when the intent carried no URI.
        finish();
    }
}
