/*
 * Provides the same settings screen as an embeddable fragment that reports background-music
 * changes as they happen. Track navigation, the music switch and the music seek bar update the
 * config and then pass it to a BgMusicSettingListener, which is either the assigned field or the
 * host activity. The count, continuous and countdown toggles and the count seek bar only change
 * the config. Volumes are copied into the config by progress listeners, so onStop only stores it.
 * The layout is inflated in onCreateView, and reloadUi paints the controls from musicIndex and
 * config.
 */
package com.valnovio.talrizo.module.movement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.data.MusicProperty;
import com.talrizo.core.bean.data.StConfig;
import com.talrizo.core.business.movement.MovementManager;
import com.talrizo.core.ui.progressbar.SeekBar;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;

import java.util.List;

public class StructedSettingFragment extends BaseFragmentPh {

    /**
     * Index into musicList of the chosen track; stays 0 when no stored name matches.
     */
    int musicIndex = 0;
    StConfig config;
    List<String> musicList;

    @Override
    protected void init(Bundle extraData) {

        musicList = MovementManager.getInstance().getBgMusics(getContext());
        // Edited in place by every listener; persisted only in onStop.
        config = MovementManager.getInstance().getConfig();

        // Finds the stored track by exact name match, e.g. "b.mp3" in [a.mp3, b.mp3] gives 1.
        if (musicList != null && musicList.size() > 0) {
            for (int i = 0; i < musicList.size(); i++) {
                if (musicList.get(i).equals(config.getBgMusic().getName())) {
                    musicIndex = i;
                    break;
                }
            }
        }

        View musicContainer = findViewById(R.id.musicContainer);
        final View preMusic = musicContainer.findViewById(R.id.preMusic);
        final View nextMusic = musicContainer.findViewById(R.id.nextMusic);
        final View musicSwitch = musicContainer.findViewById(R.id.musicSwitch);
        preMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                musicIndex--;
                // Clamped at 0; the name is then written to the config before the listener is
                // called, so the listener sees the new track.
                if (musicIndex < 0) musicIndex = 0;
                reloadUiIfReady();
                if (musicIndex >= 0 && musicIndex < musicList.size()) {
                    MusicProperty bgMusic = config.getBgMusic();
                    bgMusic.setName(musicList.get(musicIndex));
                }
                // Looked up on each tap, so it picks up whichever listener or host is current; a
                // null result simply skips the notification.
                BgMusicSettingListener listener = getListener();
                if (listener != null) {
                    listener.onBgMusicSettingChange(config);
                }
            }
        });
        nextMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                musicIndex++;
                // Clamped to the last index; the range check below keeps an out-of-range index
                // from being written as the track name.
                if (musicIndex > musicList.size() - 1) musicIndex = musicList.size() - 1;
                reloadUiIfReady();
                if (musicIndex >= 0 && musicIndex < musicList.size()) {
                    MusicProperty bgMusic = config.getBgMusic();
                    bgMusic.setName(musicList.get(musicIndex));
                }
                BgMusicSettingListener listener = getListener();
                if (listener != null) {
                    listener.onBgMusicSettingChange(config);
                }
            }
        });
        musicSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Value 1 becomes 0 and any other becomes 1; the listener is then told, as it is
                // for a track change.
                config.getBgMusic().setOn(config.getBgMusic().getOn() == 1 ? 0 : 1);
                reloadUiIfReady();
                BgMusicSettingListener listener = getListener();
                if (listener != null) {
                    listener.onBgMusicSettingChange(config);
                }
            }
        });

        findViewById(R.id.countSwitch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count, continuous and countdown toggles are not reported to the listener,
                // only redrawn.
                config.getCountMusic().setOn(config.getCountMusic().getOn() == 1 ? 0 : 1);
                reloadUiIfReady();
            }
        });

        findViewById(R.id.continuousSwitch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                config.setContinuous(config.getContinuous() == 1 ? 0 : 1);
                reloadUiIfReady();
            }
        });

        findViewById(R.id.countDownSwitch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                config.setCountDown(config.getCountDown() == 1 ? 0 : 1);
                reloadUiIfReady();
            }
        });

        ((SeekBar)musicContainer.findViewById(R.id.seekBarMusic)).setOnProgressChangeListener(new SeekBar.ProgressChangeListener() {
            @Override
            public void onProgressChange(float percent) {
                // Float progress is truncated to int (37.8 becomes 37) and stored as the
                // background volume before notifying.
                config.getBgMusic().setVolume((int)percent);
                BgMusicSettingListener listener = getListener();
                if (listener != null) {
                    listener.onBgMusicSettingChange(config);
                }
            }
        });
        ((SeekBar)findViewById(R.id.countContainer).findViewById(R.id.seekBarCount)).setOnProgressChangeListener(new SeekBar.ProgressChangeListener() {
            @Override
            public void onProgressChange(float percent) {
                // Count volume is kept in the config only, with no listener call.
                config.getCountMusic().setVolume((int)percent);
            }
        });
        reloadUiIfReady();
    }

    /**
     * Null unless assigned; getListener then falls back to the host.
     */
    BgMusicSettingListener listener;

    /** Falls back to the host activity when no listener has been set. */
    public BgMusicSettingListener getListener() {
        if (listener == null) {
            FragmentActivity activity = getActivity();
            if (activity instanceof BgMusicSettingListener) {
                return (BgMusicSettingListener)activity;
            }
        }
        // Returns null when no listener is set and the host does not implement the interface.
        return listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        // attachToRoot is false so the fragment machinery attaches the view to the container
        // itself.
        return inflater.inflate(R.layout.structed_train_setting, container, false);
    }


    @Override
    public void onStop() {
        super.onStop();

        // Volumes and track name are already in the config from the listeners, so storing is the
        // only step here.
        MovementManager.getInstance().storeConfig(getContext());
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {
        View musicContainer = findViewById(R.id.musicContainer);
        if (musicList == null || musicList.size() == 0) {
            musicContainer.setVisibility(View.GONE);
        } else {
            final View preMusic = musicContainer.findViewById(R.id.preMusic);
            final View nextMusic = musicContainer.findViewById(R.id.nextMusic);
            TextView musicTitle = (TextView) musicContainer.findViewById(R.id.musicTitle);
            SeekBar seekBarMusic = (SeekBar) musicContainer.findViewById(R.id.seekBarMusic);
            final View musicSwitch = musicContainer.findViewById(R.id.musicSwitch);

            preMusic.setVisibility(musicIndex == 0 ? View.GONE : View.VISIBLE);
            nextMusic.setVisibility(musicIndex >= musicList.size() - 1 ? View.GONE : View.VISIBLE);
            musicTitle.setText(musicList.get(musicIndex).replace(".mp3", ""));
            seekBarMusic.setProgress(config.getBgMusic().getVolume());
            musicSwitch.setSelected(config.getBgMusic().getOn() == 1);
            // While background music is off, the switch area, arrows and title are dimmed to 0.4
            // alpha and the arrows are disabled instead of hidden.
            musicContainer.findViewById(R.id.musicSwitchContainer).setAlpha(config.getBgMusic().getOn() == 1 ? 1 : 0.4f);
            preMusic.setAlpha(config.getBgMusic().getOn() == 1 ? 1 : 0.4f);
            nextMusic.setAlpha(config.getBgMusic().getOn() == 1 ? 1 : 0.4f);
            musicTitle.setAlpha(config.getBgMusic().getOn() == 1 ? 1 : 0.4f);
            preMusic.setEnabled(config.getBgMusic().getOn() == 1);
            nextMusic.setEnabled(config.getBgMusic().getOn() == 1);

        }

        View countContainer = findViewById(R.id.countContainer);
        final View countSwitch = countContainer.findViewById(R.id.countSwitch);
        SeekBar seekBarCount = (SeekBar) countContainer.findViewById(R.id.seekBarCount);

        countSwitch.setSelected(config.getCountMusic().getOn() == 1);
        seekBarCount.setProgress(config.getCountMusic().getVolume());

        View continuousSwitch = findViewById(R.id.continuousSwitch);
        View countDownSwitch = findViewById(R.id.countDownSwitch);

        continuousSwitch.setSelected(config.getContinuous() == 1);
        countDownSwitch.setSelected(config.getCountDown() == 1);

    }

    /**
     * Receives the whole edited config each time the background track, its on/off flag or its
     * volume changes.
     */
    public interface BgMusicSettingListener {
        void onBgMusicSettingChange(StConfig config);
    }
}
