/*
 * Shows a web page inside a fragment and links it to the app. init reads the fragment arguments
 * once: the URL, whether to show the title bar, the share object as JSON, and whether scripts may
 * open windows. It uses them to set up the WebView, its two clients and a JavaScript bridge.
 * getFixedUrl rewrites the start URL through appendQuery before it loads, adding a token for pages
 * that isH5Url accepts and a channel value. The WebViewClient stores each starting URL in pageUrl,
 * and the bridge checks it before it gives out the token or runs actions. customViewCallback is
 * shared by the chrome client, onBackPressed and exitFullScreen to enter and leave fullscreen
 * video.
 */
package com.valnovio.talrizo.module.webview;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.Reserved;
import com.talrizo.core.bean.ShareObjectBean;
import com.talrizo.core.business.Callback2;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.common.SystemConfigManager;
import com.talrizo.core.module.AppHelper;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.util.BundleBuilder;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.PhotoUtil;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;
import com.valnovio.talrizo.business.ShareBusiness;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.util.ProtocolUrlHandler;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.URLEncoder;

/**
 * build fills only the URL and title-bar arguments, so a share object or the window flag must be
 * added to the bundle separately.
 */
public class WebViewFragment extends BaseFragmentPh {

    /**
     * Start URL after getFixedUrl has run. popAllWebView loads it again to return the page to
     * where it began.
     */
    protected String url;
    /** The URL of the page in view, for the bridge, whose calls come on another thread. */
    private volatile String pageUrl;
    /**
     * Content used by share(). While it is null, setShareObject keeps the share button hidden.
     */
    protected ShareObjectBean shareObject;

    @Override
    protected void onRestart() {
        super.onRestart();
        // Clears any loading indicator still showing when the fragment comes back, such as one
        // that share() started.
        dismissActivityLoading();
    }

