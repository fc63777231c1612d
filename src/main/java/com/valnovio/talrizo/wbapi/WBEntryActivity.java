/*
 * Activity that starts Weibo SSO authorization as soon as it is created and turns the result into
 * an app login or an account binding. With a valid token, it saves the token in TokenManager,
 * fetches the Weibo profile with UserShowApi and passes it to requestLogin. requestLogin then
 * binds Weibo to the logged-in account, returns at once, or logs in with Weibo on the server.
 * Every path ends in finish(), with RESULT_OK set when success is to be reported to
 * IWeiboApi.handleLoginActivityResult. The KEY_B_LOCAL_LOGIN extra decides whether server results
 * are checked before success is reported.
 */
package com.valnovio.talrizo.wbapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.login.LoginManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.wbapi.model.User;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class WBEntryActivity extends BaseActivityPh implements WeiboAuthListener {
    private SsoHandler ssoHandler;
    /**
     * Defaults to true and is overwritten from the launching intent in onCreate. When false,
     * server results are not checked and RESULT_OK is set anyway.
     */
    private boolean localLogin = true;

    private void showLoginError() {
        ViewUtil.showToast(getActivity(), "微博登录异常");
    }

    /**
     * Prefers the HD avatar, then the large one; returns null when both are empty.
     */
    private String getAvatar(User user) {
        if (!TextUtils.isEmpty(user.avatar_hd)) {
            return user.avatar_hd;
        } else if (!TextUtils.isEmpty(user.avatar_large)) {
            return user.avatar_large;
        }
        return null;
    }

    /**
     * Maps Weibo gender codes to server values: "m" to "1", "f" to "2", and anything else, null
     * included, to "0".
     */
    private String getGender(User user) {
        if ("m".equals(user.gender)) {
            return "1";
        } else if ("f".equals(user.gender)) {
            return "2";
        }
        return "0";
    }

    /**
     * Prefers name, then screen_name, then an empty string.
     */
    private String getUserName(User user) {
        if (user.name != null) {
            return user.name;
        }
        if (user.screen_name != null) {
            return user.screen_name;
        }
        return "";
    }

    private void requestLogin(User user) {
        // There are three cases. Logged in without a Weibo binding leads to a bind request. Logged
        // in in non-local mode leads to success with no request. Otherwise a Weibo login is sent.
        // Example: logged in, already bound, with localLogin true, falls through to the login
        // request.
        if (ContextManager.getInstance().isLoggedIn() && !UserBean.isWeiboBind(ContextManager.getInstance().getCurrentUser())) {
            LoginManager.getInstance().requestBindWeibo(this, user.id, user.name, new ActionTask.ResultCallback<ResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean responseBean) {
                    dismissLoading();
                    if (localLogin) {
                        // In local mode, a failed bind shows the error and finishes without
                        // setting a result, which Android reports as RESULT_CANCELED, so the
                        // caller sees a failure.
                        if (ResponseBean.isSuccess(responseBean)) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            showNetworkError(responseBean);
                            finish();
                        }
                    } else {
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            });
        } else if (!localLogin && ContextManager.getInstance().isLoggedIn()) {
            setResult(RESULT_OK);
            finish();
        } else {
            // Sends the Weibo id, screen name, chosen avatar, description and mapped gender.
            LoginManager.getInstance().requestWbLogin(this, user.id, user.screen_name, getAvatar(user), user.description, getGender(user), null, new ActionTask.ResultCallback<UserResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, UserResponseBean responseBean) {
                    dismissLoading();
                    if (localLogin) {
                        // Success needs both the transport response and the parsed bean to
                        // succeed; a null bean counts as failure.
                        if (response.isSuccess() && responseBean != null && responseBean.isSuccess()) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            showNetworkError(responseBean);
                            finish();
                        }
                    } else {
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            });
        }
    }

    // SSO 授权结果需要交给 SsoHandler 处理
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwarding the result lets the SDK call onComplete, onCancel or onWeiboException on this
        // activity.
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCancel() {
        // Finishes without setting a result, so the login is reported as failed.
        finish();
    }

    @Override
    public void onComplete(Bundle bundle) {
        Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(bundle);
        if (mAccessToken.isSessionValid()) {
            // The token is saved before the profile request, so it stays stored even if the later
            // server login fails.
            TokenManager.getInstance().saveToken(mAccessToken);
            UserShowApi userShowApi = new UserShowApi(this, IWeiboApi.APP_KEY, mAccessToken);
            try {
                // A uid that is not a number throws from parseLong and lands in the catch below,
                // which shows the login error.
                userShowApi.show(Long.parseLong(mAccessToken.getUid()), new RequestListener() {
                    @Override
                    public void onComplete(String responseStr) {
                        User user = null;
                        // An empty response, or one that User.parse turns into null, is treated as
                        // a login error.
                        if (!TextUtils.isEmpty(responseStr)) {
                            user = User.parse(responseStr);
                        }
                        if (user != null) {
                            requestLogin(user);
                        } else {
                            showLoginError();
                            finish();
                        }
                    }

                    @Override
                    public void onWeiboException(WeiboException e) {
                        showLoginError();
                        finish();
                    }
                });
            } catch (Exception e) {
                showLoginError();
                finish();
            }
        } else {
            showLoginError();
            finish();
        }
    }

    @Override
    public void onWeiboException(WeiboException e) {
        showLoginError();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults to true when the extra is absent.
        localLogin = getIntent().getBooleanExtra("KEY_B_LOCAL_LOGIN", true);

        AuthInfo aithInfo = new AuthInfo(this, IWeiboApi.APP_KEY, IWeiboApi.REDIRECT_URL, IWeiboApi.SCOPE);
        ssoHandler = new SsoHandler(this, aithInfo);
        // Authorization starts at once, with this activity as the listener for its result.
        ssoHandler.authorize(this);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {
    }

}
