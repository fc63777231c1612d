/*
 * Handles QQ sign-in and sharing through the Tencent SDK. Sign-in starts in sendLogin or arrives
 * through onActivityResult, stores the returned token and openid on a Tencent instance, fetches
 * the QQ profile in requestUserInfo, and finishes in requestLogin. requestLogin either binds QQ to
 * the signed-in account or logs in through the server, and SDK errors, cancels and profile-parsing
 * failures along the way report false to the LoginCallback. share and shareZone optionally upload
 * the image in the background, build the share bundle and call the SDK on the UI thread, wrapped
 * by before and after hooks that setShareListener stores on the singleton.
 */
package com.valnovio.talrizo.qq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.ControllerHost;
import com.talrizo.core.bean.ShareObjectBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserResponseBean;
import com.talrizo.core.business.Callback2;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.common.SystemConfigManager;
import com.talrizo.core.business.login.LoginManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.BackgroundExecutor;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.util.PhotoUtil;
import com.talrizo.core.util.ViewUtil;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.json.JSONObject;

public class QqLogin {

    /**
     * Receives the outcome of a login or bind. userResponse is null on SDK errors, cancels or
     * unreadable profile data.
     */
    public interface LoginCallback {
        void onQQLoginFinish(boolean success, UserResponseBean userResponse);
    }

    /**
     * The app id used for every Tencent.createInstance call in this class.
     */
    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    /**
     * Shared instance. The login flow itself uses static methods, while sharing and the share
     * hooks live on this object.
     */
    public static final QqLogin instance = new QqLogin();

    public static QqLogin getInstance() {
        return instance;
    }

    /**
     * Hooks run with null around each share. The before hook is called first, and the after hook
     * is called right after the SDK share call is issued on the UI thread, not when the user
     * finishes sharing.
     */
    Callback2<Void> beforeShareCallback;
    Callback2<Void> afterShareCallback;

    /**
     * Copies access_token, expires_in and openid from the SDK response onto qqLogin. If any key is
     * missing, getString throws and nothing is set; if any value is empty, nothing is set either.
     */
    public static void initOpenidAndToken(Tencent qqLogin, JSONObject jsonObject) {
        try {
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {
                qqLogin.setAccessToken(token, expires);
                qqLogin.setOpenId(openId);
            }
        } catch(Exception ex) {}
    }

    /**
     * Returns true only for the QQ login request code, telling the caller the result was consumed
     * here. The response is then handled the same way as in sendLogin.
     */
    public static final boolean onActivityResult(int requestCode, int resultCode, Intent data, final LoginCallback callback) {
        // request code used by the QQ SDK for login
        if (requestCode == 11101) {
            Tencent.handleResultData(data, new IUiListener() {
                @Override
                public void onComplete(Object response) {
                    if (response instanceof JSONObject) {
                        // Token and openid are set on this instance so that requestUserInfo can
                        // read them back.
                        Tencent qqLogin =  Tencent.createInstance(QQ_APP_ID, AppManager.getInstance().getAppContext());

                        initOpenidAndToken(qqLogin, (JSONObject)response);

                        // The profile lookup continues with the app context, and its outcome is
                        // what reaches the callback.
                        requestUserInfo(AppManager.getInstance().getAppContext(), qqLogin, callback);
                   }
                }

                // SDK errors and cancels both report failure with no response.
                @Override
                public void onError(UiError e) {
                    if (callback != null) {
                        callback.onQQLoginFinish(false, null);
                    }
                }

                @Override
                public void onWarning(int i) {}

                @Override
                public void onCancel() {
                    if (callback != null) {
                        callback.onQQLoginFinish(false, null);
                    }
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Chooses bind when a user is signed in and not yet bound to QQ, and otherwise performs a QQ
     * login on the server.
     */
    public static final void requestLogin(final Context context, String qqOpenId, String qqName, String qqPhotoUrl, String qqGender, final LoginCallback callback) {
        if (ContextManager.getInstance().isLoggedIn() && !UserBean.isQQBind(ContextManager.getInstance().getCurrentUser())) {
            LoginManager.getInstance().requestBindQQ(context, qqOpenId, qqName, new ActionTask.ResultCallback<ResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean result) {
                    // Bind returns a plain ResponseBean, so it is wrapped in a UserResponseBean
                    // with status "1" or "0" and the current user. This gives both branches the
                    // same callback shape.
                    if (callback != null) {
                        UserResponseBean r = new UserResponseBean();
                        r.setStatus(ResponseBean.isSuccess(result) ?  "1" : "0");
                        r.setUser(ContextManager.getInstance().getCurrentUser());
                        r.setMessage(result != null ? result.getMessage() : null);
                        callback.onQQLoginFinish(ResponseBean.isSuccess(result), r);
                    }
                }
            });
        } else {
            LoginManager.getInstance().requestQQLogin(context, qqOpenId, qqName, qqPhotoUrl, null, qqGender, null, new ActionTask.ResultCallback<UserResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, UserResponseBean result) {
                    if (callback != null) {
                        // Success needs both a successful response and a non-null result.
                        callback.onQQLoginFinish(response.isSuccess() && result != null, result);
                    }
                }
            });
        }
    }


    /**
     * Fetches the QQ profile with the token stored on qqLogin. It then passes the nickname, photo
     * URL, mapped gender and openid to requestLogin.
     */
    public static final void requestUserInfo(final Context context, final Tencent qqLogin, final LoginCallback callback) {
        UserInfo u = new UserInfo(context, qqLogin.getQQToken());
        u.getUserInfo(new IUiListener() {
            @Override
            public void onComplete(Object response) {
                // Stays false if the response is not JSON, a key is missing or requestLogin
                // throws, so the callback then gets a failure.
                boolean handled = false;
                if (response instanceof JSONObject) {
                    JSONObject jsonResponse = (JSONObject) response;
                    try {
                        String qqName = jsonResponse.getString("nickname");
                        String qqPhotoUrl = jsonResponse.getString("figureurl_qq_2");
                        // figureurl_qq_2 is preferred, and when it is empty, figureurl_qq_1 is
                        // used.
                        if (TextUtils.isEmpty(qqPhotoUrl)) {
                            qqPhotoUrl = jsonResponse.getString("figureurl_qq_1");
                        }
                        String qqGender = jsonResponse.getString("gender");
                        // Gender is sent as a code: the first literal maps to "1", the second to
                        // "2", and any other value to "0".
                        String g = "0";
                        if ("男".equals(qqGender))
                            g = "1";
                        else if ("女".equals(qqGender))
                            g = "2";
                        requestLogin(context, qqLogin.getOpenId(), qqName, qqPhotoUrl, g, callback);
                        handled = true;
                    } catch(Exception ex) {
                    }
                }
                if (!handled) {
                    if (callback != null) {
                        callback.onQQLoginFinish(false, null);
                    }
                }
            }

            @Override
            public void onError(UiError e) {
                if (callback != null) {
                    callback.onQQLoginFinish(false, null);
                }
            }

            @Override
            public void onWarning(int i) {
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onQQLoginFinish(false, null);
                }
            }
        });
    }