    @Override
    protected void init(Bundle bundle) {
        // The title bar is shown when the argument is absent, because the default is true.
        findViewById(R.id.actionBar).setVisibility(bundle.getBoolean(WebViewFragment.showTitleBarKey, true) ? View.VISIBLE : View.GONE);

        webView = (WebView)findViewById(R.id.webview);
        // A parent fragment that listens for pre-handled events takes priority over the activity.
        // The activity branch casts webView without an instanceof check, so the layout must hold
        // the core WebView subclass whenever the activity is a listener.
        if (webView instanceof com.talrizo.core.ui.webview.WebView && getParentFragment() instanceof com.talrizo.core.ui.webview.WebView.PreHandleEventListener) {
            ((com.talrizo.core.ui.webview.WebView)webView).setPreHandleEventListener((com.talrizo.core.ui.webview.WebView.PreHandleEventListener)getParentFragment());
        }
        else if (getActivity() instanceof com.talrizo.core.ui.webview.WebView.PreHandleEventListener) {
            ((com.talrizo.core.ui.webview.WebView)webView).setPreHandleEventListener((com.talrizo.core.ui.webview.WebView.PreHandleEventListener)getActivity());
        }

        url = WebViewFragment.getFixedUrl(bundle.getString(urlKey));
        // Downloads are not handled inside the WebView. The file URL is handed to an external
        // browser instead.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                AppHelper.startUrlInBrowser(getActivity(), url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onHideCustomView() {
                // Undoes onShowCustomView: it notifies the player, empties and hides the
                // container, sets portrait orientation and removes the fullscreen window flags.
                // Clearing customViewCallback stops onBackPressed from treating later back presses
                // as an exit from fullscreen.
                try {
                    if (customViewCallback != null) {
                        customViewCallback.onCustomViewHidden();
                        customViewCallback = null;
                    }
                    ViewGroup customViewContainer = getCustomViewContainer();
                    customViewContainer.setVisibility(View.GONE);
                    customViewContainer.removeAllViews();
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                    // Only the fullscreen bit is masked out of the current attributes, so the
                    // other window flags keep their values.
                    lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    getActivity().getWindow().setAttributes(lp);
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                }catch (Throwable t){
                }
            }
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                try {
                    // The callback is kept so that the back key and the bridge's exitFullScreen
                    // can end fullscreen later.
                    customViewCallback = callback;
                    ViewGroup customViewContainer = getCustomViewContainer();
                    customViewContainer.setVisibility(View.VISIBLE);
                    customViewContainer.addView(view);
                    // Fullscreen video is forced to landscape, and onHideCustomView sets portrait
                    // again.
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }catch (Throwable t){
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                setActionBarProgressBarVisible(false);
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // pageUrl is updated each time a page starts loading. handleAction and getToken
                // test it with isH5Url.
                pageUrl = url;
                setActionBarProgressBarVisible(true);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // URLs that ProtocolUrlHandler recognises are handled inside the app and never
                // loaded. All other URLs get the default handling.
                if (ProtocolUrlHandler.parseProtocolUrl((BaseActivity) WebViewFragment.this.getActivity(), url, null)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        webView.getSettings().setAllowContentAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // On API 16 and later, scripts from file URLs may not read other files or pages from
            // other origins. These setters only exist from that level, which is why the version
            // checks are here.
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Exposes JSBridge to page scripts under this global name.
        webView.addJavascriptInterface(new JSBridge(), "RockFitJSBridge");

        // 缓存设置
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setAllowFileAccess(true);

        // Scripts may open windows unless the argument sets this to false.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(bundle.getBoolean(WebViewFragment.jsCanOpenWindowKey, true));
        try {
            // The cache directory on external storage is created if it is missing. An exception
            // here skips the cache mode and path settings that follow in this block.
            File webCache = new File(Environment.getExternalStorageDirectory(), "TalriZo/webCache");
            if(!webCache.exists()) {
                webCache.mkdirs();
            }
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.getSettings().setAppCachePath(webCache.getAbsolutePath());
        }catch (Exception e){
        }
        try{
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                // The mixed-content setting exists from API 21. Compatibility mode lets an HTTPS
                // page load some HTTP content.
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
        }catch (Exception e){
        }
        // The share object arrives as JSON. setShareObject also shows or hides the share button
        // depending on whether the result is null.
        setShareObject(JsonUtil.fromJsonString(bundle.getString(WebViewFragment.shareObjectKey), ShareObjectBean.class));

        findViewById(R.id.menuShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share();
            }
        });
        // A null or blank URL loads nothing. When onCreateView reuses the cached view, the WebView
        // may already show this URL, so it is not loaded a second time.
        if (url != null && url.trim().length() > 0) {
            if (!url.equals(webView.getUrl())) {
                webView.loadUrl(url);
            }
        }

