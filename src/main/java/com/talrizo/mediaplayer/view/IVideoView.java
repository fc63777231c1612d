package com.talrizo.mediaplayer.view;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * What every player view offers (ExoVideoView, IJKVideoView and the VideoView that wraps one of them):
 * transport controls, the url and position kept in VideoAttrs, and listeners that receive the view itself.
 */
public interface IVideoView<T> {

    interface OnReadyListener<T> {
        void onReady(T view);
    }

    interface OnCompleteListener<T> {
        void onComplete(T view);
    }

    interface OnErrorListener<T> {
        void onError(T view);
    }

    /**
     * What a view needs to open its video again after a release: url, headers, window and position, play flag.
     */
    class VideoAttrs {
        public String url;
        public Map<String, String> headers = new HashMap<String, String>();
        public int windowIndex;
        public int position;
        public boolean playWhenReady;
        public boolean muted;
    }

    VideoAttrs getAttrs();

    void prepare(String videoPath, boolean playWhenReady, boolean muted, int position, Map<String, String> headers);

    void setVideoURI(Uri uri, Map<String, String> headers);

    boolean isPlaying(Uri uri);

    boolean isPlaying();

    void start();

    void pause();

    void stop();

    void release();

    void seekTo(int position);

    int getCurrentPosition();

    int getDuration();

    int getBufferPercentage();

    boolean canPause();

    boolean canSeekBackward();

    boolean canSeekForward();

    void setOnReadyListener(OnReadyListener<T> listener);

    void setOnCompleteListener(OnCompleteListener<T> listener);

    void setOnErrorListener(OnErrorListener<T> listener);
}