    /**
     * Asks the SDK whether single sign-on through the installed QQ client is available for this
     * activity.
     */
    public boolean isAppValid(Activity activity) {
       return  Tencent.createInstance(QQ_APP_ID, activity.getApplicationContext()).isSupportSSOLogin(activity);
    }

    /**
     * Reports whether the SDK instance for this app id holds a valid session.
     */
    public boolean isTokenValid(Context ctx) {
        return Tencent.createInstance(QQ_APP_ID, ctx.getApplicationContext()).isSessionValid();
    }

    public void sendLogin(final ControllerHost controllerHost, final LoginCallback callback) {
        try {
            final Tencent qqLogin = Tencent.createInstance(QQ_APP_ID, controllerHost.getApplicationContext());

            IUiListener loginListener = new IUiListener() {
                @Override
                public void onComplete(Object response) {
                    if (response instanceof JSONObject) {
                        // A fresh instance from the app context receives the token, matching the
                        // onActivityResult path. The profile request then uses the host's context.
                        Tencent qqLogin =  Tencent.createInstance(QQ_APP_ID, AppManager.getInstance().getAppContext());

                        initOpenidAndToken(qqLogin, (JSONObject)response);

                        requestUserInfo(controllerHost.getContext(), qqLogin, callback);
                    }
                }

                @Override
                public void onError(UiError e) {
                    if (callback != null) {
                        callback.onQQLoginFinish(false, null);
                    }
                }

                @Override
                public void onWarning(int i) {
                }

                @Override
                public void onCancel() {
                    if (callback != null) {
                        callback.onQQLoginFinish(false, null);
                    }
                }
            };

            // Fragment is tested first and logs in through its activity. A host that is neither a
            // Fragment nor an Activity gets no login and no callback.
            if (controllerHost instanceof Fragment) {
                qqLogin.login(controllerHost.getActivity(), "all", loginListener);
            } else if (controllerHost instanceof Activity) {
                qqLogin.login(((Activity)controllerHost), "all", loginListener);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Replaces both hooks on the singleton, and they apply to every later share and shareZone
     * call.
     */
    public void setShareListener(Callback2<Void> beforeShareCallback, Callback2<Void> afterShareCallback) {
        this.beforeShareCallback = beforeShareCallback;
        this.afterShareCallback = afterShareCallback;
    }

    /**
     * Runs the before hook, then prepares the share on the background queue, uploading the image
     * first when needed, and posts the SDK call to the UI thread. The callback gets true on
     * completion and false on error, cancel or upload failure.
     */
    public void share(final Activity context, final ShareObjectBean shareObject, final Callback2<Boolean> callback) {
        if (beforeShareCallback != null) {
            beforeShareCallback.callback(null);
        }

        try {

            final Runnable doShare =new Runnable() {
                @Override
                public void run() {

                    // The image URL is resolved here, after any upload, with an empty default.
                    final String photoUrl = PhotoUtil.getUrl(shareObject.getImage(), "");

                    final Tencent qqTencent = Tencent.createInstance(QQ_APP_ID, context.getApplicationContext());

                    final Bundle params = new Bundle();
                    // A missing or blank share URL falls back to the image URL. For example, "  "
                    // gives the photo link as the target.
                    params.putString("targetUrl",
                            shareObject.getUrl() != null && shareObject.getUrl().trim().length() > 0 ? shareObject.getUrl() : photoUrl);
                    params.putString("title", shareObject.getTitle());
                    params.putString("imageUrl", photoUrl);
                    params.putString("summary", shareObject.getContent());

                    // The SDK call and the after hook run on the UI thread, while the bundle was
                    // built on the background queue.
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            qqTencent.shareToQQ(context, params, new IUiListener() {
                                @Override
                                public void onComplete(Object response) {
                                    if (callback != null) {
                                        callback.callback(true);
                                    }
                                }

                                @Override
                                public void onError(UiError e) {
                                    if (callback != null) {
                                        callback.callback(false);
                                    }
                                }

                                @Override
                                public void onWarning(int i) {
                                }

                                @Override
                                public void onCancel() {
                                    if (callback != null) {
                                        callback.callback(false);
                                    }
                                }
                            });
                            // When no hook is set nothing runs. The hook fires whether or not the
                            // share later succeeds.
                            if (afterShareCallback != null) {
                                afterShareCallback.callback(null);
                            }
                        }
                    });
                }
            };

            // On upload failure the callback gets false and a network error is shown, and both the
            // share and the after hook are skipped.
            if (shareObject.isNeedUploadImage()) {
                BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {
                    @Override
                    public void run() {
                        if (PhotoUtil.uploadPhotos(context, shareObject.getImage())) {
                            doShare.run();
                        } else {
                            if (callback != null) {
                                callback.callback(false);
                            }
                            ViewUtil.showNetworkError(context, null);
                        }
                    }
                });
            } else {
                // Even without an upload, the bundle is built on the background queue.
                BackgroundExecutor.runOnMultiThreadQueue(doShare);
            }
        } catch(Exception ex) {}
    }

    /**
     * Follows the same flow as share but targets Qzone. imageUrl is sent as a one-item list, and
     * when no image URL resolves, the configured logo URL is used instead.
     */
    public void shareZone(final Activity context, final ShareObjectBean shareObject, final Callback2<Boolean> callback) {
        if (beforeShareCallback != null) {
            beforeShareCallback.callback(null);
        }
        try {
            final Runnable doShare =new Runnable() {
                @Override
                public void run() {

                    final Tencent qqTencent = Tencent.createInstance(QQ_APP_ID, context.getApplicationContext());

                    final Bundle params = new Bundle();
                    final String url = shareObject.getUrl();
                    final String photoUrl = PhotoUtil.getUrl(shareObject.getImage(), "");
                    params.putString("targetUrl",
                            url != null && url.trim().length() > 0 ?  url : photoUrl);

                    params.putString("title", shareObject.getTitle());

                    // Always holds one entry: the photo URL if non-blank, or else the logo URL.
                    ArrayList<String> imageUrls = new ArrayList<String>();
                    if (photoUrl != null && photoUrl.trim().length() > 0) {
                        imageUrls.add(photoUrl);
                    } else {
                        imageUrls.add(SystemConfigManager.getInstance().getLogoUrl());
                    }

                    params.putStringArrayList("imageUrl", imageUrls);
                    params.putString("summary", shareObject.getContent());

                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            qqTencent.shareToQzone(context, params, new IUiListener() {
                                @Override
                                public void onComplete(Object response) {
                                    if (callback != null) {
                                        callback.callback(true);
                                    }
                                }

                                @Override
                                public void onError(UiError e) {
                                    if (callback != null) {
                                        callback.callback(false);
                                    }
                                }

                                @Override
                                public void onWarning(int i) {
                                }

                                @Override
                                public void onCancel() {
                                    if (callback != null) {
                                        callback.callback(false);
                                    }
                                }
                            });
                            if (afterShareCallback != null) {
                                afterShareCallback.callback(null);
                            }
                        }
                    });
                }
            };

            if (shareObject.isNeedUploadImage()) {
                BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {
                    @Override
                    public void run() {
                        if (PhotoUtil.uploadPhotos(context, shareObject.getImage())) {
                            doShare.run();
                        } else {
                            if (callback != null) {
                                callback.callback(false);
                            }
                            ViewUtil.showNetworkError(context, null);
                        }
                    }
                });
            } else {
                // Unlike share, the bundle here is built on the calling thread when no upload is
                // needed. Only the SDK call is posted to the UI thread.
                doShare.run();
            }
        } catch(Exception ex) {}
    }

}
