/*
 * Login screen fragment for mobile-and-password sign-in, several third-party sign-ins,
 * registration and password reset. Each login path shows the activity loading indicator before it
 * starts, dismisses it on failure, and on success tells the host activity through OnLoginListener.
 * When a password arrives in the arguments, init fills the inputs and submits at once. Results of
 * registration screens started for result (request codes 201 and 202) and of the QQ flow come back
 * through onActivityResult. onStart refreshes which third-party buttons are visible and schedules
 * a fallback dismissal of the loading indicator.
 */
package com.valnovio.talrizo.module.entry.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.MiSignIn;
import com.talrizo.core.bean.ServerBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.common.SystemConfigManager;
import com.talrizo.core.business.config.ServerManager;
import com.talrizo.core.business.login.LoginManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.BackgroundExecutor;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.EventLogger;
import com.talrizo.libmiuni.MiUniHelper;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.qq.QqLogin;
import com.valnovio.talrizo.wbapi.IWeiboApi;
import com.valnovio.talrizo.wxapi.IWeChatApi;

import java.lang.ref.WeakReference;

@BindLayout(R.layout.splash_login2)
public class SplashLoginFragment extends BaseFragmentPh implements MiUniHelper.LoginCallback {

    /**
     * Implemented by the host activity. hasRegist is true for third-party and registration results
     * and false for the mobile-password and uid logins.
     */
    public interface OnLoginListener {
        void onLogin(boolean hasRegist);
    }

    /**
     * Argument keys read in init. These fields are public static but not final, so callers must
     * use the same field to build arguments.
     */
    public static String ARG_MOBILE = "KEY_S_MOBILE";
    public static String ARG_PASSWORD = "KEY_S_PASSWORD";

    @BindView(R.id.miButton)
    View miContainer;
    @BindView(R.id.huaweiButton)
    View huaweiContainer;
    @BindView(R.id.wechatButton)
    View wechatContainer;
    @BindView(R.id.sinaButton)
    View sinaContainer;
    @BindView(R.id.qqButton)
    View qqContainer;
    @BindView(R.id.thirdLoginContainer)
    View thirdLoginContainer;


    @Override
    protected void onPreCreate() {

    }


    private String getPassword() {
        return ((EditText) findViewById(R.id.password)).getText().toString();
    }

    /**
     * Enables loginButton only when both inputs hold at least one character, for example mobile
     * "138" and password "" leaves it disabled. Any exception while looking up or reading the
     * views is swallowed, and the button keeps its previous state.
     */
    private void updateLoginButton() {
        try {
            EditText mobileInput = (EditText) findViewById(R.id.mobile);
            EditText passwordInput = (EditText) findViewById(R.id.password);
            findViewById(R.id.loginButton).setEnabled(mobileInput.getText().length() > 0 && passwordInput.getText().length() > 0);
        } catch (Exception exception) {
            // ignore
        }
    }

    private void doMobileTextChanged(CharSequence cs) {
    }

