/*
 * Web view screen with its own layout and a fixed start page. Its nav bar menu runs
 * PermissionUtil's camera permission check, handing it a runnable that starts a QR code scan.
 */
package com.valnovio.talrizo.module.login;

import android.os.Bundle;
import android.view.View;

import com.talrizo.core.util.PermissionUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.webview.WebViewActivity;

public class TVInfoActivity extends WebViewActivity {
    @Override
    protected View inflateContentView() {
        return getLayoutInflater().inflate(R.layout.tv_info, null, false);
    }

    @Override
    protected String getInitialUrl() {
        return "http://api.fitapp.example/client/tv.html";
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Base web view setup runs first; the menu listener is attached afterwards, on the nav bar
        // it provides.
        super.init(savedInstanceState);

        getNavBar().setOnMenuClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionUtil.checkPermissionCamera(getHostInterface(), new Runnable() {
                    @Override
                    public void run() {
                        FlowUtil.startScanQRCode(getHostInterface(), null, 0);
                    }
                });
            }
        });
    }
}
