/*
 * Stand-in for ExoPlayer 2.9-2.11 (com.google.android.exoplayer:exoplayer-core/-ui), which Maven Central does not
 * serve. Only the members the project calls; written from the project's callers (mediaplayer.view.ExoVideoView).
 *
 * The player decodes nothing: after prepare it reports READY on the main looper, its position runs with the clock
 * (SystemClock.uptimeMillis) while it plays, and it reports ENDED when the position reaches the duration. The
 * duration of every media item is the setting "stub.video.durationMs" (a system property, 10000 ms when unset).
 * A local file that does not exist is reported through onPlayerError.
 */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements ExoPlayer {
    static final String DURATION_SETTING = "stub.video.durationMs";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new CopyOnWriteArrayList<EventListener>();

    private MediaSource source;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private int repeatMode = REPEAT_MODE_OFF;
    private long duration;
    /** Position when the clock last started or stopped. */
    private long basePosition;
    /** Uptime at which the position started to run; -1 while it stands still. */
    private long clockStart = -1;
    private float volume = 1f;

    private final Runnable readyTask = new Runnable() {
        @Override
        public void run() {
            onLoaded();
        }
    };

    private final Runnable endTask = new Runnable() {
        @Override
        public void run() {
            onEnd();
        }
    };

    SimpleExoPlayer() {
    }

    static long durationSetting() {
        try {
            return Math.max(1, Long.parseLong(System.getProperty(DURATION_SETTING, "10000").trim()));
        } catch (NumberFormatException e) {
            return 10000;
        }
    }

    private long position() {
        if (clockStart < 0) return basePosition;
        return Math.min(duration, basePosition + SystemClock.uptimeMillis() - clockStart);
    }

    private void stopClock() {
        basePosition = position();
        clockStart = -1;
        handler.removeCallbacks(endTask);
    }

    /** Runs the clock while READY and wanted to play, with the end due when the rest of the media has played. */
    private void runClockIfPlaying() {
        stopClock();
        if (state == STATE_READY && playWhenReady) {
            clockStart = SystemClock.uptimeMillis();
            handler.postDelayed(endTask, Math.max(0, duration - basePosition));
        }
    }

    private void notifyState() {
        for (EventListener l : listeners) {
            l.onPlayerStateChanged(playWhenReady, state);
        }
    }

    private void onLoaded() {
        if (source == null) return;
        if (source instanceof ExtractorMediaSource && !((ExtractorMediaSource) source).canOpen()) {
            state = STATE_IDLE;
            ExoPlaybackException error = new ExoPlaybackException("Source error: cannot open " + source);
            for (EventListener l : listeners) {
                l.onPlayerError(error);
            }
            notifyState();
            return;
        }
        duration = durationSetting();
        basePosition = Math.min(basePosition, duration);
        state = basePosition >= duration ? STATE_ENDED : STATE_READY;
        notifyState();
        runClockIfPlaying();
    }

    private void onEnd() {
        stopClock();
        if (repeatMode == REPEAT_MODE_ONE) {
            basePosition = 0;
            for (EventListener l : listeners) {
                l.onPositionDiscontinuity(0);
            }
            runClockIfPlaying();
            return;
        }
        basePosition = duration;
        state = STATE_ENDED;
        notifyState();
    }

    @Override
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        stopClock();
        handler.removeCallbacks(readyTask);
        source = mediaSource;
        if (resetPosition) basePosition = 0;
        state = STATE_BUFFERING;
        notifyState();
        handler.post(readyTask);
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) return;
        stopClock();
        this.playWhenReady = playWhenReady;
        runClockIfPlaying();
        notifyState();
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
        for (EventListener l : listeners) {
            l.onRepeatModeChanged(repeatMode);
        }
    }

    @Override
    public void seekTo(long positionMs) {
        seekTo(0, positionMs);
    }

    /** A seek while loaded passes through BUFFERING and reports READY (or ENDED at the end) again. */
    @Override
    public void seekTo(int windowIndex, long positionMs) {
        stopClock();
        basePosition = Math.max(0, positionMs);
        if (state == STATE_READY || state == STATE_ENDED) {
            basePosition = Math.min(basePosition, duration);
            state = STATE_BUFFERING;
            notifyState();
            handler.removeCallbacks(readyTask);
            handler.post(readyTask);
        }
    }

    @Override
    public void stop() {
        stopClock();
        handler.removeCallbacks(readyTask);
        state = STATE_IDLE;
        notifyState();
    }

    @Override
    public void release() {
        stopClock();
        handler.removeCallbacks(readyTask);
        listeners.clear();
        source = null;
        state = STATE_IDLE;
    }

    @Override
    public int getCurrentWindowIndex() {
        return 0;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public long getCurrentPosition() {
        return position();
    }

    public void setVolume(float audioVolume) {
        volume = audioVolume;
    }

    /** The stand-in holds the whole media once loaded. */
    @Override
    public int getBufferedPercentage() {
        return duration > 0 ? 100 : 0;
    }
}
