/*
 * Handles registration by phone number. Text watchers cap the number at 11 characters and the
 * password at 20, and they re-evaluate after each edit whether registration can be submitted.
 * Requesting a code starts a 60-second countdown that hides the code button until the countdown
 * ends. A successful registration runs the follow-up registration flow under request code 1001.
 * Email registration and login are also launched under 1001, and a RESULT_OK from any of them is
 * passed back to this screen's caller before the screen closes.
 */
package com.valnovio.talrizo.module.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserResponseBean;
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
import com.valnovio.talrizo.module.FlowUtil;

public class RegistActivity extends BaseLoginActivity {

    /**
     * Intent extra key for a mobile number to prefill, read in onCreate.
     */
    public static String MOBILE_KEY = "KEY_S_MOBILE";

    /**
     * The running ticker, kept so that a new countdown or onDestroy can stop it.
     */
    private ScheduledTask countDownTask;
    private EditText mobileEdit;

    private EditText verifyCodeEdit;

    private EditText passwordEdit;
    private View registButton;
    private TextView verifyCodeButton;
    private TextView leftTime;
    /**
     * Seconds left; set to 60 by startCountDown, decremented by the ticker and read on the UI
     * thread for display.
     */
    private int countdown;

    private String getMobile() {
        return mobileEdit.getText().toString();
    }

    private String getPassword() {
        return passwordEdit.getText().toString();
    }

    private String getVerifyCode() {
        return verifyCodeEdit.getText().toString();
    }

    private void updateRegistButton() {
        // Enabled only when the number has exactly 11 characters, a code is present and the
        // password has at least 6 characters; for example, a 10-digit number keeps the button
        // disabled whatever else is typed.
        registButton.setEnabled(mobileEdit.getText().length() == 11 && verifyCodeEdit.getText().length() > 0 && passwordEdit.getText().length() >= 6);
    }

