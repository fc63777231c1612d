/*
 * Lets the user edit the shared movement settings object from MovementManager: which background
 * track plays, on/off flags for background music, count sound, continuous mode and countdown, and
 * the volumes of the two sounds. init loads the track list and config, finds the stored track's
 * index, and wires click listeners that move musicIndex or flip a 0/1 flag and then call
 * reloadUiNow. reloadUi paints every control from musicIndex and config. Track name and both
 * volumes are written back only in onStop, which then asks MovementManager to store the config.
 */
package com.valnovio.talrizo.module.movement;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.data.StConfig;
import com.talrizo.core.business.movement.MovementManager;
import com.talrizo.core.ui.progressbar.SeekBar;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;

import java.util.List;

public class StructedSettingActivity extends BaseActivityPh {
    /**
     * Position of the chosen track in musicList; stays 0 when the list is null or empty, or when
     * no entry matches the stored name.
     */
    int musicIndex = 0;
    /**
     * Edited in place by the click listeners and by onStop before storeConfig runs.
     */
    StConfig config;
    List<String> musicList;

    @Override
    protected void init(Bundle extraData) {
        setContentView(R.layout.structed_train_setting);

        musicList = MovementManager.getInstance().getBgMusics(getContext());
        config = MovementManager.getInstance().getConfig();

        // The guard skips the search for a null or empty list. Example: list [a.mp3, b.mp3] with
        // stored name "b.mp3" gives musicIndex 1.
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
                // Clamped at 0, so repeated taps on the first track leave it there; reloadUi also
                // hides this button at index 0.
                musicIndex--;
                if (musicIndex < 0) musicIndex = 0;
                reloadUiNow();
            }
        });
        nextMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                musicIndex++;
                // Clamped to the last index, e.g. with 3 tracks a tap at index 2 keeps it at 2.
                if (musicIndex > musicList.size() - 1) musicIndex = musicList.size() - 1;
                reloadUiNow();
            }
        });
        musicSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Value 1 becomes 0, and any other value becomes 1.
                config.getBgMusic().setOn(config.getBgMusic().getOn() == 1 ? 0 : 1);
                reloadUiNow();
            }
        });

        findViewById(R.id.countSwitch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                config.getCountMusic().setOn(config.getCountMusic().getOn() == 1 ? 0 : 1);
                reloadUiNow();
            }
        });

        findViewById(R.id.continuousSwitch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                config.setContinuous(config.getContinuous() == 1 ? 0 : 1);
                reloadUiNow();
            }
        });

        findViewById(R.id.countDownSwitch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                config.setCountDown(config.getCountDown() == 1 ? 0 : 1);
                reloadUiNow();
            }
        });

        // First paint, done after all listeners are wired, so the views start out matching the
        // loaded config.
        reloadUiNow();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The bounds check keeps a null list or out-of-range index from throwing; the stored name
        // is then left as it was.
        if (musicList != null && musicIndex >= 0 && musicIndex < musicList.size()) {
            config.getBgMusic().setName(musicList.get(musicIndex));
        }
        // Volumes are read from the seek bars here because this screen sets no progress listener;
        // float progress is truncated to int.
        config.getBgMusic().setVolume((int) ((SeekBar)findViewById(R.id.musicContainer).findViewById(R.id.seekBarMusic)).getProgress());
        config.getCountMusic().setVolume((int) ((SeekBar)findViewById(R.id.countContainer).findViewById(R.id.seekBarCount)).getProgress());

        // Must run after the fields above are written, or the stored config would miss the latest
        // track and volumes.
        MovementManager.getInstance().storeConfig(getContext());

    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {
        View musicContainer = findViewById(R.id.musicContainer);
        // With no tracks the whole music section is hidden and musicIndex is never used to index
        // the list.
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
            // The title drops ".mp3" from the file name, e.g. "calm.mp3" shows as "calm".
            musicTitle.setText(musicList.get(musicIndex).replace(".mp3", ""));
            seekBarMusic.setProgress(config.getBgMusic().getVolume());
            musicSwitch.setSelected(config.getBgMusic().getOn() == 1);
            // The area under the switch is shown only while background music is on (getOn() == 1)
            // and is gone otherwise.
            musicContainer.findViewById(R.id.musicSwitchContainer).setVisibility(config.getBgMusic().getOn() == 1 ? View.VISIBLE : View.GONE);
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

}
