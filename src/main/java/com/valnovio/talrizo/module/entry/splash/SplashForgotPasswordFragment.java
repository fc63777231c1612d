/*
 * Password reset form taking an account (phone number or email), a verification code and a new
 * password. Views are looked up and listeners are wired in onActivityCreated, once getView is
 * available. Text watchers on all three fields keep the confirm button enabled only for valid
 * input. Requesting a code can first pass through a captcha, whose validate token goes with the
 * request. A successful request swaps the code button for a 60 s countdown. Confirm sends the
 * reset, and on success notifies the host activity if it implements PasswordResetListener.
 */
package com.valnovio.talrizo.module.entry.splash;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindObj;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.common.SystemConfigManager;
import com.talrizo.core.business.login.LoginManager;
import com.talrizo.core.module.AppHelper;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.CommonUtils;
import com.talrizo.core.util.ScheduledTask;
import com.talrizo.core.util.TaskScheduler;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;
import com.valnovio.talrizo.business.VerifyUtil;
import com.netease.nis.captcha.CaptchaListener;

public class SplashForgotPasswordFragment extends BaseFragmentPh {

    /**
     * Argument key for the account that prefills the input.
     */
    public static String ARG_MOBILE = "KEY_S_MOBILE";

    public interface PasswordResetListener {
        public void onPasswordReset();
    }

    private TextView leftTimeText;
    private View confirmButton;
    private TextView verifyCodeButton;
    private EditText passwordInput;
    private EditText verifyCodeInput;
    private EditText mobileInput;

    /**
     * Written by the timer tick and read in UI runnables posted from it.
     */
    private int secondsLeft;
    private ScheduledTask countDownTimer;

    /**
     * Not assigned in this class. It is used only when the config enables the captcha.
     */
    @BindObj
    public VerifyUtil verifyUtil;

    @Override
    protected void onPreCreate() {

    }