    /**
     * Any earlier ticker is stopped first, so a repeated code request never leaves two tasks
     * decrementing the same counter.
     */
    private void startCountDown() {
        countdown = 60;
        if (this.countDownTask != null) {
            this.countDownTask.stop();
        }
        // View changes are posted to the UI thread because this runs from a network callback.
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                verifyCodeButton.setVisibility(View.GONE);
                leftTime.setVisibility(View.VISIBLE);
            }
        });
        // Ticks once per second until the countdown reaches zero
        TaskScheduler.schedule(this.countDownTask = new ScheduledTask() {
            @Override
            public void execute() {
                try {
                    // Ends the ticker once the activity is finishing, so it stops updating views
                    // of a closing screen.
                    if (getActivity().isFinishing()) {
                        stop();
                        return;
                    }
                } catch (Exception e) {
                }
                // With a zero initial delay, the first tick runs at once and shows 59s. After 59
                // more ticks, one second apart, the counter reaches 0, shows 0s and stops.
                countdown--;
                // Clamped so that a tick arriving after the counter hits zero never displays a
                // negative value.
                if (countdown < 0) countdown = 0;
                MainThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RegistActivity.this.leftTime.setText(countdown + "s");
                        if (RegistActivity.this.leftTime.getVisibility() == View.GONE || RegistActivity.this.verifyCodeButton.getVisibility() == View.VISIBLE) {
                            RegistActivity.this.verifyCodeButton.setVisibility(View.GONE);
                            RegistActivity.this.leftTime.setVisibility(View.GONE);
                        }
                    }
                });
                // Stopping here ends the schedule, and showing the code button again lets the user
                // request a new code.
                if (countdown == 0) {

                    stop();

                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            verifyCodeButton.setVisibility(View.VISIBLE);
                            leftTime.setVisibility(View.GONE);
                        }
                    });

                }
            }
        }, 0L, 1000L);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1001 covers email registration, login and the registration flow. A success
        // from any of them closes this screen with RESULT_OK so the caller sees the completion;
        // other outcomes leave the screen open.
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_regist);

        mobileEdit = (EditText) findViewById(R.id.mobile);
        verifyCodeEdit = (EditText) findViewById(R.id.verifyCode);
        passwordEdit = (EditText) findViewById(R.id.password);
        registButton = findViewById(R.id.registButton);
        verifyCodeButton = (TextView) findViewById(R.id.verifyCodeButton);
        leftTime = (TextView) findViewById(R.id.leftTime);

        mobileEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Truncating with setText runs this watcher again with the shortened text, which
                // is then within the limit. Moving the selection to the end keeps the cursor after
                // the last digit.
                if (s.length() > 11) {
                    mobileEdit.setText(s.subSequence(0, 11));
                    mobileEdit.setSelection(mobileEdit.length());
                }
                updateRegistButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The code request needs exactly 11 characters, the same length the submit check
                // uses.
                verifyCodeButton.setEnabled(mobileEdit.length() == 11);
            }
        });
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same truncate-and-reselect pattern as the number field, with a 20-character
                // limit.
                if (s.length() > 20) {
                    passwordEdit.setText(s.subSequence(0, 20));
                    passwordEdit.setSelection(passwordEdit.length());
                }
                updateRegistButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        verifyCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateRegistButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Calling setText fires the watchers, so both button states reflect the prefilled number
        // straight away.
        String mobile = getIntent().getStringExtra(MOBILE_KEY);
        mobileEdit.setText(mobile);
        mobileEdit.setSelection(mobileEdit.length());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mobileEdit = null;
        verifyCodeEdit = null;
        passwordEdit = null;
        registButton = null;
        verifyCodeButton = null;
        leftTime = null;

        // Stopping the ticker here prevents further ticks from updating views after destruction.
        if (this.countDownTask != null) {
            this.countDownTask.stop();
        }
        this.countDownTask = null;
    }

    public void onEmailClicked(View v) {
        startActivityForResult(new Intent(this, EmailRegistActivity.class), 1001);
    }

    public void onGetVerifyCodeClicked(View v) {
        showDefaultLoading();
        // On success, starts the countdown and opens the keyboard on the code field. Otherwise
        // shows the error built from result, which may be null when the request itself did not
        // succeed.
        LoginManager.getInstance().requestVerifyCode(getActivity(), getMobile(), true, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean result) {
                dismissLoading();
                if (response.isSuccess() && result != null && result.isSuccess()) {
                    startCountDown();
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ViewUtil.showSoftKeyboard(getActivity(), verifyCodeEdit);
                        }
                    });
                } else {
                    showNetworkError(result);
                }
            }
        });
    }

    public void onLoginClicked(View v) {
        // getCallingActivity is non-null only when this screen was started for a result. In that
        // case login is started under 1001 so its success is forwarded by onActivityResult;
        // otherwise it is started plainly.
        if (getCallingActivity() != null) {
            FlowUtil.startLogin(this, getMobile(), 1001);
        } else {
            FlowUtil.startLogin(getActivity(), getMobile());
        }
    }

    @BindClick(2131298376)
    public void onPrivacyClicked(View v) {
        FlowUtil.startWebView(getActivity(), SystemConfigManager.getInstance().getUserProtocolUrl(), null);
    }

    public void onProtocolClicked(View v) {
        FlowUtil.startWebView(getActivity(), "http://www.app-site.example/terms/ystk.html", null);
    }

    public void onRegistClicked(View v) {
        showDefaultLoading();
        LoginManager.getInstance().requestRegist(getActivity(), getMobile(), getPassword(), getVerifyCode(), new ActionTask.ResultCallback<UserResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, UserResponseBean result) {
                dismissLoading();
                // A transport failure and a rejected registration both show the error. On success,
                // resources are initialised before the registration flow starts under 1001.
                if (response.isSuccess()) {
                    if (result != null && result.isSuccess()) {
                        FlowUtil.initResource(getApplicationContext());
                        FlowUtil.startRegistFlow(getHostInterface(), 1001);
                    } else {
                        showNetworkError(result);
                    }
                } else {
                    showNetworkError(result);
                }
            }
        });
    }

    @Override
    protected void init(Bundle savedInstanceState) {
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {
    }

}
