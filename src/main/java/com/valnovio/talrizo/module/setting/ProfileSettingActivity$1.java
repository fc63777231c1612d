package com.valnovio.talrizo.module.setting;

import android.widget.ImageView;
import android.widget.TextView;

import com.talrizo.core.bean.UserBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.thread.BackgroundExecutor;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.FormatUtil;
import com.valnovio.talrizo.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Fills every profile field from the current user held by UserManager. Must run on the UI thread
 * because it touches views.
 */
class ProfileSettingActivity$1 implements Runnable {
    final ProfileSettingActivity activity;

    ProfileSettingActivity$1(ProfileSettingActivity profileSettingActivity) {
        this.activity = profileSettingActivity;
    }

    @Override
    public void run() {
        LazyLoadingImageView avatarView = (LazyLoadingImageView) this.activity.findViewById(R.id.avatar);
        TextView nameView = (TextView) this.activity.findViewById(R.id.name);
        TextView ageView = (TextView) this.activity.findViewById(R.id.age);
        TextView sexView = (TextView) this.activity.findViewById(R.id.sex);
        TextView locationView = (TextView) this.activity.findViewById(R.id.location);
        TextView introView = (TextView) this.activity.findViewById(R.id.intro);
        UserBean user = ContextManager.getInstance().getCurrentUser();
        // Round: the "small2" size below loads the round thumbnail.
        avatarView.setImageId(user.getAvatar(), "small2");
        nameView.setText(user.getUsername());
        Date now = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(UserBean.getBirthDay(user));
        // Date.getYear() counts from 1900
        ageView.setText("" + (now.getYear() + 1900 - cal.get(Calendar.YEAR)));
        sexView.setText(FormatUtil.formatGender(user.getGender()));
        locationView.setText(FormatUtil.formatAdcode(user.getAdcode(), "·"));
        introView.setText(user.getSign());
        ImageView backgroundView = (ImageView) this.activity.findViewById(R.id.background);
        // The flag is cleared once the text fields are filled. The background image may still
        // arrive later.
        this.activity.profileNeedsReload = false;
        // The bitmap read is handed to a background task so it does not block the UI thread.
        BackgroundExecutor.runOnMultiThreadQueue(new ProfileSettingActivity$1$1(this, backgroundView));
    }
}
