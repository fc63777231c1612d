/*
 * Decides what happens when the user picks another training day while one is loaded: nothing for
 * the same day, a finish prompt once 90 percent has played, and otherwise a plain switch that
 * keeps the old day's resume point.
 */
package com.valnovio.talrizo.module.program.detail;

import com.talrizo.core.bean.ProgramDailyBean;

class ChangeDailyRunnable implements Runnable {
        final ProgramDetailActivity detailActivity;
        final ProgramDailyBean bean;
        ChangeDailyRunnable(ProgramDetailActivity detailActivity, ProgramDailyBean bean){
            this.detailActivity = detailActivity;
            this.bean = bean;
        }

        @Override
        public void run() {
            // Reference comparison, so tapping the bean that is already selected does nothing.
            if (detailActivity.dailyAdapter.selectedDaily == bean) {
            } else {
                if (detailActivity.videoPlayer.getPlayedPercent() >= 90) {
                    detailActivity.showAlertFinish(detailActivity.getHostInterface(), "训练已完成，要不要打卡晒一晒?", "晒一晒", "取消", new ChangeDailyFinishClickListener(ChangeDailyRunnable.this), new ChangeDailySkipClickListener(ChangeDailyRunnable.this));
                } else {
                    // Stores the player position under the old day's id, so returning to that day
                    // later resumes there through getDailyPosition.
                    detailActivity.saveDailyPosition(detailActivity.dailyAdapter.selectedDaily.getId(), detailActivity.videoPlayer.getCurrentPosition());

                    detailActivity.changeDailyImpl(bean, true);
                }
            }
        }
    }
