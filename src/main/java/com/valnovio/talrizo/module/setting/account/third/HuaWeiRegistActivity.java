/*
 * Final step of a third-party sign-up: the user confirms a mobile number with an SMS code, and can
 * change the avatar before registering. The sign-in data arrives as JSON in the init bundle and is
 * kept in signInInfo, which both the avatar picker and the final registration request read.
 * Getting a code may first pass a captcha, depending on SystemConfigManager. A successful request
 * starts a resend countdown on a background scheduler whose ticks post UI updates to the main
 * thread. Confirming sends everything to LoginManager.requestHwRegist and finishes with RESULT_OK
 * on success.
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
import com.talrizo.core.bean.HuaWeiSignIn;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.common.SystemConfigManager;
import com.talrizo.core.business.login.LoginManager;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.module.AppHelper;
import com.talrizo.core.module.BasePickPhotoActivity;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.ViewUtil;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.ScheduledTask;
import com.talrizo.core.util.TaskScheduler;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.business.VerifyUtil;
import com.valnovio.talrizo.module.FlowUtil;
import com.netease.nis.captcha.CaptchaListener;

@BindLayout(R.layout.huawei_regist)
public class HuaWeiRegistActivity extends BasePickPhotoActivity {
    @BindView(R.id.userAvatar)
    LazyLoadingImageView userAvatar;
    @BindObj
    public VerifyUtil verifyUtil;

    /**
     * Parsed in init and never null after init returns; onPickPhotoFinish overwrites its photo
     * URL, so the registration request sends the avatar the user picked last.
     */
    HuaWeiSignIn signInInfo;
    private EditText mobileEdit;
    private EditText verifyCodeEdit;
    private View confirmButton;
    private TextView verifyCodeButton;
    private TextView leftTimeView;
    /**
     * Number of ticks in one countdown, not seconds: the scheduler is given 800 as its interval,
     * so if that is in milliseconds, 60 ticks take 48 seconds.
     */
    private final int countdownDuration = 60;
    private int countdownSeconds;
    private ScheduledTask countdownTask;
    private String getMobile() { return mobileEdit.getText().toString().trim(); }
    private String getVerifyCode() { return verifyCodeEdit.getText().toString().trim(); }
    /**
     * Confirm is enabled only for an 11-character trimmed mobile number and a non-empty code. For
     * example, "13800000000" with code "4821" enables it, and clearing the code disables it again.
     */
    private void updateConfirmEnabled() {
        confirmButton.setEnabled(getMobile().length() == 11 && getVerifyCode().length() > 0);
    }

    /**
     * Stops any earlier countdown before a new one starts, so two tasks never decrement the shared
     * countdownSeconds. The swap from the button to the timer is posted to the UI thread because
     * this method runs from a network callback.
     */
    private void startCountdown() {
        this.countdownSeconds = countdownDuration;
        if (countdownTask != null) {
            countdownTask.stop();
        }
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                verifyCodeButton.setVisibility(View.GONE);
                leftTimeView.setVisibility(View.VISIBLE);
            }
        });
        TaskScheduler.schedule(countdownTask = new ScheduledTask() {
            @Override
            public void execute() {
                // Each tick lowers the counter by one and clamps it at zero. Starting from 60, the
                // first tick shows "59s" and the sixtieth shows "0s", stops the task and brings
                // the get-code button back.
                countdownSeconds--;
                if (countdownSeconds < 0) {
                    countdownSeconds = 0;
                }
                MainThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        leftTimeView.setText(countdownSeconds + "s");
                        // If the initial swap has not taken effect when a tick is displayed, both
                        // the button and the timer are hidden.
                        if (leftTimeView.getVisibility() == View.GONE || verifyCodeButton.getVisibility() == View.VISIBLE) {
                            verifyCodeButton.setVisibility(View.GONE);
                            leftTimeView.setVisibility(View.GONE);
                        }
                    }
                });
                if (countdownSeconds == 0) {
                    stop();
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            verifyCodeButton.setVisibility(View.VISIBLE);
                            leftTimeView.setVisibility(View.GONE);
                        }
                    });
                }
                // The task also stops itself once the activity is gone, so ticks stop touching
                // views that no longer exist.
                if (getActivity() == null) {
                    stop();
                }
            }
        }, 0L, 800L);
    }

    private void requestVerifyCode(String ticket) {
        showDefaultLoading();
        // The ticket is the captcha validation string, or null when no captcha is used. Failure
        // requires any of three things: a failed transport, a null result or a failed result. Only
        // a full success starts the countdown and moves the keyboard to the code field.
        LoginManager.getInstance().requestVerifyCode(getActivity(), getMobile(), ticket, false, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean result) {
                dismissLoading();
                if (!response.isSuccess() || result == null || !result.isSuccess()) {
                    showNetworkError(result);
                } else {
                    startCountdown();
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ViewUtil.showSoftKeyboard(getActivity(), verifyCodeEdit);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The bundle given to init must carry the sign-in JSON under "KEY_O_SIGN_IN". If it parses
        // to null, the activity finishes before any view is wired.
        signInInfo = JsonUtil.fromJsonString(savedInstanceState.getString("KEY_O_SIGN_IN"), HuaWeiSignIn.class);
        if(signInInfo == null) {
            finish();
            return;
        }
        EventLogger.logEvent("show_bind_mobile_third_regist");

        userAvatar.setImageMediumRound(signInInfo.getPhotoUrl());
        findViewById(R.id.verifyCodeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGetVerifyCodeClicked(v);
            }
        });

        mobileEdit = (EditText) findViewById(R.id.mobile);
        verifyCodeEdit = (EditText) findViewById(R.id.verifyCode);
        confirmButton = findViewById(R.id.confirmButton);

        verifyCodeButton = (TextView) findViewById(R.id.verifyCodeButton);
        leftTimeView = (TextView) findViewById(R.id.leftTime);

        mobileEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The get-code button checks the raw, untrimmed length, while updateConfirmEnabled
                // trims first. So "13800000000 " with a trailing space disables the button but can
                // still enable confirm.
                verifyCodeButton.setEnabled(mobileEdit.getText().toString().length() == 11);
                updateConfirmEnabled();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        verifyCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                updateConfirmEnabled();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmClicked(v);
            }
        });
        // The captcha is set up only when the server config enables it, which is the same flag
        // onGetVerifyCodeClicked checks before opening the captcha view.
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
                    // A captcha error with a non-empty message still requests an SMS code, just
                    // without a ticket.
                    if (s.length() > 0) {
                        requestVerifyCode(null);
                    }
                }

                @Override
                public void onReady(boolean b) {
                }

                @Override
                public void onValidate(String result, String validate, String message) {
                    // A non-empty validation string from the captcha is passed as the ticket for
                    // the SMS code request.
                    if (validate.length() > 0) {
                        requestVerifyCode(validate);
                    }
                }
            });
        }
    }

    @BindClick(R.id.userAvater)
    public void onUserAvaterClicked(View view) {
        showPickAvatarDialog(0, true);
    }

    final int requestCode3 = 2001;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For result code 2001 with RESULT_OK, a caller waiting for a result gets RESULT_OK and
        // this screen closes; otherwise the home screen is started. Any other request code goes to
        // the photo-picking base class.
        if (requestCode == requestCode3) {
            if (resultCode == android.app.Activity.RESULT_OK) {
                if (getCallingActivity() != null) {
                    setResult(android.app.Activity.RESULT_OK);
                    finish();
                } else {
                    FlowUtil.startHome(getActivity());
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // A first-login user must confirm before leaving. Confirming logs the user out, performs
        // the normal back action and records the give-up event. Any other user leaves immediately.
        if (UserBean.isFirstLogin(ContextManager.getInstance().getCurrentUser())) {
            com.valnovio.talrizo.util.ViewUtil.showAlert(getHostInterface(), "只差这一步，确定放弃吗？", "确定", "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppHelper.logoutNotRoboot(getApplicationContext());
                    HuaWeiRegistActivity.super.onBackPressed();
                    EventLogger.logEvent("bind_mobile_give_up_third_regist");
                }
            }, null);
        } else {
            super.onBackPressed();
        }
    }

    public void onConfirmClicked(View view) {
        showDefaultLoading();
        // Registers with the union id, the mobile number, the current photo URL (possibly a local
        // path from the picker), the display name, the country code and the SMS code; two
        // arguments are passed as null. Only a successful UserResponseBean closes the screen with
        // RESULT_OK.
        LoginManager.getInstance().requestHwRegist(getContext(), signInInfo.getUnionId(), getMobile(),  null, signInInfo.getPhotoUrl(), signInInfo.getDisplayName(), null, signInInfo.getCountryCode(), getVerifyCode(), new ActionTask.ResultCallback<UserResponseBean>() {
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown before the view fields are cleared, so no further ticks are
        // scheduled to run against the released views.
        if (countdownTask != null) {
            countdownTask.stop();
        }
        mobileEdit = null;
        verifyCodeEdit = null;
        verifyCodeButton = null;
        leftTimeView = null;
        confirmButton = null;
    }


    public void onGetVerifyCodeClicked(View view) {
        if (SystemConfigManager.getInstance().isShowNtesVerify()) {
            verifyUtil.openVerifyView();
        } else {
            requestVerifyCode(null);
        }
    }

    @Override
    protected void onPickPhotoFinish(int type, int requestCode, final String path) {
        // Results are applied on the UI thread, and a null or empty path is ignored so the
        // existing avatar and photo URL stay in place.
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (path != null && path.length() > 0) {
                    signInInfo.setPhotoUrl(path);
                    userAvatar.setImageMediumRound(path);
                }
            }
        });
    }

    /**
     * Nothing to refresh here; the screen state is driven by the text watchers and the request
     * callbacks.
     */
    @Override
    protected void reloadUi(ModelNotifier data) {

    }
}
