/*
 * Hosts a WebView that shows the page named in the launching Intent. It appends a token and
 * channel to that URL, configures the WebView and registers a JavaScript bridge that pages call to
 * steer navigation, the title, sharing and app state. WebViewClient callbacks record the current
 * page URL, drive the progress spinner and choose navbar styling from query parameters.
 * WebChromeClient callbacks move fullscreen custom views into a dedicated container. Lifecycle
 * callbacks log timed enter and leave events and tell the page about pause and resume. Subclasses
 * hook in through inflateContentView, getInitialUrl, onSetupExtra and onPageLoaded.
 */
package com.valnovio.talrizo.module.webview;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.Reserved;
import com.talrizo.core.bean.EventLoggingBean;
import com.talrizo.core.bean.ServerBean;
import com.talrizo.core.bean.ShareObjectBean;
import com.talrizo.core.business.Callback2;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.common.SystemConfigManager;
import com.talrizo.core.business.config.ServerManager;
import com.talrizo.core.module.AppHelper;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.PhotoUtil;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.business.ShareBusiness;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.util.ProtocolUrlHandler;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

public class WebViewActivity extends BaseActivityPh {
    /**
     * Chooses which of the three action bar views updateNavbar shows. The numbers match the
     * FTRFStyle query values that updateNavbar maps to each style ("1" to TRANSPARENT_WHITE, "2"
     * to TRANSPARENT_DARK, "3" to NONE), though updateNavbar compares the strings and does not
     * read code.
     */
    protected enum ActionBarStyle {
        DEFAULT(0), TRANSPARENT_WHITE(1), TRANSPARENT_DARK(2), NONE(3);
        int code;

        ActionBarStyle(int code) {
            this.code = code;
        }
    }

    /**
     * What a long press on a page image does; the context menu listener in init reads it at press
     * time, and NONE does nothing.
     */
    public enum ImageLongPressAction {
        NONE, PREVIEW, SAVE
    }

    /**
     * Set by onShowCustomView and cleared after onCustomViewHidden is called in onHideCustomView
     * or onBackPressed, so while it is non-null a fullscreen custom view is assumed to be showing.
     */
    protected WebChromeClient.CustomViewCallback customViewCallback;
    protected WebView webView;
    /**
     * The start URL from getInitialUrl, assigned once in init before the first load and never
     * updated on navigation. popAllWebView reloads it, and the enter/leave loggers match event
     * names against it.
     */
    protected String url;
    /** The URL of the page in view, for the bridge, whose calls come on another thread. */
    private volatile String pageUrl;
    /**
     * From the KEY_ALLOW_BACK extra, default false; when true the close menu is shown and the back
     * key walks WebView history before leaving.
     */
    private boolean allowBack;
    protected ImageLongPressAction contextMenuImageAction = ImageLongPressAction.SAVE;
    protected ActionBarStyle navbarStyle = ActionBarStyle.DEFAULT;

    /**
     * Set by logEnterEvent and read by logLeaveEvent to work out how long the page stayed visible.
     */
    protected Date pageStartTime;

    /**
     * Subclasses may supply another layout, but it must hold R.id.webview because init uses the
     * WebView without a null check; the menu and navbar views are looked up defensively.
     */
    protected View inflateContentView() {
        return getLayoutInflater().inflate(R.layout.activity_webview, null);
    }

    /**
     * Kept in step with the share button through setShareObject: null hides the button and a value
     * shows it.
     */
    protected ShareObjectBean shareObject;

