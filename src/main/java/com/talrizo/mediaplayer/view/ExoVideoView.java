/*
 * Plays a single video URL in an ExoPlayer PlayerView with the built-in controller hidden. It
 * keeps what it needs to rebuild playback in attrs: url, headers, window, position, playWhenReady
 * and mute. preparePlayer creates the player lazily on attach, and detach releases it after
 * saveState has copied the position into attrs, so the next attach resumes there. Hiding the
 * window saves state and pauses; showing it seeks back and restarts if it was playing. The
 * playerReady and completed flags make onReady fire once per load and onComplete once per finished
 * play, and seeking, pausing, stopping or loading a new URL clears them.
 */
package com.talrizo.mediaplayer.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

import java.util.Map;

public class ExoVideoView extends PlayerView implements IVideoView<ExoVideoView> {

    /**
     * Null until the first preparePlayer and again after release; the getters check it and fall
     * back to 0 or false.
     */
    private ExoPlayer player;

    private IVideoView.OnReadyListener<ExoVideoView> onReadyListener;
    private IVideoView.OnCompleteListener<ExoVideoView> onCompleteListener;
    private IVideoView.OnErrorListener<ExoVideoView> onErrorListener;

    /**
     * Outlives the player, so values set while detached are applied by the next preparePlayer.
     */
    private IVideoView.VideoAttrs attrs = new VideoAttrs();

    /**
     * playerReady is set by the first STATE_READY after a reset and blocks further onReady calls.
     * completed blocks repeat onComplete calls until start, seekTo or a new URL clears it.
     */
    private boolean playerReady;
    private boolean completed;

    /**
     * Decided when the window is hidden: true if playback was requested then, so it restarts when
     * shown.
     */
    private boolean resumeOnShow = false;

    private Player.EventListener playerListener = new Player.EventListener() {
        @Override
        public void onLoadingChanged(boolean isLoading) {
            Log.e("ExoVideoView", "onLoadingChanged:" + isLoading);
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            Log.e("ExoVideoView", "onPlaybackParametersChanged:" + playbackParameters);
        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {
            Log.e("ExoVideoView", "onPlayerError:" + e);
            if(ExoVideoView.this.onErrorListener!=null) ExoVideoView.this.onErrorListener.onError(ExoVideoView.this);
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            Log.e("ExoVideoView", "onPlayerStateChanged:" + playWhenReady+ ":" + playbackState);
            switch(playbackState) {
                case Player.STATE_ENDED :
                    // Completion counts only after a ready event, only once, and only while
                    // playback is still requested.
                    if(playerReady && !completed && attrs.playWhenReady) {
                        int currentPosition = ExoVideoView.this.getCurrentPosition();
                        int duration = ExoVideoView.this.getDuration();
                        // very short durations are not treated as a finished video
                        if (duration > 0 && duration < 100) return;
                        // 播放完了，或者快完了
                        if(currentPosition >= duration || Math.abs(currentPosition-duration)<=1000) {
                            // With a duration of 30000 ms, an end at 29200 ms is 800 ms short,
                            // which is inside the 1000 ms margin. The position is reset to 0 so a
                            // replay starts at the beginning.
                            attrs.position = 0;
                            completed = true;
                            if(ExoVideoView.this.onCompleteListener!=null) ExoVideoView.this.onCompleteListener.onComplete(ExoVideoView.this);
                        }
                    }
                    break;
                case Player.STATE_READY:
                    // Later READY events, such as after rebuffering, are ignored until something
                    // resets playerReady.
                    if(playerReady) return;
                    playerReady = true;
                    completed = false;
                    if(ExoVideoView.this.onReadyListener!=null) ExoVideoView.this.onReadyListener.onReady(ExoVideoView.this);
                    break;
            }
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            Log.e("ExoVideoView", "onPositionDiscontinuity:" + reason);
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
            Log.e("ExoVideoView", "onRepeatModeChanged:" + repeatMode);
        }

        @Override
        public void onSeekProcessed() {
            Log.e("ExoVideoView", "onSeekProcessed");
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            Log.e("ExoVideoView", "onShuffleModeEnabledChanged:" + shuffleModeEnabled);
        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            Log.e("ExoVideoView", "onTimelineChanged");
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroupArray, TrackSelectionArray trackSelectionArray) {
            Log.e("ExoVideoView", "onTracksChanged");
        }
    };

    /**
     * A URL starting with "http", which includes https, gets an HTTP source with user agent
     * TALRIZO and each attrs header as a default request property. Any other URL goes through
     * DefaultDataSourceFactory.
     */
    private MediaSource createMediaSource(String url) {
        DataSource.Factory factory = null;
        if (url.startsWith("http")) {
            DefaultHttpDataSourceFactory httpFactory = new DefaultHttpDataSourceFactory("TALRIZO");
            factory = httpFactory;
            if (attrs != null) {
                for (Map.Entry<String, String> entry : attrs.headers.entrySet()) {
                    httpFactory.getDefaultRequestProperties().set(entry.getKey(), entry.getValue());
                }
            }
        } else {
            factory = new DefaultDataSourceFactory(getContext(), "TALRIZO");
        }
        return new ExtractorMediaSource.Factory(factory).createMediaSource(Uri.parse(url));
    }

    public ExoVideoView(Context context) {
        super(context);
        setUseController(false);
    }

    public ExoVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUseController(false);
    }

