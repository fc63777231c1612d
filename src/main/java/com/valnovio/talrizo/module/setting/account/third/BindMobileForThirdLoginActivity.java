/*
 * Runs a mobile-binding step during a first sign-in through a third-party account. The user proves
 * a mobile number with an SMS code. Then either the number is bound to the current account, or the
 * current account's third-party links and profile are sent to bind with an existing user who
 * already owns that number. Confirming first checks the code and then looks the number up. A free
 * number is bound directly when the current user has an email, and otherwise goes to the
 * set-password flow under requestCode. A taken number is merged only when allowBind agrees and the
 * user accepts a dialog. Each success path returns RESULT_OK to a caller waiting for a result, or
 * starts the home screen when there is none. Going back during a first login asks for confirmation
 * and logs the user out.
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
import com.talrizo.core.app.annotation.BindObj;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.common.SystemConfigManager;
import com.talrizo.core.business.login.LoginManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.module.AppHelper;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.ScheduledTask;
import com.talrizo.core.util.TaskScheduler;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.business.VerifyUtil;
import com.valnovio.talrizo.module.FlowUtil;
import com.netease.nis.captcha.CaptchaListener;

public class BindMobileForThirdLoginActivity extends BaseActivityPh {
    /**
     * Used only when the captcha switch is on, by initVerify in init and openVerifyView in
     * onGetVerifyCodeClicked.
     */
    @BindObj
    public VerifyUtil verifyUtil;

    private EditText mobileEdit;
    private EditText verifyCodeEdit;
    private View confirmButton;
    private TextView verifyCodeButton;
    private TextView leftTimeText;

    /**
     * Remaining ticks: startCountdown resets it to countdownSeconds and each tick lowers it by
     * one.
     */
    private int countdown;
    final private int countdownSeconds = 60;
    private ScheduledTask timerTask;

    /**
     * Merging is allowed only for a first-login current user, and only when at least one of its
     * Weibo, Weixin or QQ links is absent on the other user. For example, a current user linked to
     * Weixin alone gives false when the other user also has Weixin, and true when the other user
     * has only QQ.
     */
    private boolean allowBind(UserBean anotherUser) {
        UserBean currentUser = ContextManager.getInstance().getCurrentUser();

        // 当前登录用户已经不是首次登录，不允许绑定
        if (!UserBean.isFirstLogin(currentUser)) {
            return false;
        }
        // Each flag marks a link the current user has and the other user lacks; a link that both
        // users hold, or that neither holds, leaves its flag false.
        boolean weibo = false, weixin = false, qq = false;

        if (UserBean.isWeiboBind(currentUser)) {
            if (!UserBean.isWeiboBind(anotherUser)) {
                weibo = true;
            }
        }
        if (UserBean.isWeixinBind(currentUser)) {
            if (!UserBean.isWeixinBind(anotherUser)) {
                weixin = true;
            }
        }
        if (UserBean.isQQBind(currentUser)) {
            if (!UserBean.isQQBind(anotherUser)) {
                qq = true;
            }
        }

        return weibo || weixin || qq;
    }

    /**
     * Sends the other user's id together with the current user's third-party ids and profile
     * fields (name, avatar, sign, gender). The current user is read from ContextManager at call
     * time.
     */
    private void bindOld(UserBean anotherUser) {
        UserBean currentUser = ContextManager.getInstance().getCurrentUser();

        showDefaultLoading();
        LoginManager.getInstance().requestBindWithOldUser(getContext(), anotherUser.getId(), currentUser.getSinaId(), currentUser.getWxId(), currentUser.getWxOpenId(), currentUser.getWxUnionId()
                , currentUser.getQqId(), currentUser.getUsername(), currentUser.getAvatar(), currentUser.getSign(), currentUser.getGender(), new ActionTask.ResultCallback<UserResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, UserResponseBean data) {
                dismissLoading();
                // On success it logs the same event as bindMobile and ends the same way. A caller
                // that started this screen for a result gets RESULT_OK and the screen finishes.
                // Otherwise the home screen starts, and this activity is not finished here.
                if (ResponseBean.isSuccess(data)) {
                    EventLogger.logEvent("bind_mobile_success_third_regist");
                    if (getCallingActivity() != null) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        FlowUtil.startHome(getActivity());
                    }
                } else {
                    showNetworkError(data);
                }
            }
        });
    }

    /**
     * Called only when the queried number has no user and the current user already has an email
     * bound. It sends the trimmed mobile and code with two null arguments.
     */
    private void bindMobile() {
        showDefaultLoading();
        LoginManager.getInstance().requestBindMobile(getContext(), getMobile(), getVerifyCode(), null, null, new ActionTask.ResultCallback<ResponseBean>() {
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean data) {
                dismissLoading();
                if (!ResponseBean.isSuccess(data)) {
                    showNetworkError(data);
                } else {
                    EventLogger.logEvent("bind_mobile_success_third_regist");
                    if (getCallingActivity() != null) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        FlowUtil.startHome(getActivity());
                    }
                }
            }
        });
    }

    private String getMobile() {
        return mobileEdit.getText().toString().trim();
    }

    private String getVerifyCode() {
        return verifyCodeEdit.getText().toString().trim();
    }

    /**
     * Needs exactly 11 trimmed characters of mobile and a non-empty code.
     */
    private void updateConfirmButton() {
        confirmButton.setEnabled(getMobile().length() == 11 && getVerifyCode().length() > 0);
    }

    /**
     * ticket is the captcha's validate string or null. On success the countdown starts and the
     * keyboard opens on the code field; on failure the error is shown.
     */
    private void requestVerifyCode(String ticket) {
        showDefaultLoading();
        LoginManager.getInstance().requestVerifyCode(getActivity(), getMobile(), ticket, false, new ActionTask.ResultCallback<ResponseBean>() {
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean data) {
                dismissLoading();
                if (response.isSuccess() && data != null && data.isSuccess()) {
                    startCountdown();
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        public void run() {
                            ViewUtil.showSoftKeyboard(getActivity(), verifyCodeEdit);
                        }
                    });
                } else {
                    showNetworkError(data);
                }
            }
        });
    }

    private void startCountdown() {
        // Restarts from countdownSeconds and stops any earlier task, so only one timer lowers the
        // counter.
        countdown = countdownSeconds;
        if (timerTask != null) timerTask.stop();
        MainThreadUtil.runOnUiThread(new Runnable() {
            public void run() {
                verifyCodeButton.setVisibility(View.GONE);
                leftTimeText.setVisibility(View.VISIBLE);
            }
        });

        timerTask = new ScheduledTask() {
            @Override
            public void onTick() {
                countdown -= 1;
                if (countdown < 0) countdown = 0;
                MainThreadUtil.runOnUiThread(new Runnable() {
                    public void run() {
                        leftTimeText.setText(countdown + "s");
                        if (leftTimeText.getVisibility() == View.GONE || verifyCodeButton.getVisibility() == View.VISIBLE) {
                            verifyCodeButton.setVisibility(View.GONE);
                            leftTimeText.setVisibility(View.GONE);
                        }
                    }
                });
                // The tick that brings the counter to zero stops the task and shows the code
                // button again; a tick after the activity is gone also stops it.
                if (countdown == 0) {
                    stop();
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        public void run() {
                            verifyCodeButton.setVisibility(View.VISIBLE);
                            leftTimeText.setVisibility(View.GONE);
                        }
                    });
                }
                if (getActivity() == null) stop();
            }
        };
        TaskScheduler.schedule(timerTask, 0, 800);
    }

    protected void init(Bundle savedInstanceState) {
        // The screen-shown event is logged before the layout is inflated.
        EventLogger.logEvent("show_bind_mobile_third_regist");

        setContentView(R.layout.bind_mobile_for_third_login);

        findViewById(R.id.verifyCodeButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onGetVerifyCodeClicked(v);
            }
        });

        mobileEdit = (EditText) findViewById(R.id.mobile);
        verifyCodeEdit = (EditText) findViewById(R.id.verifyCode);
        confirmButton = findViewById(R.id.confirmButton);
        verifyCodeButton = (TextView) findViewById(R.id.verifyCodeButton);
        leftTimeText = (TextView) findViewById(R.id.leftTime);

        mobileEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Uses the raw length while updateConfirmButton trims, so both need 11 characters
                // but treat surrounding spaces differently.
                verifyCodeButton.setEnabled(mobileEdit.getText().toString().length() == 11);
                updateConfirmButton();
            }

            public void afterTextChanged(Editable s) {
            }
        });
        verifyCodeEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateConfirmButton();
            }

            public void afterTextChanged(Editable s) {
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onConfirmClicked(v);
            }
        });

        if (SystemConfigManager.getInstance().isShowNtesVerify()) {
            verifyUtil.initVerify(getContext(), new CaptchaListener() {
                public void onReady(boolean ready) {
                }

                public void onValidate(String result, String validate, String message) {
                    // A non-empty validate string becomes the ticket for the code request.
                    if (validate.length() > 0) {
                        requestVerifyCode(validate);
                    }
                }

                public void onError(String error) {
                    // A non-empty captcha error still requests the code, with no ticket.
                    if (error.length() > 0) {
                        requestVerifyCode(null);
                    }

                }

                public void closeWindow() {
                }

                public void onCancel() {
                }
            });
        }
    }


    @Override
    protected void reloadUi(ModelNotifier n) {
    }

    /**
     * Request code for the set-password flow started from onConfirmClicked. onActivityResult reads
     * it as this.requestCode because the parameter of the same name shadows the field.
     */
    final int requestCode = 2001;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result for this code is consumed here whatever its resultCode. RESULT_OK continues
        // like a successful bind, and any other result leaves the user on this screen. Other codes
        // go to super.
        if (requestCode == this.requestCode) {
            if (resultCode == RESULT_OK) {
                if (getCallingActivity() != null) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    FlowUtil.startHome(getActivity());
                }
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        UserBean currentUser = ContextManager.getInstance().getCurrentUser();

        // A first-login user must confirm before leaving. Accepting logs them out through
        // AppHelper, runs the default back handling and logs the give-up event; cancelling does
        // nothing. Users past their first login go back directly.
        if (UserBean.isFirstLogin(currentUser)) {
            com.valnovio.talrizo.util.ViewUtil.showAlert(getHostInterface(), "只差这一步，确定放弃吗？", "确定", "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppHelper.logoutNotRoboot(getApplicationContext());
                    BindMobileForThirdLoginActivity.super.onBackPressed();

                    EventLogger.logEvent("bind_mobile_give_up_third_regist");
                }
            }, null);
        } else {
            super.onBackPressed();
        }
    }

    public void onConfirmClicked(View v) {
        showDefaultLoading();
        // Step one checks the code. The loading indicator stays up until the user lookup returns,
        // and is dismissed here only when the check fails.
        LoginManager.getInstance().requestCheckVerifyCode(getContext(), getMobile(), getVerifyCode(), new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, final ResponseBean responseBean) {
                if (ResponseBean.isSuccess(responseBean)) {
                    UserManager.getInstance().queryUserByMobile(getContext(), getMobile(), new ActionTask.ResultCallback<UserResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, final UserResponseBean userResponse) {
                            dismissLoading();
                            if (ResponseBean.isSuccess(userResponse)) {
                                // No user owns the number. It is bound directly if the current
                                // user has an email bound. Otherwise the set-password flow starts
                                // for a result under requestCode, and onActivityResult completes
                                // it.
                                if (userResponse.getUser() == null) {
                                    if (UserBean.isEmailBind(ContextManager.getInstance().getCurrentUser())) {
                                        bindMobile();
                                    } else {
                                        FlowUtil.startSetPasswordForThirdLogin(getHostInterface(), getMobile(), getVerifyCode(), requestCode);
                                    }
                                } else {
                                    // The number already belongs to a user. The merge through
                                    // bindOld is offered only when allowBind passes; otherwise an
                                    // alert tells the user the number is taken.
                                    boolean allowBind = allowBind(userResponse.getUser());
                                    if (allowBind) {
                                        com.valnovio.talrizo.util.ViewUtil.showAlert(getHostInterface(), "该手机号系统内已存在，是否与当前第三方账户进行绑定", "确定", "取消", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                bindOld(userResponse.getUser());
                                            }
                                        }, null);
                                    } else {
                                        com.valnovio.talrizo.util.ViewUtil.showAlert(getHostInterface(), "该手机号已被绑定，请尝试使用其他手机号", "确定", null);
                                    }
                                }
                            } else {
                                showNetworkError(userResponse);
                            }
                        }
                    });
                } else {
                    dismissLoading();
                    showNetworkError(responseBean);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Asks the timer to stop before the view fields its ticks update are cleared.
        if (timerTask != null) timerTask.stop();

        mobileEdit = null;
        verifyCodeEdit = null;
        verifyCodeButton = null;
        leftTimeText = null;
        confirmButton = null;
    }

    public void onGetVerifyCodeClicked(View v) {
        // When the captcha is on, its view runs first and the listener from init requests the
        // code. When it is off, the code is requested at once with no ticket.
        if (SystemConfigManager.getInstance().isShowNtesVerify()) {
            this.verifyUtil.openVerifyView();
        } else {
            requestVerifyCode(null);
        }
    }
}
