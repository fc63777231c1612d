/*
 * Collects a nickname, a gender and an optional avatar during login, and saves them to the server
 * in one request. init fills the fields from the current user and wires listeners that call
 * updateNextButtonState. That method enables the next button only for a trimmed nickname of at
 * least two characters plus a chosen gender. Gender lives only in the selected state of the two
 * views, and avatarUrl holds either the user's avatar or a picked photo. submitProfile sends the
 * update and, on success, reports to the hosting activity's ProfileListener.
 */
package com.valnovio.talrizo.module.login.infomation;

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
import com.talrizo.core.module.BasePickPhotoFragment;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.PhotoUtil;
import com.valnovio.talrizo.R;

import java.util.HashMap;
import java.util.Map;

public class FillProfileFragment extends BasePickPhotoFragment {

    @Override
    protected void init(Bundle savedInstanceState) {
        // onPickPhotoFinish ignores the request code, so the 0 passed here is never checked.
        this.findViewById(R.id.avatar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FillProfileFragment.this.showPickAvatarDialog(0, true);
            }
        });

        this.findViewById(R.id.female).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Gender codes here are 2 for female and 1 for male, the same as in selectGender
                // and getSelectedGender, and the button state is refreshed after each change.
                FillProfileFragment.this.selectGender(2);
                FillProfileFragment.this.updateNextButtonState();
            }
        });
        this.findViewById(R.id.male).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FillProfileFragment.this.selectGender(1);
                FillProfileFragment.this.updateNextButtonState();
            }
        });
        final EditText nicknameEdit = (EditText)this.findViewById(R.id.nickname);
        nicknameEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // strip surrounding whitespace from the nickname as it is typed
                String str = nicknameEdit.getText().toString().trim();
                // Comparing against the field's current length detects leading or trailing spaces.
                // setText then triggers this watcher again, and on that pass the lengths match, so
                // the rewrite stops.
                boolean changed = str.length() != nicknameEdit.length();
                if (changed) {
                    int pos = nicknameEdit.getSelectionStart();
                    nicknameEdit.setText(str);
                    // The cursor is moved only when its old position lies past the trimmed text.
                    // For example, typing a space after "ab" gives "ab " with pos 3 > 2, so the
                    // cursor goes to the end.
                    if (pos > str.length()) {
                        nicknameEdit.setSelection(nicknameEdit.length());
                    }
                }

                FillProfileFragment.this.updateNextButtonState();
            }

            public void afterTextChanged(Editable s) {
            }
        });

        UserBean user = ContextManager.getInstance().getCurrentUser();
        // The nickname is filled in only when UserBean.hasUserName accepts the user. Avatar and
        // gender are copied either way, and a gender other than 1 or 2 leaves both buttons
        // unselected.
        if (UserBean.hasUserName(user)) {
            nicknameEdit.setText(user.getUsername());
        }

        avatarUrl = user.getAvatar();
        selectGender(user.getGender());

        this.findViewById(R.id.nextButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FillProfileFragment.this.submitProfile();
            }
        });

        // Runs after the fields are filled, so reloadUi sees the nickname, gender and avatar
        // already set.
        reloadUiIfReady();
    }

    @Override
    protected void onPickPhotoFinish(int requestCode, int resultCode, String picFileName) {
        if (resultCode == Activity.RESULT_OK) {
            // Only a successful pick replaces avatarUrl, so a cancelled pick keeps the earlier
            // value.
            avatarUrl  = PhotoUtil.getFixedServerImageName(picFileName);
            reloadUiIfReady();
        }
    }

    /**
     * Holds the avatar name to display and submit. It starts as the current user's avatar and may
     * be null.
     */
    String avatarUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.login_fill_profile, container, false);
    }

    private String getNickname(){
        String nickname = ((EditText)findViewById(R.id.nickname)).getText().toString().trim();
        return  nickname;
    }

    private void selectGender(int gender){
        // Any value other than 1 or 2, such as 0, deselects both buttons, which getSelectedGender
        // then reports as null.
        findViewById(R.id.female).setSelected(gender==2);
        findViewById(R.id.male).setSelected(gender==1);
    }

    /**
     * Reads the gender back from view state, checking female first. Null means nothing is chosen.
     */
    public Integer getSelectedGender(){
        if (this.findViewById(R.id.female).isSelected()) {
            return 2;
        } else if (this.findViewById(R.id.male).isSelected()) {
            return 1;
        } else {
            return null;
        }
    }

    private void onProfileSaved () {
        MainThreadUtil.runOnUiThread(new Runnable() {
            public void run() {
                // A failed cast or a missing activity throws inside the try and is swallowed, so a
                // successful save then leads nowhere.
                try {
                    ((ProfileListener)FillProfileFragment.this.getActivity()).onProfileSubmitted();
                } catch (Exception e) {
                }
            }
        });
    }

    private void updateNextButtonState(){
        String nickname = getNickname();
        Integer gender = this.getSelectedGender();
        // Length is counted after trimming. For example, "a" with male selected stays disabled,
        // while "ab" with male selected enables the button.
        boolean nextEnabled = nickname.length() >= 2 && gender != null;
        this.findViewById(R.id.nextButton).setEnabled(nextEnabled);
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {
        // Also serves as the refresh after a pick, so both the button state and the avatar image
        // follow the current fields.
        updateNextButtonState();

        ((LazyLoadingImageView)findViewById(R.id.avatar)).setImageId(avatarUrl, "medium2");

    }

    public void submitProfile(){

        showActivityLoading();

        Map<String, String> params = new HashMap<String, String>();
        // The avatar and gender keys are sent only when present, while username is always sent and
        // may be empty.
        if(avatarUrl!=null && avatarUrl.length()>0) {
            params.put("avatar", avatarUrl);
        }
        params.put("username", this.getNickname());
        Integer gender = this.getSelectedGender();
        if (gender != null) {
            params.put("gender", "" + gender);
        }

        // The callback hides the loading indicator first in both branches. A failed response is
        // shown through showNetworkError instead of advancing.
        ContextManager.getInstance().requestUpdateUserInfo(this.getContext(), params, false, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean responseBean) {
                dismissActivityLoading();
                if(ResponseBean.isSuccess(responseBean)){
                    onProfileSaved();
                } else {
                    showNetworkError(responseBean);
                }
            }
        });
    }


    public interface ProfileListener {
        public void onProfileSubmitted();
    }
}
