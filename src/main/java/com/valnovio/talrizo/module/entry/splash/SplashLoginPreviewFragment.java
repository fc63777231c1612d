/*
 * Shows a welcome screen on top of a background video that lives in a separate fragment in the
 * bgViewConrainer container. The video plays while this fragment is started and pauses when it
 * stops. The register button swaps the whole content container to the mobile registration screen
 * with a fade.
 */
package com.valnovio.talrizo.module.entry.splash;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.util.EventLogger;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;

/**
 * Class: 登陆欢迎页
 */
public class SplashLoginPreviewFragment extends BaseFragmentPh {

    @Override
    protected void reloadUi(ModelNotifier notifier) {

    }

    @Override
    protected void onPreCreate() {

    }

    private void pauseBackgroundVideo() {
        // If the container holds no fragment or a fragment of another type, nothing happens.
        Fragment f = getFragmentManager().findFragmentById(R.id.bgViewConrainer);
        if (f instanceof SplashVideoFragment) {
            ((SplashVideoFragment) f).pauseVideo();
        }
    }

    private void playBackgroundVideo() {
        Fragment f = getFragmentManager().findFragmentById(R.id.bgViewConrainer);
        if (f instanceof SplashVideoFragment) {
            ((SplashVideoFragment) f).playVideo();
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getView().findViewById(R.id.registButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent("click_splash_video_regist");
                // commitAllowingStateLoss lets the swap still commit if state was already saved;
                // that change may then be lost on restore.
                getFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).replace(R.id.content, new SplashRegistMobileFragment()).commitAllowingStateLoss();
            }
        });
    }

    @Override
    protected void init(Bundle savedInstanceState) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.splash_login_preview, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Playback follows this fragment's visibility: start plays the video, stop pauses it.
        playBackgroundVideo();
    }

    @Override
    public void onStop() {
        super.onStop();
        pauseBackgroundVideo();
    }
}
