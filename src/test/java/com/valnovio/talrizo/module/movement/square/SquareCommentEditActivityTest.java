package com.valnovio.talrizo.module.movement.square;

import static org.junit.Assert.assertTrue;

import com.valnovio.talrizo.AppHost;
import com.valnovio.talrizo.JobSupport;
import com.valnovio.talrizo.module.home.HomeActivity2;
import com.valnovio.talrizo.module.movement.StructedPlanDetailActivity;
import com.valnovio.talrizo.module.share.SharePosterActivity;
import com.valnovio.talrizo.module.share.TrainFinishActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.LocalServer;

/** Training square: after a square training, back on its rating screen leads to the training's finish page (the screen's own finish()), and its share to the poster with the training's time. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.DeviceBack.class)
public class SquareCommentEditActivityTest {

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
    public void backOnTheRatingOpensTheFinishPage() {
        host.storeUser(JobSupport.MOBILE, JobSupport.PASSWORD);
        host.launch();
        assertTrue(host.title(), host.runUntil(HomeActivity2.class, 10000));
        host.tap("id:tab1");
        host.run(1000);
        host.tap("id:squareNewItem");
        assertTrue(host.screen(), host.runUntil(SquareNewActivity.class, 2000) && host.runUntilShown("Abs burner", 3000));
        host.tap("Abs burner");
        assertTrue(host.screen(), host.runUntilShown("id:start", 3000));
        host.tap("id:start");
        // off Wi-Fi it asks before fetching the movements' videos
        assertTrue(host.screen(), host.runUntilShown("继续", 3000));
        host.tap("继续");
        assertTrue(host.title(), host.runUntil(StructedPlanDetailActivity.class, 10000));
        // on past the movements to the last one's end
        host.run(4000);
        for (int i = 0; i < 3; i++) {
            host.tap("id:nextButton");
            host.run(1500);
            if (i == 1) {
                // two movements in: the second of two rounds
                assertTrue(host.screen(), host.runUntilShown("当前第2轮，共2轮", 2000));
            }
        }
        assertTrue(host.title(), host.runUntil(SquareCommentEditActivity.class, 40000));
        host.back();
        assertTrue(host.title(), host.runUntil(TrainFinishActivity.class, 3000));
        host.tap("id:share");
        assertTrue(host.title(), host.runUntil(SharePosterActivity.class, 3000));
        // the poster's time is its page's own, once, not in a movement's row
        assertTrue(host.screen(), host.find("id:pageTime#2") == null && ((android.widget.TextView) host.find("id:pageTime")).length() > 0);
    }
}
