/*
 * Wraps one engine view created on demand: the first call to any pass-through method makes it
 * through engine(), adds it to fill this frame, and wires its ready, complete and error events to
 * this view's listeners, passing this view. setPlayerType throws the engine away and reopens the
 * previous url and position on a new one. prepare and setVideoURI merge the shared provider's
 * headers into http requests. While attached with an update listener set, updateTask calls that
 * listener once per interval.
 */
package com.talrizo.mediaplayer.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;

/**
 * The player view the screens use: it holds one engine view, chosen by PlayerType (ExoVideoView by default,
 * IJKVideoView for Ijk_Hardware), passes the calls on to it and reports the engine's events as its own.
 * HTTP requests carry the headers of the default HeaderProvider, under the ones a caller gives.
 */
public class VideoView extends FrameLayout implements IVideoView<VideoView> {

    /**
     * Runs on the view's UI thread, posted by updateTask.
     */
    public interface OnUpdateScheduledListener {
        void onUpdate(VideoView view);
    }

    /**
     * The same listener under the name VideoControl uses.
     */
    public interface OnUpdateListener extends OnUpdateScheduledListener {
    }

    /** Interval of the scheduled updates (buffer progress) while the view is attached. */
    static final long UPDATE_INTERVAL_MS = 1000;

    /**
     * Static, so one provider serves every VideoView. Setting it affects later prepare and
     * setVideoURI calls, not videos already opened.
     */
    private static HeaderProvider defaultHeaderProvider;

    public static void setDefaultHeaderProvider(HeaderProvider provider) {
        defaultHeaderProvider = provider;
    }

    /**
     * Changing the type before any engine exists only records it; engine() reads it on first use.
     */
    private PlayerType playerType = PlayerType.Exo;
    /**
     * null until engine() first runs. release() does not reset it, so later calls reuse the
     * released engine.
     */
    private IVideoView<?> engine;

    private OnReadyListener<VideoView> onReadyListener;
    private OnCompleteListener<VideoView> onCompleteListener;
    private OnErrorListener<VideoView> onErrorListener;
    private OnUpdateScheduledListener onUpdateScheduledListener;

