/*
 * Wraps the WeChat Open SDK for three jobs: login, sharing to a chat or to the timeline, and
 * payment. Three separate instances (default, share, pay) each hold their own IWXAPI handle and
 * callbacks, so a response only reaches the callbacks of the instance that handles it. Login runs
 * as a chain. sendLogin opens WeChat, and handleLoginIntent receives the auth code. The code is
 * traded for a token, the token for the WeChat profile, and the profile for an app login or
 * account bind; loginCallback hears the outcome at whichever step ends the chain. init must run
 * before sendLogin, while the share and pay paths call it themselves.
 */
package com.valnovio.talrizo.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.ControllerHost;
import com.talrizo.core.base.FixedUrlRequest;
import com.talrizo.core.bean.BaseBean;
import com.talrizo.core.bean.ShareObjectBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.WeChatPaymentInfoBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserResponseBean;
import com.talrizo.core.business.Callback2;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.login.LoginManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.BackgroundExecutor;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.BitmapUtils;
import com.talrizo.core.util.CommonUtils;
import com.talrizo.core.util.PhotoUtil;
import com.talrizo.core.util.ViewUtil;
import com.talrizo.core.module.AppHelper;
import com.valnovio.talrizo.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class IWeChatApi {
    /**
     * The three instances do not share any instance field, so each has its own api, loginCallback,
     * share callbacks and payCallback.
     */
    private static final IWeChatApi defaultInstance = new IWeChatApi();

    private static final IWeChatApi shareInstance = new IWeChatApi();

    public static IWeChatApi getDefaultInstance() {
        return defaultInstance;
    }

    public static IWeChatApi getShareInstance() {
        return shareInstance;
    }

    private static final IWeChatApi payInstance = new IWeChatApi();

    public static IWeChatApi getPayInstance() {
        return payInstance;
    }

    /**
     * Keys are sorted in natural String order and joined as key=value with '&'. Then "&key=" plus
     * the configured key is appended, and the result is MD5-hashed and upper-cased. For {b=2, a=1}
     * the hashed text is "a=1&b=2&key=" followed by that key. A null value is appended as the text
     * "null", and an empty map yields text that starts with "&key=".
     */
    private static String generateSign(Map<String, String> params) {
        List<String> keys = new ArrayList<String>(params.keySet());
        Collections.sort(keys);
        String sign = "";
        for (String key : keys) {
            if (sign.length() > 0) sign += '&';
            sign += (key + '=' + params.get(key));
        }
        sign += ("&key=YOUR_WECHAT_PAY_API_KEY");
        String md5 = CommonUtils.getMD5(sign).toUpperCase();
        return md5;
    }

    /**
     * Called once per login or bind attempt; bean is null on most failures and carries the current
     * user and server message when a bind request fails.
     */
    public interface LoginCallback {
        void onWeChatLoginFinish(boolean success, UserResponseBean bean);
    }

    /**
     * Created by init and reused afterwards; it stays null until init runs.
     */
    private IWXAPI api;

    /**
     * Set by sendLogin and read by every later step of the login chain, so a second sendLogin
     * before the first chain ends sends the first result to the newer callback.
     */
    private LoginCallback loginCallback;

    /**
     * The code from a successful auth response is what requestTokenForLogin trades for an access
     * token.
     */
    private void handleLogin(SendAuth.Resp resp) {
        requestTokenForLogin(resp.code);
    }

    /**
     * A successful auth response starts the token exchange. A failed auth, any other response
     * type, a missing api or an exception report failure to loginCallback instead. Returns the
     * SDK's handleIntent result when api exists, otherwise false.
     */
    public boolean handleLoginIntent(Intent intent) {
        try {
            if (api!=null) {
                return api.handleIntent(intent, new IWXAPIEventHandler() {
                    public void onResp(BaseResp baseResp) {
                        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                            // With no callback registered an auth response is dropped entirely and
                            // the token exchange never starts.
                            if (loginCallback!=null) {
                                if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                                    // The cast relies on the COMMAND_SENDAUTH type check above.
                                    SendAuth.Resp resp = (SendAuth.Resp) baseResp;
                                    handleLogin(resp);
                                } else {
                                    if (loginCallback != null) loginCallback.onWeChatLoginFinish(false, null);
                                }
                            }

                        } else {
                            if (loginCallback != null) loginCallback.onWeChatLoginFinish(false, null);
                        }
                    }

                    @Override
                    public void onReq(BaseReq baseReq) {
                    }
                });
            } else {
                if (loginCallback!=null) loginCallback.onWeChatLoginFinish(false, null);
            }
        } catch (Exception e){
            if (loginCallback!=null) loginCallback.onWeChatLoginFinish(false, null);
        }
        return false;
    }

    /**
     * Result type of the token request in requestTokenForLogin; only access_token and openid are
     * read from it.
     */
    static class WXAuthBean extends BaseBean {
        private String access_token;
        private long expires_in;
        private String openid;
        private String refresh_token;
        private String scope;
        private String unionid;

        public String getAccess_token() {
            return access_token;
        }

        public long getExpires_in() {
            return expires_in;
        }

        public String getOpenid() {
            return openid;
        }

        public String getRefresh_token() {
            return refresh_token;
        }

        public String getScope() {
            return scope;
        }

        public String getUnionid() {
            return unionid;
        }

        public void setAccess_token(String access_token) {
            this.access_token = access_token;
        }

        public void setExpires_in(long expires_in) {
            this.expires_in = expires_in;
        }

        public void setOpenid(String openid) {
            this.openid = openid;
        }

        public void setRefresh_token(String refresh_token) {
            this.refresh_token = refresh_token;
        }

        public void setScope(String scope) {
            this.scope = scope;
        }

        public void setUnionid(String unionid) {
            this.unionid = unionid;
        }
    }

    /**
     * Result type of the profile request in requestWxUserForLogin; requestFTUserForLogin reads
     * openid, unionid, nickname, headimgurl and sex from it.
     */
    public static class WXUserBean extends BaseBean {
        private String city;
        private String country;
        private String headimgurl;
        private String language;
        private String nickname;
        private String openid;
        private List<String> privilege;
        private String province;
        private int sex;
        private String unionid;

        public String getCity() {
            return city;
        }

        public String getCountry() {
            return country;
        }

        public String getHeadimgurl() {
            return headimgurl;
        }

        public String getLanguage() {
            return language;
        }

        public String getNickname() {
            return nickname;
        }

        public String getOpenid() {
            return openid;
        }

        public List<String> getPrivilege() {
            return privilege;
        }

        public String getProvince() {
            return province;
        }

        public int getSex() {
            return sex;
        }

        public String getUnionid() {
            return unionid;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public void setHeadimgurl(String headimgurl) {
            this.headimgurl = headimgurl;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setOpenid(String openid) {
            this.openid = openid;
        }

        public void setPrivilege(List<String> privilege) {
            this.privilege = privilege;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public void setUnionid(String unionid) {
            this.unionid = unionid;
        }
    }

    /**
     * Picks one of three server calls from the current session. A logged-in user whose WeChat
     * binding is flagged as an error gets the bind-fix request, and a logged-in user with no
     * binding gets the bind request. Anyone else, logged out or bound without the error flag, gets
     * a WeChat login. Each branch calls loginCallback once if it is set.
     */
    private void requestFTUserForLogin(final WXUserBean wxUser) {
        if (ContextManager.getInstance().isLoggedIn() && UserBean.isWeixinBindError(ContextManager.getInstance().getCurrentUser())) {
            LoginManager.getInstance().requestBindWeixinFix(AppManager.getInstance().getAppContext(), wxUser.getOpenid(), wxUser.getUnionid(), new ActionTask.ResultCallback<ResponseBean>(){

                @Override
                public void actionFinished(ActionRequest request, ActionResponse requestResult, ResponseBean result) {
                    if (ResponseBean.isSuccess(result)) {
                       if (loginCallback!=null) {
                           // A successful bind reports the current user rather than a server user,
                           // with status "1" and the WeChat ids set on the user returned by
                           // getUser(); wxId and wxUnionId both receive the unionid.
                           UserResponseBean bean = new UserResponseBean();
                           bean.setStatus("1");
                           bean.setUser(ContextManager.getInstance().getCurrentUser());
                           bean.getUser().setWxId(wxUser.getUnionid());
                           bean.getUser().setWxOpenId(wxUser.getOpenid());
                           bean.getUser().setWxUnionId(wxUser.getUnionid());
                           loginCallback.onWeChatLoginFinish(true, bean);
                       }
                    } else {
                        if (loginCallback!=null) {
                            UserResponseBean bean = new UserResponseBean();
                            // result may be null here, in which case the message is null too.
                            bean.setMessage(result!=null?result.getMessage():null);
                            bean.setUser(ContextManager.getInstance().getCurrentUser());
                            loginCallback.onWeChatLoginFinish(false, bean);
                        }
                    }
                }
            });
        }else if (ContextManager.getInstance().isLoggedIn() && !UserBean.isWeixinBind(ContextManager.getInstance().getCurrentUser())) {
            // Unlike the fix request, the bind request also sends the WeChat nickname.
            LoginManager.getInstance().requestBindWeixin(AppManager.getInstance().getAppContext(), wxUser.getOpenid(), wxUser.getUnionid(), wxUser.getNickname(), new ActionTask.ResultCallback<ResponseBean>(){

                @Override
                public void actionFinished(ActionRequest request, ActionResponse requestResult, ResponseBean result) {
                    if (ResponseBean.isSuccess(result)) {
                        if (loginCallback!=null) {
                            UserResponseBean bean = new UserResponseBean();
                            bean.setStatus("1");
                            bean.setUser(ContextManager.getInstance().getCurrentUser());
                            bean.getUser().setWxId(wxUser.getUnionid());
                            bean.getUser().setWxOpenId(wxUser.getOpenid());
                            bean.getUser().setWxUnionId(wxUser.getUnionid());
                            loginCallback.onWeChatLoginFinish(true, bean);
                        }
                    } else {
                        if (loginCallback!=null) {
                            UserResponseBean bean = new UserResponseBean();
                            bean.setMessage(result!=null?result.getMessage():null);
                            bean.setUser(ContextManager.getInstance().getCurrentUser());
                            loginCallback.onWeChatLoginFinish(false, bean);
                        }
                    }
                }
            });
        } else {
            // unionid goes in both as the second argument and again after the openid. Sex is sent
            // as text, so a sex of 1 becomes "1".
            LoginManager.getInstance().requestWxLogin(
                    AppManager.getInstance().getAppContext(),
                    wxUser.getUnionid(),
                    wxUser.getNickname(),
                    wxUser.getHeadimgurl(),
                    null,
                    "" + wxUser.getSex(),
                    null,
                    wxUser.getOpenid(),
                    wxUser.getUnionid(),
                    new ActionTask.ResultCallback<UserResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest request, ActionResponse requestResult, UserResponseBean result) {
                            // Success needs both the transport (requestResult) and the server
                            // payload (result.isSuccess()); on failure the bean passed on is null,
                            // so no server message reaches the callback.
                            if (requestResult.isSuccess() && result!=null && result.isSuccess()) {
                                if (loginCallback!=null) loginCallback.onWeChatLoginFinish(true, result);
                            } else {
                                if (loginCallback!=null) loginCallback.onWeChatLoginFinish(false, null);

                            }
                        }
                    }
            );
        }
    }

    /**
     * Trades the one-time auth code for an access token with a GET request to the WeChat OAuth
     * endpoint, then passes the token and openid on to the profile request.
     */
    private void requestTokenForLogin(String code) {
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&grant_type=authorization_code&code="+code;
        ActionTask.execute(new FixedUrlRequest(AppManager.getInstance().getAppContext(), url), WXAuthBean.class, new ActionTask.ResultCallback<WXAuthBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse requestResult, WXAuthBean result) {
                // Only transport success and a non-null bean are checked here; the token and
                // openid fields are passed on as they are.
                if (requestResult.isSuccess() && result!=null) {
                    requestWxUserForLogin(result.getAccess_token(), result.getOpenid());
                } else {
                    if (loginCallback!=null) loginCallback.onWeChatLoginFinish(false, null);
                }
            }
        });
    }

    /**
     * Fetches the WeChat profile for the token and openid and hands it to requestFTUserForLogin;
     * any failure ends the chain with a failed callback and a null bean.
     */
    private void requestWxUserForLogin(String accessToken, String openId) {
        String url = "https://api.weixin.qq.com/sns/userinfo?access_token="+accessToken+"&openid="+openId;
        ActionTask.execute(new FixedUrlRequest(AppManager.getInstance().getAppContext(), url), WXUserBean.class, new ActionTask.ResultCallback<WXUserBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse requestResult, WXUserBean result) {
                if (requestResult.isSuccess() && result!=null) {
                    requestFTUserForLogin(result);
                } else {
                    if (loginCallback!=null) loginCallback.onWeChatLoginFinish(false, null);
                }
            }
        });
    }

    /**
     * Only the first call creates and registers the SDK handle; later calls, even with another
     * context, keep that first handle.
     */
    public void init(Context context) {
        if (api == null) {
            api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
            api.registerApp("YOUR_WECHAT_APP_ID");
        }
    }

    /**
     * The result of the auth request arrives later through handleLoginIntent. api is used with no
     * null check, and any exception here is ignored without a callback, so init has to have run
     * first.
     */
    public void sendLogin(final Activity activity, LoginCallback callback) {
        try {
            this.loginCallback = callback;
            // Without WeChat installed the chain ends here. The callback gets a failure, and a
            // toast is shown only when there is no callback and an activity was given, posted to
            // the UI thread through MainThreadUtil.
            if (!api.isWXAppInstalled()) {
                if (loginCallback != null) loginCallback.onWeChatLoginFinish(false, null);
                if (loginCallback == null && activity!=null) {
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            com.valnovio.talrizo.util.ViewUtil.showToastCustom(activity, "未安装微信");
                        }
                    });
                }
                return;
            }

            SendAuth.Req req = new SendAuth.Req();
            // The userinfo scope is what lets requestWxUserForLogin read the profile later in the
            // chain.
            req.scope = "snsapi_userinfo";
            req.state = "login";
            api.sendReq(req);
        } catch (Exception e) {
        }
    }

    public static String getWxOriginalId() {
        return "YOUR_WX_ORIGINAL_ID";
    }

    /**
     * Held weakly, so the instance does not keep the share callbacks alive; the caller must hold
     * them for them to run. Both are invoked from inside the BackgroundExecutor task.
     */
    WeakReference<Callback2<Void>> beforeShareCallback;
    WeakReference<Callback2<Void>> afterShareCallback;

    /**
     * Replaces both callbacks together; a null argument gives a reference that yields null, which
     * shareWebPage skips.
     */
    public void setShareCallback(Callback2<Void> beforeShareCallback, Callback2<Void> afterShareCallback) {
        this.beforeShareCallback = new WeakReference<Callback2<Void>>(beforeShareCallback);
        this.afterShareCallback = new WeakReference<Callback2<Void>>(afterShareCallback);
    }

    /**
     * Shares to a single chat (type 0 in shareWebPage).
     */
    public void shareFriend(Context context, ShareObjectBean shareObject) {
        shareWebPage(context, shareObject, 0);
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 to a fixed path under external storage, then
     * launches WeChat's image share screen through AppHelper. Each call overwrites the same file.
     */
    public void shareFriendAndroid(final ControllerHost controller, final Bitmap bitmap) {
        File tempFile = new File(Environment.getExternalStorageDirectory(), "TalriZo/cache/wechatShare.jpg");
        BitmapUtils.storeBitmapToFile(bitmap, tempFile.getAbsolutePath(), Bitmap.CompressFormat.JPEG, 100);
        AppHelper.startAndroidShare(controller, "com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI", null, null, tempFile.getAbsolutePath());
    }

    /**
     * Shares to the timeline (type 1 in shareWebPage).
     */
    public void shareFriends(Context context, ShareObjectBean shareObject) {
        shareWebPage(context, shareObject, 1);
    }

    /**
     * The installed check runs on the caller's thread and shows a toast instead of sharing.
     * Loading images and sending run in a task on BackgroundExecutor's queue. Type 0 targets a
     * chat and type 1 the timeline; any other value sends nothing but still runs both callbacks.
     */
    private void shareWebPage(final Context context, final ShareObjectBean shareObject, final int type) {
        try {
            init(context);
            if (!api.isWXAppInstalled()) {
                ViewUtil.showToast(context, "未安装微信");
                return;
            }

            BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {
                @Override
                public void run() {
                    try {
                        Callback2<Void> cb = beforeShareCallback == null ? null : beforeShareCallback.get();
                        if (cb != null) {
                            cb.callback(null);
                        }

                        // A URL counts as present when either the web URL or the mini-program URL
                        // has non-blank text, so a value of "  " alone does not count.
                        boolean hasUrl = (shareObject.getUrl() != null && shareObject.getUrl().trim().length() > 0
                        || shareObject.getWxMiniProgramUrl() != null && shareObject.getWxMiniProgramUrl().trim().length() > 0);
                        // hasImage only affects the timeline share below.
                        boolean hasImage = shareObject.getImage() != null && shareObject.getImage().trim().length() > 0;

                        if (type == 0) {
                            // Without any URL a chat share sends just the image through
                            // shareFriendAndroid instead of the SDK.
                            if (!hasUrl) {
                                Bitmap bitmapX = PhotoUtil.loadPhoto(context, shareObject.getImage());
                                shareFriendAndroid(AppUtil.getIContext(context), bitmapX);
                            } else {
                                WXMediaMessage msg = new WXMediaMessage();
                                msg.title = shareObject.getTitle();
                                msg.description = shareObject.getContent();

                                SendMessageToWX.Req req = new SendMessageToWX.Req();
                                req.scene = SendMessageToWX.Req.WXSceneSession;
                                // The mini-program card is used only when a mini-program id and a
                                // non-empty mini-program image are both set; otherwise the share
                                // becomes a web page card. The new WXMediaMessage replaces the one
                                // built above, so title and description are set again from the
                                // mini-program fields.
                                if (shareObject.getWxMiniProgramId() != null && shareObject.getWxMiniProgramImage()!=null && shareObject.getWxMiniProgramImage().length()>0) {
                                    WXMiniProgramObject mini = new WXMiniProgramObject();
                                    mini.webpageUrl = shareObject.getWxMiniProgramUrl();
                                    mini.userName = shareObject.getWxMiniProgramId();     // 小程序原始id
                                    mini.path = shareObject.getWxMiniProgramPath();            //小程序页面路径
                                    mini.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
                                    msg = new WXMediaMessage(mini);
                                    msg.title = shareObject.getWxMiniProgramTitle();
                                    msg.description = shareObject.getWxMiniProgramDesc();
                                    Bitmap bitmapMini = PhotoUtil.loadPhoto(context, shareObject.getWxMiniProgramImage()!=null ? shareObject.getWxMiniProgramImage() : shareObject.getImage());
                                    if (bitmapMini != null) {
                                        // The mini-program thumbnail is built with larger
                                        // arguments (128 * 1024 = 131072 and 640) than the web
                                        // page thumbnail below (32 * 1024 = 32768 and 120).
                                        msg.thumbData = BitmapUtils.bytesOfBitmapThumb(bitmapMini, 128 * 1024,  640, true);
                                    }
                                    req.transaction = "miniProgram_" + String.valueOf(System.currentTimeMillis());
                                } else {
                                    WXWebpageObject webpage = new WXWebpageObject();
                                    webpage.webpageUrl = shareObject.getUrl();
                                    msg.mediaObject = webpage;
                                    Bitmap bitmap = PhotoUtil.loadPhoto(context, shareObject.getImage());

                                    if (bitmap != null) {
                                        msg.thumbData = BitmapUtils.bytesOfBitmapThumb(bitmap, 32 * 1024, 120, true);
                                    }
                                    req.transaction = "webpage_" + String.valueOf(System.currentTimeMillis());
                                }
                                req.message = msg;

                                api.sendReq(req);
                            }
                        } else if (type == 1) {
                            WXMediaMessage msg = new WXMediaMessage();

                            // The timeline title prefers the timeline description and falls back
                            // to the plain title when that is null or empty.
                            msg.title =shareObject.getWeixinTimelineDesc();
                            if (TextUtils.isEmpty(msg.title)) msg.title =shareObject.getTitle();

                            // Without an image URL the app's share_icon drawable is used instead,
                            // so a bitmap is available unless loading fails.
                            Bitmap bitmap = hasImage ? PhotoUtil.loadPhoto(context, shareObject.getImage()) : BitmapFactory.decodeResource(context.getResources(), R.drawable.share_icon);
                            if (hasUrl) {
                                WXWebpageObject webpage = new WXWebpageObject();
                                webpage.webpageUrl = shareObject.getUrl();
                                msg.mediaObject = webpage;
                            } else {
                                // With no URL the bitmap itself becomes the shared content,
                                // encoded with arguments 512 * 1024 = 524288 and 750; the same
                                // bitmap also gives the smaller thumbnail below.
                                WXImageObject imageObject = new WXImageObject();
                                imageObject.imageData = BitmapUtils.bytesOfBitmapThumb(bitmap, 512 * 1024, 750, false);
                                msg.mediaObject = imageObject;
                            }
                            if (bitmap != null) {
                                msg.thumbData = BitmapUtils.bytesOfBitmapThumb(bitmap, 32 * 1024, 120, true);
                            }

                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            req.transaction = "webpage_" + String.valueOf(System.currentTimeMillis());
                            req.message = msg;
                            req.scene = SendMessageToWX.Req.WXSceneTimeline;

                            // The send result is only logged; it does not change which callbacks
                            // run.
                            boolean r = api.sendReq(req);
                            Log.v("devlog", "wechat shareWebPage:" + r);
                        }

                        // The after callback runs once the request has been handed to the SDK, not
                        // when the user finishes in WeChat, and any exception earlier in the task
                        // skips it.
                        Callback2<Void> cb2 = afterShareCallback == null ? null : afterShareCallback.get();
                        if (cb2 != null) {
                            cb2.callback(null);
                        }
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * errCode is the raw SDK code, and success is true only for 0.
     */
    public interface PayCallback {
        void onWeChatPayFinish(boolean success, int errCode);
    }

    /**
     * Held weakly and owned by the caller, who passes the WeakReference itself to pay.
     */
    WeakReference<PayCallback> payCallback;

    /**
     * WXPayEntryActivity calls this on the pay instance; the result is dropped when the callback
     * is unset or already collected.
     */
    public void handlePayResult(BaseResp resp) {
        PayCallback payCallback = this.payCallback==null? null : this.payCallback.get();
        if (payCallback !=null) payCallback.onWeChatPayFinish(resp.errCode == 0, resp.errCode);
    }

    /**
     * Stores the callback, makes sure the SDK handle exists, then copies each payment field from
     * info into a PayReq and sends it. WXPayEntryActivity reports only to getPayInstance(), so
     * this must be called on that instance for the callback to fire. Exceptions while building or
     * sending are ignored with no callback.
     */
    public final void pay(Context context, WeChatPaymentInfoBean info, WeakReference<PayCallback> payCallback) {
        this.payCallback = payCallback;
        this.init(context);
        try {
            PayReq req = new PayReq();
            req.appId = info.getAppId();
            req.partnerId = info.getPartnerId();
            req.prepayId = info.getPrepayId();
            req.nonceStr = info.getNoncestr();
            req.timeStamp = info.getTimestamp();
            req.packageValue = info.getPackageValue();
            req.sign = info.getSign();

            api.sendReq(req);
        } catch (Exception e) {
        }
    }

    /**
     * Returns null until init has run.
     */
    public IWXAPI getApi() {
        return api;
    }
}
