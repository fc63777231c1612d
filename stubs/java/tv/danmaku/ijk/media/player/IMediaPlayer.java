/*
 * Stand-in for ijkplayer (tv.danmaku.ijk.media:ijkplayer-java), which Maven Central does not serve. Only the
 * members the project calls; written from the project's callers (mediaplayer.view.IJKVideoView).
 */
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setVolume(float leftVolume, float rightVolume);
}
