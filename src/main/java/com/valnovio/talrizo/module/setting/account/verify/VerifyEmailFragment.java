/*
 * Shows the user's bound email, lets them request a verification code for it, and hands the
 * entered code to the hosting activity. The host is reached through VerifyListener by casting
 * getActivity(), and it also handles switching to mobile verification when a mobile is bound. Code
 * requests go out directly or through a captcha, depending on system config. A successful request
 * starts a 60-step countdown that hides the code button. Views are looked up by id at each use,
 * and the countdown stops itself when it reaches zero or the fragment has no activity.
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
import com.talrizo.core.util.ScheduledTask;
import com.talrizo.core.util.TaskScheduler;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;
import com.valnovio.talrizo.business.VerifyUtil;
import com.netease.nis.captcha.CaptchaListener;

public class VerifyEmailFragment extends BaseFragmentPh {

    /**
     * Set in init from the current user and used as the account for every code request; confirm
     * reads the email from the user again instead of using this field.
     */
    private String email;

    @Override
    protected void reloadUi(ModelNotifier notifier) {

    }

    /**
     * Implemented by the host activity. The fragment calls it only through getListener, so a host
     * that does not implement it makes the mobile switch and confirm clicks do nothing.
     */
    public interface VerifyListener {

        void onVerifyEmailConfirm(String email, String code);
        void showMobileFragment();
    }

    @BindObj
    public VerifyUtil verifyUtil;
    @Override
    protected void init(Bundle savedInstanceState) {
        com.valnovio.talrizo.util.ViewUtil.setCustomServiceMobile(this.getView());
        final UserBean currentUser = ContextManager.getInstance().getCurrentUser();
        // Without a bound email the host activity is closed, not just this fragment, and none of
        // the listeners below are set.
        if (!UserBean.isEmailBind(currentUser)) {
            this.getActivity().finish();
            return;
        }
        email = currentUser.getEmail();

        ((TextView)findViewById(R.id.email)).setText(FormatUtil.encryptEmail(email));

        View mobileContainer = findViewById(R.id.mobileContainer);
        // The switch to mobile verification is offered only when a mobile is bound; the click
        // listener is set either way, but the container stays hidden otherwise.
        mobileContainer.setVisibility(UserBean.isMobileBind(currentUser) ? View.VISIBLE : View.GONE);
        mobileContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VerifyListener listener = getListener();
                if (listener != null) {
                    listener.showMobileFragment();
                }
            }
        });
        final EditText codeEditText = getVerifyCodeEditText();
        View verifyCodeButton = findViewById(R.id.verifyCodeButton);
        final View confirmButton = findViewById(R.id.confirmButton);
        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Confirm is enabled once the trimmed code has at least one character; there is no
                // account check here because the email is fixed.
                confirmButton.setEnabled(codeEditText.getText().toString().trim().length()>0);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        verifyCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGetVerifyCodeClicked(v);
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VerifyListener listener = getListener();
                if (listener != null) {
                    // Sends the current user's email and the trimmed code; the host shows loading
                    // and checks the code before acting.
                    listener.onVerifyEmailConfirm(currentUser.getEmail(), getVerifyCodeEditText().getText().toString().trim());
                }
            }
        });
        // The captcha is set up only when config enables it, matching the check in
        // onGetVerifyCodeClicked. A non-empty validate string becomes the request token, and a
        // non-empty error still requests the code, with a null token.
        if (SystemConfigManager.getInstance().isShowNtesVerify()) {
            verifyUtil.initVerify(this.getContext(), new CaptchaListener() {
                @Override
                public void onValidate(String result, String validate, String message) {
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.account_verify_email, container, false);
    }

    public void onGetVerifyCodeClicked(View view) {
        if (SystemConfigManager.getInstance().isShowNtesVerify()) {
            verifyUtil.openVerifyView();
        } else {
            requestVerifyCode(null);
        }
    }


    private ScheduledTask countdownTask;
    private int leftSeconds;
    /**
     * Restarting stops the previous task first, since both tasks would decrement the shared
     * leftSeconds.
     */
    final private void startCountdown() {
        this.leftSeconds = 60;
        if (this.countdownTask!=null) {
            this.countdownTask.stop();
        }
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Views are fetched by id on the UI thread each time and any exception is caught
                // with no action, so a tick that lands after the view is gone changes nothing.
                try {
                    findViewById(R.id.verifyCodeButton).setVisibility(View.GONE);
                    findViewById(R.id.leftTime).setVisibility(View.VISIBLE);
                } catch (Exception e) {}
            }
        });
        TaskScheduler.schedule(this.countdownTask =new ScheduledTask() {
            @Override
            public void onTick() {
                // Starting from 60, the 60th tick brings the count to 0; the clamp keeps later
                // ticks from showing a negative value.
                leftSeconds--;
                if (leftSeconds<0) leftSeconds = 0;
                MainThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            TextView leftTime = (TextView) findViewById(R.id.leftTime);
                            TextView verifyCodeButton = (TextView) findViewById(R.id.verifyCodeButton);
                            // If either view is missing, this update ends early without touching
                            // the label.
                            if (leftTime==null || verifyCodeButton==null){
                                return;
                            }
                            leftTime.setText(leftSeconds +"s");

                            if (leftTime.getVisibility()==View.GONE || verifyCodeButton.getVisibility() == View.VISIBLE) {
                                verifyCodeButton.setVisibility(View.GONE);
                                leftTime.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
                // At zero the code button is shown again and the label hidden, each null-checked
                // on its own, and then the task stops.
                if (leftSeconds==0){
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                TextView leftTime = (TextView) findViewById(R.id.leftTime);
                                TextView verifyCodeButton = (TextView) findViewById(R.id.verifyCodeButton);

                                if (verifyCodeButton != null) {
                                    verifyCodeButton.setVisibility(View.VISIBLE);
                                }
                                if (leftTime != null) {
                                    leftTime.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                    this.stop();
                }
                // getActivity() returns null once the fragment is detached, which stops the
                // countdown when the user leaves before it ends.
                if (getActivity()==null){
                    this.stop();
                }
            }
        }, 0, 800);
    }

    /**
     * Requests a code for the stored email, with the captcha token or null, using the activity's
     * loading indicator. Only a successful transport response with a non-null, successful bean
     * starts the countdown and opens the keyboard on the code field.
     */
    private void requestVerifyCode(String token) {
        this.showActivityLoading();
        LoginManager.getInstance().requestVerifyCode(getActivity(), email, token, false, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, ResponseBean responseBean) {
                dismissActivityLoading();
                if (actionResponse.isSuccess() && responseBean!=null && responseBean.isSuccess()) {
                    startCountdown();
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ViewUtil.showSoftKeyboard(getActivity(), getVerifyCodeEditText());
                        }
                    });
                } else {
                    showNetworkError(responseBean);
                }
            }
        });
    }

    /**
     * Returns the host when it implements VerifyListener and null otherwise, including when the
     * fragment is detached and getActivity() is null.
     */
    VerifyListener getListener() {
        FragmentActivity activity = getActivity();
        if (activity instanceof VerifyListener) {
            return (VerifyListener)activity;
        } else {
            return null;
        }
    }

    /**
     * Looked up by id on each call instead of cached, so it always reflects the current view.
     */
    public EditText getVerifyCodeEditText() {
        return (EditText)findViewById(R.id.verifyCode);
    }

}
