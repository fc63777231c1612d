/*
 * Stand-in for ijkplayer (tv.danmaku.ijk.media:ijkplayer-java), which Maven Central does not serve. Only the
 * members the project calls; written from the project's callers (mediaplayer.view.IJKVideoView through the
 * IjkVideoView widget stand-in).
 *
 * The player decodes nothing: prepareAsync reports prepared on the main looper, the position runs with the clock
 * (SystemClock.uptimeMillis) while started, and completion is reported when it reaches the duration. The duration
 * of every media item is the setting "stub.video.durationMs" (a system property, 10000 ms when unset). A local
 * file that does not exist is reported through the error listener.
 */
package tv.danmaku.ijk.media.player;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;

public class IjkMediaPlayer implements IMediaPlayer {
    static final String DURATION_SETTING = "stub.video.durationMs";
    /** What code reported for a source that cannot be opened. */
    public static final int MEDIA_ERROR_IO = -1004;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;

    private Uri uri;
    private boolean prepared;
    private boolean started;
    private long duration;
    private long basePosition;
    private long clockStart = -1;
    private float leftVolume = 1f, rightVolume = 1f;

    private final Runnable preparedTask = new Runnable() {
        @Override
        public void run() {
            onLoaded();
        }
    };

    private final Runnable completionTask = new Runnable() {
        @Override
        public void run() {
            stopClock();
            basePosition = duration;
            started = false;
            if (onCompletionListener != null) onCompletionListener.onCompletion(IjkMediaPlayer.this);
        }
    };

    static long durationSetting() {
        try {
            return Math.max(1, Long.parseLong(System.getProperty(DURATION_SETTING, "10000").trim()));
        } catch (NumberFormatException e) {
            return 10000;
        }
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        this.onPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        this.onCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        this.onErrorListener = listener;
    }

    public void setDataSource(Uri uri) {
        this.uri = uri;
    }

    public void prepareAsync() {
        handler.removeCallbacks(preparedTask);
        handler.post(preparedTask);
    }

    private boolean canOpen() {
        if (uri == null) return false;
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            String path = uri.getPath();
            return path != null && new File(path).exists();
        }
        return true;
    }

    private void onLoaded() {
        if (!canOpen()) {
            if (onErrorListener != null) onErrorListener.onError(this, MEDIA_ERROR_IO, 0);
            return;
        }
        duration = durationSetting();
        basePosition = Math.min(basePosition, duration);
        prepared = true;
        if (onPreparedListener != null) onPreparedListener.onPrepared(this);
        runClockIfStarted();
    }

    private long position() {
        if (clockStart < 0) return basePosition;
        return Math.min(duration, basePosition + SystemClock.uptimeMillis() - clockStart);
    }

    private void stopClock() {
        basePosition = position();
        clockStart = -1;
        handler.removeCallbacks(completionTask);
    }

    private void runClockIfStarted() {
        stopClock();
        if (prepared && started) {
            clockStart = SystemClock.uptimeMillis();
            handler.postDelayed(completionTask, Math.max(0, duration - basePosition));
        }
    }

    public void start() {
        started = true;
        if (prepared && basePosition >= duration) basePosition = 0;
        runClockIfStarted();
    }

    public void pause() {
        started = false;
        stopClock();
    }

    public void seekTo(long msec) {
        stopClock();
        basePosition = Math.max(0, prepared ? Math.min(msec, duration) : msec);
        runClockIfStarted();
    }

    public void setVolume(float leftVolume, float rightVolume) {
        this.leftVolume = leftVolume;
        this.rightVolume = rightVolume;
    }

    public boolean isPlaying() {
        return prepared && started;
    }

    public long getDuration() {
        return prepared ? duration : 0;
    }

    public long getCurrentPosition() {
        return position();
    }

    public void release() {
        stopClock();
        handler.removeCallbacks(preparedTask);
        prepared = false;
        started = false;
        onPreparedListener = null;
        onCompletionListener = null;
        onErrorListener = null;
    }
}
