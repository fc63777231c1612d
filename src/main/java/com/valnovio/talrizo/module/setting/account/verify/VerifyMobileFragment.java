/*
 * Lets the signed-in user prove control of the bound mobile number: it shows the number masked,
 * requests a verification code for it, runs a countdown before another request is offered, and
 * passes the typed code to the hosting activity. A tap on the code button goes through
 * onGetVerifyCodeClicked. That method either opens the captcha view, whose listener later calls
 * requestVerifyCode, or calls requestVerifyCode directly. A successful request starts the
 * countdown and shows the soft keyboard for the input. The fields mobile, leftSeconds and
 * countdownTask are shared by init, the request callback and the scheduled task, so init must run
 * first to set mobile.
 */
package com.valnovio.talrizo.module.setting.account.verify;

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
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.common.SystemConfigManager;
import com.talrizo.core.business.login.LoginManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.util.FormatUtil;
import com.talrizo.core.util.ViewUtil;
import com.talrizo.core.util.ScheduledTask;
import com.talrizo.core.util.TaskScheduler;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;
import com.valnovio.talrizo.business.VerifyUtil;
import com.netease.nis.captcha.CaptchaListener;

public class VerifyMobileFragment extends BaseFragmentPh {
    /**
     * Assigned through the BindObj annotation and never in this class; it is used only when the
     * system config turns the captcha on.
     */
    @BindObj
    public VerifyUtil verifyUtil;

    /**
     * The countdown now running, kept so that a new countdown can stop the old one.
     */
    private ScheduledTask countdownTask;
    private String  mobile;
    /**
     * Value shown on the countdown label; startCountdown resets it and each tick of countdownTask
     * lowers it.
     */
    private int leftSeconds;

