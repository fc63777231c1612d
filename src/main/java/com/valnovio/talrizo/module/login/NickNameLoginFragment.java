/*
 * Asks for a nickname during registration and saves it through
 * ContextManager.requestUpdateUserInfo. A text watcher caps input at 10 characters and enables the
 * next button only at 2 or more. On success the flow moves to UploadPhotoLoginFragment with this
 * fragment's arguments. When those arguments carry a container tag, the host activity's tab and
 * back button are updated first.
 */
package com.valnovio.talrizo.module.login;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.util.LogUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;
import com.valnovio.talrizo.module.entry.splash.SplashActivity;

import java.util.HashMap;
import java.util.Map;

public class NickNameLoginFragment extends BaseFragmentPh {

    /**
     * The argument key is the same string as UploadPhotoLoginFragment's key, so the forwarded
     * arguments still carry the tag.
     */
    public static String KEY_CONTAINER_TAG = "KEY_CONTAINER_TAG";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_nickname, container, false);
        EditText nicknameEditText = (EditText) view.findViewById(R.id.nickname);
        UserBean user = ContextManager.getInstance().getUser();
        // An existing username is shown only as a hint, so the field itself starts empty.
        nicknameEditText.setHint(UserBean.hasUserName(user) ? user.getUsername() : "2-10个字");
        View nextButton = view.findViewById(R.id.nextButton);
        // This first state lets a user with a name continue without typing. Once the text changes,
        // reloadNextButtonUi takes over and applies the length rule.
        nextButton.setEnabled(UserBean.hasUserName(user));

        nicknameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Truncation runs in onTextChanged, so afterTextChanged checks the length of the
                // already trimmed text.
                doNickNameTextChanged(s);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                reloadNextButtonUi();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.logEvent(getContext(), "1_4");
                doNextButtonClicked();
            }
        });

        return view;
    }

    /**
     * Sends the nickname as the "username" field. On success it swaps in the photo step, and on
     * failure it shows the network error.
     */
    private void doNextButtonClicked() {
        showLoading();
        Map<String, String> params = new HashMap<String, String>();
        EditText nicknameEditText = (EditText) findViewById(R.id.nickname);
        // The text is sent as typed, with no trimming. An empty field keeps the existing name.
        String username = nicknameEditText.getText().toString();
        UserBean user = ContextManager.getInstance().getUser();
        if (username.length() == 0 && UserBean.hasUserName(user)) {
            username = user.getUsername();
        }
        params.put("username", username);

        ContextManager.getInstance().requestUpdateUserInfo(getContext(), params, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean result) {
                hideLoading();
                if (response.isSuccess() && result != null && result.isSuccess()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UploadPhotoLoginFragment uploadPhotoFrag = new UploadPhotoLoginFragment();
                            Bundle args = getArguments();
                            // Only the presence of the tag is checked here. The host is then
                            // chosen by its runtime type, not by the tag's text.
                            String tag = args != null ? args.getString(KEY_CONTAINER_TAG) : null;
                            if (tag != null) {
                                Activity act = getActivity();
                                if (act instanceof RegistFlowActivity) {
                                    ((RegistFlowActivity) getActivity()).setTabSelected(1);
                                    ((RegistFlowActivity) getActivity()).setBackButtonVisibility(true);
                                } else if (act instanceof SplashActivity) {
                                    ((SplashActivity) getActivity()).setTabSelected(1);
                                    ((SplashActivity) getActivity()).setBackButtonVisibility(true);
                                }
                            }

                            // The same Bundle instance is handed on, so the next step sees the
                            // container tag too.
                            uploadPhotoFrag.setArguments(args);
                            getFragmentManager()
                                    .beginTransaction()
                                    .setCustomAnimations(R.anim.slide_in_rtl, R.anim.slide_out_rtl)
                                    .replace(R.id.content, uploadPhotoFrag)
                                    .commitAllowingStateLoss();
                        }
                    });
                } else {
                    showNetworkError(result);
                }
            }
        });

    }

    private void doNickNameTextChanged(CharSequence s) {

        // Calling setText from inside the watcher fires it again. The second pass sees exactly 10
        // characters and stops, and moving the selection to the end keeps the cursor after the
        // kept text. For example, pasting 12 characters leaves the first 10.
        if (s.length() > 10) { //就最大可以输入10个中文字符。
            EditText nicknameEditText = (EditText) findViewById(R.id.nickname);
            nicknameEditText.setText(s.subSequence(0, 10));
            nicknameEditText.setSelection(nicknameEditText.length());
        }

    }

    private void reloadNextButtonUi() {

        EditText nicknameEditText = (EditText) findViewById(R.id.nickname);
        // For example, one character disables the button and two enable it. An empty field also
        // disables it, even when a stored username exists.
        findViewById(R.id.nextButton).setEnabled(nicknameEditText.length() >= 2); // 最小可以输入2个中文字符。

    }

    @Override
    protected void init(Bundle args) {

    }

    @Override
    protected void reloadUi(ModelNotifier model) {

    }

}
