/*
 * Collects a nickname during login and hands the trimmed text to the hosting activity's
 * NameListener. init fills the field from the current user and strips surrounding spaces as the
 * user types. The minimum length is checked only when next is clicked, and a toast is shown if the
 * trimmed text is shorter than minNameLength.
 */
package com.valnovio.talrizo.module.login.infomation;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;

public class FillUserNameFragment  extends BaseFragmentPh {
    @Override
    protected void init(Bundle savedInstanceState) {
        final View nextButton = findViewById(R.id.nextButton);
        final EditText nicknameEdit = (EditText)findViewById(R.id.nickname);
        // If reading the current user or setting the text throws, the enable call is skipped and
        // the button keeps its layout state.
        try {
            nicknameEdit.setText(UserBean.getRealUserName(ContextManager.getInstance().getCurrentUser()));
            nicknameEdit.setSelection(nicknameEdit.length());
            nextButton.setEnabled(true);
        } catch (Exception e){}
        nicknameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String nickname = nicknameEdit.getText().toString();
                String trimed = nickname.trim();
                // setText re-enters this watcher, and the already-trimmed text compares equal on
                // that pass, ending the re-entry. The cursor is kept in place after the rewrite,
                // shifted by any leading spaces removed.
                boolean diff = nickname.length()!=trimed.length();
                if(diff) {
                    // For example, "  ab" with the cursor at 4 gives indexOf 2, so the cursor
                    // becomes 2 and the clamp keeps it at 2 after setText("ab"). Text of only
                    // spaces trims to "" at index 0, so the cursor clamps to 0.
                    int cursor = nicknameEdit.getSelectionStart() - nickname.indexOf(trimed);
                    nicknameEdit.setText(trimed);
                    nicknameEdit.setSelection(Math.max(0, Math.min(trimed.length(), cursor)));
                }
                // Any edit enables the button, and the length rule is enforced in the click
                // handler instead.
                nextButton.setEnabled(true);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The trimmed length must reach 2. For example, " a " trims to "a" and shows the
                // toast.
                if (nicknameEdit.getText().toString().trim().length() >= minNameLength) {
                    submitName();
                } else {
                    ViewUtil.showToast(getContext(), "昵称最少为" + minNameLength + "位!");
                }
            }
        });
    }
    /**
     * Used both in the length check and in the toast text.
     */
    final int minNameLength = 2;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.login_fill_name, container, false);
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {

       }

    private void submitName(){
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Hides the keyboard before notifying the activity. The name is read from the
                    // field again and trimmed, and any exception, such as a failed listener cast,
                    // is swallowed.
                    ViewUtil.hideSoftKeyboard(getActivity());
                    ((NameListener)getActivity()).onNextStepAfterFillUserName(((EditText)findViewById(R.id.nickname)).getText().toString().trim());
                } catch (Exception e){
                }
            }
        });
    }

    public interface NameListener {
        public void onNextStepAfterFillUserName(String name);
    }

}
