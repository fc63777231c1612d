/*
 * Wraps the platform video view so that this instance receives the player's prepared, completion
 * and error callbacks and forwards each to a listener kept in a field. The public listener setters
 * only store that field. Preparation applies the stored loop flag to the player, error reports are
 * always marked handled, and a completion arriving too soon after the previous one is postponed.
 * Measuring fills the layout space, seeks are clamped short of the end, and setting a URI
 * remembers it and retries once after stopping playback.
 */
package com.valnovio.talrizo.ui.video;

import android.content.Context;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import java.lang.ref.WeakReference;

public class VideoView extends android.widget.VideoView implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context, attrs);
    }

    /**
     * Resizes the surface to the layout only when its frame differs from the view's current width
     * or height; any exception is ignored.
     */
    public void updateSurfaceSize() {
        try {
            int w = getWidth();
            int h = getHeight();

            SurfaceHolder surfaceHolder = getHolder();
            Rect rect = surfaceHolder.getSurfaceFrame();
            if (w != rect.right - rect.left || h != rect.bottom - rect.top) {
                surfaceHolder.setSizeFromLayout();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Registers through super because this class's own setters only store a listener; calling them
     * here would store this view and register nothing.
     */
    public void init(Context context, AttributeSet attrs) {
        super.setOnPreparedListener(this);
        super.setOnCompletionListener(this);
        super.setOnErrorListener(this);
    }

    Uri videoUri;

    public boolean isCurrentUri(Uri uri) {
        // False when either URI is null, even if both are.
        return videoUri != null && uri != null && videoUri.equals(uri);
    }

    public Uri getVideoUri() {
        return videoUri;
    }

    @Override
    public void onCompletion(final MediaPlayer mp) {
        final int duration = getDuration();
        // A completion within 400 ms of the last accepted one is retried after the remaining
        // playback time, e.g. duration 10000 and position 9800 retries 200 ms later. The weak
        // reference does not keep the view alive until then.
        if (System.currentTimeMillis() - lastCompletionTime < 400) {
            final WeakReference<VideoView> viewRef = new WeakReference<VideoView>(this);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    VideoView v = viewRef.get();
                    if (v != null) {
                        v.onCompletion(mp);
                    }
                }
            }, duration - getCurrentPosition());
            return;
        } else {
            lastCompletionTime = System.currentTimeMillis();
        }
        if (completionListener != null) {
            completionListener.onCompletion(mp);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (errorListener != null) {
            errorListener.onError(mp, what, extra);
        }
        // Returns true whatever the forwarded listener returns, so the error always counts as
        // handled.
        return true;
    }

    // Fill the space given by the layout instead of keeping the video's aspect ratio
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }

    MediaPlayer mediaPlayer;

    @Override
    public void onPrepared(MediaPlayer mp) {
        this.mediaPlayer = mp;
        // The player exists only from here on, so a later setLoop call does not change this
        // player.
        mediaPlayer.setLooping(loop);
        if (preparedListener != null) {
            preparedListener.onPrepared(mp);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateSurfaceSize();
    }

    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public void seekTo(int msec) {
        int duration = getDuration();
        // With an unknown duration, only negative positions are clamped to 0.
        if (duration <= 0) {
            super.seekTo(Math.max(0, msec));
        } else {
            // Keeps seeks at least 3 s before the end, e.g. duration 60000 caps at 57000; a
            // duration under 3000 makes the cap negative, so the seek goes to 0.
            int d = duration - 3000;
            super.seekTo(Math.max(0, Math.min(d, msec)));
        }
    }

    boolean loop = false;

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    /**
     * Set at construction, so a completion within 400 ms of creation is also postponed.
     */
    long lastCompletionTime = System.currentTimeMillis();
    MediaPlayer.OnCompletionListener completionListener;
    MediaPlayer.OnErrorListener errorListener;
    MediaPlayer.OnPreparedListener preparedListener;

    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        this.completionListener = l;
    }

    @Override
    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        this.errorListener = l;
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        this.preparedListener = l;
    }

    @Override
    public void setVideoURI(Uri uri) {
        this.videoUri = uri;
        try {
            super.setVideoURI(uri);
        } catch (Throwable t) {
            // On failure, stops playback and tries once more; a second failure is ignored, though
            // the URI stays recorded.
            try {
                stopPlayback();
                super.setVideoURI(uri);
            } catch (Throwable t2) {
            }
        }
    }

    @Override
    public void start() {
        super.start();
    }

    @Override
    public void stopPlayback() {
        super.stopPlayback();
    }
}
