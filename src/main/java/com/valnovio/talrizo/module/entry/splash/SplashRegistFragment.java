/*
 * Registration screen that takes a mobile number, an SMS verification code and a password. Text
 * watchers cap each field's length and re-evaluate whether Register is enabled; the code button is
 * enabled only at exactly 11 mobile digits. Requesting a code starts a 60-second countdown that
 * replaces the button with a timer. An SMS receiver, registered in onActivityCreated and removed
 * in onDestroy, fills in the code automatically. A successful registration loads resources and
 * swaps in a nickname fragment; the other buttons lead to login, a guest home screen or the terms
 * page.
 */
package com.valnovio.talrizo.module.entry.splash;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.login.LoginManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.util.DataUtil;
import com.talrizo.core.util.LogUtil;
import com.talrizo.core.util.TaskScheduler;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;
import com.valnovio.talrizo.module.login.NickNameLoginFragment;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.util.ViewUtil;

import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SplashRegistFragment extends BaseFragmentPh {
    /**
     * Argument key whose value prefills the mobile field.
     */
    public static String KEY_S_MOBILE = "KEY_S_MOBILE";

    /**
     * Countdown length in seconds before a new code can be requested.
     */
    private static final int TOTAL_COUNT_DOWN_TIME = 60;

    private EditText mobileEditText;
    private EditText verifyCodeEditText;
    private EditText passwordEditText;
    private View registButton;
    private TextView verifyCodeButton;
    /**
     * Decremented on the scheduler's thread and read inside UI-thread runnables.
     */
    private int countDownTime;
    /**
     * Only one countdown runs at a time: startCountDown cancels the previous task before creating
     * a new one.
     */
    private TimerTask countDownTask;
    private TextView leftTime;

    /**
     * Looks only at messages that contain both the app name and the verification-code keyword, and
     * takes the first run of four digits. A body with a six-digit run fills in just its first
     * four. Any exception while parsing is swallowed, so an odd SMS is ignored.
     */
    private BroadcastReceiver smsListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                SmsMessage[] msgs = DataUtil.getMessagesFromIntent(intent);
                if (msgs != null) {
                    for(SmsMessage m : msgs) {
                        String messageBody = m.getDisplayMessageBody();
                        if (messageBody != null && messageBody.contains(getString(R.string.app_name)) && messageBody.contains("验证码")) {
                            Pattern p = Pattern.compile("\\d{4}");
                            Matcher matcher = p.matcher(messageBody);
                            if (matcher.find()) {
                                String verifyCode = matcher.group(0).substring(0, 4);
                                verifyCodeEditText.setText(verifyCode);
                                verifyCodeEditText.setSelection(verifyCodeEditText.getText().length());
                                reloadRegistButtonUi();
                                // Stops at the first match so later messages in the same batch
                                // cannot overwrite the filled code.
                                return;
                            }
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks that profile completion is needed as soon as this screen is created; it is set
        // again after a successful registration.
        LoginManager.getInstance().setNeedCompleteProfile(true);
    }

    @Override
    protected void init(Bundle savedInstanceState) {

    }

    protected void onMemoryCheck() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.splash_regist, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View v = getView();
        v.findViewById(R.id.registButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRegistClicked(view);
            }
        });
        v.findViewById(R.id.protocol).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onProtocolClicked(view);
            }
        });
        v.findViewById(R.id.loginButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLoginClicked(view);
            }
        });
        v.findViewById(R.id.justLookButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onJustLookClicked(view);
            }
        });
        v.findViewById(R.id.verifyCodeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onGetVerifyCodeClicked(view);
            }
        });
        mobileEditText = (EditText) v.findViewById(R.id.mobile);
        verifyCodeEditText = (EditText) v.findViewById(R.id.verifyCode);
        passwordEditText = (EditText) v.findViewById(R.id.password);
        registButton = v.findViewById(R.id.registButton);
        verifyCodeButton = (TextView) v.findViewById(R.id.verifyCodeButton);
        leftTime = (TextView) v.findViewById(R.id.leftTime);

        mobileEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Mobile capped at 11 characters; the truncating setText re-enters this watcher at
                // length 11 and stops there.
                if (charSequence.length() > 11) {
                    mobileEditText.setText(charSequence.subSequence(0, 11));
                    mobileEditText.setSelection(mobileEditText.length());
                }
                reloadRegistButtonUi();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The code can be requested only at exactly 11 characters; fewer characters
                // disable the button.
                verifyCodeButton.setEnabled(mobileEditText.length() == 11);
            }
        });
        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Password capped at 20 characters, so the Register rule's minimum of 6 gives a
                // valid range of 6 to 20.
                if (charSequence.length() > 20) {
                    passwordEditText.setText(charSequence.subSequence(0, 20));
                    passwordEditText.setSelection(passwordEditText.length());
                }
                reloadRegistButtonUi();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        verifyCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                reloadRegistButtonUi();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        Bundle bundle = getArguments();
        // With no arguments the mobile is null, and the field starts empty.
        String mobile = bundle != null ? bundle.getString(KEY_S_MOBILE) : null;
        mobileEditText.setText(mobile);
        mobileEditText.setSelection(mobileEditText.length());

        // 匹配手机验证码
        registSmsLisenter(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegistSmsListener(getActivity());
    }

    private void reloadRegistButtonUi() {
        // Requires exactly 11 mobile characters, a non-empty code and at least 6 password
        // characters.
        registButton.setEnabled(mobileEditText.getText().length() == 11 && verifyCodeEditText.getText().length()>0 && passwordEditText.getText().length()>=6);
    }

    public String getMobile() {
        return mobileEditText.getText().toString();
    }

    private String getVerifyCode() {
        return verifyCodeEditText.getText().toString();
    }

    private String getPassword() {
        return passwordEditText.getText().toString();
    }

    /**
     * Resets the count to 60, hides the button, shows the timer, and ticks every 1000 ms starting
     * at once. The first tick shows "59s"; the tick about 59 s later reaches 0, cancels the task
     * and brings the button back.
     */
    private void startCountDown() {
        countDownTime = TOTAL_COUNT_DOWN_TIME;
        if (countDownTask != null) {
            countDownTask.cancel();
        }
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                verifyCodeButton.setVisibility(View.GONE);
                leftTime.setVisibility(View.VISIBLE);
            }
        });
        countDownTask = new TimerTask() {
            @Override
            public void run() {
                countDownTime--;
                if (countDownTime < 0) {
                    countDownTime = 0;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        leftTime.setText(countDownTime + "s");

                        if (leftTime.getVisibility() == View.GONE || verifyCodeButton.getVisibility() == View.VISIBLE) {
                            verifyCodeButton.setVisibility(View.GONE);
                            leftTime.setVisibility(View.GONE);
                        }
                    }
                });
                // cancel() on the TimerTask stops all further scheduled runs of this task.
                if (countDownTime == 0) {
                    cancel();
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            verifyCodeButton.setVisibility(View.VISIBLE);
                            leftTime.setVisibility(View.GONE);
                        }
                    });
                }
            }
        };
        TaskScheduler.schedule(countDownTask, 0, 1000);
    }

    public void onGetVerifyCodeClicked(View view) {
        showLoading();
        LoginManager.getInstance().requestVerifyCode(getActivity(), getMobile(), false, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean result) {
                hideLoading();
                if (response.isSuccess() && result != null && result.isSuccess()) {
                    // The countdown starts only after a successful request; on failure the button
                    // stays usable for another try.
                    startCountDown();
                    runOnUiThread(new Runnable() {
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

    public void onRegistClicked(View view) {
        showLoading();
        LoginManager.getInstance().requestRegist(getActivity(), getMobile(), getPassword(), getVerifyCode(), new ActionTask.ResultCallback<UserResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, UserResponseBean result) {
                hideLoading();
                if (response.isSuccess()) {
                    if (result != null && result.isSuccess()) {
                        // Resources load on the callback thread before the UI switches to the
                        // nickname step.
                        FlowUtil.initResource(getApplicationContext());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((SplashActivity) getActivity()).setRegistForegroundVisibility(true);
                                ((SplashActivity) getActivity()).setBackButtonVisibility(false);
                                ((SplashActivity) getActivity()).setTabSelected(0);
                                // The container tag tells the nickname fragment it is hosted by
                                // SplashActivity.
                                NickNameLoginFragment nickFragment = new NickNameLoginFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString(NickNameLoginFragment.KEY_CONTAINER_TAG, "SplashActivity");
                                nickFragment.setArguments(bundle);

                                LoginManager.getInstance().setNeedCompleteProfile(true);
                                getFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).replace(R.id.content, nickFragment).commitAllowingStateLoss();
                            }
                        });
                    } else {
                        showNetworkError(result);
                    }
                } else {
                    showNetworkError(result);
                }
            }
        });
    }

    public void onJustLookClicked(View view) {
        LogUtil.logEvent(getContext(), "1_99");

        showLoading();
        runOnAsyncThread(new Runnable() {
            @Override
            public void run() {
                // Guest entry: a fake user is created and stored only when none exists, and an
                // existing user is kept.
                if (ContextManager.getInstance().getUser() == null) {
                    ContextManager.getInstance().resetToFakeUser();
                    ContextManager.getInstance().store(getContext());
                }
                FlowUtil.initResource(getApplicationContext());
                hideLoading();
                // startHome is posted back to the UI thread once loading finishes on the
                // background thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FlowUtil.startHome(getActivity());
                    }
                });
            }
        });
    }

    public void onLoginClicked(View view) {
        SplashLoginFragment loginFragment = new SplashLoginFragment();
        Bundle bundle = new Bundle();
        // Carries whatever is typed in the mobile field over to the login screen.
        bundle.putString(SplashLoginFragment.ARG_MOBILE, getMobile());
        loginFragment.setArguments(bundle);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        ft.replace(R.id.content, loginFragment);
        ft.commitAllowingStateLoss();
    }

    public void onProtocolClicked(View view) {
        FlowUtil.startWebView(getActivity(), "http://www.sample-app.example/terms/ystk.html", null);
    }

    @Override
    protected ModelNotifier createModel() {
        return null;
    }

    @Override
    protected void reloadUi(ModelNotifier result) {

    }

    public void onModelUpdate() {

    }

    /**
     * Listens for SMS_RECEIVED broadcasts. When the activity is null, registration is skipped.
     */
    private void registSmsLisenter(Activity activity) {
        if (activity != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.provider.Telephony.SMS_RECEIVED");
            activity.registerReceiver(smsListener, filter);
        }
    }

    /**
     * unregisterReceiver throws if the receiver was never registered; that exception is swallowed,
     * so onDestroy is safe to call even when registration was skipped.
     */
    private void unRegistSmsListener(Activity activity) {
        if (activity != null) {
            try {
                activity.unregisterReceiver(smsListener);
            } catch (Exception e) {
            }

        }
    }
}
