package com.taldator.weike;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonObject;
import com.taldator.weike.mvp.Fragment.HomeFragment;
import com.taldator.weike.scene.home.UserFragment;
import com.taldator.weike.util.Utility;

import org.junit.After;
import org.junit.Before;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;

import stubserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the home and topic-list job tests, on a screen tall enough to hold every row of a list. */
@Config(qualifiers = "w1080dp-h8000dp")
public abstract class JobsTestBase extends AppTestBase {

    /**
     * A fresh app process: the home and user tabs are kept in static fields, and the broadcast
     * manager is a static one that would keep the receivers of earlier tests' screens.
     */
    @Before
    public void freshProcess() throws Exception {
        for (String f : new String[]{"sInstance", "mBannerListBean"}) clear(HomeFragment.class, f);
        for (String f : new String[]{"sInstance", "mRootView"}) clear(UserFragment.class, f);
        clear(LocalBroadcastManager.class, "mInstance");
    }

    @After
    public void dropReceivers() throws Exception {
        clear(LocalBroadcastManager.class, "mInstance");
    }

    static void clear(Class<?> c, String field) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    static String topic(String id, int type, String name, int price, String extra) {
        return "{\"topicId\":\"" + id + "\",\"type\":" + type + ",\"name\":\"" + name + "\",\"price\":" + price
                + ",\"recommended\":true" + extra + "}";
    }

    /** The guest token the splash gets. */
    void guest() throws Exception {
        JsonObject b = new JsonObject();
        b.addProperty("appId", "YOUR_WECHAT_APP_ID");
        Utility.setPreference(app(), "app_login_token", post("/login", "", b).getAsJsonObject("data").get("token").getAsString());
    }

    /** The server comes up afresh with other data, and the list is pulled down. */
    void pullFromANewServer(View refresh, String data) throws Exception {
        ApiServer first = server;
        startServer(data);
        first.stop();
        guest();
        pull(refresh, 400);
    }

    /** A layout pass of the whole screen, as a frame does, on a tall screen that holds every row. */
    static void layout(Activity a, int height) {
        layout(a.getWindow().getDecorView(), height);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void layout(View root, int height) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, height);
    }

    /** The texts of a list's row i, laid out afresh (the window's own frames are short). */
    static List<String> row(RecyclerView rv, int i) {
        layout(rv.getRootView(), 8000);
        return texts(rv.getChildAt(i));
    }

    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    static Intent assertOpens(Activity a, Class<?> c, String topicId) {
        Intent i = next(a);
        assertEquals(c.getName(), i.getComponent().getClassName());
        if (topicId != null) assertEquals(topicId, i.getStringExtra("topicId"));
        return i;
    }

    /** Drags a pull-to-refresh layout by dy (down > 0, up < 0) as a finger does. */
    static void pull(View v, int dy) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 1000, 0));
        for (int k = 1; k <= 5; k++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * k, MotionEvent.ACTION_MOVE, 500, 1000 + dy * k / 5f, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 500, 1000 + dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
