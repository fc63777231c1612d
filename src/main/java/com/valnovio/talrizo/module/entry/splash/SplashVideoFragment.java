/*
 * Plays a video bundled as a raw resource in a VideoView and loops it by seeking back to the start
 * on completion. The shouldPlay flag remembers whether playVideo or pauseVideo was called last, so
 * onStart resumes playback only if it was wanted. Every player call is wrapped in a catch-all, so
 * any failure leaves the fragment running without playback.
 */
package com.valnovio.talrizo.module.entry.splash;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.mediaplayer.view.IVideoView;
import com.talrizo.mediaplayer.view.VideoView;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;

@BindLayout(value = R.layout.splash_video)
public class SplashVideoFragment extends BaseFragmentPh {

    @BindView(value = R.id.videoView)
    VideoView videoView;
    String videoUri;

    /**
     * Set to true by playVideo and false by pauseVideo, and read in onStart to decide whether to
     * resume.
     */
    boolean shouldPlay;

    public void pauseVideo() {
        try {
            shouldPlay = false;
            videoView.pause();
        } catch (Exception e) {
        }
    }

    public void playVideo() {
        try {
            // Hides the mask view before starting playback, so the video is exposed.
            findViewById(R.id.mask).setVisibility(View.GONE);
            shouldPlay = true;
            if (!videoView.isPlaying()) {
                videoView.start();
            }
        } catch (Throwable t) {
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {

            final String videoPath = "android.resource://" + getActivity().getPackageName() + "/" + R.raw.splash_video;
            videoUri = videoPath;
            videoView.setVideoURI(Uri.parse(videoPath), null);
            // Loop the splash video while the fragment is attached
            videoView.setOnCompleteListener(new IVideoView.OnCompleteListener<VideoView>() {
                @Override
                public void onComplete(VideoView mp) {
                    // Restarts from position 0 only while the fragment still has an activity, so
                    // the loop stops once it is detached.
                    if (mp != null && getActivity() != null) {
                        mp.seekTo(0);
                        mp.start();
                    }
                }
            });
        } catch (Throwable t) {
        }

    }


    @Override
    public void onStart() {
        super.onStart();
        try {
            // Resumes only when playVideo was called and not followed by pauseVideo, and only if
            // the player is not already running.
            if (shouldPlay && !videoView.isPlaying()) {
                videoView.start();
            }
        } catch (Throwable t) {
        }
    }

    @Override
    protected void onPreCreate() {
    }

    @Override
    protected void init(Bundle bundle) {

    }

    @Override
    protected void reloadUi(ModelNotifier modelNotifier) {

    }
}
