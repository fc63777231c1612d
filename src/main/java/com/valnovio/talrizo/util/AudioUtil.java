/*
 * Plays short voice and music clips through Android MediaPlayer, taking MP3 files from the app's
 * audio assets or from downloaded files. Every playAudio and playAudioNum overload turns a clip, a
 * number or a movement into a URL and hands it to the String-based playAudio. That method gets a
 * prepared player from getAudioPlayer, schedules the finish callback on the main thread, then
 * starts playback, optionally after a delay. The static players list is shared state: each start
 * first calls stopAll, which stops, releases and forgets every player started before it, so
 * playAudio sounds at most one tracked clip at a time.
 */
package com.valnovio.talrizo.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.talrizo.core.bean.MovementBean;
import com.talrizo.core.business.download.MovementDownloadManager;
import com.talrizo.core.thread.MainThreadUtil;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class AudioUtil {


    public static enum AudioClip {
        _1("num/1"), _2("num/2"), _3("num/3"), _4("num/4"), _5("num/5"), _6("num/6"), _7("num/7"), _8("num/8"), _9("num/9"), _10("num/10"),
        _11("num/11"), _12("num/12"), _13("num/13"), _14("num/14"), _15("num/15"), _16("num/16"), _17("num/17"), _18("num/18"), _19("num/19"), _20("num/20"),
        _21("num/21"), _22("num/22"), _23("num/23"), _24("num/24"), _25("num/25"), _26("num/26"), _27("num/27"), _28("num/28"), _29("num/29"), _30("num/30"),
        _31("num/31"), _32("num/32"), _33("num/33"), _34("num/34"), _35("num/35"), _36("num/36"), _37("num/37"), _38("num/38"), _39("num/39"), _40("num/40"),
        _41("num/41"), _42("num/42"), _43("num/43"), _44("num/44"), _45("num/45"), _46("num/46"), _47("num/47"), _48("num/48"), _49("num/49"), _50("num/50"),
        _51("num/51"), _52("num/52"), _53("num/53"), _54("num/54"), _55("num/55"), _56("num/56"), _57("num/57"), _58("num/58"), _59("num/59"), _60("num/60"),
        _61("num/61"), _62("num/62"), _63("num/63"), _64("num/64"), _65("num/65"), _66("num/66"), _67("num/67"), _68("num/68"), _69("num/69"), _70("num/70"),
        _71("num/71"), _72("num/72"), _73("num/73"), _74("num/74"), _75("num/75"), _76("num/76"), _77("num/77"), _78("num/78"), _79("num/79"), _80("num/80"),
        _81("num/81"), _82("num/82"), _83("num/83"), _84("num/84"), _85("num/85"), _86("num/86"), _87("num/87"), _88("num/88"), _89("num/89"), _90("num/90"),
        _91("num/91"), _92("num/92"), _93("num/93"), _94("num/94"), _95("num/95"), _96("num/96"), _97("num/97"), _98("num/98"), _99("num/99"), _100("num/100"),
        _101("num/101"), _102("num/102"), _103("num/103"), _104("num/104"), _105("num/105"), _106("num/106"), _107("num/107"), _108("num/108"), _109("num/109"), _110("num/110"),
        _111("num/111"), _112("num/112"), _113("num/113"), _114("num/114"), _115("num/115"), _116("num/116"), _117("num/117"), _118("num/118"), _119("num/119"), _120("num/120"),
        _COMB_0("0"),
        _COMB_1("1"),
        _COMB_2("2"),
        _COMB_3("3"),
        _COMB_4("4"),
        _COMB_5("5"),
        _COMB_6("6"),
        _COMB_7("7"),
        _COMB_8("8"),
        _COMB_9("9"),
        _COMB_10("十"),
        _COMB_100("百"),
        _COMB_1000("千"),
        _COMB_10000("万"),
        GO("GO"),
        _321GO("321GO"),
        TIMES("次"), DI("滴"), SECOND("秒"), MINUTE("分钟"),
        CONGURATOLATION_FINISH("恭喜你完成训练"),
        HOLD("坚持"),
        REST_FINISH_GO_NEXT("休息结束下一个动作"),
        REST_FINISH("休息结束"),
        REST("休息一下吧"),
        READY("准备"),
        READY_FIRST("准备好了吗 第一个动作"),
        LAST_FIVE_MINUTES("最后5秒"),
        LAST_MOV("最后一个动作"),
        NEXT_MOV("下一个动作"),
        HOLD_ENDLESS("做到力竭"),
        MainHighIntensity("music/Main-High Intensity")
        ;


        String path;

        private AudioClip(String path) {
            this.path = path;
        }
    }

    /**
     * Receives true once playback is treated as done, and false when the clip was rejected or
     * could not be set up.
     */
    public static interface FinishCallback {
        public void finish(boolean success);
    }

    /**
     * Players started through playAudio and not yet released; only stopAll, the start step and the
     * completion and error listeners change it.
     */
    static List<MediaPlayer> players = new LinkedList<MediaPlayer>();

    /**
     * Exceptions are swallowed per player, so a player that is already released or in a bad state
     * cannot stop the loop from reaching the rest before the list is emptied.
     */
    public static final void stopAll() {
        for (MediaPlayer player : players) {
            try {
                player.stop();
                player.release();
            } catch (Exception e) {
            }
        }
        players.clear();
    }

    public static final MediaPlayer getAudioPlayerNum(Context context, int num) {
        return getAudioPlayerNum(context, num, 1);
    }

    /**
     * Returns a prepared but not started player for a numbered voice file, with no range check,
     * unlike playAudioNum.
     */
    public static final MediaPlayer getAudioPlayerNum(Context context, int num, float volume) {
        return getAudioPlayer(context, "file:///android_asset/audio/num/" + num + ".mp3", volume);
    }

    public static final boolean playAudioNum(Context context, int num, long delay, final FinishCallback finishCallback) {
        return playAudioNum(context, num, 1f, delay, finishCallback);
    }

    public static final boolean playAudioNum(Context context, int num, float volume, long delay, final FinishCallback finishCallback) {
        // Only 0 through 120 are accepted; any other number reports false straight to the
        // callback, which therefore must be non-null here, and returns false without touching
        // playback.
        if (num < 0 || num > 120) {
            finishCallback.finish(false);
            return false;
        } else {
            playAudio(context, "file:///android_asset/audio/num/" + num + ".mp3", volume, delay, finishCallback);
            return true;
        }


    }

    public static final MediaPlayer getAudioPlayer(Context context, String url) {
        return getAudioPlayer(context, url, 1f);
    }

    public static final MediaPlayer getAudioPlayer(Context context, AudioClip clip) {
        return getAudioPlayer(context, clip, 1f);
    }

    public static final MediaPlayer getAudioPlayer(Context context, AudioClip clip, float volume) {
        return getAudioPlayer(context, "file:///android_asset/audio/" + clip.path + ".mp3", volume);
    }

    /**
     * Builds and prepares the player synchronously, and the caller must start and release it.
     * Asset URLs are opened through AssetManager with the start offset and declared length,
     * because the file sits inside the packaged assets; any other URL goes to setDataSource as a
     * path. The error listener set here just swallows errors, and playAudio later replaces it.
     */
    public static final MediaPlayer getAudioPlayer(Context context, String url, float volume) {
        try {
            final MediaPlayer player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    return true;
                }
            });
            if (url.startsWith("file:///android_asset/")) {
                AssetFileDescriptor fileDescriptor = context.getAssets().openFd(url.replace("file:///android_asset/", ""));
                player.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getDeclaredLength());
                fileDescriptor.close();
            } else {
                player.setDataSource(url);
            }
            player.prepare();
            player.setVolume(volume, volume);
            return player;
        } catch (Exception ex) {
            // On any failure the caller gets a player with no data source instead of null.
            return new MediaPlayer();
        }
    }

    public static final boolean playAudio(Context context, String url, long delay, final FinishCallback finishCallback) {
        return playAudio(context, url, 1f, delay, finishCallback);
    }

    public static final boolean playAudio(Context context, AudioClip clip, long delay, final FinishCallback finishCallback) {
        return playAudio(context, clip, 1f, delay, finishCallback);
    }

    public static final boolean playAudio(Context context, AudioClip clip, float volume, long delay, final FinishCallback finishCallback) {
        return playAudio(context, "file:///android_asset/audio/" + clip.path + ".mp3", volume, delay, finishCallback);
    }

    /**
     * Core playback path. It returns true once playback has started or been scheduled, and false
     * if setup threw.
     */
    public static final boolean playAudio(Context context, final String url, final float volume, long delay, final FinishCallback finishCallback) {
        MediaPlayer player = null;
        try {
            player = getAudioPlayer(context, url, volume);
            // With a known positive duration, success is reported on a timer. Otherwise it is
            // reported from the completion event.
            if (player.getDuration() > 0) {
                // The timer is duration + delay - 25 ms with a floor of 100 ms. A 1200 ms clip
                // with a 500 ms delay reports at 1675 ms after this call; a 60 ms clip with no
                // delay gives 35, which is raised to 100.
                MainThreadUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (finishCallback != null) finishCallback.finish(true);
                        } catch (Exception ex) {
                        }
                    }
                }, Math.max(player.getDuration() + delay - 25l, 100l));

                // The release waits another second after completion, so until then the player
                // stays in players, where a stopAll from the next clip can reach it.
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(final MediaPlayer player) {
                        MainThreadUtil.post(new Runnable() {
                            @Override
                            public void run() {
                                players.remove(player);
                                player.release();
                            }
                        }, 1000l);
                    }
                });
            } else {
                // With no usable duration, the callback fires from completion, right after the
                // delayed release is queued.
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(final MediaPlayer player) {
                        MainThreadUtil.post(new Runnable() {
                            @Override
                            public void run() {
                                players.remove(player);
                                player.release();
                            }
                        }, 1000l);

                        try {
                            if (finishCallback != null) finishCallback.finish(true);
                        } catch (Exception ex) {
                        }
                    }
                });
            }
            // Replaces the silent listener from getAudioPlayer: a playback error drops and
            // releases the player at once, and returning true keeps the completion listener from
            // running.
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    players.remove(mp);
                    mp.release();
                    return true;
                }
            });
            // Both branches call stopAll right before start, so a delayed clip cuts off whatever
            // is playing when it starts, not what was playing when it was requested.
            if (delay > 0) {
                final MediaPlayer player1 = player;
                MainThreadUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        stopAll();
                        players.add(player1);
                        player1.start();
                    }
                }, delay);
            } else {
                stopAll();
                players.add(player);
                player.start();
            }
            return true;
        } catch (Exception ex) {
            try {
                // When the duration is positive, the success timer is the first thing posted, so
                // the catch leaves the outcome to it and sends false only for the non-positive
                // case.
                if (player != null && player.getDuration() <= 0) {
                    if (finishCallback != null)
                        finishCallback.finish(false);
                }
            } catch (Exception e) {
            }
            if (player != null) try {
                player.release();
            } catch (Exception e) {
            }
            return false;
        }
    }

    public static final boolean playAudio(Context context, MovementBean movementBean, long delay, final FinishCallback finishCallback) {
        return playAudio(context, movementBean, 1f, delay, finishCallback);
    }

    /**
     * Looks up the downloaded file for the movement's title audio through MovementDownloadManager
     * and plays its absolute path, which takes the non-asset branch of getAudioPlayer.
     */
    public static final boolean playAudio(Context context, MovementBean movementBean, float volume, long delay, final FinishCallback finishCallback) {
        File af = MovementDownloadManager.getInstance().getAudioFile(movementBean.getTitleAudio());
        String url = af.getAbsolutePath();
        return playAudio(context, url, volume, delay, finishCallback);
    }
}
