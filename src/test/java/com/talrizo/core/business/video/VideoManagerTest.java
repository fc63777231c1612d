/*
 * Exercises VideoManager against a LocalApiAccess server with the response cache open. It covers
 * network lists and their cached fallback, empty and failed answers, pruning of the newest-videos
 * file at init, and a program's size and duration. setUp releases the VideoManager singleton so
 * each test starts with no videos kept, and tearDown stops the server and closes the cache.
 */
package com.talrizo.core.business.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.bean.ProgramDailyBean;
import com.talrizo.core.bean.VideoBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.VideosResponseBean;
import com.talrizo.core.business.LocalApiAccess;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.network.action.CacheManager;
import com.talrizo.core.util.FileUtil;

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

    /**
     * Sends the ids as varargs and returns the bean the callback got. No answer within 30 s fails
     * the test.
     */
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
        // A good answer fills the manager's store by id and by file name. The test expects the
        // file at .../v/501.mp4 to be found as "v501.mp4".
        assertEquals("Squats", VideoManager.getInstance().getCachedVideo(501).getTitle());
        assertEquals(501, VideoManager.getInstance().getVideoByFileName("v501.mp4").getId());

        // The same request now fails. With policy 2 the manager should still ask the server, then
        // fall back to the cached list.
        api.reply("/getVideos", 500, "down");
        VideosResponseBean cached = queryVideos(501);

        // Two requests seen shows that the second call went to the network before the cache was
        // used.
        assertEquals("the network is asked first", 2, api.seen("/getVideos").size());
        assertTrue(ResponseBean.isSuccess(cached));
        assertEquals(501, cached.getVideos().get(0).getId());
    }

    @Test
    public void withNothingCachedAFailureGivesNoList() throws Exception {
        // /getAllVideos never gave a good answer here, so there is no cached list to fall back on
        // and the callback gets null.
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

    @Test
    public void aVideoTheServerNoLongerHasGivesNoVideo() throws Exception {
        api.reply("/getVideos", 200, "{\"status\":\"1\",\"videos\":[]}");
        final CountDownLatch done = new CountDownLatch(1);
        // Starting with a non-null bean means a null at the end can only have come from the
        // callback.
        final AtomicReference<VideoBean> video = new AtomicReference<>(new VideoBean());
        VideoManager.getInstance().fetchVideo(context, 888, (request, response, vb, bean) -> {
            video.set(vb);
            done.countDown();
        });
        assertTrue("no answer", LocalApiAccess.await(done));
        assertNull(video.get());
    }

    @Test
    public void aStartDropsOnlyTheOldNewestVideos() {
        long now = System.currentTimeMillis();
        VideoNews news = new VideoNews();
        VideoNews.Item old = new VideoNews.Item();
        old.setVideoId(1);
        // The L keeps the math in long: 86400 * 1000 * 30 is 2,592,000,000, past int's maximum of
        // 2,147,483,647. One item is 30 days old and the other 1 day old.
        old.setUpdateTime(now - 86400L * 1000 * 30);
        VideoNews.Item fresh = new VideoNews.Item();
        fresh.setVideoId(2);
        fresh.setUpdateTime(now - 86400L * 1000);
        news.getVideos().add(old);
        news.getVideos().add(fresh);
        FileUtil.save(context, "KEY_FILE_NEWEST_VIDEOS", news);

        // No server is involved. init reads the saved list, keeps only the recent item and writes
        // the shorter list back.
        VideoManager.getInstance().init(context);

        assertTrue(VideoManager.getInstance().isNewest(2));
        VideoNews stored = FileUtil.loadObject(context, "KEY_FILE_NEWEST_VIDEOS", VideoNews.class);
        assertEquals(Arrays.asList(2), stored.getAllIds());
    }

    @Test
    public void aProgramsSizeCountsOnlyItsVideosFiles() throws Exception {
        api.reply("/getVideos", 200, "{\"status\":\"1\",\"videos\":[{\"id\":502,\"title\":\"Plank\","
                + "\"file\":\"http://cdn.test/v/502.mp4\",\"fileSize\":1.5,\"time\":600}]}");
        queryVideos(502);
        ProgramDailyBean day = new ProgramDailyBean();
        day.setVideoId(502);
        ProgramBean program = new ProgramBean();
        program.setProgramDailyList(Arrays.asList(day));

        long[] infos = ProgramManager.getInstance().getProgramInfos(program);
        // 1572864 is 1.5 * 1024 * 1024, so fileSize 1.5 is counted in units of 1024 * 1024 bytes.
        // The duration comes straight from time 600.
        assertEquals(1572864, infos[0]);
        assertEquals(600, infos[1]);
    }
}