    private void updateConfirmEnabled() {
        final String mobile = mobileInput.getText().toString().trim();
        boolean mobileAvailable = CommonUtils.isPhoneNum(mobile) || CommonUtils.isEmailAddress(mobile);
        // Confirm needs a phone number or email, a non-empty code and a password of at least 6
        // characters. For example, password "12345" keeps it disabled until a sixth character is
        // typed.
        confirmButton.setEnabled(mobileAvailable && verifyCodeInput.getText().length()>0 && passwordInput.getText().length()>=6);
        // The mailbox shortcut shows only when the trimmed account is an email address.
        findViewById(R.id.mailbox).setVisibility(CommonUtils.isEmailAddress(mobile) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
    }

    /**
     * No model is used. The form state lives entirely in the views.
     */
    @Override
    protected ModelNotifier onCreateModel(Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View root = getView();
        mobileInput = (EditText) root.findViewById(R.id.mobile);
        verifyCodeInput = (EditText) root.findViewById(R.id.verifyCode);
        passwordInput = (EditText) root.findViewById(R.id.password);
        confirmButton = root.findViewById(R.id.confirmButton);
        verifyCodeButton = (TextView) root.findViewById(R.id.verifyCodeButton);
        leftTimeText = (TextView) root.findViewById(R.id.leftTime);

        verifyCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGetVerifyCodeClicked(v);
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmClicked(v);
            }
        });

        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // All three watchers call updateConfirmEnabled, so editing any field re-evaluates
                // the button.
                updateConfirmEnabled();
            }

            @Override
            public void afterTextChanged(Editable s) {

                // The code button is enabled only for a valid phone number or email. Unlike the
                // confirm check, this uses the untrimmed text.
                String mobile = getMobile();
                verifyCodeButton.setEnabled(CommonUtils.isEmailAddress(mobile) || CommonUtils.isPhoneNum(mobile));
            }
        });

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateConfirmEnabled();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        verifyCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateConfirmEnabled();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        Bundle arg = getArguments();
        String mobile = arg !=null ? arg.getString(ARG_MOBILE) : null;

        // A missing argument leaves the account unset. The cursor goes to the end, and the
        // keyboard opens after 500 ms.
        mobileInput.setText(mobile);
        mobileInput.setSelection(mobileInput.length());
        mobileInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewUtil.showSoftKeyboard(getActivity(), mobileInput);
            }
        }, 500);

        findViewById(R.id.mailbox).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the browser at an email login page derived from the entered account.
                AppHelper.startUrlInBrowser(getContext(), AppUtil.getEmailLoginUrl(getMobile()));
            }
        });

        // The same config flag is checked in onGetVerifyCodeClicked, so the captcha is set up
        // whenever that method opens it.
        if (SystemConfigManager.getInstance().isShowNtesVerify()) {
            verifyUtil.initVerify(getContext(), new CaptchaListener() {
                @Override
                public void closeWindow() {
                }

                @Override
                public void onReady(boolean b) {
                }

                @Override
                public void onValidate(String result, String validate, String message) {
                    // A non-empty validate token is sent with the code request.
                    if (validate.length()>0) {
                        requestVerifyCode(validate);
                    }
                }
                @Override
                public void onCancel() {
                }

                @Override
                public void onError(String result) {
                    // When the captcha reports a non-empty error, the code is requested without a
                    // token.
                    if (result.length()>0) {
                        requestVerifyCode(null);
                    }
                }
            });
        }

    }

    public void onConfirmClicked(View v) {
        // The loading indicator is dismissed on every reply. Failures go to showNetworkError.
        showActivityLoading();
        LoginManager.getInstance().requestChangePassword(getActivity(), getMobile(), getPassword(), getVerifyCode(), new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean obj) {
                dismissActivityLoading();
                if (ResponseBean.isSuccess(obj)) {
                    PasswordResetListener resetListener = getResetListener();
                    if (resetListener!=null) resetListener.onPasswordReset();
                    ViewUtil.showToast(getContext(), "重置密码成功");
                } else {
                    showNetworkError(obj);
                }
            }
        });
    }

    private String getPassword() {
        return passwordInput.getText().toString();
    }

    private String getVerifyCode() {
        return verifyCodeInput.getText().toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.splash_forgot_password, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void onGetVerifyCodeClicked(View v) {
        // With the captcha on, the request is deferred to the captcha's onValidate or onError
        // callbacks.
        if (SystemConfigManager.getInstance().isShowNtesVerify()) {
            verifyUtil.openVerifyView();
            return;
        }

        requestVerifyCode(null);
    }

    /**
     * ntes is the captcha token, or null when no captcha was passed.
     */
    private void requestVerifyCode(String ntes) {
        showActivityLoading();
        LoginManager.getInstance().requestVerifyCode(getActivity(), getMobile(), ntes, false, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean obj) {
                dismissActivityLoading();
                // Both the transport response and the body must report success before the
                // countdown starts.
                if (response.isSuccess() && obj!=null && obj.isSuccess()){
                    startCountDown();

                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ViewUtil.showSoftKeyboard(getActivity(), verifyCodeInput);
                        }
                    });

                } else {
                    showNetworkError(obj);
                }
            }
        });
    }

    private void startCountDown() {
        // Resets to 60 and stops any earlier timer, so a second request restarts the countdown
        // cleanly.
        secondsLeft = 60;
        if (countDownTimer!=null) {
            countDownTimer.stop();
        }
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                verifyCodeButton.setVisibility(View.GONE);
                leftTimeText.setVisibility(View.VISIBLE);
            }
        });


        countDownTimer = new ScheduledTask() {
            @Override
            public void onTick() {
                // The first tick runs immediately, so the display starts at 59. It reaches 0 after
                // about 59 s, and the clamp keeps it from going negative.
                secondsLeft--;
                if (secondsLeft<0) {
                    secondsLeft = 0;
                }

                MainThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        leftTimeText.setText(secondsLeft+"s");
                        if (leftTimeText.getVisibility()==View.GONE || verifyCodeButton.getVisibility()==View.VISIBLE){
                            verifyCodeButton.setVisibility(View.GONE);
                            leftTimeText.setVisibility(View.GONE);
                        }
                    }
                });
                // At zero the timer stops and the code button returns, so a new code can be
                // requested.
                if (secondsLeft==0) {
                    this.stop();
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            verifyCodeButton.setVisibility(View.VISIBLE);
                            leftTimeText.setVisibility(View.GONE);
                        }
                    });
                }
            }
        };

        // First tick at once, then one tick per second.
        TaskScheduler.schedule(countDownTimer, 0, 1000);

    }

    @Override
    public void onModelChanged() {


    }

    @Override
    protected void reloadUi(com.talrizo.core.app.ModelNotifier changed) {

    }

    /**
     * Returns null when the activity does not implement the interface. A successful reset then
     * only shows the toast.
     */
    private PasswordResetListener getResetListener() {
        FragmentActivity act = getActivity();
        if (act instanceof PasswordResetListener) {
            return (PasswordResetListener) act;
        }
        return null;
    }

    /**
     * Raw account text, as sent in both requests and used for the email login link.
     */
    public String getMobile() {
        return mobileInput.getText().toString();
    }

}
