/*
 * Provides a WebView JavaScript bridge for this host whose four overridden hooks, for actions,
 * title and popping web views, have empty bodies, so these requests from the page do nothing.
 */
package com.valnovio.talrizo.util;

import android.webkit.WebView;

import com.talrizo.core.app.ControllerHost;
import com.talrizo.core.util.WebViewUtil;

public class JSBridgePhone extends WebViewUtil.JSBridge {
    public JSBridgePhone(ControllerHost controllerHost, WebView webView) {
        super(controllerHost, webView);
    }

    @Override
    public void handleAction(String str) {
    }

    @Override
    public void popToRoot() {
    }

    @Override
    public void popAllWebView() {
    }

    @Override
    public void setTitle(String title) {
    }
}
