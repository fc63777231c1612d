/*
 * Negative-button handler for the switch-day finish prompt. The current day is still recorded as
 * finished, but the train-finish screen is skipped and playback moves straight to the chosen day.
 */
package com.valnovio.talrizo.module.program.detail;

import android.content.DialogInterface;

import com.talrizo.core.business.program.ProgramManager;

class ChangeDailySkipClickListener implements DialogInterface.OnClickListener {
        final ChangeDailyRunnable changeRunnable;
        ChangeDailySkipClickListener(ChangeDailyRunnable changeRunnable) {
            this.changeRunnable = changeRunnable;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            ProgramManager.getInstance().finishProgramDaily(changeRunnable.detailActivity.getApplicationContext(), changeRunnable.detailActivity.program.getId(), changeRunnable.detailActivity.dailyAdapter.selectedDaily.getId(), changeRunnable.detailActivity.getPayContext().getPlanId(), changeRunnable.detailActivity.getPayContext().getPlanItemId(), null);

            // Resets the old day's resume point to 0 because it counts as finished. This has to
            // run before changeDailyImpl replaces selectedDaily.
            changeRunnable.detailActivity.saveDailyPosition(changeRunnable.detailActivity.dailyAdapter.selectedDaily.getId(), 0);
            // autoPlay true makes reloadCurrent start the new day in the wifiAuto play mode.
            changeRunnable.detailActivity.changeDailyImpl(changeRunnable.bean, true);
        }
    }
