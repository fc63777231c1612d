/*
 * Handles sign-up with a phone number or e-mail address, a password and a verify code, and also
 * offers WeChat and Mi account login and a guest "just look" entry. Each of these actions first
 * passes checkProtocolAccepted, which only succeeds after the terms checkbox has switched
 * protocolChecked on. Requesting a code may go through a captcha when the system config asks for
 * it, and a successful request starts the countdown that hides the resend button. Outcomes are
 * reported to the host activity through LoginCallback. Views and click handlers are attached
 * through the Bind annotations rather than manual lookups.
 */
package com.valnovio.talrizo.module.entry.splash;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindObj;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.MiSignIn;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.common.SystemConfigManager;
import com.talrizo.core.business.login.LoginManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.CommonUtils;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.ScheduledTask;
import com.talrizo.core.util.TaskScheduler;
import com.talrizo.core.util.ViewUtil;
import com.talrizo.libmiuni.MiUniHelper;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;
import com.valnovio.talrizo.business.VerifyUtil;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.wxapi.IWeChatApi;
import com.netease.nis.captcha.CaptchaListener;

import java.lang.ref.WeakReference;

@BindLayout(R.layout.splash_regist_mobile)
public class SplashRegistMobileFragment extends BaseFragmentPh implements MiUniHelper.LoginCallback {

    /**
     * The host activity implements this. getLoginListener returns it or null, while
     * notifyRegistSuccess casts directly; every onLogin call shown passes true.
     */
    public interface LoginCallback {
        void onRegistSuccess();

        void onLogin(boolean me);
    }

    /**
     * Argument key for a prefilled phone number or address, read in init.
     */
    public static String MOBILE_KEY="KEY_S_MOBILE";

    /**
     * The identifier sent may be a phone number or an e-mail address, since updateRegistButton
     * accepts either before enabling this button.
     */
    @BindClick(R.id.registButton)
    public void onRegistClicked(View v) {
        if (!checkProtocolAccepted()) {return;}
        showActivityLoading();
        LoginManager.getInstance().requestRegist(getActivity(), getMobile(), getPassword(), getVerifyCode(), new ActionTask.ResultCallback<UserResponseBean>() {
            @Override
            public void actionFinished(ActionRequest action, ActionResponse resp, UserResponseBean result) {
                // Both transport and body must succeed; otherwise showNetworkError gets the body,
                // which may be null. Loading is dismissed only after the outcome is handled.
                if (resp.isSuccess()) {
                    if (result!=null && result.isSuccess()) {
                        FlowUtil.initResource(getApplicationContext());
                        notifyRegistSuccess();
                    } else {
                        showNetworkError(result);
                    }
                } else {
                    showNetworkError(result);
                }
                dismissActivityLoading();
            }
        });
    }

    @BindClick(R.id.huaweiContainer)
    public void onHuaweiButtonClicked(View view) {
        // The click is logged before the protocol check, so it is counted even when the check
        // fails; nothing else follows it here.
        EventLogger.logEvent("click_hw_login");
        if (!checkProtocolAccepted()) {return;}
    }

    @BindClick(R.id.wechatContainer)
    public void onWechatButtonClicked(View view) {
        EventLogger.logEvent("click_wx_login");
        if (!checkProtocolAccepted()) {return;}
        showActivityLoading();
        // The WeChat API is initialised on each click before the login request is sent.
        IWeChatApi.getDefaultInstance().init(getContext());
        IWeChatApi.getDefaultInstance().sendLogin(getActivity(), new IWeChatApi.LoginCallback() {
            @Override
            public void onWeChatLoginFinish(boolean success, UserResponseBean data) {
                Activity a = getActivity();
                // If the activity has gone or is finishing, the callback returns early without
                // touching the UI, including the loading indicator.
                if (a==null || a.isFinishing()) {return;}

                // A failed WeChat login only dismisses the loading indicator; no error is shown.
                if (success) {
                    LoginCallback loginCallback = getLoginListener();
                    if (loginCallback !=null) {
                        loginCallback.onLogin(true);
                    }
                }
                dismissActivityLoading();
            }
        });
    }

    @BindClick(R.id.miContainer)
    public void onMiButtonClicked(View view) {
        EventLogger.logEvent("CLICK_MI_LOGIN");
        if (!checkProtocolAccepted()) {return;}
        // The helper gets this fragment through a WeakReference, so it does not keep the fragment
        // alive; the result comes back in onMiUniLogin.
        MiUniHelper.login(getHostActivity(), false, new WeakReference<>((MiUniHelper.LoginCallback)this));
    }

