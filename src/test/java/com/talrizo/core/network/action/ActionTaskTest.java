/*
 * Sends real requests through ActionTask, NetworkTask and RequestLooper to a JDK HttpServer bound
 * to a free local port, and checks both what reached the wire and how replies come back. The
 * server's single handler records each request's method, path, raw query, content type and body
 * into seen. It then answers from the replies queue, which each test fills before sending. setUp
 * also initialises AppManager and ServerManager; the version and app id given to the environment
 * reappear as ver and proj in the requests.
 */
package com.talrizo.core.network.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;
import com.talrizo.core.api.commerce.order.PayStatusQuery;
import com.talrizo.core.api.general.userconfig.UpdateUserConfigRequest;
import com.talrizo.core.api.userconfig.QueryUserConfigRequest;
import com.talrizo.core.app.AppEnvironment;
import com.talrizo.core.app.AppManager;
import com.talrizo.core.base.FixedUrlRequest;
import com.talrizo.core.base.RequestLooper;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.bean.ServerBean;
import com.talrizo.core.bean.ServerListBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserConfigResponseBean;
import com.talrizo.core.business.config.ServerManager;
import com.talrizo.core.network.BinaryHttpPostRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Real requests through ActionTask and RequestExecutor to an HTTP server on 127.0.0.1 started by the test.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionTaskTest {

    /** One request as the server saw it. */
    static final class Seen {
        /**
         * Filled on the server's handler thread and read by the test afterwards; query is null
         * when the URL has none, and body is "" when the request had none.
         */
        String method, path, query, contentType, body;
    }

    private HttpServer server;
    /**
     * Scheme, host and the port actually bound; tests append paths such as /user to it.
     */
    private String base;
    /**
     * Copy-on-write because the handler thread adds entries while the test thread reads them.
     */
    private final List<Seen> seen = new CopyOnWriteArrayList<>();
    /** Replies to hand out in order: {code, body}; the last one repeats. */
    private final Deque<Object[]> replies = new ArrayDeque<>();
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

        // Port 0 lets the system pick a free port; a backlog of 0 takes the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Seen s = new Seen();
            s.method = exchange.getRequestMethod();
            s.path = exchange.getRequestURI().getPath();
            s.query = exchange.getRequestURI().getRawQuery();
            s.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            s.body = read(exchange.getRequestBody());
            seen.add(s);
            Object[] reply;
            synchronized (replies) {
                // Polls only while more than one reply is queued, so the last reply stays and
                // answers every later request; for example {200, status 0} then {200, status 1}
                // gives status 0 first and status 1 for every poll after it.
                reply = replies.size() > 1 ? replies.poll() : replies.peek();
            }
            byte[] out = ((String) reply[1]).getBytes(StandardCharsets.UTF_8);
            // The length sent is the exact UTF-8 byte count of the body, so the reply has a fixed
            // length.
            exchange.sendResponseHeaders((Integer) reply[0], out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        // 0 means stop without waiting for open exchanges to finish.
        server.stop(0);
    }

    private static String read(InputStream is) throws java.io.IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Reads the stream to its end, so a request without a body yields "".
        is.transferTo(bos);
        return bos.toString("UTF-8");
    }

    private void reply(int code, String body) {
        // Replies are appended at the tail, so tests list them in the order requests will be
        // answered.
        replies.add(new Object[]{code, body});
    }

    /** Runs the request through ActionTask.execute and waits for its callback. */
    private <T> Object[] execute(ActionRequest request, Class<T> cls) throws InterruptedException {
        // The latch blocks the test thread until the callback, which may run on another thread,
        // has stored both values: result[0] is the ActionResponse and result[1] is the parsed
        // bean, or null when none was parsed.
        final CountDownLatch done = new CountDownLatch(1);
        final Object[] result = new Object[2];
        ActionTask.execute(request, cls, (req, response, data) -> {
            result[0] = response;
            result[1] = data;
            done.countDown();
        });
        // Fails instead of hanging when no callback arrives within 20 seconds.
        assertTrue("no callback", done.await(20, TimeUnit.SECONDS));
        return result;
    }

    @Test
    public void serverListIsReadFromAssets() {
        ServerListBean list = ServerManager.getInstance().getServerList();
        // The Local entry's port 18080 is the same port ServerFlowTest starts its local server on.
        assertEquals("Local", list.getDefaultServer());
        ServerBean local = list.getServers().get(0);
        assertEquals("Local", local.getName());
        assertEquals("http://127.0.0.1:18080/user", local.getServiceUser());
        assertEquals("http://127.0.0.1:18080/ec", local.getServiceEc());
    }

    @Test
    public void getSendsCommonParametersInTheQueryAndParsesTheEnvelope() throws Exception {
        // The "unknown" key is included to show that a field the bean does not declare does not
        // break parsing.
        reply(200, "{\"status\":\"1\",\"userConfig\":{\"flagPraise\":0,\"flagAt\":1},\"unknown\":true}");
        QueryUserConfigRequest request = new QueryUserConfigRequest(context);
        request.setBaseUrl(base + "/user");

        Object[] result = execute(request, UserConfigResponseBean.class);

        Seen s = seen.get(0);
        assertEquals("GET", s.method);
        assertEquals("/user/queryUserConfig", s.path);
        // device_id, brand and model are matched by name and "=" only, leaving their values
        // unchecked.
        for (String p : new String[]{"client=android", "ver=9.9", "proj=talrizo", "device_id=", "brand=", "model="}) {
            assertTrue(p + " in " + s.query, s.query.contains(p));
        }
        // A GET carries its parameters in the query and sends an empty body.
        assertEquals("", s.body);
        // The ActionResponse reports the HTTP outcome, while ResponseBean.isSuccess reads the
        // status field of the parsed envelope.
        assertTrue(((ActionResponse) result[0]).isSuccess());
        UserConfigResponseBean bean = (UserConfigResponseBean) result[1];
        assertTrue(ResponseBean.isSuccess(bean));
        assertEquals(0, bean.getUserConfig().getFlagPraise());
        assertEquals(1, bean.getUserConfig().getFlagAt());
    }

    @Test
    public void postSendsAFormBodyWithTheCommonParameters() throws Exception {
        reply(200, "{\"status\":\"1\",\"message\":\"saved\"}");
        UpdateUserConfigRequest request = new UpdateUserConfigRequest(context, 0, 1, 1, 1, 1, 1, 1, 0, 1, 1);
        request.setBaseUrl(base + "/user");

        Object[] result = execute(request, ResponseBean.class);

        Seen s = seen.get(0);
        assertEquals("POST", s.method);
        assertEquals("/user/updateUserConfig", s.path);
        // A null query shows the common parameters went into the form body instead of the URL.
        assertNull(s.query);
        assertEquals("application/x-www-form-urlencoded", s.contentType);
        for (String p : new String[]{"flag_praise=0", "flag_nearby=0", "flag_at=1", "client=android", "ver=9.9", "device_id="}) {
            // Prefixing "&" to the body makes each expected pair match only at a pair boundary,
            // including the first pair, so "flag_at=1" cannot match inside a longer name.
            assertTrue(p + " in " + s.body, ("&" + s.body).contains("&" + p));
        }
        assertEquals("saved", ((ResponseBean) result[1]).getMessage());
    }

    @Test
    public void aNon200ReplyIsNotRetriedAndGivesNoBean() throws Exception {
        reply(500, "{\"status\":\"1\"}");
        QueryUserConfigRequest request = new QueryUserConfigRequest(context);
        request.setBaseUrl(base + "/user");
        // Two retries are allowed, yet the single request seen shows a 500 reply is returned at
        // once rather than retried.
        request.setRetryTimes(2);

        Object[] result = execute(request, UserConfigResponseBean.class);

        assertEquals(1, seen.size());
        ActionResponse response = (ActionResponse) result[0];
        assertFalse(response.isSuccess());
        assertEquals(500, response.getStatusCode());
        // No bean is parsed from a non-200 reply, even though its body is valid JSON with status
        // 1.
        assertNull(result[1]);
    }

    @Test
    public void aFailedStatusComesBackAsAFailedBean() throws Exception {
        reply(200, "{\"status\":\"0\",\"message\":\"wrong code\"}");
        UpdateUserConfigRequest request = new UpdateUserConfigRequest(context, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1);
        request.setBaseUrl(base + "/user");

        Object[] result = execute(request, ResponseBean.class);

        // The HTTP exchange succeeded, so the failure shows only in the bean's status and message.
        assertTrue(((ActionResponse) result[0]).isSuccess());
        ResponseBean bean = (ResponseBean) result[1];
        assertFalse(ResponseBean.isSuccess(bean));
        assertEquals("wrong code", bean.getMessage());
    }

    @Test
    public void aFixedUrlRequestGoesToItsUrlAsGiven() throws Exception {
        reply(200, "{\"access_token\":\"t\"}");

        // executeSync returns the response directly, with no callback.
        ActionResponse response = ActionTask.executeSync(new FixedUrlRequest(context, base + "/sns/oauth2?code=a+b"));

        assertEquals("GET", seen.get(0).method);
        assertEquals("/sns/oauth2", seen.get(0).path);
        // The query arrives exactly as written, so the "+" is not encoded a second time.
        assertEquals("code=a+b", seen.get(0).query);
        assertEquals("{\"access_token\":\"t\"}", response.getBodyString());
    }

    @Test
    public void aJsonRequestPostsOneJsonObject() throws Exception {
        reply(200, "{\"retCode\":\"200\"}");
        PayStatusQuery request = new PayStatusQuery(context, "com.example.app", "s g");
        request.setBaseUrl(base);

        ActionTask.executeSync(request);

        Seen s = seen.get(0);
        assertEquals("POST", s.method);
        assertEquals("/app/v1/pay/status", s.path);
        assertEquals("application/json", s.contentType);
        JSONObject body = new JSONObject(s.body);
        assertEquals(2, body.length());
        assertEquals("com.example.app", body.getString("appPkgName"));
        // The space in the sign argument is expected as "+" in the JSON value, and the body must
        // hold exactly these two keys.
        assertEquals("s+g", body.getString("sign"));
    }

    @Test
    public void aBinaryPostSendsItsBytesAsTheBody() throws Exception {
        reply(200, "{\"status\":\"1\"}");
        BinaryHttpPostRequest request = new BinaryHttpPostRequest(context, "raw bytes".getBytes(StandardCharsets.UTF_8)) {
            public String getSubUrl() { return "/upload"; }
            protected void prepareParams(Set<EntryBean<String, String>> params) { }
        };
        request.setBaseUrl(base);
        // With common requests off, no common parameters are added, so the body is only the given
        // bytes.
        request.setIsCommonRequest(false);

        // Goes through NetworkTask.executeSync instead of ActionTask; getStatus carries the HTTP
        // status.
        assertEquals(200, NetworkTask.executeSync(request).getStatus());

        assertEquals("POST", seen.get(0).method);
        assertEquals("application/octet-stream", seen.get(0).contentType);
        assertEquals("raw bytes", seen.get(0).body);
    }

    @Test
    public void requestLooperPollsUntilTheCallbackIsDone() throws Exception {
        // The first poll is answered with status 0, which the callback treats as unfinished; the
        // status 1 reply then answers the second poll and any later ones.
        reply(200, "{\"status\":\"0\"}");
        reply(200, "{\"status\":\"1\"}");
        QueryUserConfigRequest request = new QueryUserConfigRequest(context);
        request.setBaseUrl(base + "/user");
        final CountDownLatch done = new CountDownLatch(1);
        // AtomicReference gives the callback, which may run on another thread, a counter whose
        // updates the test thread can see.
        final AtomicReference<Integer> calls = new AtomicReference<>(0);

        RequestLooper looper = RequestLooper.start(request, ResponseBean.class, (req, response, bean) -> {
            calls.set(calls.get() + 1);
            boolean finished = ResponseBean.isSuccess(bean);
            if (finished) done.countDown();
            // Returning true ends the polling, while false lets the looper send the request again.
            return finished;
        });

        assertTrue(done.await(20, TimeUnit.SECONDS));
        looper.stop();
        // Two callbacks and two requests show that nothing was sent after the callback returned
        // true.
        assertEquals(2, (int) calls.get());
        assertEquals(2, seen.size());
        // each poll sends the same parameters once, not piled up from the polls before
        assertEquals(seen.get(0).query.length(), seen.get(1).query.length());
    }
}
