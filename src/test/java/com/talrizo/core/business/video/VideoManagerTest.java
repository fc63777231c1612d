package com.talrizo.core.business.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.VideosResponseBean;
import com.talrizo.core.business.LocalApiAccess;
import com.talrizo.core.network.action.CacheManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The video list (GetVideosAction, cache policy 2: the network first, the last good answer when the
 * network fails) against a local server.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoManagerTest {

    private Context context;
    private LocalApiAccess api;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        api = new LocalApiAccess(context);
        // the response cache the app opens at start-up (module.FlowUtil.initApp)
        CacheManager.getInstance().init(context);
        VideoManager.getInstance().release();
    }

    @After
    public void tearDown() {
        api.stop();
        CacheManager.getInstance().releaseCache();
    }

    private VideosResponseBean queryVideos(Integer... ids) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<VideosResponseBean> result = new AtomicReference<>();
        VideoManager.getInstance().queryVideos(context, Arrays.asList(ids), (request, response, bean) -> {
            result.set(bean);
            done.countDown();
        });
        assertTrue("no answer", LocalApiAccess.await(done));
        return result.get();
    }

    @Test
    public void theLastGoodListIsServedFromCacheWhenTheServerFails() throws Exception {
        api.reply("/getVideos", 200, "{\"status\":\"1\",\"videos\":[{\"id\":501,\"title\":\"Squats\","
                + "\"file\":\"http://cdn.test/v/501.mp4\"}]}");
        VideosResponseBean fresh = queryVideos(501);
        assertTrue(ResponseBean.isSuccess(fresh));
        assertEquals("Squats", VideoManager.getInstance().getCachedVideo(501).getTitle());
        assertEquals(501, VideoManager.getInstance().getVideoByFileName("v501.mp4").getId());

        api.reply("/getVideos", 500, "down");
        VideosResponseBean cached = queryVideos(501);

        assertEquals("the network is asked first", 2, api.seen("/getVideos").size());
        assertTrue(ResponseBean.isSuccess(cached));
        assertEquals(501, cached.getVideos().get(0).getId());
    }

    @Test
    public void withNothingCachedAFailureGivesNoList() throws Exception {
        api.reply("/getAllVideos", 500, "down");
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<VideosResponseBean> result = new AtomicReference<>();
        VideoManager.getInstance().queryAllVideo(context, (request, response, bean) -> {
            result.set(bean);
            done.countDown();
        });
        assertTrue(LocalApiAccess.await(done));
        assertNull(result.get());
        assertNull(VideoManager.getInstance().getCachedVideo(777));
    }
}