    @Override
    public void onMiUniLogin(boolean success, String uid, String sessionId, String nickName, String headImg) {
        if (success) {
            showActivityLoading();
            LoginManager.getInstance().requestMiLogin(getContext(), uid, sessionId, new ActionTask.ResultCallback<UserResponseBean>() {
                @Override
                public void actionFinished(ActionRequest action, ActionResponse resp, UserResponseBean result) {
                    dismissActivityLoading();

                    if (ResponseBean.isSuccess(result)) {
                        LoginCallback loginCallback = getLoginListener();
                        if (loginCallback !=null) {
                            loginCallback.onLogin(true);
                        }
                    } else if (ResponseBean.isStatusMatch(result, "2")) {
                        // Status "2": the Mi account is not registered yet
                        MiSignIn miSignIn = new MiSignIn();
                        miSignIn.setUid(uid);
                        miSignIn.setSessionId(sessionId);
                        miSignIn.setNickName(nickName);
                        miSignIn.setHeadImg(headImg);
                        // Registration runs with REQUEST_REGIST_MI, and its result returns through
                        // onActivityResult, which treats RESULT_OK as a login.
                        FlowUtil.startMiRegist(asHost(), miSignIn, REQUEST_REGIST_MI);
                    } else {
                        showNetworkError(result);
                    }
                }
            });
        }
    }

    /**
     * Both codes get the same handling in onActivityResult.
     */
    private static final int REQUEST_REGIST_XIAOMI = 201;
    private static final int REQUEST_REGIST_MI = 202;

    /**
     * Returns the raw field text, which may be a phone number or an e-mail address.
     */
    public String getMobile() {
        return mobileEditText.getText().toString();
    }

    private String getPassword() {
        return passwordEditText.getText().toString();
    }

    private String getVerifyCode() {
        return verifyCodeEditText.getText().toString();
    }

    private void updateRegistButton() {
        // All three must hold: the identifier passes the phone or e-mail check, the code is
        // non-empty, and the password has at least 6 characters. With the 20-character cap, valid
        // passwords are 6 to 20 long, so "abc12" keeps the button disabled.
        registButton.setEnabled((CommonUtils.isPhoneNum(mobileEditText.getText().toString()) || CommonUtils.isEmailAddress(mobileEditText.getText().toString())) && verifyCodeEditText.getText().length()>0 && passwordEditText.getText().length()>=6);
    }

    /**
     * Written by each tick of the scheduled task and reset by startCountdown, which first stops
     * the previous task held in countdownTimer.
     */
    private int countdownSeconds;
    private ScheduledTask countdownTimer;