    /**
     * Methods marked with JavascriptInterface are called on a WebView background thread, not the
     * UI thread. Methods that touch views or WebView navigation post their work through
     * MainThreadUtil, while the getters and manager calls run directly on the bridge thread.
     */
    public class JSBridge extends Reserved {
        @JavascriptInterface
        public void back() {
            // Walks back through WebView history or finishes when there is none; unlike
            // onBackPressed it ignores allowBack.
            MainThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    }
                    else {
                        finish();
                    }
                }
            });
        }

        @JavascriptInterface
        public void close() {
            finish();
        }

        @JavascriptInterface
        public void exitAppFtFtFt() {
            AppManager.getInstance().finishActivities();
        }

        /**
         * Reloads the start URL, which already carries the token and channel that getFixedUrl
         * appended, in place of the current page.
         */
        @JavascriptInterface
        public void popAllWebView() {
            MainThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(url);
                }
            });
        }

        @JavascriptInterface
        public void popToRoot() {
            FlowUtil.startHome(getActivity());
        }

        @JavascriptInterface
        public void refreshPayMember() {
            ContextManager.getInstance().checkVip(getContext(), null);
        }

        @JavascriptInterface
        public void refreshUserState() {
            ContextManager.getInstance().updateUserState(getContext(), null);
        }

        @JavascriptInterface
        public void refreshUserTrainState() {
            ContextManager.getInstance().queryMyProfile(getContext(), null);
        }

        @JavascriptInterface
        public void setTitle(final String title) {
            MainThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TextView tv = (TextView) findViewById(R.id.navbarTitle);
                    if (tv != null) {
                        tv.setText(title);
                    }
                }
            });
        }

        @JavascriptInterface
        public void showInAppStore() {
            AppHelper.viewAppInAppStore(getContext());
        }

        @JavascriptInterface
        public void showInBrowser(String url) {
            AppHelper.startUrlInBrowser(getActivity(), url);
        }

        @JavascriptInterface
        public void showToast(final String text) {
            MainThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ViewUtil.showToast(getContext(), text);
                }
            });
        }

        /**
         * Hands the page-supplied text to ProtocolUrlHandler only while the page that is loading
         * or loaded passes isH5Url; other pages get no effect.
         */
        @JavascriptInterface
        public void handleAction(final String text) {
            if (SystemConfigManager.getInstance().isH5Url(pageUrl)) {
                ProtocolUrlHandler.parseUrl(WebViewActivity.this, text, null, null);
            }
        }

        @JavascriptInterface
        public void exitFullScreen() {
            MainThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        onBackPressed();
                    } catch (Exception ex) {
                    }
                }
            });
        }

        @JavascriptInterface
        public String getChannel() {
            return AppManager.getInstance().getChannel();
        }

        @JavascriptInterface
        public String getClientName() {
            return AppManager.getInstance().getPlatform();
        }

        @JavascriptInterface
        public String getProjectName() {
            return AppManager.getInstance().getAppId();
        }

        /**
         * Returns the token only to pages that isH5Url accepts, the same rule getFixedUrl applies,
         * and returns null to any other page.
         */
        @JavascriptInterface
        public String getToken() {
            return SystemConfigManager.getInstance().isH5Url(pageUrl) ? ContextManager.getInstance().getToken() : null;
        }

        @JavascriptInterface
        public boolean isRockFit() {
            return true;
        }

        /**
         * The bean is filled on the bridge thread with the values exactly as given, then applied
         * on the UI thread so the share button visibility can change.
         */
        @JavascriptInterface
        public void setShareObject(String title, String content, String image, String shareUrl, String sinaTitle, String sinaDesc) {
            final ShareObjectBean so = new ShareObjectBean();
            so.setTitle(title);
            so.setContent(content);
            so.setImage(image);
            so.setUrl(shareUrl);
            so.setSinaTitle(sinaTitle);
            so.setSinaDesc(sinaDesc);
            MainThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WebViewActivity.this.setShareObject(so);
                }
            });
        }

        @JavascriptInterface
        public String getVersion() {
            return AppManager.getInstance().getAppVersion();
        }

        @JavascriptInterface
        public void hideSoftKeyboard() {
            try {
                ViewUtil.hideSoftKeyboard(getActivity());
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Reads the KEY_S_URL extra and passes it through getFixedUrl. The URL is rebuilt on every
     * call, so onConfigurationChanged gets a freshly fixed URL, and overrides change both the
     * first load and navbar recomputation.
     */
    protected String getInitialUrl() {
        String url = getFixedUrl(getIntent().getStringExtra("KEY_S_URL"));

        return url;
    }

    /**
     * Picks at most one event by path fragment, checked in order member.html, then list.html, then
     * mall.html; a URL containing two fragments logs only the first match. pageStartTime is set
     * for any non-null url, even when no event matches, so logLeaveEvent always has a start time
     * once url is known.
     */
    private void logEnterEvent() {
        String url = this.url;
        if (url == null) {
            return;
        }
        boolean isMember = url.contains("/client/mall.html");
        boolean isMemberIntro = url.contains("/client/member.html");
        boolean isJzyMain = url.contains("/jzy/list.html");
        pageStartTime = new Date();

        EventLoggingBean bean = new EventLoggingBean();
        bean.setUserId(ContextManager.getInstance().getCurrentUser().getId());
        bean.setTime(pageStartTime);
        if (isMemberIntro) {
            bean.setEvent("enterMemberIntro");
            EventLogger.logFT(bean);
        } else if (isJzyMain) {
            bean.setEvent("enterJzyMain");
            EventLogger.logFT(bean);
        } else if (isMember) {
            bean.setEvent("enterMallMain");
            EventLogger.logFT(bean);
        }
    }

    /**
     * Logs a leave event for the member intro and list pages only; mall pages log an enter but no
     * leave. It skips on a null url, matching logEnterEvent, and relies on that method having set
     * pageStartTime.
     */
    private void logLeaveEvent() {
        String url = this.url;
        if (url == null) {
            return;
        }
        boolean isMemberIntro = url.contains("/client/member.html");
        boolean isJzyMain = url.contains("/jzy/list.html");
        Date leave = new Date();
        // Integer division truncates to whole seconds, so a stay of 95,400 ms is logged as 95.
        Long during = (leave.getTime() - pageStartTime.getTime()) / 1000;

        EventLoggingBean bean = new EventLoggingBean();
        bean.setUserId(ContextManager.getInstance().getCurrentUser().getId());
        bean.setDuration(during);
        bean.setTime(leave);
        if (isMemberIntro) {
            bean.setEvent("leaveMemberIntro");
            EventLogger.logFT(bean);
        } else if (isJzyMain) {
            bean.setEvent("leaveJzyMain");
            EventLogger.logFT(bean);
        }
    }

    protected static String getFixedUrl(String url) {
        // the user's token goes only to the app's own pages
        boolean ownPage = SystemConfigManager.getInstance().isH5Url(url);
        if (ownPage) {
            String prefix = "token=";
            // A failure while encoding the token, such as a null token, is swallowed, leaving the
            // placeholder empty.
            if (url.endsWith(prefix)) {
                try {
                    url += URLEncoder.encode(ContextManager.getInstance().getToken(), "utf-8");
                } catch (Exception ex) {
                }
            }
        }
        // For other pages the value is null, so appendQuery returns the URL unchanged and no token
        // is added.
        url = appendQuery(url, "token", ownPage ? ContextManager.getInstance().getToken() : null, false);
        url = appendQuery(url, "channel", AppManager.getInstance().getChannel(), false);

        return url;
    }

    /**
     * Returns the URL untouched when it is null or blank, when the value is null, or, with
     * overwrite false, when key plus "=" already appears anywhere in it. Otherwise it appends the
     * encoded pair using "&" if a "?" is present and "?" if not.
     */
    private static String appendQuery(String url, String key, String value, boolean overwrite) {
        if (url == null || url.trim().length() == 0) {
            return url;
        }
        // This is a plain substring test, so a parameter such as "mytoken=" also counts as having
        // the key.
        if (!overwrite && url.contains(key + "=")) {
            return url;
        }
        if (value == null) {
            return url;
        }
        try {
            if (url.contains("?")) {
                url += "&" + key + "=" + URLEncoder.encode(value, "utf-8");
            }
            else {
                url += "?" + key + "=" + URLEncoder.encode(value, "utf-8");
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this only turns the checked
            // exception into an unchecked one.
            throw new RuntimeException(e);
        }
        return url;
    }

    /**
     * Posted to the UI thread because the WebViewClient callbacks that call it may come from code
     * paths where a direct view update is not wanted; a layout without the spinner is tolerated.
     */
    private void setActionBarProgressBarVisible(final boolean visible) {
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View pb = findViewById(R.id.menuProgressBar);
                if (pb != null) {
                    pb.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    /**
     * Hook run in init after all WebView settings and the bridge are in place but before
     * getInitialUrl and the first load, so a subclass can adjust the WebView first.
     */
    protected void onSetupExtra() {

    }

    /**
     * FTRFStyle "1", "2" or "3" sets the style. Any other value, or no value, keeps the previous
     * style, so a style persists across later navigations. A non-blank FTRFTitle replaces the
     * title. Any exception is swallowed and leaves visibility as it was, including the
     * UnsupportedOperationException that Uri.getQueryParameter throws for non-hierarchical URIs
     * and a null bar view in a layout that lacks one.
     */
    private void updateNavbar(String url) {
        try {
            if (url != null) {
                Uri uri = Uri.parse(url);
                String params = uri.getQueryParameter("FTRFStyle");
                if ("1".equals(params)) {
                    navbarStyle = ActionBarStyle.TRANSPARENT_WHITE;
                } else if ("2".equals(params)) {
                    navbarStyle = ActionBarStyle.TRANSPARENT_DARK;
                } else if ("3".equals(params)) {
                    navbarStyle = ActionBarStyle.NONE;
                }

                String rfTitle = uri.getQueryParameter("FTRFTitle");
                if (rfTitle != null) {
                    setTitle(rfTitle);
                }
            }

            View actionBar = findViewById(R.id.actionBar);
            View actionBar1 = findViewById(R.id.actionBar1);
            View actionBar2 = findViewById(R.id.actionBar2);
            switch (navbarStyle) {
                case DEFAULT:
                    actionBar.setVisibility(View.VISIBLE);
                    actionBar1.setVisibility(View.GONE);
                    actionBar2.setVisibility(View.GONE);

                    // While a fullscreen custom view is showing in the front activity, DEFAULT
                    // still hides the main bar, so a recompute during playback, such as the one
                    // onConfigurationChanged triggers, does not bring it back over the video.
                    ViewGroup vg = getCustomViewContainer();
                    if (isInFront() && vg !=null && vg.getVisibility() == View.VISIBLE && vg.getChildCount() > 0) {
                        actionBar.setVisibility(View.GONE);
                    }


                    break;
                case TRANSPARENT_WHITE:
                    actionBar.setVisibility(View.GONE);
                    actionBar1.setVisibility(View.GONE);
                    actionBar2.setVisibility(View.VISIBLE);
                    break;
                case TRANSPARENT_DARK:
                    actionBar.setVisibility(View.GONE);
                    actionBar1.setVisibility(View.VISIBLE);
                    actionBar2.setVisibility(View.GONE);
                    break;
                case NONE:
                    actionBar.setVisibility(View.GONE);
                    actionBar1.setVisibility(View.GONE);
                    actionBar2.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    public ViewGroup getCustomViewContainer(){
        return (ViewGroup)findViewById(R.id.customViewContaner);
    }

    public FrameLayout getBottomContent() {
        return (FrameLayout) findViewById(R.id.bottomContent);
    }

    /**
     * Reloads whatever page is showing now, not the start URL.
     */
    public void onRefreshClicked(View view) {
        webView.reload();
    }

    @Override
    protected void reloadUi(ModelNotifier modelNotifier) {

    }

    public void handlePreviewImage(String imageUrl){
        FlowUtil.startImagePreview(getActivity(), imageUrl);
    }

    /**
     * Offers a one-item menu; only choosing index 0 downloads the image to DCIM.
     */
    public void handleSaveImage(final String imageUrl){
        ViewUtil.showContextMenu(getContext(), new String[]{"保存"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    PhotoUtil.downloadPhotoToDCIM(getBaseActivity(), imageUrl);
                }
            }
        });
    }

    /**
     * Does nothing without a share object. The first callback shows the loading indicator, and the
     * second hides it 4,000 ms later, posted on the WebView; onRestart also hides it.
     */
    protected void showShareDialog() {
        if (shareObject == null) {
            return;
        }

        ShareBusiness.getInstance().showShare(this, "将这篇文章分享给好友", shareObject, true,
                new Callback2<Void>() {
                    @Override
                    public void callback(Void result) {
                        showLoading();
                    }
                }, new Callback2<Void>() {
                    @Override
                    public void callback(Void result) {
                        webView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                            }
                        }, 4000);
                    }
                });
    }

    /**
     * Hook called after every onPageFinished, once the spinner is hidden.
     */
    public void onPageLoaded(){

    }

    /**
     * Order matters here: the content view must exist before any findViewById, and the WebView
     * must be configured and the bridge added before loadUrl so the first page sees them. url must
     * be assigned before the load and before the closing updateNavbar. That final updateNavbar
     * call is needed because loadUrl does not pass through shouldOverrideUrlLoading.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(inflateContentView());

        allowBack = getIntent().getBooleanExtra("KEY_ALLOW_BACK", false);
        setTitle(getIntent().getStringExtra("KEY_S_TITLE"));

        try {
            // Wrapped in try because a layout without the close view makes findViewById return
            // null; the same pattern guards the refresh and share views below.
            findViewById(R.id.menuClose).setVisibility(allowBack ? View.VISIBLE : View.GONE);
        } catch (Exception ex) {

        }

        try {
            boolean showRefresh = getIntent().getBooleanExtra("KEY_B_SHOW_REFRESH", false);
            findViewById(R.id.menuRefresh).setVisibility(showRefresh ? View.VISIBLE : View.GONE);

        } catch (Exception ex) {
        }

        // 设置分享内容
        setShareObject(JsonUtil.fromJsonString(getIntent().getStringExtra("KEY_O_SHARE_OBJECT"), ShareObjectBean.class));

        // Setup share button
        try {
            findViewById(R.id.menuShare).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showShareDialog();
                }
            });

        } catch (Exception ex) {
        }

        webView = (WebView) findViewById(R.id.webview);

        try {
            // WebView remote debugging needs API 19 and is turned on only when the current server
            // is not production.
            if (!ServerBean.isProduction(ServerManager.getInstance().getCurrentServer()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        } catch (Exception ex) {
        }
        // File downloads are not handled in-app; the URL is opened in an external browser.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                AppHelper.startUrlInBrowser(getActivity(), url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            // Undoes onShowCustomView: it notifies and clears the callback, empties and hides the
            // container, forces portrait and drops the fullscreen and no-limits window flags.
            // Errors are swallowed so a failed step does not crash the page.
            @Override
            public void onHideCustomView() {
                try {
                    if (customViewCallback != null) {
                        customViewCallback.onCustomViewHidden();
                        customViewCallback = null;
                    }

                    ViewGroup viewGroup = getCustomViewContainer();
                    viewGroup.setVisibility(View.GONE);
                    viewGroup.removeAllViews();

                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    getWindow().setAttributes(attrs);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

                } catch (Throwable ex) {
                }
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                try {
                    customViewCallback = callback;

                    ViewGroup viewGroup = getCustomViewContainer();
                    viewGroup.setVisibility(View.VISIBLE);
                    viewGroup.addView(view);

                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                } catch (Throwable ex) {
                }
            }

        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                setActionBarProgressBarVisible(false);
                onPageLoaded();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                pageUrl = url;
                setActionBarProgressBarVisible(true);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (ProtocolUrlHandler.parseProtocolUrl(WebViewActivity.this, url, null)) {
                    return true;
                }

                updateNavbar(url);

                return super.shouldOverrideUrlLoading(view, url);
            }

        });
        webView.getSettings().setAllowContentAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        // 设置WebView属性，能够执行Javascript脚本
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Pages reach the JSBridge methods through the global name RockFitJSBridge; because
        // injected objects appear on the next page load, it is added before the first loadUrl.
        webView.addJavascriptInterface(new JSBridge(), "RockFitJSBridge");


        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setUseWideViewPort(true);

        try {
            // The cache directory is created on external storage if missing; any exception here is
            // swallowed and leaves the default cache settings in place.
            File file = new File(Environment.getExternalStorageDirectory(), "TalriZo/webCache");
            if (!file.exists()) {
                file.mkdirs();
            }
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.getSettings().setAppCachePath(file.getAbsolutePath());
        } catch (Exception e) {
        }

        try {
            // setMixedContentMode exists only from API 21.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Android Lollipop and above.
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
        }catch (Exception e){
        }

        onSetupExtra();

        this.url = getInitialUrl();
        webView.loadUrl(this.url);

        // Reacts only when the long press hits an image, whose URL is given by getExtra for
        // IMAGE_TYPE hits; other hit types and the NONE action do nothing.
        webView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                switch (contextMenuImageAction){
                    case PREVIEW:
                        WebView.HitTestResult hitTestResult = webView.getHitTestResult();
                        if(hitTestResult!=null && hitTestResult.getType()==WebView.HitTestResult.IMAGE_TYPE){
                            handlePreviewImage(hitTestResult.getExtra());
                        }
                        break;
                    case SAVE:
                        hitTestResult = webView.getHitTestResult();
                        if(hitTestResult!=null && hitTestResult.getType()==WebView.HitTestResult.IMAGE_TYPE){
                            handleSaveImage(hitTestResult.getExtra());
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        // load navbar default value
        updateNavbar(url);
    }

    @Override
    public void setTitle(CharSequence title) {
        try {
            if (title != null && title.toString().trim().length() > 0) {
                TextView tv = (TextView) findViewById(R.id.navbarTitle);
                if (tv != null) {
                    tv.setText(title);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Defaults to SAVE; the change applies to later long presses because the listener reads the
     * field each time.
     */
    public void setContextMenuImageAction(ImageLongPressAction contextMenuImageAction) {
        this.contextMenuImageAction = contextMenuImageAction;
    }

    @Override
    public void onBackPressed() {
        try {
            if(customViewCallback!=null && getCustomViewContainer().getChildCount()>0){
                customViewCallback.onCustomViewHidden();
                customViewCallback = null;
                return;
            }
        }catch(Throwable e){
        }
        if (allowBack) {
            if (webView.canGoBack()) {
                webView.goBack();
                return;
            }
        }
        try {
            webView.stopLoading();
        } catch (Exception e) {
        }
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so each return to the foreground restarts the timer that the next
        // onStop measures.
        logEnterEvent();
    }

    @Override
    protected void onStop() {
        super.onStop();
        logLeaveEvent();
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Calls a global onWebViewPause the page may define, before webView.onPause so the
            // page can still run; onResume makes the matching call after webView.onResume.
            webView.loadUrl("javascript:onWebViewPause()");
        } catch (Exception ex) {
        }

        try {
            webView.onPause();
        } catch (Throwable ex) {

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes navbar visibility from the freshly fixed start URL rather than the current
        // page; a style already set stays unless that URL carries FTRFStyle.
        updateNavbar(getInitialUrl());
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            webView.onResume();
        }catch (Exception e){

        }
        try {
            webView.loadUrl("javascript:onWebViewResume()");
        } catch (Throwable ex) {

        }
    }

    /**
     * A layout without the share view is tolerated.
     */
    protected void setShareButtonVisibility(int visibility) {
        View shareView = findViewById(R.id.menuShare);
        if (shareView != null) {
            shareView.setVisibility(visibility);
        }
    }

    /**
     * Used both by init, with the parsed intent extra, and by the bridge, and is the one place
     * that keeps the share button visibility matching the object.
     */
    public void setShareObject(ShareObjectBean shareObject) {
        this.shareObject = shareObject;
        setShareButtonVisibility(shareObject == null ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the activity's reference to the WebView once the base destroy work has run.
        webView = null;
    }



    @Override
    protected void onRestart() {
        super.onRestart();
        // Clears a loading indicator still showing when the activity returns, such as the one
        // showShareDialog's first callback starts.
        hideLoading();
    }



}
