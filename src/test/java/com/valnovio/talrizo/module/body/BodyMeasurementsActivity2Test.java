package com.valnovio.talrizo.module.body;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.talrizo.core.ui.ruler.Ruler;
import com.valnovio.talrizo.AppHost;
import com.valnovio.talrizo.JobSupport;
import com.valnovio.talrizo.module.home.HomeActivity2;
import com.valnovio.talrizo.module.home.MenusActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.LocalServer;

/** J24 from the menus: body data opens on its day chart (a row with too few records says so); a weight set on the ruler is saved to the server; its photos page, with none, says so. */
@RunWith(RobolectricTestRunner.class)
public class BodyMeasurementsActivity2Test {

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
    public void weightEditedAndSaved() {
        host.storeUser(JobSupport.MOBILE, JobSupport.PASSWORD);
        host.launch();
        assertTrue(host.title(), host.runUntil(HomeActivity2.class, 10000));
        host.openMyTab();
        host.tap("id:menuMore");
        assertTrue(host.title(), host.runUntil(MenusActivity.class, 5000));
        host.tap("id:itemBody");
        assertTrue(host.title(), host.runUntil(BodyMeasurementsActivity2.class, 5000));
        // the opened weight row, with no record yet, says why it shows no chart
        assertTrue(host.screen(), host.runUntilShown("Not enough records for a chart", 2000));
        host.tap("Weight");
        assertTrue(host.screen(), host.runUntilShown("id:weightSetting", 2000));
        // a drag on the ruler, drawn frame by frame as on a device (its listener hears a drawn change)
        Ruler ruler = (Ruler) host.find("id:ruler");
        Canvas canvas = new Canvas(Bitmap.createBitmap(800, 200, Bitmap.Config.ARGB_8888));
        ruler.draw(canvas);
        ruler.draw(canvas);
        ruler.scrollBy(ruler.getWidth() / 2, 0);
        ruler.draw(canvas);
        host.run(200);
        assertTrue(host.tap("id:confirmButton"));
        host.run(2000);
        String saved = JobSupport.serverAnswer("/getBodyMeasurements");
        assertTrue(saved, saved.contains("\"weight\""));
        // a weight with no photo: the photos page says there are none
        host.tap("id:photosButton");
        assertTrue(host.title(), host.runUntil(BodyPhotosActivity.class, 5000));
        assertTrue(host.screen(), host.runUntilShown("No photos yet", 2000));
    }
}
