package com.valnovio.talrizo.module.train.detail;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.business.download.DownloadInfo;
import com.talrizo.core.business.download.DownloadPool;
import com.talrizo.core.business.download.DownloadTask;
import com.talrizo.core.business.program.ProgramManager;
import com.valnovio.talrizo.JobSupport;
import com.valnovio.talrizo.module.program.ProgramPreviewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** A joined program's plan: the day's video downloaded from the header, which reloads while it waits, finishes with one toast. */
@RunWith(RobolectricTestRunner.class)
public class TrainDetailActivityTest {

    @After
    public void tearDown() {
        JobSupport.stop();
    }

    @Test
    public void aDownloadFinishesWithOneToastAfterReloads() {
        JobSupport.startLoggedIn();
        Shadows.shadowOf(JobSupport.context()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ProgramPreviewActivity preview = JobSupport.open(ProgramPreviewActivity.class,
                new Intent(JobSupport.context(), ProgramPreviewActivity.class).putExtra("KEY_I_PROGRAM_ID", 2));
        JobSupport.runUntil("program shown", () -> JobSupport.viewWithText(preview, "Full Body Burn") != null);
        ProgramManager.getInstance().joinTrainPlan(ProgramManager.getInstance().getCachedProgram(2));
        TrainDetailActivity train = JobSupport.open(TrainDetailActivity.class,
                new Intent(JobSupport.context(), TrainDetailActivity.class).putExtra("KEY_I_PROGRAM_ID", 2));
        JobSupport.runUntil("download offered", () -> JobSupport.view(train, "headerDownloadButton") != null
                && JobSupport.view(train, "headerDownloadButton").getVisibility() == View.VISIBLE);

        // the one download worker is kept busy (at most TIMEOUT_MS), so the day's download waits in the queue
        final CountDownLatch busy = new CountDownLatch(1);
        DownloadPool.getInstance().addJob(new DownloadTask(new DownloadInfo()) {
            @Override
            public void execute() {
                try {
                    busy.await(JobSupport.TIMEOUT_MS, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                }
            }
        });
        JobSupport.view(train, "headerDownloadButton").performClick();
        JobSupport.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // off Wi-Fi it asks once more
        JobSupport.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // videos arriving meanwhile reload the header, twice
        NotificationCenter.getInstance().notify("NOTIFICATION_VIDEO_GET", null);
        NotificationCenter.getInstance().notify("NOTIFICATION_VIDEO_GET", null);
        int shown = ShadowToast.shownToastCount();
        busy.countDown();
        JobSupport.runUntil("downloaded", () -> JobSupport.view(train, "headerDownloadDoneButton").getVisibility() == View.VISIBLE);
        final long late = System.currentTimeMillis() + 500;
        JobSupport.waitFor("a late toast", () -> System.currentTimeMillis() > late);
        assertEquals(1, ShadowToast.shownToastCount() - shown);
    }
}
