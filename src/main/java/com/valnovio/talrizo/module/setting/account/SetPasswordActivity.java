/*
 * Final step of a password change. The mobile, email and verification code arrive as intent
 * extras, the user types a new password, and confirming sends all four to the change-password
 * request. The confirm button is enabled only once the trimmed password has at least six
 * characters, and the screen closes when the request succeeds.
 */
package com.valnovio.talrizo.module.setting.account;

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
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;

public class SetPasswordActivity extends BaseActivityPh {

    /**
     * Each of these getters reads a string extra from the launching intent, so it returns null
     * when the caller did not put that key.
     */
    public String getCode() {
        return this.getIntent().getStringExtra("KEY_S_CODE");
    }

    public String getEmail() {
        return this.getIntent().getStringExtra("KEY_S_EMAIL");
    }

    public String getMobile() {
        return this.getIntent().getStringExtra("KEY_S_MOBILE");
    }

    /**
     * Looks the field up on each call and trims it, so leading or trailing spaces neither count
     * toward the length check nor get sent.
     */
    private String getPassword() {
        return ((EditText) findViewById(R.id.password)).getText().toString().trim();
    }


    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.account_set_password);

        EditText passwordEdit = (EditText) findViewById(R.id.password);
        final View confirmButton = findViewById(R.id.confirmButton);
        passwordEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // length > 5 means six or more trimmed characters: "abc12" keeps the button
                // disabled and "abc123" enables it.
                confirmButton.setEnabled(getPassword().length() > 5);
            }

            public void afterTextChanged(Editable s) {
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onConfirmClicked(v);
            }
        });
    }

    @Override
    protected void reloadUi(ModelNotifier n) {
    }

    public void onConfirmClicked(View v) {
        showDefaultLoading();
        LoginManager.getInstance().requestChangePassword(getContext(), this.getMobile(), this.getEmail(), getPassword(), getCode(), new ActionTask.ResultCallback<ResponseBean>() {
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean data) {
                dismissLoading();
                if (ResponseBean.isSuccess(data)) {
                    // The success toast appears only when the response carries neither a message
                    // nor a point bean; the screen finishes on any success.
                    if ((data.getMessage() == null || data.getMessage().length() == 0) && data.getPointBean() == null) {
                        ViewUtil.showToast(getContext(), "重置密码成功");
                    }
                    finish();
                } else {
                    showNetworkError(data);
                }
            }
        });
    }
}
