package com.valnovio.talrizo.module.login.tvlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.talrizo.core.business.common.ContextManager;
import com.valnovio.talrizo.JobSupport;
import com.valnovio.talrizo.module.share.TrainFinishActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Scan a QR code (J7): a TV login code logs the TV in as me; a TV check-in code opens the day's finish report; a code of another app is refused. */
@RunWith(RobolectricTestRunner.class)
public class ScanQrCodeActivityTest {
    private ScanQrCodeActivity scan;

    @Before
    public void setUp() {
        JobSupport.startLoggedIn();
        scan = JobSupport.open(ScanQrCodeActivity.class, new Intent(JobSupport.context(), ScanQrCodeActivity.class));
    }

    @After
    public void tearDown() {
        JobSupport.stop();
    }

    private void scanned(String text) {
        scan.handleDecode(new Result(text, null, null, BarcodeFormat.QR_CODE), null);
    }

    @Test
    public void tvLoginCodeLogsTheTvInAsMe() {
        scanned("http://tv.example/login?t=1&i=tv-qr-77");
        JobSupport.runUntil("scan handled", scan::isFinishing);
        // what the TV polls for: its code now carries my account (the login is sent on its own, the screen closes at once)
        JobSupport.runUntil("the TV's code logged in as me",
                () -> JobSupport.serverAnswer("/user/tvQueryTvQRCode?uuid=tv-qr-77").contains("\"username\":\"Coach Lin\""));
    }

    @Test
    public void tvCheckInCodeOpensTheDaysFinishReport() {
        long me = ContextManager.getInstance().getCurrentUser().getId();
        // program 1, its day 11, trained on the TV by me
        scanned("http://tv.example/daka?t=2&i=tv-qr-78&p=1&f=p&d=11&u=" + me);
        JobSupport.runUntilStarted(TrainFinishActivity.class);
        // the TV's code is marked checked in by a request of its own, beside the finish report
        JobSupport.runUntil("the TV's code checked in",
                () -> JobSupport.serverAnswer("/user/tvQueryTvQRCode?uuid=tv-qr-78").contains("\"status\":1"));
    }

    @Test
    public void tvRecordCodeWithoutItsHistoryIdIsRefused() {
        long me = ContextManager.getInstance().getCurrentUser().getId();
        scanned("http://tv.example/daka?t=5&i=tv-qr-79&u=" + me);
        assertTrue(scan.isFinishing());
        assertEquals("扫描出现错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCodeOfAnotherAppIsRefused() {
        scanned("WIFI:S:home;T:WPA;P:secret;;");
        assertTrue(scan.isFinishing());
        assertEquals("扫描出现错误", ShadowToast.getTextOfLatestToast());
    }
}
