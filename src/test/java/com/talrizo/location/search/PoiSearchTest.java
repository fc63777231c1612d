/*
 * Checks PoiSearch.searchAround against POIs read from a JSON file named by a system property.
 * Results come sorted by distance from the search point and are split into pages by start index
 * and count. A missing file reports failure. Each callback is recorded as one line of the form
 * "success start total: titles", so a whole page can be compared as one string, and the main
 * looper is idled after each search so the callback has run before the asserts.
 */
package com.talrizo.location.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talrizo.location.bean.PoiBean;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Nearby search pages by page index (as the address screens' AddressAdapter counts them): each page holds its POIs,
 * nearest first, and a full page (as many results as asked for) is how the address screens know there may be more.
 */
@RunWith(RobolectricTestRunner.class)
public class PoiSearchTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * One line per callback, in call order.
     */
    private final List<String> pages = new ArrayList<String>();

    @After
    public void tearDown() {
        System.clearProperty("stub.amap.poiFile");
    }

    /**
     * The centre 31.2300, 121.4700 has the same longitude as the nearby test POIs, so their
     * distance grows only with latitude.
     */
    private void searchAround(int startIndex, int count) {
        PoiSearch.searchAround(RuntimeEnvironment.getApplication(), 31.2300, 121.4700, startIndex, count,
                (success, start, total, results) -> {
                    // In every expected line the third value equals the count asked for (2 or 20),
                    // even when fewer POIs come back.
                    StringBuilder b = new StringBuilder(success + " " + start + " " + total + ":");
                    // results may be null, as in the failing case, and then nothing follows the
                    // colon.
                    if (results != null) for (PoiBean p : results) b.append(' ').append(p.getTitle());
                    pages.add(b.toString());
                });
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void searchAroundPagesNearestFirst() throws Exception {
        File pois = tmp.newFile("pois.json");
        // Latitude offsets from the centre are 0.0001 for Near Park, 0.0020 for Mid Cafe and
        // 0.0090 for Far Gym. Other City lies at 39.9, 116.4 and appears in neither page.
        Files.write(pois.toPath(), ("[{\"title\":\"Far Gym\",\"typeDes\":\"体育休闲服务\",\"lat\":31.2390,\"lon\":121.4700},"
                + "{\"title\":\"Near Park\",\"typeDes\":\"风景名胜\",\"lat\":31.2301,\"lon\":121.4700,\"snippet\":\"1 Park Rd\"},"
                + "{\"title\":\"Mid Cafe\",\"typeDes\":\"餐饮服务\",\"lat\":31.2320,\"lon\":121.4700},"
                + "{\"title\":\"Other City\",\"typeDes\":\"餐饮服务\",\"lat\":39.9,\"lon\":116.4}]").getBytes(StandardCharsets.UTF_8));
        System.setProperty("stub.amap.poiFile", pois.getAbsolutePath());

        // Pages 0 and 1 each ask for two POIs. Page 0 gets the two nearest, and page 1 holds only
        // Far Gym.
        searchAround(0, 2);
        searchAround(1, 2);

        assertEquals("true 0 2: Near Park Mid Cafe", pages.get(0));
        assertEquals("true 1 2: Far Gym", pages.get(1));
    }

    @Test
    public void searchAroundFindsHospitalsAndHotels() throws Exception {
        File pois = tmp.newFile("pois.json");
        Files.write(pois.toPath(), ("[{\"title\":\"Near Clinic\",\"typeDes\":\"医疗保健服务\",\"lat\":31.2301,\"lon\":121.4700},"
                + "{\"title\":\"Mid Hotel\",\"typeDes\":\"住宿服务\",\"lat\":31.2320,\"lon\":121.4700}]").getBytes(StandardCharsets.UTF_8));
        System.setProperty("stub.amap.poiFile", pois.getAbsolutePath());

        // Medical and lodging types are returned too, and a count of 20 fits both on one page,
        // nearer first.
        searchAround(0, 20);

        assertEquals("true 0 20: Near Clinic Mid Hotel", pages.get(0));
    }

    @Test
    public void unreadablePoiFileFails() {
        // Names a file that does not exist in the temporary folder.
        System.setProperty("stub.amap.poiFile", new File(tmp.getRoot(), "missing.json").getAbsolutePath());

        searchAround(0, 20);

        // Exactly one callback arrives, marked as failed and with no results.
        assertEquals(1, pages.size());
        assertEquals("false 0 20:", pages.get(0));
    }
}