    /**
     * Shows each third-party button only if its provider is usable, checked by installed package
     * names. The mi button additionally needs isXiaomi(), MiUniHelper availability and the server
     * config not hiding it.
     */
    private void updateThirdLoginVisibility() {
        final boolean wechatAble = AppUtil.isAppInstalled(getContext(), "com.tencent.mm");
        final boolean sinaAble = AppUtil.isAppInstalled(getContext(), "com.sina.weibo", "com.weico.international");
        final boolean qqAble = AppUtil.isAppInstalled(getContext(), "com.tencent.mobileqq", "com.tencent.tim");

        final boolean isX = AppManager.getInstance().isXiaomi();
        final boolean miAble = isX && MiUniHelper.isMiAvailable() && !SystemConfigManager.getInstance().isHideMiLogin();
        final boolean huaweiAble = false;

        huaweiContainer.setVisibility(huaweiAble ? View.VISIBLE : View.GONE);
        wechatContainer.setVisibility(wechatAble ? View.VISIBLE : View.GONE);
        sinaContainer.setVisibility(sinaAble ? View.VISIBLE : View.GONE);
        qqContainer.setVisibility(qqAble ? View.VISIBLE : View.GONE);
        miContainer.setVisibility(miAble ? View.VISIBLE : View.GONE);
        // The outer container is hidden when none of the four checked providers is usable, so an
        // empty row is never shown. huaweiAble does not take part in this check.
        thirdLoginContainer.setVisibility(wechatAble || sinaAble || qqAble || miAble ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void init(Bundle bundle) {
        final EditText mobileInput = (EditText) findViewById(R.id.mobile);
        final EditText passwordInput = (EditText) findViewById(R.id.password);


        // The watchers are registered before the argument text is set below, so filling the inputs
        // from arguments also runs updateLoginButton.
        mobileInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    doMobileTextChanged(s);
                    updateLoginButton();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            }
        );
        passwordInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    updateLoginButton();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            }
        );

        Bundle bd = getArguments();
        // A missing ARG_MOBILE gives setText(null), which leaves the field empty. The cursor is
        // then moved to the end of whatever text was set.
        mobileInput.setText(bd != null ? bd.getString(ARG_MOBILE) : null);
        mobileInput.setSelection(mobileInput.length());
        final String password = bd != null ? bd.getString(ARG_PASSWORD) : null;
        // A supplied password triggers an immediate login attempt with the prefilled credentials.
        // Passing null as the view is fine because onLoginClicked does not read its parameter.
        if (password != null) {
            passwordInput.setText(password);
            updateLoginButton();
            onLoginClicked(null);
        }

    }

    /**
     * Returns null when the fragment is detached or the host does not implement OnLoginListener,
     * so every caller null-checks the result.
     */
    OnLoginListener getLoginListener() {
        FragmentActivity activity = getActivity();
        if (activity instanceof OnLoginListener) return (OnLoginListener) activity;
        else return null;
    }

    @Override
    protected void reloadUi(ModelNotifier mn) {
    }

    /**
     * Trimmed, unlike getPassword, so leading or trailing spaces in the mobile field never reach
     * the login request.
     */
    public String getMobile() {
        return ((EditText) findViewById(R.id.mobile)).getText().toString().trim();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 201 and 202 belong to registration screens, and 202 is used by
        // onMiUniLogin. Only RESULT_OK reports a login. Any other result code for these two is
        // dropped without reaching super.
        if ((requestCode == 201 || requestCode == 202) ) {
            if (resultCode == Activity.RESULT_OK) {
                OnLoginListener loginListener = getLoginListener();
                if (loginListener!=null) {
                    loginListener.onLogin(true);
                }
            }
        }
        else if (QqLogin.onActivityResult(requestCode, resultCode, data, new QqLogin.LoginCallback() {
            @Override
            public void onQQLoginFinish(boolean success, UserResponseBean ubr) {
                Activity activity = getActivity();
                // The callback can run after the activity is finishing, so UI work is skipped in
                // that case.
                if (activity!=null && !activity.isFinishing()) {
                    if (success) {
                        OnLoginListener loginListener = getLoginListener();
                        if (loginListener != null) {
                            loginListener.onLogin(true);
                        }
                    }
                    else {
                        dismissActivityLoading();
                    }
                }
            }
        })) return;
        else super.onActivityResult(requestCode, resultCode, data);


    }


    @BindClick(R.id.loginButton)
    public void onLoginClicked(View view) {
        // On non-production servers the passwords "User"/"XUser" log in directly by uid
        if (!ServerBean.isProduction(ServerManager.getInstance().getCurrentServer()) && (getPassword().equalsIgnoreCase("User") || getPassword().equalsIgnoreCase("XUser"))) {
            String uid = getMobile();
            try {
                if (getPassword().equalsIgnoreCase("XUser")) {
                    uid = "" + AppUtil.decodeUid(Long.parseLong(getMobile()));
                }
            } catch (Exception e) {
            }
            showActivityLoading();
            LoginManager.getInstance().requestLoginByUid(getActivity(), uid, new ActionTask.ResultCallback<UserResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse actionResponse, UserResponseBean userResponseBean) {
                    dismissActivityLoading();
                    if (ResponseBean.isSuccess(userResponseBean)) {
                        OnLoginListener loginListener = getLoginListener();
                        if (loginListener!=null) {
                            loginListener.onLogin(false);
                        }
                    } else {
                        dismissActivityLoading();
                        showNetworkError(userResponseBean);
                    }
                }
            });
        } else {
            showActivityLoading();

            // On success the loading indicator is not dismissed here. It stays up until the host
            // reacts, or until the timer posted in onStart fires.
            LoginManager.getInstance().requestLogin(getActivity(), getMobile(), getPassword(), new ActionTask.ResultCallback<UserResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse actionResponse, UserResponseBean userResponseBean) {
                    if (ResponseBean.isSuccess(userResponseBean)) {
                        OnLoginListener loginListener = getLoginListener();
                        if (loginListener!=null) {
                            loginListener.onLogin(false);
                        }
                    } else {
                        dismissActivityLoading();
                        showNetworkError(userResponseBean);
                    }
                }
            });
        }
    }


    public void onJustLookClicked(View view) {
        EventLogger.logEvent("click_just_look_around");

        showActivityLoading();

        // The user reset, the store and FlowUtil.initResource run on a background queue. startHome
        // is then posted back to the UI thread, because it starts the home screen from the
        // activity.
        BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {
            @Override
            public void run() {
                // Only when nobody is logged in is a fake user created and persisted, so an
                // existing session is kept.
                if (ContextManager.getInstance().getCurrentUser() == null) {
                    ContextManager.getInstance().resetToFakeUser();
                    ContextManager.getInstance().store(getContext());
                }
                FlowUtil.initResource(getApplicationContext());
                dismissActivityLoading();

                MainThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FlowUtil.startHome(getActivity());
                    }
                });
            }
        });
    }

    @BindClick(R.id.qqButton)
    public void onQQButtonClicked(View view) {
        EventLogger.logEvent("click_qq_login");

        showActivityLoading();
        // The fragment itself is passed, so the QQ result can come back through this fragment's
        // onActivityResult, which forwards it to QqLogin.
        QqLogin.getInstance().sendLogin(SplashLoginFragment.this, new QqLogin.LoginCallback() {
            public void onQQLoginFinish(boolean success, UserResponseBean ubr) {
                Activity activity = getActivity();
                if (activity!=null && !activity.isFinishing()) {
                    if (success) {
                        OnLoginListener loginListener = getLoginListener();
                        if (loginListener != null) {
                            loginListener.onLogin(true);
                        }
                    }
                    // Dismissal happens on both success and failure, but only while the activity
                    // is still alive.
                    dismissActivityLoading();
                }
            }

        });

    }

    @BindClick(R.id.wechatButton)
    public void onWechatButtonClicked(View view) {
        EventLogger.logEvent("click_wx_login");


        showActivityLoading();
        // The WeChat API is initialised before every login request, not once per fragment.
        IWeChatApi.getDefaultInstance().init(getContext());
        IWeChatApi.getDefaultInstance().sendLogin(getActivity(), new IWeChatApi.LoginCallback() {

            public void onWeChatLoginFinish(boolean success, UserResponseBean ubr) {
                Activity activity = getActivity();
                if (activity!=null && !activity.isFinishing()) {
                    if (success) {
                        OnLoginListener loginListener = getLoginListener();
                        if (loginListener != null) {
                            loginListener.onLogin(true);
                        }
                    }
                    dismissActivityLoading();
                }
            }

        });
    }

    @BindClick(R.id.sinaButton)
    public void onSinaButtonClicked(View view) {
        EventLogger.logEvent("click_wb_login");
        showActivityLoading();

        IWeiboApi.getInstance().init(getContext());
        IWeiboApi.getInstance().sendLogin(SplashLoginFragment.this, new IWeiboApi.LoginListener() {
            @Override
            public void onWeiboLoginFinish(boolean success, UserBean userBean) {
                Activity activity = getActivity();
                if (activity!=null && !activity.isFinishing()) {
                    if (success) {
                        OnLoginListener loginListener = getLoginListener();
                        if (loginListener != null) {
                            loginListener.onLogin(true);
                        }
                    }
                    dismissActivityLoading();
                }

            }
        });
    }

    /**
     * Replaces this screen without adding to the back stack, so Back does not return to the login
     * form. The current mobile text is carried over as MOBILE_KEY.
     */
    @BindClick(R.id.registButton)
    public void onRegistClicked(View view) {
        Fragment f = new SplashRegistMobileFragment();
        Bundle bd = new Bundle();
        bd.putString(SplashRegistMobileFragment.MOBILE_KEY, getMobile());
        f.setArguments(bd);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.content, f);
        ft.commitAllowingStateLoss();
    }


    @BindClick(R.id.miButton)
    public void onMiButtonClicked(View view) {
        // The callback is held only through a WeakReference, so a pending login does not keep a
        // destroyed fragment reachable. The result arrives in onMiUniLogin.
        MiUniHelper.login(getHostActivity(), false, new WeakReference<MiUniHelper.LoginCallback>(this));
    }

    /**
     * A failed login does nothing, because no loading indicator was shown for it. On success the
     * token and sessionId are exchanged for a session through requestMiLogin.
     */
    @Override
    public void onMiUniLogin(boolean succed, final String token, final String sessionId, final String nickName, final String headImg) {
        if (succed) {
            showActivityLoading();
            LoginManager.getInstance().requestMiLogin(getContext(), token, sessionId, new ActionTask.ResultCallback<UserResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse actionResponse, UserResponseBean userResponseBean) {
                    dismissActivityLoading();
                    if (ResponseBean.isSuccess(userResponseBean)) {
                        OnLoginListener loginListener = getLoginListener();
                        if (loginListener!=null) {
                            loginListener.onLogin(true);
                        }
                    } else if (ResponseBean.isStatusMatch(userResponseBean, "2")) {
                        MiSignIn miSignIn = new MiSignIn();
                        miSignIn.setUid(token);
                        miSignIn.setSessionId(sessionId);
                        miSignIn.setNickName(nickName);
                        miSignIn.setHeadImg(headImg);

                        FlowUtil.startMiRegist(asHost(), miSignIn, 202);
                    } else {
                        showNetworkError(userResponseBean);
                    }
                }
            });
        }
    }



    /**
     * Only logs the click event. No login is started.
     */
    @BindClick(R.id.huaweiButton)
    public void onHuaweiButtonClicked(View view) {
        EventLogger.logEvent("click_hw_login");
    }

    @BindClick(2131296891)
    public void onForgotClicked(View view) {
        EventLogger.logEvent("click_forgot_password");
        Fragment f = new SplashForgotPasswordFragment();
        Bundle bd = new Bundle();
        bd.putString(SplashForgotPasswordFragment.ARG_MOBILE, getMobile());
        f.setArguments(bd);
        // Unlike onRegistClicked, this transaction is added to the back stack with slide
        // animations, so Back returns to the login form.
        getFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_rtl, R.anim.slide_out_rtl, R.anim.slide_in_ltr, R.anim.slide_out_ltr).addToBackStack(null).replace(R.id.content, f).commitAllowingStateLoss();
    }


    @BindClick(R.id.protocolTxt)
    public void onProtocolClicked(View view) {
        FlowUtil.startWebView(getActivity(), "http://www.fitness-app.example/terms/ystk.html", null);
    }
    @BindClick(R.id.privacyTxt)
    public void onPrivacyClicked(View view) {
        // The privacy link uses the URL from SystemConfigManager, while onProtocolClicked uses a
        // fixed address.
        FlowUtil.startWebView(getActivity(), SystemConfigManager.getInstance().getUserProtocolUrl(), null);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Dismisses any loading indicator still showing 3.5 seconds after each start. This covers
        // success paths that never dismiss it themselves.
        MainThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                dismissActivityLoading();
            }
        }, 3500);

        // Runs on every start, so installing or removing a provider app while away updates the
        // buttons on return.
        SplashLoginFragment.this.updateThirdLoginVisibility();
    }
}
