/*
 * Lets the user set a password and bind a mobile number to the account, using the mobile number
 * and verification code that the starting screen put in the intent extras. A watcher on the
 * password field enables the confirm button only once the trimmed password is long enough.
 * Confirming sends the mobile number, code and password through LoginManager.requestBindMobile. On
 * success the screen either returns RESULT_OK to a caller that expects a result or opens the home
 * flow; on failure it shows the network error.
 */
package com.valnovio.talrizo.module.setting.account.third;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.login.LoginManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.util.EventLogger;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;

public class SetPasswordForThirdLoginActivity extends BaseActivityPh {

    /**
     * Reads and trims the field on every call, so leading and trailing spaces neither count toward
     * the length check nor get sent.
     */
    private String getPassword() {
        return ((EditText)findViewById(R.id.password)).getText().toString().trim();
    }

    /**
     * Supplied by the starting screen under "KEY_S_CODE"; the mobile number below comes the same
     * way under "KEY_S_MOBILE".
     */
    public String getCode() {
        return getIntent().getStringExtra("KEY_S_CODE");
    }


    public String getMobile() {
        return getIntent().getStringExtra("KEY_S_MOBILE");
    }


    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.account_set_password_for_third_login);

        EditText passwordEditText = findViewById(R.id.password);
        View confirmButton = findViewById(R.id.confirmButton);



        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Enabled only when the trimmed password has at least six characters. For example,
                // "abc12 " trims to five characters and keeps the button disabled.
                confirmButton.setEnabled(getPassword().length() > 5);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmClicked(v);
            }
        });

    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {

    }

    public void onConfirmClicked(View v) {
        // Sends the intent's mobile number and code, null for the fourth argument, and the trimmed
        // password; the outcome arrives in the callback below.
        LoginManager.getInstance().requestBindMobile(getContext(), getMobile(), getCode(), null, getPassword(), new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, ResponseBean responseBean) {
                dismissLoading();
                if (ResponseBean.isSuccess(responseBean)) {
                    EventLogger.logEvent("bind_mobile_success_third_regist");
                    // getCallingActivity is non-null only when this screen was started for a
                    // result, so that caller receives RESULT_OK. Otherwise the flow continues to
                    // the home screen.
                    if (getCallingActivity()!= null){
                        setResult(Activity.RESULT_OK);
                        finish();
                    }else{
                        FlowUtil.startHome(getActivity());
                    }
                } else {
                    showNetworkError(responseBean);
                }
            }
        });
    }

}
