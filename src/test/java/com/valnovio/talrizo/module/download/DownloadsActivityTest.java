package com.valnovio.talrizo.module.download;

import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.valnovio.talrizo.JobSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J27: the downloads screen opens (nothing downloaded yet). */
@RunWith(RobolectricTestRunner.class)
public class DownloadsActivityTest {

    @After
    public void tearDown() {
        JobSupport.stop();
    }

    @Test
    public void downloadsOpenEmpty() {
        JobSupport.startLoggedIn();
        DownloadsActivity downloads = Robolectric.buildActivity(DownloadsActivity.class,
                new Intent(JobSupport.context(), DownloadsActivity.class)).setup().get();
        JobSupport.idle();
        assertFalse(downloads.isFinishing());
    }
}
