/*
 * Settings screen for a run: it shows and toggles location accuracy and voice prompts, and opens
 * the offline map screen. Each toggle saves the choice in LocationBusinessManager and passes it
 * straight to RunService, so a run in progress picks it up. OfflineMapDataManager is initialised
 * in init and released in onDestroy, so those two calls bracket the screen's lifetime.
 */
package com.valnovio.talrizo.module.run;

import android.os.Bundle;
import android.view.View;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.business.location.LocationBusinessManager;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;

public class RunSettingActivity extends BaseActivityPh {



	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_run_setting);
		OfflineMapDataManager.getInstance().init();

        View layoutLow = findViewById(R.id.low_layout);
        View layoutHigh = findViewById(R.id.high_layout);
        View imgLow = findViewById(R.id.low);
        View imgHigh = findViewById(R.id.high);
        View imgPlay = findViewById(R.id.audioPlay);
        View offline = findViewById(R.id.offline_map);

        // Exactly one of the two accuracy images starts selected, matching the stored setting.
        if (LocationBusinessManager.getInstance().isHighAccuracy()) {
            imgHigh.setSelected(true);
		} else {
            imgLow.setSelected(true);
		}

        // The voice image's selected state mirrors the stored flag, which the click handler below
        // relies on.
        if(LocationBusinessManager.getInstance().isVoiceEnabled()){
            imgPlay.setSelected(true);
        }else {
            imgPlay.setSelected(false);
        }

        imgPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view's current selection is taken as the old value; its inverse is shown,
                // saved and sent to RunService alike.
                boolean isSelected = v.isSelected();
                v.setSelected(!isSelected);
                LocationBusinessManager.getInstance().setVoiceEnabled(!isSelected);
                RunService.setAudioEnabled(!isSelected);
            }
        });
        layoutHigh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two accuracy images act as a pair: one is deselected whenever the other is
                // selected.
                findViewById(R.id.low).setSelected(false);
                findViewById(R.id.high).setSelected(true);
                LocationBusinessManager.getInstance().setHighAccuracy(true);
                RunService.switchToHighAccuracy();
            }
        });
        layoutLow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.low).setSelected(true);
                findViewById(R.id.high).setSelected(false);
                LocationBusinessManager.getInstance().setHighAccuracy(false);
                RunService.switchToLowAccuracy();
            }
        });


        offline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity();
                // RunSettingActivity.this is needed because, inside the listener, this is the
                // anonymous OnClickListener.
                FlowUtil.startOfflineMap(RunSettingActivity.this);
            }
        });
	}

	@Override
	protected void reloadUi(ModelNotifier re) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		OfflineMapDataManager.getInstance().release();
	}

}
