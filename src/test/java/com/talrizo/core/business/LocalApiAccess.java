package com.talrizo.core.business;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.talrizo.core.app.AppEnvironment;
import com.talrizo.core.app.AppManager;
import com.talrizo.core.bean.ServerBean;
import com.talrizo.core.business.config.ServerManager;

import org.robolectric.Shadows;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Test support: an HTTP server on 127.0.0.1 (port 0) that the app's current server points at.
 * Replies are chosen by the last path segment ("/mobileLogin"); anything else gets {"status":"0"}.
 */
public final class LocalApiAccess {

    /** One request as the server saw it: path, query and body. */
    public static final class Seen {
        public final String path, query, body;

        Seen(String path, String query, String body) {
            this.path = path;
            this.query = query;
            this.body = body;
        }

        /** The raw query and body together, for looking up a parameter. */
        public String params() {
            return "&" + query + "&" + body + "&";
        }
    }

    public final List<Seen> seen = new CopyOnWriteArrayList<>();
    private final Map<String, Object[]> replies = new ConcurrentHashMap<>();
    private final HttpServer server;
    private final Context context;
    /** The server that was current before, put back by stop(): ServerManager outlives a test class. */
    private final ServerBean previous;

    public LocalApiAccess(final Context context) throws IOException {
        this.context = context;
        AppManager.getInstance().init(new AppEnvironment() {
            public Context getApplicationContext() { return context; }
            public String getPlatform() { return "android"; }
            public String getAppVersion() { return "9.9"; }
            public String getAppId() { return "talrizo"; }
            public boolean isDebugMode() { return false; }
            public boolean isProduction() { return false; }
            public boolean userServerToAuth() { return false; }
            public boolean isTestEnv() { return true; }
        });
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(body);
            seen.add(new Seen(path, String.valueOf(exchange.getRequestURI().getRawQuery()), body.toString("UTF-8")));
            Object[] reply = replies.get(path.substring(path.lastIndexOf('/')));
            if (reply == null) reply = new Object[]{200, "{\"status\":\"0\"}"};
            byte[] out = ((String) reply[1]).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders((Integer) reply[0], out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        ServerBean bean = new ServerBean();
        bean.setName("Test");
        bean.setBase(base + "/base");
        bean.setImageHost(base + "/img/");
        bean.setServiceUser(base + "/user");
        bean.setServiceAuth(base + "/auth");
        bean.setServiceSns(base + "/sns");
        bean.setServiceInfo(base + "/info");
        bean.setServiceVideo(base + "/video");
        bean.setServiceMall(base + "/mall");
        bean.setServiceEc(base + "/ec");
        bean.setServicePoint(base + "/point");
        bean.setServiceAdv(base + "/adv");
        ServerManager.getInstance().init(context);
        previous = ServerManager.getInstance().getCurrentServer();
        ServerManager.getInstance().setCurrentServer(context, bean);
    }

    /** From now on, a request whose path ends in subUrl is answered with code and body. */
    public void reply(String subUrl, int code, String body) {
        replies.put(subUrl, new Object[]{code, body});
    }

    /** The requests whose path ends in subUrl, oldest first. */
    public List<Seen> seen(String subUrl) {
        List<Seen> list = new CopyOnWriteArrayList<>();
        for (Seen s : seen) {
            if (s.path.endsWith(subUrl)) list.add(s);
        }
        return list;
    }

    /**
     * Waits for done while running what the app posts to the main thread (the test runs on it), at
     * most 30 s; false when it never came.
     */
    public static boolean await(CountDownLatch done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.await(20, TimeUnit.MILLISECONDS)) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) return false;
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    public void stop() {
        server.stop(0);
        ServerManager.getInstance().setCurrentServer(context, previous);
    }
}
