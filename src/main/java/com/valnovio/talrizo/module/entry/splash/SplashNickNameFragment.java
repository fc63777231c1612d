/*
 * Collects a nickname during sign-up. Input is capped at 10 characters, and Next is enabled from 2
 * characters. Next sends the text as "username" in a user-info update and, on success, swaps in
 * the photo-upload step. Home skips the rest of the step: it loads resources on a background
 * thread and opens the home screen.
 */
package com.valnovio.talrizo.module.entry.splash;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.util.LogUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;
import com.valnovio.talrizo.module.FlowUtil;

import java.util.HashMap;
import java.util.Map;

public class SplashNickNameFragment extends BaseFragmentPh {

    private View nextButton;
    private EditText nicknameEditText;

    @Override
    protected void init(Bundle savedInstanceState) {

    }

    protected void onMemoryCheck() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.splash_nick_name, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getView() is non-null here because onCreateView returned the inflated layout; the
        // listeners and field references are bound from it.
        View v = getView();
        v.findViewById(R.id.nextButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNextClicked(view);
            }
        });
        v.findViewById(R.id.homeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onHomeButtonClicked(view);
            }
        });
        nicknameEditText = (EditText) v.findViewById(R.id.nickname);
        nextButton = v.findViewById(R.id.nextButton);

        nicknameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Pasting 12 characters resets the text to its first 10. That fires the watcher
                // again at length 10, which does not truncate, and the cursor is then moved to the
                // end.
                if (charSequence.length() > 10) {
                    nicknameEditText.setText(charSequence.subSequence(0, 10));
                    nicknameEditText.setSelection(nicknameEditText.length());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                reloadNextButtonUi();
            }
        });

    }

    private void reloadNextButtonUi() {
        // Enabled for 2 to 10 characters, since the watcher already caps the length at 10.
        nextButton.setEnabled(nicknameEditText.length() >= 2);
    }


    public void onNextClicked(View view) {
        LogUtil.logEvent(getContext(), "1_4");
        showLoading();
        Map<String,String> param = new HashMap<String, String>();
        param.put("username", nicknameEditText.getText().toString());
        ContextManager.getInstance().requestUpdateUserInfo(getContext(), param, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean result) {
                // Hidden before the result is checked, so the spinner clears on success and on
                // failure alike.
                hideLoading();
                if (response.isSuccess() && result != null && result.isSuccess()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // commitAllowingStateLoss keeps the replace from throwing if the
                            // activity saved its state while the request was in flight.
                            getFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).replace(R.id.content, new SplashUploadPhotoFragment()).commitAllowingStateLoss();
                        }
                    });
                } else {
                    // Covers both a failed network response and a server-side failure; result may
                    // be null here.
                    showNetworkError(result);
                }
            }
        });

    }

    public void onHomeButtonClicked(View view) {
        LogUtil.logEvent(getContext(), "1_6");
        showLoading();
        // Resource loading runs off the UI thread, and home opens only after it completes.
        runOnAsyncThread(new Runnable() {
            @Override
            public void run() {
                FlowUtil.initResource(getApplicationContext());
                hideLoading();
                FlowUtil.startHome(getActivity());
            }
        });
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

}
