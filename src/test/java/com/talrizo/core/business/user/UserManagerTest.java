/*
 * Fetches users' stats through UserManager against a LocalApiAccess server, checking that stats
 * kept from one fetch come back merged with newly fetched ones.
 */
package com.talrizo.core.business.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.talrizo.core.bean.response.UserStatsResponseBean;
import com.talrizo.core.business.LocalApiAccess;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/** Users' stats for a list of users (follows, fans) against a local server. */
@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {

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

    /**
     * Takes the ids as varargs and returns the bean the callback got. No answer within 30 s fails
     * the test.
     */
    private UserStatsResponseBean fetch(Long... ids) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<UserStatsResponseBean> result = new AtomicReference<>();
        UserManager.getInstance().fetchUserStats(context, Arrays.asList(ids), (request, response, bean) -> {
            result.set(bean);
            done.countDown();
        });
        assertTrue("no answer", LocalApiAccess.await(done));
        return result.get();
    }

    @Test
    public void cachedAndFetchedStatsComeBackTogether() throws Exception {
        api.reply("/getUserStatByIds", 200, "{\"status\":\"1\",\"userStats\":[{\"userId\":5,\"fansCount\":3}]}");
        assertEquals(1, fetch(5L).getUserStats().size());
        // The second reply holds only user 7. So of the two stats returned for ids 5 and 7, user
        // 5's must come from what the first fetch kept.
        api.reply("/getUserStatByIds", 200, "{\"status\":\"1\",\"userStats\":[{\"userId\":7,\"fansCount\":4}]}");
        UserStatsResponseBean both = fetch(5L, 7L);
        assertEquals(2, both.getUserStats().size());
    }
}
