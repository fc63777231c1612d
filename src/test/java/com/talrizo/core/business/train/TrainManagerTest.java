/*
 * Queries two kinds of training history pages at once against a LocalApiAccess server and checks
 * that both answers succeed.
 */
package com.talrizo.core.business.train;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserTrainingHistoryPageResponseBean;
import com.talrizo.core.business.LocalApiAccess;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/** The training history pages (J26) against a local server. */
@RunWith(RobolectricTestRunner.class)
public class TrainManagerTest {

    private Context context;
    private LocalApiAccess api;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        api = new LocalApiAccess(context);
    }

    @After
    public void tearDown() {
        api.stop();
    }

    @Test
    public void withNoStatTheCurrentPeriodsPagesStillArrive() throws Exception {
        // Only paths ending in /loadUserTrainingHistoryPage get this empty last page; any other
        // path would get the default {"status":"0"}.
        api.reply("/loadUserTrainingHistoryPage", 200, "{\"status\":\"1\",\"data\":[],\"last\":true}");
        // A count of 2 makes await return only after both callbacks have run, in whichever order
        // they come.
        final CountDownLatch done = new CountDownLatch(2);
        final AtomicReference<UserTrainingHistoryPageResponseBean> day = new AtomicReference<>();
        final AtomicReference<UserTrainingHistoryPageResponseBean> runMonth = new AtomicReference<>();
        // 0 and 20 are passed as they stand, and null goes where a stat would be, the case the
        // test name covers.
        TrainManager.getInstance().queryAllTrainingHistoryDay(context, 0, 20, null, (request, response, bean) -> {
            day.set(bean);
            done.countDown();
        });
        TrainManager.getInstance().queryRunTrainingHistoryMonth(context, 0, 20, null, (request, response, bean) -> {
            runMonth.set(bean);
            done.countDown();
        });
        assertTrue("no answer", LocalApiAccess.await(done));
        assertTrue(ResponseBean.isSuccess(day.get()));
        assertTrue(ResponseBean.isSuccess(runMonth.get()));
    }
}
