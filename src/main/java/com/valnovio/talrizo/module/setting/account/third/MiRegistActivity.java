/*
 * Completes a third-party sign-in by binding a mobile number: it reads a MiSignIn from the
 * incoming bundle, shows its avatar, and lets the user request a verification code, then submits
 * the mobile, the code and the sign-in details to LoginManager.requestMiRegist. Text watchers on
 * the mobile and code fields keep the code button enabled only for an 11-character mobile, and the
 * confirm button only when a code is also entered. A code request goes straight to
 * requestVerifyCode, or through a captcha whose result supplies the token when the system config
 * enables it. A successful request starts a countdown that hides the code button until it reaches
 * zero. Picking a new avatar rewrites the sign-in's head image so registration sends it, and a
 * back press during a first login asks before logging out.
 */
package com.valnovio.talrizo.module.setting.account.third;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindObj;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.MiSignIn;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.common.SystemConfigManager;
import com.talrizo.core.business.login.LoginManager;
import com.talrizo.core.module.AppHelper;
import com.talrizo.core.module.BasePickPhotoActivity;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.ScheduledTask;
import com.talrizo.core.util.TaskScheduler;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.business.VerifyUtil;
import com.valnovio.talrizo.module.FlowUtil;
import com.netease.nis.captcha.CaptchaListener;

@BindLayout(R.layout.huawei_regist)
public class MiRegistActivity extends BasePickPhotoActivity {

    @BindObj
    public VerifyUtil verifyUtil;

    @BindView(R.id.userAvatar)
    LazyLoadingImageView userAvatar;

    @BindView(R.id.mobile)
    private EditText mobileEditText;
    @BindView(R.id.verifyCodeButton)
    private TextView verifyCodeButton;
    @BindView(R.id.leftTime)
    private TextView leftTime;
    @BindView(R.id.verifyCode)
    private EditText verifyCodeEditText;
    @BindView(R.id.confirmButton)
    private View confirmButton;

    private String getMobile() {
        return mobileEditText.getText().toString().trim();
    }

    private String getVerifyCode() {
        return verifyCodeEditText.getText().toString().trim();
    }

    /**
     * Parsed in init from the bundle's JSON. Its uid, session id, nickname and head image are sent
     * on confirm, and the head image is replaced when a new avatar is picked.
     */
    MiSignIn signIn;

