/*
 * Shows the current user's profile and lets the user edit it. Each time the screen starts,
 * loadProfile copies fields of ContextManager's current user into the views on the UI thread. A
 * task queued on BackgroundExecutor then fetches a blurred avatar bitmap and hands it back to the
 * UI thread as the page background. Age and gender are picked from list dialogs and sent with
 * requestUpdateUserInfo, and the avatar comes from the photo picker and is uploaded. Nickname,
 * city and sign open other screens through FlowUtil. Each edit shows a loading indicator that its
 * callback dismisses before a successful result reloads the profile.
 */
package com.valnovio.talrizo.module.setting;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.module.BasePickPhotoActivity;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.BackgroundExecutor;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.FormatUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.util.DialogHelper;

import java.util.Calendar;
import java.util.Date;

public class ProfileSettingActivity extends BasePickPhotoActivity {
    /**
     * Cleared by ShowProfileTask once the views are filled, and set back to true by a successful
     * avatar upload just before the next reload.
     */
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
        // Reloading in onStart refreshes the views each time the activity becomes visible again,
        // including on return from the nickname, city and sign screens opened below.
        loadProfile();
    }

    protected void loadProfile() {
        // runOnUiThread runs the task at once when already on the UI thread and posts it
        // otherwise, so loadProfile can be called from any thread.
        runOnUiThread(new ShowProfileTask(this));
    }

    @Override
    protected void onPickPhotoFinish(int code, int resultCode, String path) {
        // A cancelled or failed pick is ignored and only a confirmed photo path is uploaded. The
        // loading indicator stays up until AvatarUploadCallback dismisses it.
        if (resultCode == Activity.RESULT_OK) {
            showDefaultLoading();
            ContextManager.getInstance().requestModifyUserPhotoAsync(getActivity(), path, new AvatarUploadCallback(this));
        }
    }

    public void onAvatarClicked(View view) {
        // Request code 0 comes back as code in onPickPhotoFinish, which does not check it.
        pickPhoto(0, false);
    }

    public void onNickNameClicked(View view) {
        FlowUtil.startModifyNickName(getActivity());
    }

    public void onAgeClicked(View view) {
        // Index i holds the text of i+1, so the list offers 1 to 100. AgeClickListener reads the
        // same array, so tapping the first item sends "1" and the last sends "100".
        String[] ages = new String[100];
        for (int i=0; i<100; i++) {
            ages[i] = "" + (i+1);
        }
        DialogHelper.showListDialog(getActivity(), ages, new AgeClickListener(this, ages));
    }

    public void onSexClicked(View view) {
        // The option order must stay female then male, because GenderClickListener maps index 0 to
        // 2 and index 1 to 1.
        DialogHelper.showListDialog(getActivity(), new String[]{"女", "男"}, new GenderClickListener(this));
    }

    public void onLocationClicked(View view) {
        FlowUtil.startModifyCity(getActivity());
    }

    public void onIntroClicked(View view) {
        FlowUtil.startModifySign(getActivity());
    }

    /**
     * First step of a three-task chain in which each later task keeps a reference to the task that
     * created it, through which it reaches the activity and the background view.
     */
    static class ShowProfileTask implements Runnable {
        final ProfileSettingActivity activity;

        ShowProfileTask(ProfileSettingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            LazyLoadingImageView avatarView = (LazyLoadingImageView) this.activity.findViewById(R.id.avatar);
            TextView nameView = (TextView) this.activity.findViewById(R.id.name);
            TextView ageView = (TextView) this.activity.findViewById(R.id.age);
            TextView sexView = (TextView) this.activity.findViewById(R.id.sex);
            TextView locationView = (TextView) this.activity.findViewById(R.id.location);
            TextView introView = (TextView) this.activity.findViewById(R.id.intro);
            // Every field is read from the cached current user, so each run shows only what that
            // object holds at the moment it runs.
            UserBean user = ContextManager.getInstance().getCurrentUser();
            // Round: the "small2" size below loads the round thumbnail.
            avatarView.setImageId(user.getAvatar(), "small2");
            nameView.setText(user.getUsername());
            // Age is the difference of the two year fields alone; the month and day of the
            // birthday are not compared.
            Date now = new Date();
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(UserBean.getBirthDay(user));
            // Date.getYear() counts from 1900
            ageView.setText("" + (now.getYear() + 1900 - cal.get(Calendar.YEAR)));
            sexView.setText(FormatUtil.formatGender(user.getGender()));
            locationView.setText(FormatUtil.formatAdcode(user.getAdcode(), "·"));
            introView.setText(user.getSign());
            ImageView backgroundView = (ImageView) this.activity.findViewById(R.id.background);
            this.activity.profileNeedsReload = false;
            // The background view is looked up here on the UI thread before LoadBackgroundTask is
            // queued on BackgroundExecutor's multi-thread queue.
            BackgroundExecutor.runOnMultiThreadQueue(new LoadBackgroundTask(this, backgroundView));
        }
    }

    static class LoadBackgroundTask implements Runnable {
        final ShowProfileTask parent;
        final ImageView backgroundView;

        LoadBackgroundTask(ShowProfileTask parent, ImageView backgroundView) {
            this.parent = parent;
            this.backgroundView = backgroundView;
        }

        @Override
        public void run() {
            // When the blurred bitmap is null, the current background stays as it is. Otherwise
            // the bitmap is passed back through runOnUiThread, because the view must be changed on
            // the UI thread.
            Bitmap bitmap = ContextManager.getInstance().getAvatarBlurBitmap(this.parent.activity.getActivity());
            if (bitmap != null) {
                this.parent.activity.runOnUiThread(new SetBackgroundTask(this, bitmap));
            }
        }
    }

    static class SetBackgroundTask implements Runnable {
        final LoadBackgroundTask parent;
        final Bitmap bitmap;

        SetBackgroundTask(LoadBackgroundTask parent, Bitmap bitmap) {
            this.parent = parent;
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            // Runs on the UI thread, where the view may be changed.
            this.parent.backgroundView.setImageBitmap(this.bitmap);
        }
    }

    static class GenderClickListener implements DialogInterface.OnClickListener {
        final ProfileSettingActivity activity;

        GenderClickListener(ProfileSettingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int itemIndex) {
            int gender = ContextManager.getInstance().getCurrentUser().getGender();
            // Option 0 (female) is stored as 2, option 1 (male) as 1; unchanged choices are skipped
            if (itemIndex != 0 || gender != 2) {
                // Example: with stored gender 1 and option 0 picked, both checks pass and "2" is
                // sent. With option 1 picked and stored gender 1, the method returns here and
                // sends no request.
                if (itemIndex == 1 && gender == 1) {
                    return;
                }
                this.activity.showDefaultLoading();
                ContextManager.getInstance().requestUpdateUserInfo(this.activity.getActivity(), "gender", "" + (itemIndex == 0 ? 2 : 1), new GenderUpdateCallback(this));
            }
        }
    }

    static class GenderUpdateCallback implements ActionTask.ResultCallback<ResponseBean> {
        final GenderClickListener parent;

        GenderUpdateCallback(GenderClickListener parent) {
            this.parent = parent;
        }

        @Override
        public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean resp) {
            // Loading is dismissed before the result is checked, so it does not stay up on
            // failure. The update counts only when the transport succeeded and the body is present
            // and reports success; otherwise resp, which may be null, goes to showNetworkError.
            this.parent.activity.dismissLoading();
            if (response.isSuccess() && resp != null && resp.isSuccess()) {
                this.parent.activity.loadProfile();
            } else {
                this.parent.activity.showNetworkError(resp);
            }
        }
    }

    static class AgeClickListener implements DialogInterface.OnClickListener {
        final ProfileSettingActivity activity;
        final String[] ages;

        AgeClickListener(ProfileSettingActivity activity, String[] ages) {
            this.activity = activity;
            this.ages = ages;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int itemIndex) {
            // Nothing is compared with the current age, so every pick sends a request, even one
            // that repeats the stored value.
            this.activity.showDefaultLoading();
            ContextManager.getInstance().requestUpdateUserInfo(this.activity.getActivity(), "age", this.ages[itemIndex], new AgeUpdateCallback(this));
        }
    }

    static class AgeUpdateCallback implements ActionTask.ResultCallback<ResponseBean> {
        final AgeClickListener parent;

        AgeUpdateCallback(AgeClickListener parent) {
            this.parent = parent;
        }

        @Override
        public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean resp) {
            // Same success rule as GenderUpdateCallback: the transport and the body must both
            // report success before the profile reloads.
            this.parent.activity.dismissLoading();
            if (response.isSuccess() && resp != null && resp.isSuccess()) {
                this.parent.activity.loadProfile();
            } else {
                this.parent.activity.showNetworkError(resp);
            }
        }
    }

    static class AvatarUploadCallback implements ActionTask.ResultCallback<ResponseBean> {
        final ProfileSettingActivity activity;

        AvatarUploadCallback(ProfileSettingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean result) {
            this.activity.dismissLoading();
            // Success here rests on response alone. The response body is checked only when passed to
            // showError.
            if (response.isSuccess()) {
                // Set before loadProfile, and cleared again by ShowProfileTask once the new avatar
                // and fields are shown.
                this.activity.profileNeedsReload = true;
                this.activity.loadProfile();
                return;
            }
            this.activity.showNetworkError(result);
        }
    }
}
