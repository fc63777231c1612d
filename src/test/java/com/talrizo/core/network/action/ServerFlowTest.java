/*
 * Runs the app's own request classes end to end against LocalServer on port 18080, the port of the
 * Local entry in the server list ServerManager loads. Requests therefore reach it through their
 * configured base URLs. call sends one request through ActionTask and returns only its parsed
 * bean. signUpAndLogin chains the verify code, register and login requests, then stores the token
 * in ContextManager for later requests. post creates a feed and returns its id. Each test starts
 * with no token, and the server is stopped after each test.
 */
package com.talrizo.core.network.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.talrizo.core.action.feed.LoadMoreUserFeed;
import com.talrizo.core.action.feed.RefreshUserFeed;
import com.talrizo.core.action.feed.checkin.DakaShareLifeAction;
import com.talrizo.core.app.AppEnvironment;
import com.talrizo.core.app.AppManager;
import com.talrizo.core.auth.request.GetVerifyCodeRequest;
import com.talrizo.core.auth.request.MobileLoginRequest;
import com.talrizo.core.auth.request.MobileRegister;
import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.bean.response.FeedCommentsResponseBean;
import com.talrizo.core.bean.response.FeedsResponseBean;
import com.talrizo.core.bean.response.IdResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserProfileResponseBean;
import com.talrizo.core.bean.response.UserResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.config.ServerManager;
import com.talrizo.core.h.sns.comment.CommentFeed;
import com.talrizo.core.h.sns.comment.RefreshFeedComments;
import com.talrizo.core.profile.LoadMyProfileAction;
import com.talrizo.core.util.CommonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.LocalServer;

/**
 * The project's own request classes against the local server stand-in (stubs/server) on the port that
 * assets/server.xml's "Local" entry names: sign-up and login, a feed posted and read back with its comment,
 * a paged list, and a token the server does not know.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerFlowTest {
    /**
     * The same number is signed up in every test.
     */
    private static final String MOBILE = "13900000000";
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        AppManager.getInstance().init(new AppEnvironment() {
            public Context getApplicationContext() { return context; }
            public String getPlatform() { return "android"; }
            public String getAppVersion() { return "9.9"; }
            public String getAppId() { return "talrizo"; }
            public boolean isDebugMode() { return true; }
            public boolean isProduction() { return false; }
            public boolean userServerToAuth() { return false; }
            public boolean isTestEnv() { return true; }
        });
        ServerManager.getInstance().init(context);
        LocalServer.start(18080);
        // Clearing the token makes every test start logged out, so one test's login does not carry
        // into the next.
        ContextManager.getInstance().setToken(null);
    }

    @After
    public void tearDown() {
        // Stopping lets the next test start the server again on the same port.
        LocalServer.stop();
    }

    @SuppressWarnings("unchecked")
    private <T> T call(ActionRequest request, Class<T> cls) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        final Object[] result = new Object[1];
        ActionTask.execute(request, cls, (req, response, data) -> {
            result[0] = data;
            done.countDown();
        });
        assertTrue("no callback", done.await(20, TimeUnit.SECONDS));
        return (T) result[0];
    }

    /** Signs up with the code the server issued, then logs in; the token goes where ActionTask reads it. */
    private UserResponseBean signUpAndLogin(String password) throws InterruptedException {
        // The code must be requested first, because register sends the code LocalServer last
        // issued for this number.
        assertTrue(ResponseBean.isSuccess(call(new GetVerifyCodeRequest(context, MOBILE, null, null, true), ResponseBean.class)));
        // Register and login both send the password's MD5 digest, never the plain text.
        String md5 = CommonUtils.getMD5(password);
        UserResponseBean reg = call(new MobileRegister(context, MOBILE, md5, LocalServer.lastCode(MOBILE)), UserResponseBean.class);
        assertTrue(reg.getMessage(), ResponseBean.isSuccess(reg));
        UserResponseBean login = call(new MobileLoginRequest(context, MOBILE, md5), UserResponseBean.class);
        assertTrue(ResponseBean.isSuccess(login));
        ContextManager.getInstance().setToken(login.getUser().getToken());
        return login;
    }

    private long post(String content) throws InterruptedException {
        FeedBean feed = new FeedBean();
        feed.setUuid(UUID.randomUUID().toString());
        feed.setContent(content);
        // The new feed's id comes back in IdResponseBean; callers use it to comment on the feed or
        // to page.
        IdResponseBean r = call(new DakaShareLifeAction(context, feed), IdResponseBean.class);
        assertTrue(ResponseBean.isSuccess(r));
        return r.getId();
    }

    @Test
    public void loginThenPostAFeedAndReadItBackWithItsComment() throws Exception {
        long me = signUpAndLogin("secret1").getUser().getId();
        long feedId = post("first run");
        assertTrue(ResponseBean.isSuccess(call(new CommentFeed(context, feedId, null, "well done", null, me, null, null, null), IdResponseBean.class)));

        FeedsResponseBean feeds = call(new RefreshUserFeed(context, me, 20, (Integer) null), FeedsResponseBean.class);
        assertEquals(1, feeds.getFeeds().size());
        assertEquals("first run", feeds.getFeeds().get(0).getContent());
        // The comment count on the feed must reflect the one comment just made.
        assertEquals(1, feeds.getFeeds().get(0).getCommentCount());
        FeedCommentsResponseBean comments = call(new RefreshFeedComments(context, feedId, 20), FeedCommentsResponseBean.class);
        assertEquals("well done", comments.getComments().get(0).getComment());
        assertEquals(me, comments.getComments().get(0).getUserId());
    }

    @Test
    public void aWrongPasswordIsRefusedWithAMessage() throws Exception {
        signUpAndLogin("secret1");
        // Same number, different digest: the login must fail and still carry a message.
        UserResponseBean r = call(new MobileLoginRequest(context, MOBILE, CommonUtils.getMD5("other")), UserResponseBean.class);
        assertFalse(ResponseBean.isSuccess(r));
        assertNotNull(r.getMessage());
    }

    @Test
    public void feedsComePageByPageUntilTheLastOne() throws Exception {
        long me = signUpAndLogin("secret1").getUser().getId();
        post("one");
        post("two");
        post("three");
        // Three posts and a page size of 2: the first page holds the newest two, "three" then
        // "two", and a full page reports more to come.
        FeedsResponseBean first = call(new RefreshUserFeed(context, me, 2, (Integer) null), FeedsResponseBean.class);
        assertEquals(2, first.getFeeds().size());
        assertEquals("three", first.getFeeds().get(0).getContent());
        // The id of the last feed on this page is the cursor for the next page.
        long lastId = first.getFeeds().get(1).getId();
        assertTrue(ResponseBean.hasMore(first.isLast(), first.getFeeds(), 2));

        FeedsResponseBean next = call(new LoadMoreUserFeed(context, me, lastId, 2, null, null, null), FeedsResponseBean.class);
        assertEquals(1, next.getFeeds().size());
        assertEquals("one", next.getFeeds().get(0).getContent());
        // The second page holds 1 item, fewer than the page size of 2, so hasMore turns false.
        assertFalse(ResponseBean.hasMore(next.isLast(), next.getFeeds(), 2));
    }

    @Test
    public void aTokenTheServerDoesNotKnowGivesTheBadTokenStatus() throws Exception {
        // A token the server never issued; the profile request must come back with the status
        // isTokenInvaild recognises.
        ContextManager.getInstance().setToken("no-such-token");
        UserProfileResponseBean r = call(new LoadMyProfileAction(context), UserProfileResponseBean.class);
        assertTrue(ResponseBean.isTokenInvaild(r));
    }
}
