/*
 * Lets a new user optionally pick an avatar, then passes the picked image name to the hosting
 * activity's AvatarListener. The existing avatar is shown on entry, a picked photo is stored in
 * avatarUrl, and reloadUi draws it. The next button and the picker's Runnable both lead to
 * goToNextStep.
 */
package com.valnovio.talrizo.module.login.infomation;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.module.BasePickPhotoFragment;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.PhotoUtil;
import com.valnovio.talrizo.R;

public class FillUserAvatarFragment extends BasePickPhotoFragment {
    @Override
    protected void init(Bundle savedInstanceState) {

        LazyLoadingImageView avatar = (LazyLoadingImageView)findViewById(R.id.imageView);
        View nextButton = findViewById(R.id.nextButton);
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes goToNextStep to the picker dialog as a Runnable, along with request code
                // 0.
                showPickAvatarDialog(0, false, new Runnable() {
                    @Override
                    public void run() {
                        goToNextStep();
                    }
                });
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToNextStep();
            }
        });
        UserBean user = ContextManager.getInstance().getCurrentUser();
        // The user's current avatar is only drawn, not copied into avatarUrl, so advancing without
        // picking a photo reports null.
        if (user.getAvatar() != null && user.getAvatar().trim().length() > 0) {
            avatar.setImageIdMediumRound(user.getAvatar());
        }
        reloadUiIfReady();
    }

    @Override
    protected void onPickPhotoFinish(int requestCode, int resultCode, String picFileName) {
        if (resultCode == Activity.RESULT_OK) {
            // Only RESULT_OK updates avatarUrl, and the stored name comes from PhotoUtil.
            avatarUrl  = PhotoUtil.getFixedServerImageName(picFileName);
            reloadUiIfReady();
        }
    }

    String avatarUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.login_fill_avatar, container, false);
    }


    @Override
    protected void reloadUi(ModelNotifier notifier) {
        UserBean user = ContextManager.getInstance().getCurrentUser();
        LazyLoadingImageView avatar = (LazyLoadingImageView)findViewById(R.id.imageView);
        View nextButton = findViewById(R.id.nextButton);
        if(avatarUrl!=null && avatarUrl.trim().length()>0) {
            avatar.setImageId(avatarUrl, "medium2");
        }
        // Enabled on every reload, whether or not an avatar was picked.
        nextButton.setEnabled(true);
    }

    private void goToNextStep(){
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any exception from a missing activity, or from one not implementing
                // AvatarListener, is swallowed.
                try {
                    ((AvatarListener)getActivity()).onNextStepAfterFillUserAvatar(avatarUrl);
                } catch (Exception e){
                }
            }
        });
    }



    public interface AvatarListener {
        public void onNextStepAfterFillUserAvatar(String url);
        }
}
