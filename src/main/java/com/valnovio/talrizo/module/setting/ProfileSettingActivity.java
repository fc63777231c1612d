package com.valnovio.talrizo.module.setting;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.module.BasePickPhotoActivity;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.util.DialogHelper;

/**
 * Profile settings screen. Each tap handler opens a picker, dialog or screen for one field.
 * Successful edits reload the shown profile.
 */
public class ProfileSettingActivity extends BasePickPhotoActivity {
    boolean profileNeedsReload = true;

    protected ModelNotifier createModel(Bundle savedInstanceState) {
        return null;
    }

    public void showProfileReminder() {
    }

    @Override
    protected void init(Bundle savedInstanceState) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
    }

    @Override
    protected void reloadUi(ModelNotifier context) {
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads every time the screen becomes visible, so edits made in the nickname, location
        // or intro screens show on return.
        loadProfile();
    }

    protected void loadProfile() {
        // View updates go through runOnUiThread, so network callbacks and lifecycle methods can
        // both call this.
        runOnUiThread(new ProfileSettingActivity$1(this));
    }

    @Override
    protected void onPickPhotoFinish(int code, int resultCode, String path) {
        // A cancelled or failed pick uploads nothing and shows no loading state.
        if (resultCode == Activity.RESULT_OK) {
            showDefaultLoading();
            ContextManager.getInstance().requestModifyUserPhotoAsync(getActivity(), path, new ProfileSettingActivity$4(this));
        }
    }

    public void onAvatarClicked(View view) {
        pickPhoto(0, false);
    }

    public void onNickNameClicked(View view) {
        FlowUtil.startModifyNickName(getActivity());
    }

    public void onAgeClicked(View view) {
        // Labels run from "1" at index 0 to "100" at index 99. The chosen label itself is sent as
        // the new age.
        String[] ages = new String[100];
        for (int i=0; i<100; i++) {
            ages[i] = "" + (i+1);
        }
        DialogHelper.showListDialog(getActivity(), ages, new ProfileSettingActivity$3(this, ages));
    }

    public void onSexClicked(View view) {
        // The option order matters: the listener maps index 0 to stored gender 2 and index 1 to
        // stored gender 1.
        DialogHelper.showListDialog(getActivity(), new String[]{"女", "男"}, new ProfileSettingActivity$2(this));
    }

    public void onLocationClicked(View view) {
        FlowUtil.startModifyCity(getActivity());
    }

    public void onIntroClicked(View view) {
        FlowUtil.startModifySign(getActivity());
    }
}
