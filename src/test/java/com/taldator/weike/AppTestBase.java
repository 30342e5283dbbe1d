/*
 * Runs a local ApiServer on JSON the test supplies, points the app's hosts at it, and offers the
 * steps tests repeat: signing in and posting as the app does, driving the main looper until a
 * condition holds, and reading the texts a screen shows. A test calls startServer before signIn or
 * post, since both use the server field it sets; stopServer then stops that server after each
 * test. The Urls fields and proxy properties it writes are process-wide, so each startServer
 * replaces the previous test's values.
 */
package com.taldator.weike;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;



import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taldator.weike.scene.global.Urls;
import com.taldator.weike.util.Utility;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.ApiServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in server on data the test gives, points the app's hosts at it, and waits for the
 * app's answers, which come back to the main looper from OkHttp's threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Null until startServer runs; stopServer checks for that, but signIn and post would throw a
     * NullPointerException.
     */
    protected ApiServer server;
    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * ApiServer.start is given a Path, so the JSON goes through a temp file; port 0 is passed, and
     * the port actually bound is read back through server.port() for the proxy setting.
     */
    protected ApiServer startServer(String dataJson) throws IOException {
        Path data = Files.createTempFile("weike-data", ".json");
        Files.write(data, dataJson.getBytes(StandardCharsets.UTF_8));
        server = ApiServer.start(0, data);
        // These Urls fields are static, so every screen opened after this call talks to this
        // server until the next startServer overwrites them.
        Urls.SERVER_ADDR = server.apiUrl();
        Urls.SERVER_PIC = server.staticUrl();
        Urls.SERVER_AUDIO = server.staticUrl();
        Urls.SERVER_H5 = server.h5Url();
        Urls.SERVER_MP = server.mpUrl();
        // The upload host is reached through the stand-in as a proxy.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        return server;
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** Runs the main looper until the condition holds, or fails after twenty seconds. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        // The deadline uses the wall clock because the app's requests run on real threads that
        // idling the looper does not speed up.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idling first runs whatever network threads have posted to the main looper, so a
            // result delivered since the last pass is seen by the check just after.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                // The short sleep hands real time to the background threads between looper passes.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Signs a WeChat account in at the server, as the app's login does, and stores the session as it does. */
    protected String signIn(String openId, String nickName) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("appId", "YOUR_WECHAT_APP_ID");
        body.addProperty("openId", openId);
        body.addProperty("wxUnionId", "u_" + openId);
        body.addProperty("nickName", nickName);
        body.addProperty("gender", 1);
        // The login is sent with an empty token, giving an "Authentication: Token " header; the
        // token and userId sit under the reply's "data" object.
        JsonObject data = post("/user/login", "", body).getAsJsonObject("data");
        // The same preference keys the app reads, so screens opened afterwards behave as signed
        // in.
        Utility.setPreference(app(), "user_login_token", data.get("token").getAsString());
        Utility.setPreference(app(), "user_login_userid", data.get("userId").getAsString());
        Utility.setPreference(app(), "user_login_nickname", nickName);
        return data.get("token").getAsString();
    }

    protected JsonObject post(String path, String token, JsonObject body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.apiUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        c.setRequestProperty("Authentication", "Token " + token);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection throws an IOException from getInputStream on an error status, so a
        // refused request fails the test instead of returning a body.
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    /** The texts of the shown TextViews under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static void collect(View view, List<String> out) {
        // A hidden or GONE view is skipped with all its children, so text under a hidden parent is
        // never reported.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews are left out; buttons and edit fields are TextViews too, so their texts
        // count.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth-first in child-index order, a parent's text coming before its children's.
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
