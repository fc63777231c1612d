/*
 * Positive-button handler for the switch-day prompt that ChangeDailyRunnable shows once 90 percent
 * or more of the current day has played; it counts the current day as finished and moves to the
 * chosen day.
 */
package com.valnovio.talrizo.module.program.detail;

import android.content.DialogInterface;

import com.talrizo.core.business.program.ProgramManager;

class ChangeDailyFinishClickListener implements  DialogInterface.OnClickListener {
        final ChangeDailyRunnable changeRunnable;
        ChangeDailyFinishClickListener(ChangeDailyRunnable changeRunnable) {
            this.changeRunnable = changeRunnable;
        }
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The finish is recorded while selectedDaily is still the old day, before
            // handlePlayFinish replaces the selection with the target bean; in the other order the
            // wrong day would be reported.
            ProgramManager.getInstance().finishProgramDaily(changeRunnable.detailActivity.getApplicationContext(), changeRunnable.detailActivity.program.getId(), changeRunnable.detailActivity.dailyAdapter.selectedDaily.getId(), changeRunnable.detailActivity.getPayContext().getPlanId(), changeRunnable.detailActivity.getPayContext().getPlanItemId(), null);
            changeRunnable.detailActivity.handlePlayFinish(changeRunnable.bean);
        }
    }
