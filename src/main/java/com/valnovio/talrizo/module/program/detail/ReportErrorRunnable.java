/*
 * Schedules the feedback prompt through MainThreadUtil with a 1500 argument and clears the shared
 * playStartTimes map at once, so a later detail screen's finish() does not report the same URLs
 * again.
 */
package com.valnovio.talrizo.module.program.detail;

import com.talrizo.core.thread.MainThreadUtil;

import java.util.List;

class ReportErrorRunnable implements Runnable{
        final ProgramDetailActivity detailActivity;
        final List urls;
        ReportErrorRunnable(ProgramDetailActivity detailActivity, List urls){
            this.detailActivity = detailActivity;
            this.urls = urls;
        }
        @Override
        public void run() {
            MainThreadUtil.runOnUiThread(new ReportErrorOnActivityRunnable(ReportErrorRunnable.this), 1500);
            ProgramDetailActivity.playStartTimes.clear();
        }
    }
