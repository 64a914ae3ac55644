package com.pelvivel.chenming.hupeng;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.eldetec.android.geek.utils.JSONUtil;
import com.pelvivel.chenming.hupeng.cahce.UserCache;
import com.pelvivel.chenming.hupeng.entity.User;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;

/**
 * Base of the app's tests: each test class gets a fresh backend replacement, and the JVM's proxy points the
 * app's own URLs at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerBacked {
    protected static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.tunnelPort()));
        System.setProperty("javax.net.ssl.trustStore", StubServer.TLS_STORE);
        System.setProperty("javax.net.ssl.trustStorePassword", StubServer.TLS_PASS);
    }

    /** The device's media store (stand-in), which the photo picker queries. */
    @Before
    public void mediaStore() {
        Robolectric.setupContentProvider(stubdevice.MediaStoreProvider.class, "media");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Runs the step with the app's HTTP sent to a port where nothing listens (a network failure), then points it back. */
    protected static void offline(Runnable step) throws java.io.IOException {
        int dead;
        try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
            dead = s.getLocalPort();
        }
        System.setProperty("http.proxyPort", String.valueOf(dead));
        System.setProperty("https.proxyPort", String.valueOf(dead));
        try {
            step.run();
        } finally {
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
            System.setProperty("https.proxyPort", String.valueOf(server.tunnelPort()));
        }
    }

    /** Runs the main looper until the condition holds: replies come back from worker threads. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * waitFor with the clock running (layout, delayed starts, pull-to-refresh): an animation that re-posts itself until
     * the clock moves would keep idle() busy, so this runs tasks one by one and lets the clock run on.
     */
    protected static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        do {
            assertTrue("timed out", System.currentTimeMillis() < end);
            step();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        } while (!condition.getAsBoolean());
    }

    /** Taps over the centre of v as a finger does: the touch enters at within (the window's root, a list) and finds its way. */
    protected static void tap(View within, View v) {
        int[] at = new int[2], from = new int[2];
        v.getLocationInWindow(at);
        within.getLocationInWindow(from);
        float x = at[0] - from[0] + v.getWidth() / 2f, y = at[1] - from[1] + v.getHeight() / 2f;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            within.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        for (int k = 0; k < 25; k++) step();
    }

    /** Lets the clock run on by 20 ms and runs the tasks then due, one by one. */
    private static void step() {
        ShadowSystemClock.advanceBy(Duration.ofMillis(20));
        for (int k = 0; k < 100 && !Shadows.shadowOf(Looper.getMainLooper()).isIdle(); k++) Shadows.shadowOf(Looper.getMainLooper()).runOneTask();
    }

    private static int mobiles = 0;

    /** POSTs form parameters (name, value, ...) to the backend as the app does and returns the reply envelope. */
    protected static JSONObject call(String path, String... params) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < params.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL("http://api.app.example/" + path).openConnection();
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Signs a new user up through the backend (code, password, profile); returns it with its token. */
    protected static User newUser(String nickName) {
        String mobile = String.format("139%08d", ++mobiles);
        call("account/send_sms.htm", "mobileNo", mobile, "type", "register");
        String token = call("account/register.htm", "mobileNo", mobile, "checkCode", StubServer.lastCode(mobile),
                "password", "password1", "step", "2").getString("data");
        String user = call("user/register_update.htm", "accessToken", token, "avatarUrl", "hupeng/avatar.jpg",
                "nickName", nickName, "sex", "male").getString("data");
        return JSONUtil.getObj(user, User.class);
    }

    /** Signs a new user up and logs the app in as that user. */
    protected static User logIn(String nickName) {
        User user = newUser(nickName);
        UserCache.putUser(user);
        return user;
    }

    protected static <T extends Activity> T start(Class<T> type) {
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        return controller.get();
    }
}
