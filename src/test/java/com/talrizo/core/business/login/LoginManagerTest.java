/*
 * Logs in through LoginManager against a LocalApiAccess server and checks what ContextManager
 * keeps: the user, the token in memory and in a file, and the token sent on a later request. setUp
 * resets the ContextManager singleton before each test, and the login helper blocks on a latch
 * while the main looper runs.
 */
package com.talrizo.core.business.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.talrizo.core.bean.response.UserResponseBean;
import com.talrizo.core.business.LocalApiAccess;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.util.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Logging in with a mobile number against a local server: the session (user and token) is kept and
 * sent along with later requests.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {

    private Context context;
    private LocalApiAccess api;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        api = new LocalApiAccess(context);
        // the managers are singletons: start every test logged out
        ContextManager.getInstance().release();
        ContextManager.getInstance().init(context);
    }

    @After
    public void tearDown() {
        api.stop();
    }

    /**
     * Returns the bean the login callback got. No answer within 30 s fails the test.
     */
    private UserResponseBean login(String mobile, String password) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<UserResponseBean> result = new AtomicReference<>();
        LoginManager.getInstance().requestLogin(context, mobile, password, (request, response, bean) -> {
            result.set(bean);
            done.countDown();
        });
        assertTrue("login never answered", LocalApiAccess.await(done));
        return result.get();
    }

    @Test
    public void loginKeepsUserAndTokenAndLaterRequestsCarryTheToken() throws Exception {
        api.reply("/mobileLogin", 200,
                "{\"status\":\"1\",\"user\":{\"id\":42,\"username\":\"runner\",\"token\":\"tok-42\"}}");

        UserResponseBean bean = login("13800000000", "secret");

        assertTrue(bean.isSuccess());
        LocalApiAccess.Seen sent = api.seen("/mobileLogin").get(0);
        // params() pads with '&', so the whole mobile parameter is matched. The password is only
        // checked to be absent from query and body, whatever form it is sent in.
        assertTrue(sent.params().contains("&mobile=13800000000&"));
        assertFalse("the password is not sent in clear", sent.params().contains("secret"));
        ContextManager cm = ContextManager.getInstance();
        assertTrue(cm.isLoggedIn());
        assertEquals(42L, cm.getCurrentUser().getId());
        assertEquals("tok-42", cm.getToken());
        // The token is also written to the KEY_FILE_TOKEN file, which the test reads back
        // directly.
        assertEquals("tok-42", FileUtil.loadString(context, "KEY_FILE_TOKEN"));

        final CountDownLatch done = new CountDownLatch(1);
        // /queryUserConfig has no reply set, so the server answers {"status":"0"}. Only the
        // outgoing request is checked; the latch just waits for the callback.
        cm.queryUserConfig(context, (request, response, data) -> done.countDown());
        assertTrue(LocalApiAccess.await(done));
        LocalApiAccess.Seen later = api.seen("/queryUserConfig").get(0);
        // The failure message shows the whole parameter string, which makes a missing token easy
        // to see.
        assertTrue(later.params(), later.params().contains("&token=tok-42&"));
    }

    @Test
    public void aRefusedLoginKeepsNoSession() throws Exception {
        api.reply("/mobileLogin", 200, "{\"status\":\"0\",\"message\":\"wrong password\"}");

        UserResponseBean bean = login("13800000001", "bad");

        // A status of "0" is a refusal: the server's message is passed through, and neither a
        // login nor a token is kept.
        assertFalse(bean.isSuccess());
        assertEquals("wrong password", bean.getMessage());
        assertFalse(ContextManager.getInstance().isLoggedIn());
        assertNull(ContextManager.getInstance().getToken());
    }
}