        webView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
                // contextMenuMode decides what a long press on an image does. NONE, or a press on
                // anything other than an image, does nothing, and no items are added to
                // contextMenu itself.
                switch (contextMenuMode) {
                    case PREVIEW:{
                        WebView.HitTestResult hitTestResult = webView.getHitTestResult();
                        if (hitTestResult != null && hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE) {
                            String imageUrl = hitTestResult.getExtra();
                            handlePreviewImage(imageUrl);
                        }
                        break;
                    }
                    case SAVE:{
                        WebView.HitTestResult hitTestResult = webView.getHitTestResult();
                        if (hitTestResult != null && hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE) {
                            String imageUrl = hitTestResult.getExtra();
                            handleSaveImage(imageUrl);
                        }
                        break;
                    }
                }
            }
        });
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Only ACTION_DOWN is forwarded, so one back press reaches onBackPressed once
                // rather than twice.
                if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    return onBackPressed();
                }
                return false;
            }
        });
    }

    public void handlePreviewImage(String imageUrl) {
        FlowUtil.startImagePreview(getActivity(), imageUrl);
    }

    /**
     * Offers a one-item menu. Choosing item 0 downloads the image to DCIM through PhotoUtil.
     */
    public void handleSaveImage(final String imageUrl) {
        ViewUtil.showContextMenu(getContext(), new String[]{"保存"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (i == 0) {
                    PhotoUtil.downloadPhotoToDCIM(WebViewFragment.this.asHost(), imageUrl);
                }
            }
        });
    }

    public ViewGroup getCustomViewContainer() {
        // Container for fullscreen views from the chrome client. The id is spelled here as it is
        // in the layout.
        return (ViewGroup)findViewById(R.id.customViewContaner);
    }
    /**
     * Soft reference to the inflated layout. It lets the same view tree and WebView, with its
     * loaded page, survive view recreation until memory pressure clears it.
     */
    SoftReference<View> cachedView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = cachedView != null ? cachedView.get() : null;
        if (v != null) {
            // A reused view is first detached from its old parent, because a view can have only
            // one parent.
            if (v.getParent() != null) {
                ((ViewGroup) v.getParent()).removeView(v);
            }
        }
        else {
            try {
                v = inflater.inflate(R.layout.activity_webview, container, false);
                cachedView = new SoftReference<View>(v);
            }
            catch (Throwable t){
                // If the first inflation throws, memory is cleared and inflation is tried once
                // more. A second failure propagates to the caller.
                try{
                    AppHelper.clearMomemry(getApplicationContext());
                }catch (Exception e){
                }
                v = inflater.inflate(R.layout.activity_webview, container, false);
                cachedView = new SoftReference<View>(v);
            }
        }
        return v;
    }

    private void setActionBarProgressBarVisible(final boolean visible) {
        // Posted through MainThreadUtil so it works from any thread. Any exception, such as a
        // missing progress bar, is ignored.
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    findViewById(R.id.menuProgressBar).setVisibility(visible ? View.VISIBLE : View.GONE);
                }catch (Exception e){
                }
            }
        });
    }

    /**
     * Example: for an own page "h/p?token=", the encoded token is appended straight after token=.
     * appendQuery then finds token= already present and skips it, and adds "&channel=..." only if
     * channel= is absent. For other pages, a null token makes appendQuery return the URL
     * unchanged, so only the channel is added.
     */
    protected static String getFixedUrl(String url) {
        // the user's token goes only to the app's own pages
        boolean ownPage = SystemConfigManager.getInstance().isH5Url(url);
        if (ownPage) {
            // Covers URLs ending in an empty token parameter, where the value must follow token=
            // directly.
            if (url.endsWith("token=")) {
                try {
                    url += URLEncoder.encode(ContextManager.getInstance().getToken(), "utf-8");
                } catch (Exception e) {
                }
            }
        }

        // The token is added first and the channel second. Each is added only if its name= is not
        // already in the URL.
        return appendQuery(appendQuery(url, "token", ownPage ? ContextManager.getInstance().getToken() : null, false), "channel", AppManager.getInstance().getChannel(), false);
    }

    /**
     * Returns url unchanged if url is null or blank, or if name or param is null. With
     * forceReplace false, nothing is added when name= occurs anywhere in url. Otherwise the value
     * is UTF-8 encoded and joined with & if url has a ?, else with ?. Example: ("a/b", "channel",
     * "c d") gives "a/b?channel=c+d". With forceReplace true, the pair is appended again even if
     * present.
     */
    private static String appendQuery(String url, String name, String param, boolean forceReplace) {
        if (url == null || url.trim().length() == 0 || name == null || param == null) {
            return url;
        }
        if (!forceReplace && url.contains(name + "=")) {
            return url;
        }
        try {
            return url.contains("?") ? url + "&" + name + "=" + URLEncoder.encode(param, "utf-8") : url + "?" + name + "=" + URLEncoder.encode(param, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // Java requires every platform to support UTF-8, so this wrap is not expected to run.
            throw new RuntimeException(e);
        }
    }

    /**
     * Action for a long press on an image in the page. It defaults to NONE and is changed through
     * setContextMenuImageAction.
     */
    protected enum ImageMenuMode {
        NONE, PREVIEW, SAVE
    }
    protected ImageMenuMode contextMenuMode = ImageMenuMode.NONE;
    protected WebView webView;
    /**
     * Non-null only between onShowCustomView and the point where fullscreen is left.
     */
    protected WebChromeClient.CustomViewCallback customViewCallback;

    protected void share() {
        // Does nothing when no share object is set. The first callback passed to showShare shows a
        // loading indicator. The second dismisses it 4000 ms after it runs, posted on webView.
        if (shareObject != null) {
            ShareBusiness.getInstance().showShare((BaseActivity) getActivity(), "将这篇文章分享给好友", shareObject, true, new Callback2<Void>() {
                @Override
                public void callback(Void data) {
                    showActivityLoading();
                }
            }, new Callback2<Void>() {
                @Override
                public void callback(Void data) {
                    webView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissActivityLoading();
                        }
                    }, 4000);
                }
            });
        }
    }

    public boolean onBackPressed() {
        try {
            // Returns true only when it ends fullscreen video, so the caller consumes the key.
            // Both a stored callback and a non-empty container are required. In every other case
            // it returns false so the host can handle back.
            if (customViewCallback != null && getCustomViewContainer().getChildCount() > 0) {
                customViewCallback.onCustomViewHidden();
                customViewCallback = null;
                return true;
            }
        }catch (Exception e){
        }
        return false;
    }

    public void setContextMenuImageAction(ImageMenuMode contextMenuMode) {
        this.contextMenuMode = contextMenuMode;
    }

    /**
     * Argument keys read in init: the URL string, the share object JSON, and the two booleans.
     */
    public static String urlKey = "KEY_S_URL";
    public static String shareObjectKey = "KEY_O_SHARE_OBJECT";
    public static String showTitleBarKey = "KEY_B_SHOW_TITLE_BAR";
    public static String jsCanOpenWindowKey = "KEY_B_JS_CAN_OPEN_WINDOW";

    public static final WebViewFragment build(String url, boolean showTitleBar) {
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(BundleBuilder.create()
                .putString(urlKey, url)
                .putBoolean(showTitleBarKey, showTitleBar)
                .getBundle());
        return fragment;
    }

    /**
     * Methods callable from page scripts. WebView calls them on a background thread, so the ones
     * that touch views or the WebView post to the main thread. getToken and handleAction first
     * check pageUrl with isH5Url.
     */
    public class JSBridge extends Reserved {
        @JavascriptInterface
        public boolean isRockFit() {
            // Lets page scripts detect that they are running inside the app.
            return true;
        }

        @JavascriptInterface
        public void exitFullScreen() {
            // Runs onBackPressed on the UI thread, which leaves fullscreen video if it is showing.
            // The result is not used.
            MainThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        onBackPressed();
                    }catch (Exception e){

                    }
                }
            });
        }

        @JavascriptInterface
        public void setTitle(String s) {

        }

        @JavascriptInterface
        public void back() {
            // Moves back in the WebView history, or finishes the host activity when there is no
            // history left.
            MainThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (webView.canGoBack()) webView.goBack();
                    else getActivity().finish();
                }
            });
        }

        @JavascriptInterface
        public void handleAction(String json) {
            // The JSON reaches ProtocolUrlHandler only when the current page is one that isH5Url
            // accepts.
            if (SystemConfigManager.getInstance().isH5Url(pageUrl)) {
                ProtocolUrlHandler.parseUrl((BaseActivity) getActivity(), json, null, null);
            }
        }

        @JavascriptInterface
        public void popAllWebView() {
            // Loads the start URL from init again, including any token and channel that were
            // added.
            MainThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(url);
                }
            });
        }

        @JavascriptInterface
        public void showInAppStore() {
            // Opens the app's store listing, using the fragment's context.
            AppHelper.viewAppInAppStore(getContext());
        }

        @JavascriptInterface
        public void showInBrowser(String url) {
            // Opens the URL given by the page in an external browser, not in this WebView.
            AppHelper.startUrlInBrowser(getActivity(), url);
        }

        @JavascriptInterface
        public void refreshUserState() {
            // Refreshing is passed to ContextManager with a null callback, so the page gets no
            // result back.
            ContextManager.getInstance().updateUserState(getContext(), null);
        }

        @JavascriptInterface
        public void refreshPayMember() {
            ContextManager.getInstance().checkVip(getContext(), null);
        }

        @JavascriptInterface
        public void refreshUserTrainState() {
            ContextManager.getInstance().queryMyProfile(getContext(), null);
        }

        @JavascriptInterface
        public String getToken() {
            // Pages that isH5Url rejects get null, which matches the rule getFixedUrl uses for the
            // URL.
            return SystemConfigManager.getInstance().isH5Url(pageUrl) ? ContextManager.getInstance().getToken() : null;
        }

        @JavascriptInterface
        public void setShareObject(String title, String desc, String picUrl, String url, String sinaTitle, String sinaDesc) {
            // The bean is built on the bridge thread, then set on the UI thread so the share
            // button changes visibility there.
            final ShareObjectBean bean = new ShareObjectBean();
            bean.setTitle(title);
            bean.setContent(desc);
            bean.setImage(picUrl);
            bean.setUrl(url);
            bean.setSinaTitle(sinaTitle);
            bean.setSinaDesc(sinaDesc);
            MainThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WebViewFragment.this.setShareObject(bean);
                }
            });
        }

        @JavascriptInterface
        public void showToast(final String msg) {
            MainThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ViewUtil.showToast(getContext(), msg);
                }
            });
        }

        @JavascriptInterface
        public void hideSoftKeyboard() {
            try{
                // Any exception from hiding the keyboard off the UI thread is ignored.
                ViewUtil.hideSoftKeyboard(getActivity());
            }catch (Exception e){

            }
        }

        @JavascriptInterface
        public void close() {
            // Finishes the host activity directly from the bridge thread.
            getActivity().finish();
        }

        @JavascriptInterface
        public void popToRoot() {
            FlowUtil.startHome(getActivity());
        }

        @JavascriptInterface
        public void exitAppFtFtFt() {
            // Finishes the activities that AppManager tracks.
            AppManager.getInstance().finishActivities();
        }

        @JavascriptInterface
        public String getProjectName() {
            // This and the next three getters pass AppManager values through to page scripts
            // unchanged.
            return AppManager.getInstance().getAppId();
        }

        @JavascriptInterface
        public String getClientName() {
            return AppManager.getInstance().getPlatform();
        }

        @JavascriptInterface
        public String getVersion() {
            return AppManager.getInstance().getAppVersion();
        }

        @JavascriptInterface
        public String getChannel() {
            return AppManager.getInstance().getChannel();
        }
    }

    protected void setShareButtonVisibility(int visibility) {
        View b = findViewById(R.id.menuShare);
        if (b != null) {
            b.setVisibility(visibility);
        }
    }

    public void setShareObject(ShareObjectBean shareObject) {
        this.shareObject = shareObject;
        // The share button is visible exactly while a share object is set.
        setShareButtonVisibility(shareObject == null ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {

    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // The page's onWebViewPause hook is called before the WebView pauses, while scripts
            // can still run. Errors in either step, such as a null webView, are swallowed.
            webView.loadUrl("javascript:onWebViewPause()");
        } catch (Throwable e) {
        }
        try{
            webView.onPause();
        }catch (Throwable e){
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reverse of onPause: the WebView resumes first, so the page's onWebViewResume hook can
        // then run.
        try{
            webView.onResume();
        }catch (Throwable e){
        }
        try {
            webView.loadUrl("javascript:onWebViewResume()");
        } catch (Throwable e) {
        }
    }

    @Override
    public void onModelChanged() {

    }
}
