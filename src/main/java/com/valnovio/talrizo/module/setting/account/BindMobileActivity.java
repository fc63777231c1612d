/*
 * Lets a signed-in user attach a mobile number. The user types an 11-character number, asks for an
 * SMS code, types the code and confirms, and the bind request is then sent. The screen closes when
 * that request succeeds. Asking for a code either calls requestVerifyCode at once or, when the
 * system config turns the captcha on, opens the captcha view, and the listener set up in init then
 * calls requestVerifyCode. A successful code request starts a countdown that replaces the code
 * button with a remaining-count label until it reaches zero. The text watchers enable the code and
 * confirm buttons only while the inputs look complete.
 */
package com.valnovio.talrizo.module.setting.account;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindObj;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.common.SystemConfigManager;
import com.talrizo.core.business.login.LoginManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.util.ScheduledTask;
import com.talrizo.core.util.TaskScheduler;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.business.VerifyUtil;
import com.netease.nis.captcha.CaptchaListener;

public class BindMobileActivity extends BaseActivityPh {
    /**
     * Used only when the captcha switch is on: init calls initVerify on it and
     * onGetVerifyCodeClicked calls openVerifyView.
     */
    @BindObj
    public VerifyUtil verifyUtil;

    private EditText mobileEdit;
    private EditText verifyCodeEdit;
    private View confirmButton;
    private TextView verifyCodeButton;
    private TextView leftTimeText;

    /**
     * Remaining ticks of the current countdown. startCountdown sets it, each timer tick lowers it,
     * and the label refresh on the UI thread reads it.
     */
    private int countdown;
    /**
     * The running countdown task, kept so that a new countdown or onDestroy can stop it; it is
     * null until the first code request succeeds.
     */
    private ScheduledTask timerTask;


    private String getMobile() {
        return mobileEdit.getText().toString().trim();
    }

    private String getVerifyCode() {
        return verifyCodeEdit.getText().toString().trim();
    }

    /**
     * Enabled only when the trimmed mobile is exactly 11 characters and some code has been typed.
     * A 10-character number keeps the button disabled whatever the code field holds.
     */
    private void updateConfirmButton() {
        confirmButton.setEnabled(getMobile().length() == 11 && getVerifyCode().length() > 0);
    }

    private void startCountdown() {
        // Starts from 60 and stops any earlier task first, so tapping for a new code again does
        // not leave two timers lowering the same counter.
        countdown = 60;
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
                // Each tick subtracts one and clamps at zero, so the label reads 59s after the
                // first tick and 0s after the sixtieth.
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
                // On the tick that reaches zero the task stops itself and shows the code button
                // again in place of the label.
                if (countdown == 0) {
                    stop();
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        public void run() {
                            verifyCodeButton.setVisibility(View.VISIBLE);
                            leftTimeText.setVisibility(View.GONE);
                        }
                    });
                }
                // Also stops the task once the activity is gone.
                if (getActivity() == null) stop();
            }
        };
        TaskScheduler.schedule(timerTask, 0, 800);
    }

    /**
     * ticket is the captcha's validate string, or null when the captcha is off or reported an
     * error. On success the countdown starts and the keyboard opens on the code field; otherwise
     * the response is shown as an error. The loading shown here is dismissed in the callback in
     * both cases.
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

    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.bind_mobile);

        // The code button's click listener is set by id before the field references are looked up.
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
                MainThreadUtil.post(new Runnable() {
                    public void run() {
                        // Counts the raw, untrimmed length, while updateConfirmButton trims; both
                        // require 11 characters.
                        verifyCodeButton.setEnabled(mobileEdit.getText().toString().length() == 11);
                        updateConfirmButton();
                    }
                });
            }

            public void afterTextChanged(Editable s) {
            }
        });
        verifyCodeEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                MainThreadUtil.post(new Runnable() {
                    public void run() {
                        updateConfirmButton();
                    }
                });
            }

            public void afterTextChanged(Editable s) {
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onConfirmClicked(v);
            }
        });

        // Same config switch that onGetVerifyCodeClicked checks, so the listener exists whenever
        // openVerifyView can be called.
        if (SystemConfigManager.getInstance().isShowNtesVerify()) {
            verifyUtil.initVerify(getContext(), new CaptchaListener() {
                public void onReady(boolean ready) {
                }

                public void onValidate(String result, String validate, String message) {
                    // A non-empty validate string is passed on as the ticket for the code request.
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

    public void onConfirmClicked(View v) {
        showDefaultLoading();
        // Sends the trimmed mobile and code with two null arguments. The screen closes only when
        // the response bean reports success; otherwise the error is shown and the user stays here
        // to retry.
        LoginManager.getInstance().requestBindMobile(getContext(), getMobile(), getVerifyCode(), null, null, new ActionTask.ResultCallback<ResponseBean>() {
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean data) {
                dismissLoading();
                if (!ResponseBean.isSuccess(data)) {
                    showNetworkError(data);
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Asks the timer to stop before the view fields its ticks refresh are cleared.
        if (timerTask != null) timerTask.stop();
        mobileEdit = null;
        verifyCodeEdit = null;
        verifyCodeButton = null;
        leftTimeText = null;
        confirmButton = null;
    }

    public void onGetVerifyCodeClicked(View v) {
        // When the captcha is on, the captcha view runs first and its listener requests the code.
        // When it is off, the code is requested at once with no ticket.
        if (SystemConfigManager.getInstance().isShowNtesVerify()) {
            this.verifyUtil.openVerifyView();
        } else {
            requestVerifyCode(null);
        }
    }
}
