/*
 * Edits the current user's intro, stored server-side as the "sign" field, capped at 70 characters.
 * onCreate loads the current sign into both the hint and the text. The hint serves as the
 * unchanged baseline: the confirm button stays disabled while the text equals it. updateCounter
 * keeps the button state and the remaining-character count in step with each edit. Confirming
 * sends the trimmed text through requestUpdateUserInfo and closes the screen on success.
 */
package com.valnovio.talrizo.module.setting.detail;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;

public class ModifyIntroActivity extends BaseActivityPh {

    private View confirmButton;
    private EditText editText;
    /**
     * Shows the remaining character count through its hint, not its text.
     */
    private TextView countView;

    /**
     * Left empty because all layout and listener setup happens in onCreate after super.onCreate.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
    }

    /**
     * Compares the raw text with the hint, which holds the saved sign. Untouched text therefore
     * keeps confirm disabled, while adding even a trailing space enables it. If the hint is null,
     * any text enables confirm, because a String never equals null.
     */
    protected void updateCounter() {
        String text = editText.getText().toString();
        String hintString = editText.getHint() != null ? editText.getHint().toString() : null;
        confirmButton.setEnabled(!text.equals(hintString));
        // Remaining = 70 - length; for example, 65 characters shows "5".
        countView.setHint("" + (70 - editText.length()));
    }

    public void onConfirmClicked(View v) {
        showDefaultLoading();
        ContextManager.getInstance().requestUpdateUserInfo(getActivity(), "sign", editText.getText().toString().trim(), new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, ResponseBean responseBean) {
                dismissLoading();
                // Counts as success only when the transport succeeded, a body came back, and the
                // body itself reports success.
                if (actionResponse.isSuccess() && responseBean != null && responseBean.isSuccess()) {
                    ModifyIntroActivity.this.finish();
                } else {
                    showNetworkError(responseBean);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_modify_intro);

        confirmButton = findViewById(R.id.confirmButton);
        editText = (EditText) findViewById(R.id.editText);
        countView = (TextView) findViewById(R.id.count);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When an edit pushes the text past 70 characters, it is cut to the first 70.
                // setText re-enters this watcher with exactly 70 characters, so the check passes
                // on the second pass. setText also resets the cursor, so it is moved back to the
                // end.
                if (s.length() > 70) {
                    editText.setText(s.subSequence(0, 70));
                    editText.setSelection(editText.length());
                }
                updateCounter();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        UserBean currentUser = ContextManager.getInstance().getCurrentUser();
        // The hint is set before the text, so the counter update triggered by setText already sees
        // text equal to the hint and leaves confirm disabled.
        editText.setHint(currentUser.getSign());
        editText.setText(currentUser.getSign());
        editText.setSelection(editText.length());
        updateCounter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops the view references once the screen is destroyed.
        confirmButton = null;
        editText = null;
        countView = null;
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {

    }
}