    /**
     * Asks LoginManager for a code for the stored mobile; verifyCode carries the captcha validate
     * token, or null when the captcha is off or reported an error.
     */
    private void requestVerifyCode(String verifyCode) {
        showActivityLoading();
        LoginManager.getInstance().requestVerifyCode(getActivity(), mobile, verifyCode, false, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean result) {
                dismissActivityLoading();
                // Both the transport response and the result bean must report success; a null
                // result counts as failure and goes to showNetworkError.
                if (response.isSuccess() && result != null && result.isSuccess()) {
                    startCountdown();
                    // Showing the keyboard touches views, so it is posted to the UI thread, as are
                    // all view changes in startCountdown.
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ViewUtil.showSoftKeyboard(getActivity(), getVerifyCodeInput());
                        }
                    });
                } else showNetworkError(result);
            }
        });

    }

    /**
     * Swaps the code button for the countdown label and starts a repeating task. Example: from 60,
     * each tick lowers leftSeconds by one, so after 60 ticks the label reads 0s, the button comes
     * back, the label hides and the task stops itself.
     */
    private void startCountdown() {
        leftSeconds = 60;
        // Stops any earlier countdown first; otherwise two tasks would both decrement the shared
        // leftSeconds and the label would drop two per period.
        if (countdownTask != null) countdownTask.stop();
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any exception from these view changes is swallowed so it cannot escape the
                // posted runnable.
                try {
                    findViewById(R.id.verifyCodeButton).setVisibility(View.GONE);
                    findViewById(R.id.leftTime).setVisibility(View.VISIBLE);
                } catch (Exception e) {
                }
            }
        });
        countdownTask = new ScheduledTask() {
            @Override
            public void execute() {
                leftSeconds -= 1;
                // Clamps at zero so the label never shows a negative count.
                if (leftSeconds < 0) leftSeconds = 0;
                MainThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final TextView leftTimeText = (TextView) findViewById(R.id.leftTime);
                            final TextView verifyCodeButton = (TextView) findViewById(R.id.verifyCodeButton);
                            if (leftTimeText != null && verifyCodeButton != null) {
                                leftTimeText.setText(leftSeconds + "s");
                                if (leftTimeText.getVisibility() == View.GONE || verifyCodeButton.getVisibility() == View.VISIBLE) {
                                    verifyCodeButton.setVisibility(View.GONE);
                                    leftTimeText.setVisibility(View.GONE);
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                });
                // Zero ends the countdown: the code button becomes visible again so a new code can
                // be requested, and then the task stops.
                if (leftSeconds == 0) {
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                final TextView leftTimeText = (TextView) findViewById(R.id.leftTime);
                                final TextView verifyCodeButton = (TextView) findViewById(R.id.verifyCodeButton);
                                if (verifyCodeButton != null) verifyCodeButton.setVisibility(View.VISIBLE);
                                if (leftTimeText != null) leftTimeText.setVisibility(View.GONE);
                            } catch (Exception e) {
                            }
                        }
                    });
                    this.stop();
                }
                // Also stops once the fragment has no activity, so ticks do not go on for a
                // detached fragment.
                if (getActivity() == null) {
                    this.stop();
                }
            }
        };
        TaskScheduler.schedule(countdownTask, 0, 800);

    }

    /**
     * Needs a current user with a bound mobile; without one the activity is finished and none of
     * the listeners below are set.
     */
    @Override
    protected void init(Bundle bundle) {
        com.valnovio.talrizo.util.ViewUtil.setCustomServiceMobile(getView());

        UserBean currentUser = ContextManager.getInstance().getCurrentUser();
        if (!UserBean.isMobileBind(currentUser)) {
            getActivity().finish();
            return;
        }
        // Kept in the field because requestVerifyCode reads it later, after init has returned.
        mobile = currentUser.getMobile();
        {
            TextView mobileView = (TextView) findViewById(R.id.mobile);
            String mobile = currentUser.getMobile();
            // Only the form returned by FormatUtil.encryptMobile is displayed, never the raw
            // number.
            mobileView.setText(FormatUtil.encryptMobile(mobile));
        }
        {
            View view = findViewById(R.id.emailContainer);
            // Shown only when the user also has an email bound; a tap goes to the host's
            // onEmailClicked, if the host implements the callback.
            view.setVisibility(UserBean.isEmailBind(currentUser) ? View.VISIBLE : View.GONE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VerifyMobileCallback callback = getCallback();
                    if (callback != null) callback.onEmailClicked();
                }
            });
        }

        final EditText verifyCodeInput = getVerifyCodeInput();

        final View verifyCodeButton = findViewById(R.id.verifyCodeButton);
        final View confirmButton = findViewById(R.id.confirmButton);

        verifyCodeInput.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
                String str = verifyCodeInput.getText().toString().trim();
                // The text is trimmed first, so input made only of spaces keeps confirm disabled.
                confirmButton.setEnabled(str.length() > 0);
            }

            public void beforeTextChanged(CharSequence s, int arg1, int arg2,
                                          int arg3) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
        verifyCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onGetVerifyCodeClicked(view);
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VerifyMobileCallback callback = getCallback();
                if (callback != null) {
                    String vCode = getVerifyCodeInput().getText().toString().trim();
                    // Sends the mobile of the user read in init and the trimmed code; nothing
                    // happens if the host does not implement VerifyMobileCallback.
                    callback.onVerifyMobileConfirm(currentUser.getMobile(), vCode);
                }
            }
        });
        // The captcha is set up only when the system config enables it; onGetVerifyCodeClicked
        // checks the same flag before opening it.
        if (SystemConfigManager.getInstance().isShowNtesVerify()) {
            verifyUtil.initVerify(getContext(), new CaptchaListener() {
                @Override
                public void onValidate(String result, String validate, String message) {
                    // Only a non-empty validate token leads to a code request; an empty one leaves
                    // the screen as it is.
                    if (validate.length() > 0) {
                        requestVerifyCode(validate);
                    }
                }

                @Override
                public void closeWindow() {

                }

                @Override
                public void onError(String error) {
                    // A non-empty error falls back to a request with no token, the same call made
                    // when the captcha is off.
                    if (error.length() > 0) {
                        requestVerifyCode(null);
                    }
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onReady(boolean ret) {

                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.account_verify_mobile, container, false);
    }

    /**
     * Routes the tap: with the captcha on, the request waits for the listener set up in init;
     * otherwise it is sent at once with no token.
     */
    public void onGetVerifyCodeClicked(View verifyCodeButton) {
        if (SystemConfigManager.getInstance().isShowNtesVerify()) {
            verifyUtil.openVerifyView();
        } else {
            requestVerifyCode(null);
        }
    }

    /**
     * Returns the host activity when it implements VerifyMobileCallback, else null, which callers
     * treat as nobody to notify.
     */
    VerifyMobileCallback getCallback() {
        FragmentActivity act = getActivity();
        if (act instanceof VerifyMobileCallback) return (VerifyMobileCallback) act;
        return null;
    }

    @Override
    protected void reloadUi(ModelNotifier mn) {

    }

    /**
     * Looks the input up on every call rather than caching it.
     */
    public EditText getVerifyCodeInput() {
        return (EditText) findViewById(R.id.verifyCode);
    }

    /**
     * Implemented by the host activity to receive the email tap and, on confirm, the mobile
     * together with the entered code.
     */
    public interface VerifyMobileCallback {
        public void onEmailClicked();

        public void onVerifyMobileConfirm(String mobile, String verifyCode);
    }
}
