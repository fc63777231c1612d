/*
 * Shows the playback feedback alert on whichever activity is on top when it runs, since it is
 * scheduled from the detail screen's finish(). It does nothing when there is no top activity or
 * that activity is finishing.
 */
package com.valnovio.talrizo.module.program.detail;

import android.app.Activity;

import com.talrizo.core.app.AppManager;

class ReportErrorOnActivityRunnable implements Runnable{
        final ReportErrorRunnable reportRunnable;
        ReportErrorOnActivityRunnable(ReportErrorRunnable reportRunnable){
            this.reportRunnable = reportRunnable;
        }
        @Override
        public void run() {
            final Activity activity = AppManager.getInstance().getTopActivity();
            if(activity != null && !activity.isFinishing()) {
                reportRunnable.detailActivity.onReportError(activity, reportRunnable.urls);
            }
        }
    }
