/*
 * Email registration fragment: the user enters an email address and a password, which is capped at
 * 20 characters. The register button becomes enabled once the email validates and the password has
 * at least 6 characters. Tapping it requests a verification code for that email address. Only when
 * both the network response and the body report success does it push
 * SplashRegistEmailVerifyCodeFragment onto the back stack with the email and password. Unlike the
 * login screen, the layout is inflated in onCreateView and the inputs are wired in
 * onActivityCreated.
 */
package com.valnovio.talrizo.module.entry.splash;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.FragmentTransaction;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.common.SystemConfigManager;
import com.talrizo.core.business.login.LoginManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.util.CommonUtils;
import com.talrizo.core.util.EventLogger;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;
import com.valnovio.talrizo.module.FlowUtil;

public class SplashRegistEmailFragment extends BaseFragmentPh {
    @Override
    protected void onPreCreate() {
    }

    @Override
    protected void init(Bundle savedInstanceState) {
    }

    @Override
    protected void reloadUi(ModelNotifier mn) {

    }

    /**
     * Returns the raw email text. updateRegistButton validates the trimmed text, so surrounding
     * spaces are still sent with the request.
     */
    public String getMobile() {
        return mobileInput.getText().toString();
    }

    private String getPassword() {
        return passwordInput.getText().toString();
    }

    /**
     * These fields stay null until onActivityCreated assigns them, so the watchers and the click
     * handler must not run before then.
     */
    private EditText mobileInput;
    private EditText passwordInput;
    private View registButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.splash_regist_email, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View view = getView();
        // The register click is wired by hand here. The protocol and privacy links use @BindClick.
        view.findViewById(R.id.registButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SplashRegistEmailFragment.this.onRegistClicked(view);
            }
        });

        mobileInput = (EditText) view.findViewById(R.id.mobile);
        passwordInput = (EditText) view.findViewById(R.id.password);
        registButton = view.findViewById(R.id.registButton);

        mobileInput.addTextChangedListener(new TextWatcher() {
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

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Setting the truncated text re-enters this watcher with length 20, which stops
                // the recursion. For example, pasting 25 characters keeps the first 20 and moves
                // the cursor to the end.
                if (s.length() > 20) {
                    passwordInput.setText(s.subSequence(0, 20));
                    passwordInput.setSelection(passwordInput.length());
                }
                updateRegistButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    private void updateRegistButton() {
        registButton.setEnabled(CommonUtils.isEmailAddress(mobileInput.getText().toString().trim()) && passwordInput.getText().length()>=6) ;
    }

    public void onRegistClicked(View view) {
        showActivityLoading();

        LoginManager.getInstance().requestVerifyCode(getActivity(), getMobile(), true, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse actionResponse, final ResponseBean responseBean) {
                dismissActivityLoading();
                // Success needs both a successful transport response and a non-null body that
                // reports success. Anything else shows the network error for the body.
                if (actionResponse.isSuccess() && responseBean != null && responseBean.isSuccess()) {
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The email and password are read again when this runnable runs on the
                            // UI thread, so the current input values are passed on.
                            showNextFlow(getMobile(), getPassword());
                        }
                    });
                } else {
                    showNetworkError(responseBean);

                }
            }
        });
    }

    private void showNextFlow(String mobile, String password) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Added to the back stack, so Back from the verify-code screen returns to this form with
        // its inputs.
        ft.setCustomAnimations(R.anim.slide_in_rtl, R.anim.slide_out_rtl, R.anim.slide_in_ltr, R.anim.slide_out_ltr).addToBackStack(null);
        ft.replace(R.id.content, SplashRegistEmailVerifyCodeFragment.build(mobile, password));
        ft.commitAllowingStateLoss();
    }


    @BindClick(R.id.protocolTxt)
    public void onProtocolClicked(View view) {
        EventLogger.logEvent("click_regist_protocol");
        FlowUtil.startWebView(getActivity(), SystemConfigManager.getInstance().getUserTermsUrl(), null);

    }
    @BindClick(R.id.privacyTxt)
    public void onPrivacyClicked(View view) {
        FlowUtil.startWebView(getActivity(), SystemConfigManager.getInstance().getUserProtocolUrl(), null);
    }


}
