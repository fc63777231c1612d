/*
 * Runs the second step of e-mail sign-up, where the user types the code mailed to the address
 * given earlier and then completes registration. build packs the e-mail and password into the
 * fragment arguments. init reads them back, wires the views and starts a resend countdown at once.
 * The countdown hides the resend button while a scheduled task counts down, and a successful
 * resend request restarts it. Registering sends the e-mail, password and typed code through
 * LoginManager; on success, resources are initialised and the host activity is told through
 * RegistCallback.
 */
package com.valnovio.talrizo.module.entry.splash;

import android.app.Activity;
import android.os.Bundle;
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
import com.talrizo.core.business.login.LoginManager;
import com.talrizo.core.module.AppHelper;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.BundleBuilder;
import com.talrizo.core.util.ScheduledTask;
import com.talrizo.core.util.TaskScheduler;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;
import com.valnovio.talrizo.module.FlowUtil;

public class SplashRegistEmailVerifyCodeFragment extends BaseFragmentPh {

    public static String EXTRA_EMAIL_KEY="KEY_S_EMAIL";
    public static String EXTRA_PASSWORD_KEY="KEY_S_PASSWORD";

    /**
     * Host activities implement this to learn that registration finished; notifyRegistSuccess is
     * the only caller shown, and it reaches the host by casting getActivity().
     */
    public interface RegistCallback {
        void onRegistSuccess2();
    }

    /**
     * The two keys used here must match the ones init reads, or email and password come back null.
     */
    public static final SplashRegistEmailVerifyCodeFragment build(String email, String password) {
        SplashRegistEmailVerifyCodeFragment splashRegistEmailVerifyCodeFragment=new SplashRegistEmailVerifyCodeFragment();
        Bundle args = BundleBuilder.create().putString(EXTRA_EMAIL_KEY, email).putString(EXTRA_PASSWORD_KEY, password).getBundle();
        splashRegistEmailVerifyCodeFragment.setArguments(args);
        return splashRegistEmailVerifyCodeFragment;
    }

    private String email;
    private String password;

    private EditText verifyCodeEditText;
    private View registButton;
    private TextView verifyCodeButton;
    private TextView leftTimeText;

    @Override
    protected void onPreCreate() {
    }

    @Override
    protected void init(Bundle arguments) {
        email = arguments.getString(EXTRA_EMAIL_KEY);
        password = arguments.getString(EXTRA_PASSWORD_KEY);

        findViewById(R.id.verifyCodeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGetVerifyCodeClicked(v);
            }
        });

        verifyCodeEditText = (EditText) findViewById(R.id.verifyCode);
        registButton = findViewById(R.id.registButton);
        verifyCodeButton = (TextView) findViewById(R.id.verifyCodeButton);
        leftTimeText = (TextView) findViewById(R.id.leftTime);

        verifyCodeEditText.addTextChangedListener(new TextWatcher() {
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
        registButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRegistClicked(v);
            }
        });
        // The countdown starts as soon as the views are ready, so the resend button stays hidden
        // for the first cycle without the user asking for anything.
        startCountdown();

        findViewById(R.id.mailbox).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the mail provider's web login that AppUtil derives from the stored
                // address, so the user can read the code.
                AppHelper.startUrlInBrowser(getContext(), AppUtil.getEmailLoginUrl(email));
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.splash_regist_email_verify_code, container, false);
    }

    private String getVerifyCode() {
        return verifyCodeEditText.getText().toString();
    }

    private void updateRegistButton() {
        // Only non-emptiness is checked; the code's format and length are left to the server.
        registButton.setEnabled(verifyCodeEditText.getText().length()>0);
    }

    /**
     * Shared between the UI thread and the scheduled task: ticks decrement countdownSeconds, and
     * startCountdown resets it and stops any task held in countdownTimer.
     */
    private int countdownSeconds;
    private ScheduledTask countdownTimer;

    // Counts down from 60, ticking every 800 ms, then shows the verify code button again
    private void startCountdown() {
        countdownSeconds = 60;
        // Stopping the old task first keeps two tasks from decrementing the same counter after a
        // resend, which would make the display drop two seconds per tick.
        if (countdownTimer != null) {
            countdownTimer.stop();
        }

        // View changes are posted to the UI thread because this method is also reached from
        // network callbacks.
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                verifyCodeButton.setVisibility(View.GONE);
                leftTimeText.setVisibility(View.VISIBLE);
            }
        });
        TaskScheduler.schedule(countdownTimer = new ScheduledTask() {
            @Override
            public void onTick() {
                // With the first tick running at once, it reads 59, so sixty ticks are needed to
                // reach 0, about 47 seconds at 800 ms apart. The clamp keeps the text from showing
                // a negative value if a tick arrives after zero.
                countdownSeconds--;
                if (countdownSeconds < 0) {
                    countdownSeconds = 0;
                }
                MainThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        leftTimeText.setText(countdownSeconds + "s");
                        if (leftTimeText.getVisibility() == View.GONE || verifyCodeButton.getVisibility() == View.VISIBLE) {
                            verifyCodeButton.setVisibility(View.GONE);
                            leftTimeText.setVisibility(View.GONE);
                        }
                    }
                });
                // At zero the task stops itself before restoring the resend button, so no further
                // countdown ticks run.
                if (countdownSeconds == 0) {
                    stop();
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            verifyCodeButton.setVisibility(View.VISIBLE);
                            leftTimeText.setVisibility(View.GONE);
                        }
                    });

                }
                // Once the fragment is detached, getActivity() returns null and the task stops;
                // this check comes after the UI posts, so that last tick has still queued its
                // updates.
                Activity a = getActivity();
                if (a == null) {
                    stop();
                    return;
                }
            }
        }, 0, 800);
    }


    public void onGetVerifyCodeClicked(View v) {
        showActivityLoading();
        // The reply arrives in the callback, where the loading indicator is dismissed before the
        // outcome is checked.
        LoginManager.getInstance().requestVerifyCode(getActivity(), email, false, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest action, ActionResponse resp, ResponseBean result) {
                dismissActivityLoading();
                // Both the transport and the response body must report success; a null body counts
                // as failure and goes to showNetworkError.
                if (resp.isSuccess() && result!=null && result.isSuccess()) {
                    startCountdown();
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Focuses the code field with the keyboard open so the user can type
                            // the new code directly.
                            ViewUtil.showSoftKeyboard(getActivity(), verifyCodeEditText);
                        }
                    });
                } else {
                    showNetworkError(result);
                }
            }
        });
    }

    private void notifyRegistSuccess() {
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The cast and call sit in a try, so a host that does not implement
                // RegistCallback, or a detached fragment with a null activity, is ignored instead
                // of crashing.
                try {
                    ((RegistCallback) getActivity()).onRegistSuccess2();
                } catch (Exception e) {}
            }
        });
    }

    public void onRegistClicked(View v) {
        showActivityLoading();
        LoginManager.getInstance().requestRegist(getActivity(), email, password, getVerifyCode(), new ActionTask.ResultCallback<UserResponseBean>() {
            @Override
            public void actionFinished(ActionRequest action, ActionResponse resp, UserResponseBean result) {
                // Unlike the resend path, the loading indicator is dismissed only after the
                // outcome has been handled.
                if (resp.isSuccess()) {
                    if (result!=null && result.isSuccess()) {
                        // Resources are initialised before the host is notified of success.
                        FlowUtil.initResource(getContext());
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

    @Override
    protected void reloadUi(ModelNotifier notifier) {
    }
}