    @Override
    protected void reloadUi(ModelNotifier notifier) {
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // When parsing yields null the screen closes before any listener is attached, since every
        // later step reads signIn.
        signIn = JsonUtil.fromJsonString(savedInstanceState.getString("KEY_O_SIGN_IN"), MiSignIn.class);
        if (signIn==null) {
            this.finish();
            return;
        }
        EventLogger.logEvent("show_bind_mobile_third_regist");

        userAvatar.setImageMediumRound(signIn.getHeadImg());

        mobileEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Uses the raw, untrimmed length, so exactly 11 characters enables the code
                // button: 10 leave it disabled, 11 enable it, and 12 disable it again. The confirm
                // button is re-checked too because it also depends on this field.
                verifyCodeButton.setEnabled(mobileEditText.getText().toString().length()==11);
                updateConfirmButton();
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
                updateConfirmButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The captcha is wired only when the system config enables it; onGetVerifyCodeClicked
        // checks the same flag to decide whether to open it or request the code directly.
        if (SystemConfigManager.getInstance().isShowNtesVerify()) {
            verifyUtil.initVerify(getContext(), new CaptchaListener() {
                @Override
                public void onValidate(String result, String validate, String message) {
                    // A non-empty validate string is passed on as the token for the code request;
                    // an empty one makes no request.
                    if (validate.length() > 0) {
                        requestVerifyCode(validate);
                    }
                }

                @Override
                public void closeWindow() {
                }

                @Override
                public void onReady(boolean verifyResultShow) {
                }

                @Override
                public void onError(String errormsg) {
                    // On a non-empty captcha error the code is still requested, with a null token,
                    // the same as when the captcha is disabled.
                    if (errormsg.length() > 0) {
                        requestVerifyCode(null);
                    }
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    /**
     * Enabled only for a trimmed mobile of exactly 11 characters and a trimmed code of at least
     * one character; both text watchers call this, so a change in either field re-checks it.
     */
    private void updateConfirmButton() {
        confirmButton.setEnabled(getMobile().length()==11 && getVerifyCode().length() > 0);
    }

    @BindClick(R.id.confirmButton)
    public void onConfirmClicked(View view) {
        // Loading is dismissed in the callback on both outcomes. Success returns RESULT_OK to the
        // caller and closes the screen; any other response shows the network error and leaves the
        // user here to retry.
        this.showDefaultLoading();
        LoginManager.getInstance().requestMiRegist(getContext(), signIn.getUid(), signIn.getSessionId(), signIn.getNickName(), signIn.getHeadImg(), getMobile(), getVerifyCode(), new ActionTask.ResultCallback<UserResponseBean>() {
            @Override
            public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, UserResponseBean userResponseBean) {
                dismissLoading();
                if (ResponseBean.isSuccess(userResponseBean)) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    showNetworkError(userResponseBean);
                }
            }
        });
    }

    @BindClick(R.id.verifyCodeButton)
    public void onGetVerifyCodeClicked(View view) {
        if (SystemConfigManager.getInstance().isShowNtesVerify()) {
            verifyUtil.openVerifyView();
        } else {
            requestVerifyCode(null);
        }
    }

    /**
     * Resets leftSeconds to 60 and stops any running countdown first; otherwise two tasks would
     * both decrement the shared leftSeconds and the count would fall twice as fast.
     */
    private void startCountdown() {
        this.leftSeconds = countdownSeconds;
        if (this.countdownTask != null) {
            this.countdownTask.stop();
        }
        // Every view change here and in the ticks goes through MainThreadUtil.runOnUiThread, while
        // leftSeconds itself is changed directly inside onTick.
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                verifyCodeButton.setVisibility(View.GONE);
                leftTime.setVisibility(View.VISIBLE);
            }
        });
        TaskScheduler.schedule(this.countdownTask = new ScheduledTask() {
            @Override
            public void onTick() {
                // Each tick takes one off the count: starting from 60, the 60th tick brings it to
                // 0. The clamp keeps the label at 0s instead of showing a negative value.
                leftSeconds--;
                if (leftSeconds < 0) leftSeconds = 0;
                MainThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        leftTime.setText(leftSeconds + "s");

                        if (leftTime.getVisibility() == View.GONE || verifyCodeButton.getVisibility() == View.VISIBLE) {
                            verifyCodeButton.setVisibility(View.GONE);
                            leftTime.setVisibility(View.GONE);
                        }
                    }
                });
                // At zero the task stops itself and the code button replaces the countdown label,
                // so a new code can be requested.
                if (leftSeconds == 0) {
                    this.stop();
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            verifyCodeButton.setVisibility(View.VISIBLE);
                            leftTime.setVisibility(View.GONE);
                        }
                    });
                }
                // Also stops the task once getActivity() returns null, so ticks do not keep
                // running for a closed screen.
                if (getActivity() == null) {
                    this.stop();
                }
            }
        }, 0, 800);

    }

    /**
     * Holds the running countdown so that a restart can stop it; leftSeconds is shared between
     * startCountdown and every tick.
     */
    private ScheduledTask countdownTask;
    private int leftSeconds;
    private final int countdownSeconds = 60;

    /**
     * token is the captcha validate string or null, and the code is requested for the current text
     * of the mobile field. Only a successful transport response with a non-null, successful bean
     * starts the countdown and opens the keyboard on the code field.
     */
    private void requestVerifyCode(String token) {
        this.showDefaultLoading();
        LoginManager.getInstance().requestVerifyCode(getActivity(), getMobile(), token, false, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, ResponseBean responseBean) {
                dismissLoading();
                if (actionResponse.isSuccess() && responseBean!=null && responseBean.isSuccess()) {
                    startCountdown();
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ViewUtil.showSoftKeyboard(getActivity(), verifyCodeEditText);
                        }
                    });
                } else {
                    showNetworkError(responseBean);
                }
            }
        });
    }

    /**
     * A null or empty path leaves the avatar unchanged. Otherwise the path becomes signIn's head
     * image, so onConfirmClicked sends the picked image path instead of the original one.
     */
    @Override
    protected void onPickPhotoFinish(int requestCode, int resultCode, final String path) {
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (path!=null && path.length()>0) {
                    signIn.setHeadImg(path);
                    userAvatar.setImageMediumRound(path);
                }
            }
        });
    }

    @BindClick(R.id.userAvatar)
    public void onUserAvaterClicked(View view) {
        showPickAvatarDialog(0, true);
    }

    /**
     * Request code checked in onActivityResult; results carrying any other request code are handed
     * to the superclass.
     */
    final int requestCode4 = 2001;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK for this request passes RESULT_OK back when this screen was started for a
        // result, and otherwise opens the home flow; other result codes do nothing.
        if (requestCode == requestCode4) {
            if (resultCode==RESULT_OK) {
                if (getCallingActivity()!=null) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    FlowUtil.startHome(this.getActivity());
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Only a first-login user gets the confirmation alert. Confirming logs out through
        // AppHelper.logoutNotRoboot, runs the normal back handling and logs the give-up event; the
        // cancel button has a null listener and does nothing more.
        if (UserBean.isFirstLogin(ContextManager.getInstance().getCurrentUser())) {
            com.valnovio.talrizo.util.ViewUtil.showAlert(getHostInterface(), "只差这一步，确定放弃吗？", "确定", "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppHelper.logoutNotRoboot(getApplicationContext());
                    // Calls the superclass's back handling directly, because calling this override
                    // again would only show the alert again.
                    MiRegistActivity.super.onBackPressed();
                    EventLogger.logEvent("bind_mobile_give_up_third_regist");

                }
            }, null);
        } else {
            super.onBackPressed();
        }
    }
}