    /**
     * Reads the listener field on each run, so replacing the listener takes effect at the next
     * tick.
     */
    private final Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            OnUpdateScheduledListener l = onUpdateScheduledListener;
            if (l != null) {
                l.onUpdate(VideoView.this);
            }
            // Reposts itself even when no listener is set. It stops only through removeCallbacks,
            // in setOnUpdateScheduledListener or onDetachedFromWindow.
            postDelayed(this, UPDATE_INTERVAL_MS);
        }
    };

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PlayerType getPlayerType() {
        return playerType;
    }

    /**
     * Another type replaces the engine made so far; the new one opens the same url at the same position.
     */
    public void setPlayerType(PlayerType type) {
        // null or the current type does nothing, and playback goes on.
        if (type == null || type == playerType) return;
        playerType = type;
        if (engine != null) {
            // Read before release, because these values are what the new engine reopens.
            VideoAttrs old = engine.getAttrs();
            engine.release();
            // Each engine is also a View, put into this frame by engine(), so it can be cast back
            // here.
            removeView((android.view.View) engine);
            engine = null;
            // With nothing opened, no new engine is made now; the next call creates one lazily.
            if (old.url != null) {
                // For example, switching from Exo to Ijk_Hardware mid-video creates an
                // IJKVideoView and prepares it with the old url, play flag, mute flag, position
                // and headers.
                engine().prepare(old.url, old.playWhenReady, old.muted, old.position, old.headers);
            }
        }
    }

    private IVideoView<?> engine() {
        if (engine == null) {
            // Only Ijk_Hardware picks ijkplayer; every other type falls to ExoVideoView.
            if (playerType == PlayerType.Ijk_Hardware) {
                IJKVideoView v = new IJKVideoView(getContext(), IjkVideoView.Type.Hardware);
                // The lambdas go through notify*, which read the listener fields when the event
                // fires. Listeners set after the engine exists still get the events.
                v.setOnReadyListener(view -> notifyReady());
                v.setOnCompleteListener(view -> notifyComplete());
                v.setOnErrorListener(view -> notifyError());
                engine = v;
            } else {
                ExoVideoView v = new ExoVideoView(getContext());
                v.setOnReadyListener(view -> notifyReady());
                v.setOnCompleteListener(view -> notifyComplete());
                v.setOnErrorListener(view -> notifyError());
                engine = v;
            }
            addView((android.view.View) engine, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return engine;
    }

    private void notifyReady() {
        if (onReadyListener != null) onReadyListener.onReady(this);
    }

    private void notifyComplete() {
        if (onCompleteListener != null) onCompleteListener.onComplete(this);
    }

    private void notifyError() {
        if (onErrorListener != null) onErrorListener.onError(this);
    }

    /**
     * For http(s) urls: the default provider's headers, then the given ones over them.
     */
    private Map<String, String> withDefaultHeaders(String url, Map<String, String> headers) {
        // A null or non-http url, or no provider, returns the caller's map as given, null
        // included. The prefix "http" covers both http and https.
        if (url == null || !url.startsWith("http") || defaultHeaderProvider == null) return headers;
        Map<String, String> ret = new HashMap<String, String>();
        Map<String, String> defaults = defaultHeaderProvider.onProvideHeaders();
        if (defaults != null) {
            for (Map.Entry<String, String> e : defaults.entrySet()) {
                // Entries with a null key or value from the provider are dropped.
                if (e.getKey() != null && e.getValue() != null) ret.put(e.getKey(), e.getValue());
            }
        }
        // Caller's headers go last, so they win on a shared key: defaults {A:1, B:2} with given
        // {B:3} yield {A:1, B:2→3}, i.e. {A:1, B:3}. Keys are matched exactly, case included.
        if (headers != null) ret.putAll(headers);
        return ret;
    }

    @Override
    public VideoAttrs getAttrs() {
        // Like every pass-through here, this creates the engine if none exists yet.
        return engine().getAttrs();
    }

    @Override
    public void prepare(String videoPath, boolean playWhenReady, boolean muted, int position, Map<String, String> headers) {
        engine().prepare(videoPath, playWhenReady, muted, position, withDefaultHeaders(videoPath, headers));
    }

    @Override
    public void setVideoURI(Uri uri, Map<String, String> headers) {
        // The uri's text serves only the http check; the engine still receives the Uri itself.
        engine().setVideoURI(uri, withDefaultHeaders(uri != null ? uri.toString() : null, headers));
    }

    @Override
    public boolean isPlaying(Uri uri) {
        return engine().isPlaying(uri);
    }

    @Override
    public boolean isPlaying() {
        return engine().isPlaying();
    }

    @Override
    public void start() {
        engine().start();
    }

    @Override
    public void pause() {
        engine().pause();
    }

    @Override
    public void stop() {
        engine().stop();
    }

    @Override
    public void release() {
        // No engine is created just to release it. The released engine stays in the frame and
        // keeps its place.
        if (engine != null) engine.release();
    }

    @Override
    public void seekTo(int position) {
        engine().seekTo(position);
    }

    @Override
    public int getCurrentPosition() {
        return engine().getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return engine().getDuration();
    }

    @Override
    public int getBufferPercentage() {
        return engine().getBufferPercentage();
    }

    @Override
    public boolean canPause() {
        return engine().canPause();
    }

    @Override
    public boolean canSeekBackward() {
        return engine().canSeekBackward();
    }

    @Override
    public boolean canSeekForward() {
        return engine().canSeekForward();
    }

    @Override
    public void setOnReadyListener(OnReadyListener<VideoView> listener) {
        // Kept on this view, not on the engine, so it survives an engine swap by setPlayerType.
        this.onReadyListener = listener;
    }

    @Override
    public void setOnCompleteListener(OnCompleteListener<VideoView> listener) {
        this.onCompleteListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener<VideoView> listener) {
        this.onErrorListener = listener;
    }

    public void setOnUpdateScheduledListener(OnUpdateScheduledListener listener) {
        this.onUpdateScheduledListener = listener;
        // Removing first keeps the task from being queued twice. The first tick comes one interval
        // later, and only if attached; otherwise onAttachedToWindow starts it.
        removeCallbacks(updateTask);
        if (listener != null && isAttachedToWindow()) {
            postDelayed(updateTask, UPDATE_INTERVAL_MS);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Clears any pending tick so reattaching never leaves two in the queue.
        removeCallbacks(updateTask);
        if (onUpdateScheduledListener != null) {
            postDelayed(updateTask, UPDATE_INTERVAL_MS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the ticks while detached; they start again on the next attach if a listener is
        // still set.
        removeCallbacks(updateTask);
        super.onDetachedFromWindow();
    }
}
