package com.valnovio.talrizo.module.download;

import static org.junit.Assert.assertTrue;

import com.valnovio.talrizo.AppHost;
import com.valnovio.talrizo.JobSupport;
import com.valnovio.talrizo.module.home.HomeActivity2;
import com.valnovio.talrizo.module.program.ProgramCatActivity;
import com.valnovio.talrizo.module.program.detail.ProgramDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.LocalServer;

/** J27 as a member: a joined program's day is downloaded from its detail and listed under downloads, with its size. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsActivityTest {

    private final AppHost host = new AppHost();

    @Before
    public void startServer() throws Exception {
        AppHost.startServer();
    }

    @After
    public void stopServer() {
        LocalServer.stop();
    }

    @Test
    public void aDownloadedDayIsListed() {
        // offline copies are a members' privilege (the seed user is user 1)
        LocalServer.setVip(1, true);
        host.storeUser(JobSupport.MOBILE, JobSupport.PASSWORD);
        host.launch();
        assertTrue(host.title(), host.runUntil(HomeActivity2.class, 10000));
        host.tap("id:tabProgram");
        assertTrue(host.title(), host.runUntil(ProgramCatActivity.class, 5000) && host.runUntilShown("Core Basics", 5000));
        host.tap("Core Basics");
        assertTrue(host.screen(), host.runUntilShown("id:vipJoinButton", 5000));
        host.tap("id:vipJoinButton");
        assertTrue(host.title(), host.runUntil(ProgramDetailActivity.class, 5000));
        host.run(1000);
        host.tap("id:downloadStatusContainer");
        assertTrue(host.screen(), host.runUntilShown("确定下载", 3000));
        host.tap("确定下载");
        // off Wi-Fi it asks once more
        assertTrue(host.screen(), host.runUntilShown("当前wifi不可用，确定要下载吗？", 3000));
        host.tap("确定下载");
        assertTrue(host.screen(), host.runUntilShown("id:downloadStatusDone", 10000));
        host.back();
        host.run(500);
        host.back();
        host.run(500);
        host.openMyTab();
        host.tap("id:menuMore");
        host.run(1000);
        host.tap("id:itemDownload");
        assertTrue(host.title(), host.runUntil(DownloadsActivity.class, 5000));
        assertTrue(host.screen(), host.runUntilShown("Core Basics", 5000));
        host.tap("Core Basics");
        // the downloaded video's size, as the server's file has it (1.5M)
        assertTrue(host.screen(), host.runUntilShown("1.5M/1.5M", 5000));
    }
}
