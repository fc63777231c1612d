/*
 * Edits the current user's nickname, sent to the server as the "username" field. The text watcher
 * strips leading and trailing whitespace as soon as it appears. It also enables confirm only for
 * names of at least two characters. onCreate fills the field with the stored username, which runs
 * the watcher once to set the initial button state. Confirming sends the trimmed text and closes
 * the screen when the request succeeds.
 */
package com.valnovio.talrizo.module.setting.detail;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;

public class ModifyNickNameActivity extends BaseActivityPh {

    private View confirmButton;
    private EditText editText;

    @Override
    protected void init(Bundle savedInstanceState) {
    }

    public void onConfirmClicked(View v) {
        showDefaultLoading();
        // The field is already kept trimmed by the watcher; trimming again here guards what is
        // actually sent.
        ContextManager.getInstance().requestUpdateUserInfo(getActivity(), "username", editText.getText().toString().trim(), new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, ResponseBean responseBean) {
                dismissLoading();
                if (actionResponse.isSuccess() && responseBean != null && responseBean.isSuccess()) {
                    ModifyNickNameActivity.this.finish();
                } else {
                    showNetworkError(responseBean);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_modify_nickname);

        confirmButton = findViewById(R.id.confirmButton);
        editText = findViewById(R.id.editText);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String s2 = editText.getText().toString().trim();

                // A length mismatch means the text has leading or trailing whitespace, so the
                // field is replaced with the trimmed text. That setText re-enters the watcher,
                // which then finds equal lengths and stops. For example, "Ann " with the cursor at
                // 4 becomes "Ann"; since 4 > 3, the cursor goes to the end.
                if (s2.length() != editText.length()) {
                    int posi = editText.getSelectionStart();
                    editText.setText(s2);
                    if (posi>s2.length()) {
                        editText.setSelection(editText.length());
                    }
                }
                // Requires at least two characters; "A" keeps confirm disabled.
                confirmButton.setEnabled(editText.length() > 1);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        UserBean currentUser = ContextManager.getInstance().getCurrentUser();
        // setText fires the watcher, so the confirm state is computed from the loaded name without
        // a separate call.
        editText.setText(currentUser.getUsername());
        editText.setSelection(editText.length());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        confirmButton= null;
        editText = null;
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {

    }
}
