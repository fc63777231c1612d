/*
 * Stand-in for the video widget of ijkplayer's example application (tv.danmaku.ijk.media.example.widget.media),
 * in the variant the project extends (constructor with a Type, updateSession/checkSesstion), which no registry
 * serves. Only the members the project calls; written from the project's callers (mediaplayer.view.IJKVideoView).
 * It draws nothing and plays through the IjkMediaPlayer stand-in.
 */
package tv.danmaku.ijk.media.example.widget.media;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.MediaController;

import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IjkVideoView extends FrameLayout implements MediaController.MediaPlayerControl {

    /** How the widget decodes. */
    public enum Type {
        Hardware
    }

    private IjkMediaPlayer player;
    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnErrorListener onErrorListener;
    private int session;

    public IjkVideoView(Context context, Type type) {
        super(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Starts a new session and returns its id; callbacks of older sessions are then stale. */
    protected int updateSession() {
        return ++session;
    }

    /** Whether the id is that of the current session. */
    protected boolean checkSesstion(int sessionId) {
        return sessionId == session;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        this.onPreparedListener = l;
        if (player != null) player.setOnPreparedListener(l);
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        this.onErrorListener = l;
        if (player != null) player.setOnErrorListener(l);
    }

    public void setVideoPath(String path) {
        open(Uri.parse(path));
    }

    public void setVideoURI(Uri uri, Map<String, String> headers) {
        open(uri);
    }

    /** Drops the current player and prepares a new one for the uri. */
    private void open(Uri uri) {
        releasePlayer();
        player = new IjkMediaPlayer();
        player.setOnPreparedListener(onPreparedListener);
        player.setOnErrorListener(onErrorListener);
        player.setDataSource(uri);
        player.prepareAsync();
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public void release(boolean clearTargetState) {
        releasePlayer();
    }

    public void stopPlayback() {
        releasePlayer();
    }

    @Override
    public void start() {
        if (player != null) player.start();
    }

    @Override
    public void pause() {
        if (player != null) player.pause();
    }

    @Override
    public int getDuration() {
        return player != null ? (int) player.getDuration() : 0;
    }

    @Override
    public int getCurrentPosition() {
        return player != null ? (int) player.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int pos) {
        if (player != null) player.seekTo(pos);
    }

    @Override
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /** The stand-in holds the whole media once prepared. */
    @Override
    public int getBufferPercentage() {
        return player != null && player.getDuration() > 0 ? 100 : 0;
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
    public int getAudioSessionId() {
        return 0;
    }
}
