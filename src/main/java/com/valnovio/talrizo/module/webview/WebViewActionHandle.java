/*
 * Static hook that lets one registered handler decide whether a web view action is consumed; with
 * none registered, handleAction returns false.
 */
package com.valnovio.talrizo.module.webview;

import com.talrizo.core.app.BaseActivity;

public class WebViewActionHandle {

    /**
     * Shared by all callers; each setCommonWebViewHandle call replaces it, and passing null
     * unregisters it.
     */
    private static IWebViewActionHandle mCommonHandle;

    public static void setCommonWebViewHandle(IWebViewActionHandle commonHandle) {
        mCommonHandle = commonHandle;
    }

    public static boolean handleAction(BaseActivity activity, String url) {
        if (mCommonHandle != null) {
            return mCommonHandle.onWebViewActionHandle(activity, url);
        } else {
            return false;
        }
    }

    public interface IWebViewActionHandle{
        boolean onWebViewActionHandle(BaseActivity activity, String url);
    }
}