    // Counts down from 60, ticking every 800 ms, then shows the verify code button again
    private void startCountdown() {
        countdownSeconds = 60;
        if (countdownTimer != null) {
            // Stops the previous task so a second code request does not leave two tasks counting
            // down the same counter.
            countdownTimer.stop();
        }

        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                verifyCodeButton.setVisibility(View.GONE);
                leftTime.setVisibility(View.VISIBLE);
            }
        });
        TaskScheduler.schedule(countdownTimer = new ScheduledTask() {
            @Override
            public void onTick() {
                // The first tick, run at once, reads 59; reaching 0 takes sixty ticks, about 47
                // seconds at 800 ms apart, and the clamp prevents negative text.
                countdownSeconds--;
                if (countdownSeconds < 0) {
                    countdownSeconds = 0;
                }
                MainThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        leftTime.setText(countdownSeconds + "s");
                        if (leftTime.getVisibility() == View.GONE || verifyCodeButton.getVisibility() == View.VISIBLE) {
                            verifyCodeButton.setVisibility(View.GONE);
                            leftTime.setVisibility(View.GONE);
                        }
                    }
                });
                // At zero the task stops itself and the resend button is shown again.
                if (countdownSeconds == 0) {
                    stop();
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            verifyCodeButton.setVisibility(View.VISIBLE);
                            leftTime.setVisibility(View.GONE);
                        }
                    });

                }
                // Stops the task once the fragment is detached; the UI posts for this tick are
                // already queued.
                Activity a = getActivity();
                if (a == null) {
                    stop();
                    return;
                }
            }
        }, 0, 800);
    }

    private void notifyRegistSuccess() {
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Wrapped in try, so a host that does not implement LoginCallback, or a null
                // activity, is ignored instead of crashing.
                try {
                    ((LoginCallback) getActivity()).onRegistSuccess();
                } catch (Exception e) {}
            }
        });
    }

    @Override
    public void onModelChanged() {
        super.onModelChanged();
    }

    @Override
    protected void onPreCreate() {
    }

    @Override
    protected void init(Bundle arguments) {
        // The register button state is recomputed on the UI thread, and the verify code button is
        // enabled only while the text is a phone number or e-mail address.
        mobileEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, int before, int count) {
                MainThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateRegistButton();
                    }
                });
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // This enables the button but does not change its visibility, so during a
                // countdown it stays hidden.
                verifyCodeButton.setEnabled(CommonUtils.isPhoneNum(s.toString()) || CommonUtils.isEmailAddress(s.toString()));
            }
        });
        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                MainThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Limit the password to 20 characters
                        if (s.length() > 20) {
                            // setText fires this watcher again with the cut text, which at 20
                            // characters passes through; a pasted 25-character password keeps its
                            // first 20. The cursor is then moved to the end so typing continues
                            // after the text.
                            passwordEditText.setText(s.subSequence(0, 20));
                            passwordEditText.setSelection(passwordEditText.length());
                        }
                        updateRegistButton();
                    }
                });
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        verifyCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                MainThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateRegistButton();
                    }
                });
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        String mobile = arguments.getString(MOBILE_KEY);
        // setText runs the mobile watcher, so a prefilled valid number enables the verify code
        // button right away; a missing argument leaves the field empty.
        mobileEditText.setText(mobile);
        mobileEditText.setSelection(mobileEditText.length());

        // When the config enables the captcha, tapping the verify code button opens it instead of
        // sending directly. A non-empty validate string sends the request with it; an error with a
        // message, or a captcha that reports it is not ready, falls back to a request without one;
        // closing or cancelling sends nothing.
        if (SystemConfigManager.getInstance().isShowNtesVerify()) {
            verifyUtil.initVerify(getContext(), new CaptchaListener() {
                @Override
                public void closeWindow() {
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onError(String s) {
                    if (s.length() > 0) {
                        requestVerifyCode(null);
                    }
                }

                @Override
                public void onValidate(final String result, final String validate, String message) {
                    if (validate.length() > 0) {
                        requestVerifyCode(validate);
                    }
                }

                @Override
                public void onReady(boolean status) {
                    if (!status) {
                        requestVerifyCode(null);
                    }
                }
            });
        }
        // Applies the checkbox state and the justLook visibility once at start-up.
        reloadUiNow();
    }

    private void updateLoginOptions() {
        // Mi login is offered only on a Xiaomi device where the Mi helper is available and the
        // config does not hide it.
        boolean showMi = AppManager.getInstance().isXiaomi() && MiUniHelper.isMiAvailable() && !SystemConfigManager.getInstance().isHideMiLogin();
        huaweiContainer.setVisibility(View.GONE);
        // Without WeChat installed, its container becomes INVISIBLE and keeps its space in the
        // layout, while the Huawei container and a hidden Mi container use GONE and take none.
        wechatContainer.setVisibility(AppUtil.isAppInstalled(getContext(), "com.tencent.mm") ? View.VISIBLE : View.INVISIBLE);
        miContainer.setVisibility(showMi ? View.VISIBLE: View.GONE);
    }


    @BindView(R.id.justLook)
    View justLook;
    @BindClick(R.id.justLook)
    public void justLook(View v) {
        EventLogger.logEvent("click_just_look_around");
        if (!checkProtocolAccepted()) {return;}

        // With no signed-in user, a fake user is set and stored so the app has a current user to
        // work with; an existing user is kept.
        if (ContextManager.getInstance().getCurrentUser() == null) {
            ContextManager.getInstance().resetToFakeUser();
            ContextManager.getInstance().store(getContext());
        }

        LoginCallback loginCallback = getLoginListener();
        if (loginCallback !=null) {
            loginCallback.onLogin(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both registration codes count RESULT_OK as a login; other result codes return without
        // calling super, and only other request codes reach it.
        switch (requestCode) {
            case REQUEST_REGIST_XIAOMI:
            case REQUEST_REGIST_MI: {
                if (resultCode == Activity.RESULT_OK) {
                    LoginCallback loginCallback = getLoginListener();
                    if (loginCallback !=null) {
                        loginCallback.onLogin(true);
                    }
                }
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Run on each start so the WeChat container reflects installs or removals made while the
        // screen was away.
        updateLoginOptions();
    }

    /**
     * Starts false and is changed only by onProtocolCheckBoxClicked; checkProtocolAccepted reads
     * it to gate registration, code requests, third-party login and guest entry.
     */
    boolean protocolChecked;

    /**
     * Returns null when the host does not implement LoginCallback, so each caller checks before
     * calling onLogin.
     */
    LoginCallback getLoginListener() {
        FragmentActivity activity = getActivity();
        if (activity instanceof LoginCallback) {
            return (LoginCallback) activity;
        } else {
            return null;
        }
    }

    /**
     * validateId carries the captcha result, or null when no captcha is used or it could not run.
     * Success needs both transport and body; after that the countdown restarts and the keyboard
     * opens on the code field.
     */
    private void requestVerifyCode(final String validateId) {
        showActivityLoading();
        LoginManager.getInstance().requestVerifyCode(getActivity(), getMobile(), validateId, true, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest action, ActionResponse resp, ResponseBean result) {
                dismissActivityLoading();
                if (resp.isSuccess() && result != null && result.isSuccess()) {
                    startCountdown();
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ViewUtil.showSoftKeyboard(getActivity(), verifyCodeEditText);
                        }
                    });
                } else {
                    showNetworkError(result);
                }
            }
        });
    }

    /**
     * Shows a toast when the terms are not accepted and returns the flag, so callers only need to
     * return on false.
     */
    private boolean checkProtocolAccepted() {
        if (!protocolChecked) {
            ViewUtil.showToast(getContext(), "请阅读并同意用户协议和隐私条款");
        }
        return protocolChecked;
    }

    @BindClick(R.id.verifyCodeButton)
    public void onGetVerifyCodeClicked(View v) {
        // On refusal the keyboard is also hidden, which the other protocol checks do not do.
        if (!checkProtocolAccepted()) {
            ViewUtil.hideSoftKeyboard(getActivity());
            return;
        }
        // Any exception from opening the captcha or starting the request is shown in an alert with
        // the exception's text, and the dialog's button only closes it.
        try {
            if (SystemConfigManager.getInstance().isShowNtesVerify()) {
                verifyUtil.openVerifyView();
            } else {
                requestVerifyCode(null);
            }
        } catch (Exception e) {
            com.valnovio.talrizo.util.ViewUtil.showAlert(asHost(), "note", e.toString(), "yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }

    }

    @BindView(R.id.protocolCheckBox)
    View protocolCheckBox;
    @BindClick(R.id.protocolCheckBox)
    public void onProtocolCheckBoxClicked(View v) {
        // The flag flips on each click, and reloadUiNow redraws the checkbox from it, so the
        // view's selected state follows protocolChecked.
        protocolChecked = !protocolChecked;
        reloadUiNow();
    }

    @BindClick(R.id.protocol)
    public void onProtocolClicked(View v) {
        EventLogger.logEvent("click_regist_protocol");
        FlowUtil.startWebView(getActivity(), SystemConfigManager.getInstance().getUserTermsUrl(), null);
    }
    @BindClick(R.id.privacy)
    public void onPrivacyClicked(View v) {
        FlowUtil.startWebView(getActivity(), SystemConfigManager.getInstance().getUserProtocolUrl(), null);
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {
        protocolCheckBox.setSelected(protocolChecked);

        // The guest entry is hidden whenever the app manager reports more than one running
        // activity.
        justLook.setVisibility(AppManager.getInstance().getRunningActivities().size() > 1 ? View.GONE : View.VISIBLE);
    }

    @BindClick(R.id.loginButton)
    public void onLoginClicked(View v) {
        // The current field text is passed on so the login screen opens with the same identifier.
        Fragment f = new SplashLoginFragment();
        Bundle args = new Bundle();
        args.putString(SplashLoginFragment.ARG_MOBILE, getMobile());
        f.setArguments(args);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.content, f);
        // commitAllowingStateLoss avoids an exception if the state has already been saved, at the
        // risk of the switch being lost if the activity is later restored.
        ft.commitAllowingStateLoss();
    }

    /**
     * Used only when the captcha is enabled, through initVerify in init and openVerifyView on the
     * verify code click.
     */
    @BindObj public VerifyUtil verifyUtil;
    @BindView(R.id.mobile) EditText mobileEditText;
    @BindView(R.id.password) EditText passwordEditText;
    @BindView(R.id.verifyCodeButton) TextView verifyCodeButton;
    @BindView(R.id.verifyCode) EditText verifyCodeEditText;
    @BindView(R.id.leftTime) TextView leftTime;
    @BindView(R.id.registButton) View registButton;
    @BindView(R.id.huaweiContainer) View huaweiContainer;
    @BindView(R.id.wechatContainer) View wechatContainer;
    @BindView(R.id.miContainer) View miContainer;
}
