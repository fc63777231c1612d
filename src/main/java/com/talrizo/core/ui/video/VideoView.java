/*
 * Wraps the platform VideoView so that its own playing flag and a saved position survive the
 * window being hidden, and forwards media player callbacks to listeners set by callers. init
 * registers this view as the player's prepared, completion and error listener. The overridden
 * setters only store the caller's listeners, which those callbacks then call. start launches a
 * repeating task that copies the current position into playbackState while playing and visible;
 * when the window shows again, the view seeks back and restarts if it was playing. It also applies
 * looping on prepare, defers completions that arrive too close together, and measures to whatever
 * size the parent allows.
 */
package com.talrizo.core.ui.video;

import android.content.Context;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.util.ScheduledTask;
import com.talrizo.core.util.TaskScheduler;
import com.talrizo.core.util.ViewUtil;

import java.lang.ref.WeakReference;

public class VideoView extends android.widget.VideoView implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * Snapshot restored in onWindowVisibilityChanged.
     */
    static class PlaybackState {

        boolean playing;
        int position;
    }

    ScheduledTask updateTask;
    Uri videoUri;
    PlaybackState playbackState = new PlaybackState();
    MediaPlayer.OnPreparedListener preparedListener;
    MediaPlayer.OnCompletionListener completionListener;
    MediaPlayer.OnErrorListener errorListener;
    /**
     * Tracks start, pause, stop and completion calls rather than querying the player; isPlaying
     * returns it.
     */
    boolean playing;

    boolean loop = false;
    /**
     * Starts at construction time, so a completion within 400 ms of construction is also deferred.
     */
    long lastCompletionTime = System.currentTimeMillis();

    /**
     * Player handed to the latest onPrepared.
     */
    MediaPlayer mediaPlayer;

    public VideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public VideoView(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * Any previous task is cancelled first so only one updater runs. Each run samples on the UI
     * thread and cancels itself once playback stops or the window is not visible, so it also ends
     * after pause.
     */
    private void startPositionUpdates() {
        if (updateTask != null) {
            updateTask.cancel();
        }
        updateTask = new ScheduledTask() {

            @Override
            public void execute() {
                final WeakReference<VideoView> viewRef = new WeakReference<VideoView>(VideoView.this);
                MainThreadUtil.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (viewRef.get().playing && VideoView.this.getWindowVisibility() == View.VISIBLE) {
                            viewRef.get().playbackState.position = VideoView.this
                                    .getCurrentPosition();
                        } else {
                            // 不在播放或不可见时停止本任务
                            cancel();
                        }

                    }
                });
            }

        };
        TaskScheduler.schedule(updateTask, 0, 100);
    }

    private void stopPositionUpdates() {
        if (updateTask != null) {
            updateTask.cancel();
        }
    }

    /**
     * Resets the surface to the layout size only when its frame differs from the view's size;
     * exceptions are ignored.
     */
    public void updateSurfaceSize() {
        try {
            int width = this.getWidth();
            int height = this.getHeight();

            Rect rect = this.getHolder().getSurfaceFrame();
            if (width != rect.right - rect.left || height != rect.bottom - rect.top) {
                this.getHolder().setSizeFromLayout();
            }
        } catch (Exception e) {
        }

    }

    public Uri getVideoUri() {
        return videoUri;
    }

    public void init(Context context, AttributeSet attrs) {
        // The super setters are used because this class's overrides only store the caller's
        // listeners.
        super.setOnPreparedListener(this);
        super.setOnCompletionListener(this);
        super.setOnErrorListener(this);
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void onCompletion(final MediaPlayer mp) {

        final int duration = getDuration();
        // A completion within 400 ms of the previous one is not reported now. It is re-run after
        // the remaining time and checked again. Example: duration 10000, position 9800 → retried
        // after 200 ms.
        if (System.currentTimeMillis() - lastCompletionTime < 400) {
            final WeakReference<VideoView> viewRef = new WeakReference<VideoView>(this);
            postDelayed(new Runnable() {

                @Override
                public void run() {
                    VideoView view = viewRef.get();
                    if (view != null) {
                        view.onCompletion(mp);
                    }
                }
            }, duration - getCurrentPosition());
            return;
        }
        lastCompletionTime = System.currentTimeMillis();
        // With loop on the flags stay true, as the player was told to loop in onPrepared.
        if (!loop) {
            playing = false;
            playbackState.playing = false;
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
        // Returning true marks the error handled, so the platform view's default error dialog
        // isn't shown.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize with a zero minimum takes the full size under AT_MOST or EXACTLY and zero
        // under UNSPECIFIED, without regard to the video's aspect ratio.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        this.mediaPlayer = mp;
        // Looping is applied when the player is prepared, so setLoop only affects players prepared
        // later.
        mp.setLooping(loop);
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
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.VISIBLE) {
            // Restores the saved position, resumes if it was playing, and starts updates; the
            // update task ends itself if not playing.
            seekTo(playbackState.position);
            if (playbackState.playing) {
                VideoView.this.start();
            }

            startPositionUpdates();
        } else {
            stopPositionUpdates();
        }
    }

    @Override
    public void pause() {
        super.pause();
        playing = false;
        playbackState.playing = false;
    }

    @Override
    public void seekTo(int msec) {
        // Once the duration is known, seeks are clamped to 3000 ms before the end. Example:
        // duration 10000, seek 9500 → 7000. A duration of zero or less leaves the value unchanged.
        int dur = getDuration();
        if (dur > 0) {
            dur -= 3000;
            msec = Math.min(msec, dur);
        }
        super.seekTo(msec);
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        this.completionListener = l;
    }

    @Override
    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        this.errorListener = l;
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    @Override
    public void setVideoURI(Uri uri) {
        this.videoUri = uri;
        // If setting the URI throws, playback is stopped and the URI set once more; a second
        // failure is logged through ViewUtil.printError and not rethrown. videoUri is stored
        // before both attempts.
        try {
            super.setVideoURI(uri);
        } catch (Throwable e) {
            try {
                stopPlayback();
                super.setVideoURI(uri);
            } catch (Throwable e2) {
                ViewUtil.printError("videoView", e2);
            }
        }
    }

    @Override
    public void start() {
        super.start();
        playing = true;
        playbackState.playing = true;
        startPositionUpdates();
    }

    @Override
    public void stopPlayback() {
        super.stopPlayback();
        playing = false;
        playbackState.playing = false;
        // The position resets so a later visibility change doesn't seek back into the stopped
        // video.
        playbackState.position = 0;
    }

    public boolean isPlaying(String url) {
        // Compares the stored URI's string form with the given URL by exact string equality.
        return isPlaying() && videoUri != null && videoUri.toString().equals(url);
    }

    public boolean isPlaying(Uri uri) {
        return isPlaying() && videoUri != null && uri != null && videoUri.equals(uri);
    }

}
