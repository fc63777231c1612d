/*
 * Speaks text templates by joining short audio clips from the app's assets and playing them one
 * after another, and also plays fixed run cues and alert sounds. buildAudioList splits a template
 * at each "%s", maps each text piece to asset clips by file name, and inserts the clips for each
 * number in order. numToVoice turns a number into the enum values whose labels match clip names.
 * playMedia then plays a list of asset paths in sequence with one MediaPlayer, advancing through
 * the static playIndex in its completion callback. Both playMedia and playSingleMedia reset
 * playIndex to zero when they start.
 */
package com.valnovio.talrizo.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.text.TextUtils;

import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.util.FormatUtil;
import com.talrizo.core.util.VolumeUtil;
import com.valnovio.talrizo.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VoicePlayer extends VolumeUtil {

    /**
     * Position in the list that playMedia is currently playing; it is static, so every call shares
     * it.
     */
    static int playIndex;

    /**
     * Returns asset paths, each prefixed with "audio/", or an empty list when text is empty.
     */
    public static List<String> buildAudioList(final Context context, String text, List<Float> vals) {

        List<String> result = new ArrayList<>();
        if(TextUtils.isEmpty(text)) {
            return result;
        }

        List<String> audios = new ArrayList<>();
        try {
            // The names are bare file names in the asset folder "audio"; a listing failure is
            // logged, and matching then finds no files.
            String[] files = context.getAssets().list("audio");
            for(int i=0;i<files.length; i++) {
                audios.add(files[i]);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Keyed by each value's index as a string; a null value gets no entry, so nothing is
        // spoken for it.
        Map<String, List<String>> parsedVals = new HashMap<>();
        if(vals!=null) {

            for(int i=0;i<vals.size(); i++) {
                Float val = vals.get(i);
                if(val!=null) {
                    List<String> list = new ArrayList<>();
                    List<NumberVoice> ltrs = numToVoice(val);
                    parsedVals.put("" + i, list);
                    for (NumberVoice nv : ltrs) {
                        switch (nv) {
                            case Num_Dot:
                                list.add("audio/点.mp3");
                                break;
                            case Num_0:
                                list.add("audio/0.mp3");
                                break;
                            case Num_1:
                                list.add("audio/1.mp3");
                                break;
                            case Num_2:
                                list.add("audio/2.mp3");
                                break;
                            case Num_3:
                                list.add("audio/3.mp3");
                                break;
                            case Num_4:
                                list.add("audio/4.mp3");
                                break;
                            case Num_5:
                                list.add("audio/5.mp3");
                                break;
                            case Num_6:
                                list.add("audio/6.mp3");
                                break;
                            case Num_7:
                                list.add("audio/7.mp3");
                                break;
                            case Num_8:
                                list.add("audio/8.mp3");
                                break;
                            case Num_9:
                                list.add("audio/9.mp3");
                                break;
                            case Num_10:
                                list.add("audio/十.mp3");
                                break;
                            case Num_100:
                                list.add("audio/百.mp3");
                                break;
                            case Num_1000:
                                list.add("audio/千.mp3");
                                break;
                            case Num_10000:
                                list.add("audio/万.mp3");
                                break;
                        }
                    }
                }
            }
        }

        List<String> aq = new ArrayList<>();
        // String.split drops trailing empty pieces, so "A%s" yields just ["A"], and the value
        // clips still follow "A".
        String[] sp = text.split("%s");
        int idx = 0;
        for(int i=0; i<sp.length; i++) {
            List<String> fs= findoutMatchVoiceFiles(audios, sp[i]);
            aq.addAll(fs);
            // After each piece, the next value's clips are added while values remain. For "A%sB"
            // with one value, its clips go after "A" and nothing follows "B".
            if(vals!=null && idx<vals.size()) {
                List<String> fs2= parsedVals.get("" + idx);
                if(fs2!=null) {
                    aq.addAll(fs2);
                }
                idx++;
            }
        }

        // Clips from the asset listing are bare names and number clips already carry the folder,
        // so only names without it get the prefix.
        for(String f : aq) {
            if(f.startsWith("audio/")) {
                result.add(f);
            } else {
                result.add("audio/" + f);
            }
        }

        return result;
    }

    /**
     * Tries a clip whose name before the first dot equals the whole text; otherwise it splits the
     * text greedily into pieces that each begin a clip file name.
     */
    private static List<String> findoutMatchVoiceFiles(List<String> files, String text) {
        try{
            for(String fileName : files) {
                int pos = fileName.indexOf(".");
                if(pos<0) continue;
                String name = fileName.substring(0, pos);
                if(name.equals(text)) {
                    List<String> fs = new ArrayList<>();
                    fs.add(fileName);
                    return fs;
                }
            }
        } catch(Exception ex) {}

        // No whole match: split the text into pieces that each match an audio file name
        List<String> fs = new ArrayList<>();
        String lastPartStr = null;
        int from = 0;
        List<String> matchFiles = new ArrayList<>();
        // Scan state: from is where the current piece starts, and lastPartStr together with last
        // holds the latest file that matched the piece.
        int len = text.length();
        boolean last = false;
        for(int i=1; i <= len; i++){
            matchFiles.clear();
            String currentPartStr = text.substring(from, i);;
            for(String f : files) {
                // This matches on the start of the full file name, extension included.
                if(f.startsWith(currentPartStr)) {
                    matchFiles.add(f);
                }
            }
            // When several files begin with the piece, it is kept only if one of them equals it
            // after removing the last four characters of its name, and the first file in that
            // group is the one recorded.
            if(matchFiles.size()>1) { //多个匹配
                boolean match = false;
                for (String scf : matchFiles) {
                    if(currentPartStr.equals(scf.substring(0, scf.length() - 4))) {
                        match = true;
                        break;
                    }
                }

                if(match) {
                    lastPartStr = matchFiles.get(0);
                    if (i == len) {
                        fs.add(lastPartStr);
                    }
                    last = true;
                }
                continue;
            }

            if(matchFiles.size() == 1) {
                lastPartStr = matchFiles.get(0);
                if(i==len){
                    fs.add(lastPartStr);
                }
                last = true;
                continue;
            }

            // No file begins with the piece, so the previous match is emitted and the scan
            // restarts one character back. With files "ab.mp3" and "c.mp3", the text "abc" emits
            // "ab.mp3" at "abc", then retries from "c" and emits "c.mp3" at the end.
            if(last) {
                fs.add(lastPartStr);
                from = i - 1;
                // Offsets the loop's increment, so the same end index is tried again from the new
                // start.
                i--;
            } else {
                from = i;
            }
            last = false;
        }
        return fs;
    }

    /**
     * Each label is the single character that numToVoice looks up; buildAudioList maps each value
     * to a clip path.
     */
    enum NumberVoice {
        Num_Dot("点"),Num_0("零"),Num_1("一"),Num_2("二"),Num_3("三"),Num_4("四"),Num_5("五"),Num_6("六"),Num_7("七"),Num_8("八"),Num_9("九"),Num_10("十"),Num_100("百"),Num_1000("千"),Num_10000("万");

        String label;
        NumberVoice(String label) {
            this.label = label;
        }
    }

    /**
     * Converts with FormatUtil.numToChinese, then maps each character of the result to the value
     * with that label; characters without a label become null entries.
     */
    public static List<NumberVoice> numToVoice(float v) {
        String str = FormatUtil.numToChinese(v);

        Map<String, NumberVoice> map = new HashMap<>();
        map.put(NumberVoice.Num_Dot.label, NumberVoice.Num_Dot);
        map.put(NumberVoice.Num_0.label, NumberVoice.Num_0);
        map.put(NumberVoice.Num_1.label, NumberVoice.Num_1);
        map.put(NumberVoice.Num_2.label, NumberVoice.Num_2);
        map.put(NumberVoice.Num_3.label, NumberVoice.Num_3);
        map.put(NumberVoice.Num_4.label, NumberVoice.Num_4);
        map.put(NumberVoice.Num_5.label, NumberVoice.Num_5);
        map.put(NumberVoice.Num_6.label, NumberVoice.Num_6);
        map.put(NumberVoice.Num_7.label, NumberVoice.Num_7);
        map.put(NumberVoice.Num_8.label, NumberVoice.Num_8);
        map.put(NumberVoice.Num_9.label, NumberVoice.Num_9);
        map.put(NumberVoice.Num_10.label, NumberVoice.Num_10);
        map.put(NumberVoice.Num_100.label, NumberVoice.Num_100);
        map.put(NumberVoice.Num_1000.label, NumberVoice.Num_1000);
        map.put(NumberVoice.Num_10000.label, NumberVoice.Num_10000);

        List<NumberVoice> list = new ArrayList<>();
        for(int i=0; i < str.length(); i++){
           list.add(map.get(str.substring(i, i+1)));
        }
        return list;
    }

    /**
     * Indexes 0 to 4 pick one of five raw sounds; any other index leaves resId at 0.
     */
    public static void play(final Context context, int index) {

        int resId = 0;
        switch(index){
            case 0:
                resId = R.raw.bell_ringing;
                break;
            case 1:
                resId = R.raw.alarm_clock;
                break;
            case 2:
                resId = R.raw.wind_chime;
                break;
            case 3:
                resId = R.raw.ding_ding;
                break;
            case 4:
                resId = R.raw.new_message;
                break;
        }
        try{
            // Exceptions during creation or start are caught and the sound is skipped.
            final MediaPlayer mediaPlayer = MediaPlayer.create(context, resId);
            mediaPlayer.start();

            MainThreadUtil.post(new Runnable() {
                @Override
                public void run() {
                }
            }, 4000);

            final Runnable r = new Runnable() {
                public void run() {
                    try{
                        mediaPlayer.release();
                    } catch(Exception e){}
                }
            };
            // The player is released on completion or error; nothing else holds it.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    r.run();
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    r.run();
                    return true;
                }
            });
        } catch(Exception ex) {}
    }

    /**
     * Expects val to name a clip in the audio asset folder.
     */
    public static void playCountDown(Context context, String val) {
        playSingleMedia(context, "audio/" + val + ".mp3");
    }

    /**
     * Plays the asset paths one after another; an empty or null list plays nothing.
     */
    public static void playMedia(final Context context, final List<String> paths) {

        playIndex = 0;
        if(paths==null || paths.size()<=0){
            return;
        }

        // A single player is reused for the whole list, moved along by the callbacks below.
        final MediaPlayer player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);

        MainThreadUtil.post(new Runnable() {
            @Override
            public void run() {
            }
        }, paths.size()*1000);

        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // The player must be reset before it can take a new data source.
                mediaPlayer.reset();

                playIndex += 1;
                // After the last path the player is released, and no further callback follows.
                if(playIndex>=paths.size()) {
                    mediaPlayer.release();
                    return;
                }
                try {
                    AssetFileDescriptor afd = context.getAssets().openFd(paths.get(playIndex));
                    mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    mediaPlayer.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                    mediaPlayer.release();
                }
            }
        });
        // Returning true marks the error handled, so the completion listener does not run and the
        // sequence ends here.
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                mediaPlayer.reset();
                mediaPlayer.release();
                return true;
            }
        });
        // Playback of each clip starts from this callback.
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.start();
            }
        });


        try {
            // The first clip is loaded here; a failure to open it releases the player and nothing
            // plays.
            AssetFileDescriptor afd = context.getAssets().openFd(paths.get(playIndex));
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            player.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            player.release();
        }
    }

    /**
     * Plays two clips in order through playMedia.
     */
    public static void playRunFinish(Context context){
        List<String> audios = new ArrayList<>();
        audios.add("audio/跑步.mp3");
        audios.add("audio/完成.mp3");
        playMedia(context, audios);
    }

    public static void playRunPause(Context context){
        playSingleMedia(context, "audio/跑步已暂停.mp3");
    }

    public static void playRunResume(Context context){
        playSingleMedia(context, "audio/跑步已恢复.mp3");
    }

    public static void playRunStart(Context context){
        playSingleMedia(context, "audio/跑步开始.mp3");
    }

    /**
     * Loads eight digit clips into a new SoundPool and plays each once, with priorities from 8
     * down to 1.
     */
    @Deprecated
    public static void playSound(final Context context, String path){

        SoundPool soundPool = null;
        // SoundPool.Builder exists from API 21; older versions use the stream-type constructor.
        if(Build.VERSION.SDK_INT > 20) {
            SoundPool.Builder builder = new SoundPool.Builder();
            builder.setMaxStreams(5);
            soundPool  = builder.build();
        } else {
            soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 3);
        }

        Map<Integer, Integer> map = new HashMap<>();
        try {
            map.put(0, soundPool.load(context.getAssets().openFd("audio/0.mp3"), 1));
            map.put(1, soundPool.load(context.getAssets().openFd("audio/1.mp3"), 1));
            map.put(2, soundPool.load(context.getAssets().openFd("audio/2.mp3"), 1));
            map.put(3, soundPool.load(context.getAssets().openFd("audio/3.mp3"), 1));
            map.put(4, soundPool.load(context.getAssets().openFd("audio/4.mp3"), 1));
            map.put(5, soundPool.load(context.getAssets().openFd("audio/5.mp3"), 1));
            map.put(6, soundPool.load(context.getAssets().openFd("audio/6.mp3"), 1));
            map.put(7, soundPool.load(context.getAssets().openFd("audio/7.mp3"), 1));
        } catch (Exception e) {
            e.printStackTrace();
        }

        soundPool.play(map.get(0), 1, 1, 8, 0, 1);
        soundPool.play(map.get(1), 1, 1, 7, 0, 1);
        soundPool.play(map.get(2), 1, 1, 6, 0, 1);
        soundPool.play(map.get(3), 1, 1, 5, 0, 1);
        soundPool.play(map.get(4), 1, 1, 4, 0, 1);
        soundPool.play(map.get(5), 1, 1, 3, 0, 1);
        soundPool.play(map.get(6), 1, 1, 2, 0, 1);
        soundPool.play(map.get(7), 1, 1, 1, 0, 1);
    }

    /**
     * Opens a 44100 Hz, 16-bit streaming AudioTrack with twice the minimum buffer, writes the
     * bytes of each listed asset, then stops and releases it.
     */
    @Deprecated
    public static void playTest(final Context context, String path){
        int minSize = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
        System.out.println("===dev=== minBufferSize = " + minSize);
        final AudioTrack mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_CONFIGURATION_STEREO,      AudioFormat.ENCODING_PCM_16BIT, minSize * 2, AudioTrack.MODE_STREAM);
        System.out.println("===dev=== initAudioTrack over");
        mAudioTrack.play();


        List<String> mp3s = new ArrayList<>();
        try{
            for(String fn : mp3s){
                InputStream is = context.getResources().getAssets().open(fn);
                int len = is.available();
                byte[] buffer = new byte[len];
                while(is.read(buffer) >= 0){
                    System.out.println("===dev===  buffer:" + len);
                }
                mAudioTrack.write(buffer, 0, len);

                is.close();
            }
        } catch(Exception e){
            e.printStackTrace();
        }

        mAudioTrack.stop();
        mAudioTrack.release();
    }

    /**
     * Synchronized on the class, which covers only building the list and starting playback; the
     * clips play later through callbacks.
     */
    public static synchronized void play(final Context context, String text, List<Float> vals) {
        List<String> audios = buildAudioList(context, text, vals);
        playMedia(context, audios);
    }

    /**
     * Plays one asset clip with its own player and releases it on completion or error, or right
     * away if it cannot be opened.
     */
    public static void playSingleMedia(final Context context, final String path) {

        playIndex = 0;
        if(TextUtils.isEmpty(path)){
            return;
        }

        final MediaPlayer player = new MediaPlayer();
        MainThreadUtil.post(new Runnable() {
            @Override
            public void run() {
            }
        }, 4000);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaPlayer.release();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                mediaPlayer.release();
                return true;
            }
        });
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.start();
            }
        });
        try {
            AssetFileDescriptor afd = context.getAssets().openFd(path);
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            player.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            player.release();
        }
    }
}