    public ExoVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUseController(false);
    }

    /**
     * Does nothing without a player, so attrs keeps its last values. An ended video stores
     * position 0, so the next prepare starts from the beginning.
     */
    private void saveState(){
        if(this.player==null) return;
        this.attrs.position = this.player.getPlaybackState()==Player.STATE_ENDED ? 0 : (int)this.player.getCurrentPosition();
        this.attrs.windowIndex = this.player.getCurrentWindowIndex();
        this.attrs.playWhenReady = this.player.getPlayWhenReady();
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public VideoAttrs getAttrs() {
        return attrs;
    }

    @Override
    public int getBufferPercentage() {
        return player!=null ? player.getBufferedPercentage() : 0;
    }

    @Override
    public int getCurrentPosition() {
        return player!=null ? (int)player.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        return player!=null ? (int)player.getDuration() : 0;
    }

    @Override
    public boolean isPlaying() {
        // Reports the requested play flag rather than actual output, so it stays true while
        // buffering or after the end.
        return player!=null && player.getPlayWhenReady();
    }

    @Override
    public boolean isPlaying(Uri uri) {
        // Only compares the string with the current attrs.url and says nothing about playback.
        return uri!=null && attrs.url!=null && uri.toString().equals(attrs.url);
    }

    /**
     * Creates and binds the player only once, but reapplies fill resizing and volume on every
     * call. With a non-blank URL it seeks to the saved window and position before prepare and
     * passes false for both reset flags, so that seek is kept. A null or blank URL leaves the
     * player idle.
     */
    public void preparePlayer() {
        if(player==null) {
            player = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(getContext()), new DefaultTrackSelector(), new DefaultLoadControl());
            player.addListener(playerListener);
            setPlayer(player);
        }

        setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        if(player instanceof SimpleExoPlayer) ((SimpleExoPlayer) player).setVolume(attrs.muted ? 0f : 1f);

        if(this.attrs.url!=null && this.attrs.url.trim().length()>0) {
            player.seekTo(this.attrs.windowIndex, this.attrs.position);
            player.setPlayWhenReady(attrs.playWhenReady);
            player.prepare(createMediaSource(attrs.url), false, false);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        preparePlayer();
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
        if(this.player==null) return;

        boolean visible = visibility==View.VISIBLE;

        try {
            // XOR is false when the state repeats, so a second identical visibility report in a
            // row is ignored.
            if (lastVisible != null && !(lastVisible ^ visible)) return;
            lastVisible = visible;

            if (visibility == View.VISIBLE) {
                if (resumeOnShow) {
                    this.start();
                }
                // Seeks to one millisecond before the saved position. seekTo also clears
                // playerReady, so onReady fires again when the player is ready.
                this.seekTo(this.attrs.position-1);
            } else {
                // An ended video never resumes. pause afterwards overwrites attrs.playWhenReady
                // with false, so the restart rests on resumeOnShow alone.
                if(player.getPlaybackState()==Player.STATE_ENDED) resumeOnShow = false;
                else resumeOnShow = this.isPlaying();
                saveState();
                this.pause();
            }

        } catch (Exception e) {
        }
    }

    @Override
    public void pause() {
        // attrs and playerReady change even with no player or when already paused; only the player
        // call is skipped.
        attrs.playWhenReady = false;
        playerReady = false;
        if(player!=null) {
            if(!player.getPlayWhenReady()) return;
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public void prepare(String videoPath, boolean playWhenReady, boolean muted, int position, Map<String, String> headers) {
        // Reloading the same URL keeps the flags, so onReady does not fire again for it. Headers
        // are merged into the stored ones, while setVideoURI clears them first.
        if(videoPath==null || !isPlaying(Uri.parse(videoPath))) {
            playerReady = false;
            completed = false;
        }
        attrs.url = videoPath;
        attrs.playWhenReady = playWhenReady;
        attrs.muted = muted;
        attrs.position = position;
        if(headers!=null) attrs.headers.putAll(headers);
        preparePlayer();
    }

    @Override
    public void release() {
        try{
            // State is saved before the player is dropped so a later attach resumes at the same
            // point. Setting player to null makes preparePlayer build a new one, and any Throwable
            // is swallowed.
            saveState();
            if(player!=null) {
                player.release();
                player = null;
            }
        }
        catch(Throwable th) {
        }
    }

    @Override
    public void seekTo(int position) {
        completed = false;
        playerReady = false;
        // Stored first so the position also applies after the player is rebuilt; the player seek
        // stays within the current window.
        attrs.position = position;
        if(player!=null) {
            player.seekTo(position);
        }
    }

    @Override
    public void setOnCompleteListener(OnCompleteListener<ExoVideoView> listener) {
        this.onCompleteListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener<ExoVideoView> listener) {
        this.onErrorListener = listener;
    }

    @Override
    public void setOnReadyListener(OnReadyListener<ExoVideoView> listener) {
        this.onReadyListener = listener;
    }

    @Override
    public void setVideoURI(Uri uri, Map<String, String> headers) {
        playerReady = false;
        completed = false;
        this.attrs.position = 0;
        this.attrs.url = uri!=null ? uri.toString() : null;
        this.attrs.headers.clear();
        if(headers!=null) this.attrs.headers.putAll(headers);
        preparePlayer();
    }

    public void setLoop(boolean v)
    {
        // Only affects a live player and is not stored in attrs, so it must be set again after the
        // player is recreated.
        if(player!=null) player.setRepeatMode(v? Player.REPEAT_MODE_ONE:Player.REPEAT_MODE_OFF);
    }

    @Override
    public void start() {
        attrs.playWhenReady = true;
        completed = false;
        if(player!=null) {
            player.setPlayWhenReady(true);
        }
    }

    @Override
    public void stop() {
        playerReady = false;
        attrs.playWhenReady = false;
        attrs.position = 0;
        if(player!=null){
            // Skips the player call when it has already ended and is paused, but attrs is reset to
            // position 0 and not playing either way.
            if(player.getPlaybackState()==Player.STATE_ENDED && !player.getPlayWhenReady()) return;
            player.stop();
        }
    }
}
