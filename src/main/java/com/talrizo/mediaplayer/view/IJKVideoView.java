/*
 * Fits the ijkplayer example IjkVideoView to the same IVideoView contract. It stores url, headers,
 * position, playWhenReady and mute in attrs, and openVideo pushes them into the superclass.
 * openVideo runs on attach and on each prepare, setVideoPath or setVideoURI, and detach calls
 * release. The prepared IMediaPlayer is kept in mediaPlayer only once its onPrepared passes the
 * session check, and release uses it to decide whether to save the position.
 */
package com.talrizo.mediaplayer.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.Map;

import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;
import tv.danmaku.ijk.media.player.IMediaPlayer;

public class IJKVideoView extends IjkVideoView implements IVideoView<IJKVideoView> {

    /**
     * Set only inside a session-checked onPrepared and cleared by release, so a value is present
     * only after a prepare.
     */
    private IMediaPlayer mediaPlayer;

    private IVideoView.OnReadyListener<IJKVideoView> onReadyListener;
    private IVideoView.OnCompleteListener<IJKVideoView> onCompleteListener;
    private IVideoView.OnErrorListener<IJKVideoView> onErrorListener;

    private IVideoView.VideoAttrs attrs = new VideoAttrs();

    private boolean resumeOnShow = false;

    public IJKVideoView(Context context, IjkVideoView.Type type) {
        super(context, type);
    }

    public IJKVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IJKVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The view-level error listener is installed first, so failures before prepare still reach
     * onErrorListener. The id from updateSession is captured here, and onPrepared sets up
     * listeners, mediaPlayer, mute and onReady only when checkSesstion accepts it. The source is
     * set before start and seek, a position of 0 is not sought, and a null or blank url stops
     * playback instead.
     */
    private void openVideo() {
        this.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                Log.e("IJKVideoView", "onError:" + what+ ":" + extra);
                if(IJKVideoView.this.onErrorListener!=null) IJKVideoView.this.onErrorListener.onError(IJKVideoView.this);
                return true;
            }
        });
        int sessionId = updateSession();
        if(this.attrs.url!=null && this.attrs.url.trim().length()>0) {
            this.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer mp) {
                    Log.e("IJKVideoView", "onPrepared");
                    if(checkSesstion(sessionId)){
                        mp.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(IMediaPlayer mp, int what, int extra) {
                                Log.e("IJKVideoView", "onError:" + what+ ":" + extra);
                                if(IJKVideoView.this.onErrorListener!=null) IJKVideoView.this.onErrorListener.onError(IJKVideoView.this);
                                return true;
                            }
                        });

                        mp.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(IMediaPlayer mp) {
                                Log.e("IJKVideoView", "onCompletion");
                                // Reset so the next open starts from the beginning rather than at
                                // the end.
                                IJKVideoView.this.attrs.position = 0;
                                if(IJKVideoView.this.onCompleteListener!=null) IJKVideoView.this.onCompleteListener.onComplete(IJKVideoView.this);
                            }
                        });
                        IJKVideoView.this.mediaPlayer = mp;
                        // Mute is applied only here at prepare time, so a later change to
                        // attrs.muted waits for the next open.
                        if(IJKVideoView.this.attrs.muted) mp.setVolume(0f, 0f);
                        if(IJKVideoView.this.onReadyListener!=null) IJKVideoView.this.onReadyListener.onReady(IJKVideoView.this);
                    }
                }
            });
            super.setVideoURI(Uri.parse(attrs.url), attrs.headers);
            if(attrs.playWhenReady) this.start();
            if(attrs.position>0) this.seekTo(attrs.position);
        }
        else this.stopPlayback();
    }

    @Override
    public VideoAttrs getAttrs() {
        return attrs;
    }

    @Override
    public boolean isPlaying(Uri uri) {
        return uri!=null && attrs.url!=null && uri.toString().equals(attrs.url);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.openVideo();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.release();
    }

    Boolean lastVisible = null;
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        boolean visible = visibility==View.VISIBLE;
        try {
            // Same repeat filter as the Exo view: XOR is false for two identical reports in a row.
            if(lastVisible!=null && !( lastVisible ^ visible)) return;
            lastVisible = visible;

            if (visibility == View.VISIBLE) {
                // Calls the superclass directly, so attrs.playWhenReady and attrs.position stay as
                // they were, and no position is saved on hide.
                if(resumeOnShow) {
                    super.start();
                }
            } else {
                resumeOnShow = this.isPlaying();
                super.pause();
            }

        } catch (Exception e) {
        }
    }

    @Override
    public void prepare(String videoPath, boolean playWhenReady, boolean muted, int position, Map<String, String> headers) {
        this.attrs.url = videoPath;
        this.attrs.playWhenReady = playWhenReady;
        this.attrs.muted = muted;
        this.attrs.position = position;
        // Headers are merged into those already stored, while setVideoURI clears them first.
        if(headers!=null) this.attrs.headers.putAll(headers);
        this.openVideo();
    }

    @Override
    public void release() {
        // Errors from release are swallowed. The current position is saved in attrs for the next open.
        try {
            // Position is kept only when prepared and playing; a paused video keeps whatever
            // attrs.position already held.
            if(mediaPlayer!=null && this.isPlaying()) attrs.position = this.getCurrentPosition();
            mediaPlayer = null;
            super.release(true);
        }
        catch(Throwable th) {
        }
    }

    @Override
    public void seekTo(int position) {
        // Recorded so a later openVideo, for example after reattach, seeks back to it.
        attrs.position = position;
        super.seekTo(position);
    }

    @Override
    public void setOnCompleteListener(OnCompleteListener<IJKVideoView> listener) {
        this.onCompleteListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener<IJKVideoView> listener) {
        this.onErrorListener = listener;
    }

    @Override
    public void setOnReadyListener(OnReadyListener<IJKVideoView> listener) {
        this.onReadyListener = listener;
    }

    @Override
    public void setVideoPath(String videoPath) {
        // Keeps the stored headers and play flag; only the url and position change.
        this.attrs.url = videoPath;
        this.attrs.position = 0;
        this.openVideo();
    }

    @Override
    public void setVideoURI(Uri uri, Map<String, String> headers) {
        this.attrs.url = uri!=null ? uri.toString() : null;
        this.attrs.position = 0;
        this.attrs.headers.clear();
        if(headers!=null) this.attrs.headers.putAll(headers);
        this.openVideo();
    }

    @Override
    public void stop() {
        // attrs is untouched, so the next attach reopens the same url at the stored position.
        super.stopPlayback();
    }

}
