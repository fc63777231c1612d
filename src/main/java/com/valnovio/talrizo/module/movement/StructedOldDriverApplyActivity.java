/*
 * Collects a name and an introduction so the user can apply as an old driver for one structured
 * training, then submits them through MovementManager. The training arrives as JSON under
 * "KEY_O_STUCTED" in the Bundle given to init. If it parses to null, no listeners are attached and
 * no reload is requested. The title-bar menu image acts as the submit button. It is enabled only
 * while both fields hold non-blank text, and this is rechecked on every edit and every reload.
 */
package com.valnovio.talrizo.module.movement;

import android.os.Bundle;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionTask;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.app.annotation.ContentView;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.struct.StructuredTrainingBean;
import com.talrizo.core.business.movement.MovementManager;
import com.talrizo.core.util.JsonUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.util.ViewUtil;

@ContentView(R.layout.old_driver_apply)
public class StructedOldDriverApplyActivity extends BaseActivityPh {

    @BindView(R.id.name) EditText nameEdit;
    @BindView(R.id.intro) EditText introEdit;
    StructuredTrainingBean training;

    /**
     * Trimming makes whitespace-only input count as empty. For example, "  " in intro keeps submit
     * disabled.
     */
    private void updateSubmitEnabled() {
        getTitleBar().getMenuImage().setEnabled(nameEdit.getText().toString().trim().length()>0 && introEdit.getText().toString().trim().length()>0);
    }
    @Override
    protected void reloadUi(ModelNotifier from) {
        // Each reload overwrites the name field with the training title, replacing any text the
        // user typed.
        nameEdit.setText(training.getTitle());
        updateSubmitEnabled();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The training is parsed once here. Every later step reads this field.
        training = JsonUtil.fromJson(savedInstanceState.getString("KEY_O_STUCTED"), StructuredTrainingBean.class);
        if (training != null) {
            nameEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    updateSubmitEnabled();
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            introEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    updateSubmitEnabled();
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            getTitleBar().setOnMenuClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    showLoading();
                    // Sends the training id cast to int and the trimmed text of both fields.
                    MovementManager.getInstance().requestApplyOldDriver(getContext(), (int) training.getId(), nameEdit.getText().toString().trim(), introEdit.getText().toString().trim(), new ActionTask.ResultCallback<ResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest vollery, ActionResponse volleryJson, ResponseBean volleryResult) {
                            // Loading is hidden in both outcomes before acting on the result.
                            hideLoading();
                            if (ResponseBean.isSuccess(volleryResult)) {
                                // The local toast appears only when the response message is empty.
                                // On success the screen finishes either way.
                                if(TextUtils.isEmpty(volleryResult.getMessage())) ViewUtil.showToast(getContext(), "您的申请已提交");
                                finish();
                            } else {
                                showNetworkError(volleryResult);
                            }
                        }
                    });
                }
            });
            // Runs only after the listeners are attached, so the first reload fills the name and
            // sets the submit state.
            requestReloadUi();

        }
    }
}
