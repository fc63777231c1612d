package com.valnovio.talrizo.module.download;

import android.content.Intent;

import com.valnovio.talrizo.JobSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Downloads (the menu's Downloads) with nothing downloaded says so. Apart from DownloadsActivityTest: a class's tests
 * share one process, and the download kept there would be listed.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadsActivityEmptyTest {

    @After
    public void tearDown() {
        JobSupport.stop();
    }

    @Test
    public void anEmptyDownloadsPageSaysSo() {
        JobSupport.startLoggedIn();
        DownloadsActivity downloads = JobSupport.open(DownloadsActivity.class, new Intent(JobSupport.context(), DownloadsActivity.class));
        JobSupport.runUntil("no downloads says so", () -> JobSupport.viewWithText(downloads, "No downloads yet") != null);
    }
}
