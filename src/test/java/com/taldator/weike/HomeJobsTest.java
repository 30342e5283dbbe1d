package com.taldator.weike;

import android.app.Activity;
import android.content.Intent;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.taldator.weike.base.WebviewActivity;
import com.taldator.weike.mvp.Fragment.HomeFragment;
import com.taldator.weike.mvp.activity.HomeActivity;
import com.taldator.weike.mvp.activity.MessageInfoActivity;
import com.taldator.weike.scene.home.DoCommentActivity;
import com.taldator.weike.scene.home.SaleTopicListActivity;
import com.taldator.weike.scene.home.TopicDetailActivity;
import com.taldator.weike.scene.home.TopicListActivity;
import com.taldator.weike.scene.home.UserFragment;
import com.taldator.weike.scene.personalcenter.LoginDialog;
import com.taldator.weike.util.Utility;

import org.junit.Before;
import org.junit.Test;
import com.luck.custom.dialog.SweetAlertDialog;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import stubserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeJobsTest extends AppTestBase {

    /** A fresh app process: the home and user tabs are kept in static fields. */
    @Before
    public void freshProcess() throws Exception {
        for (String f : new String[]{"sInstance", "mBannerListBean"}) clear(HomeFragment.class, f);
        for (String f : new String[]{"sInstance", "mRootView"}) clear(UserFragment.class, f);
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

    static String sale(String id, int endsIn) {
        return topic(id, 1, "Sale" + id, 5000, ",\"sale\":{\"limitPurchaseId\":\"p" + id
                + "\",\"price\":3000,\"endsIn\":" + endsIn + "}");
    }

    static final String HOME = "{\"banners\":[{\"bannerImgUrl\":\"b1.png\",\"contentType\":1,\"contentId\":\"11\"},"
            + "{\"bannerImgUrl\":\"b2.png\",\"contentType\":2,\"h5Url\":\"/act.html\"}],\"topics\":["
            + topic("11", 1, "S1", 1990, ",\"lecturerName\":\"Lee\",\"lecturerTitle\":\"Dr\"") + ","
            + topic("12", 1, "S2", 100, "") + "," + topic("13", 1, "S3", 100, "") + "," + topic("14", 1, "S4", 100, "") + ","
            + topic("21", 2, "E1", 0, "") + "," + sale("31", 3725) + "," + sale("32", 7200) + "," + sale("33", 9000) + "],"
            + "\"messages\":[{\"id\":1,\"title\":\"M1\",\"text\":\"t1\",\"content\":{\"page\":\"11\",\"domain\":\"1\"}}]}";

    void guest() throws Exception {
        JsonObject b = new JsonObject();
        b.addProperty("appId", "YOUR_WECHAT_APP_ID");
        Utility.setPreference(app(), "app_login_token", post("/login", "", b).getAsJsonObject("data").get("token").getAsString());
    }

    static void layout(Activity a, int height) {
        View decor = a.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, height);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> row(RecyclerView rv, int i) {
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

    /** Home opened as after the splash (privacy agreed, guest token held), once its lists are in. */
    HomeActivity home(String shown) {
        Utility.saveBooleanValue(app(), "app_privacy_agree", true);
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitUntil("home lists", () -> shown == null ? ((RecyclerView) a.findViewById(R.id.rv_home_topic_sale)).getAdapter() != null
                : texts(a).contains(shown));
        layout(a, 4000);
        return a;
    }

    @Test
    public void homeTabShowsBannersListsSaleAndBadgeAndOpensWhatIsTapped() throws Exception {
        startServer(HOME);
        guest();
        HomeActivity a = home("Sale32");
        waitUntil("series and badge", () -> texts(a).contains("S3") && texts(a).contains("E1")
                && a.findViewById(R.id.tv_badge).getVisibility() == View.VISIBLE);
        layout(a, 4000);
        RecyclerView series = a.findViewById(R.id.rv_home_course_s), sales = a.findViewById(R.id.rv_home_topic_sale);
        assertEquals(3, series.getAdapter().getItemCount());
        assertEquals("[S1, Lee-Dr, ￥19.90, 刚刚更新]", row(series, 0).toString());
        assertEquals(2, sales.getAdapter().getItemCount());
        assertEquals("[Sale31, ￥30.00, ￥50.00, 距结束 01:0", row(sales, 0).toString().substring(0, 33));
        assertEquals("1", ((TextView) a.findViewById(R.id.tv_badge)).getText().toString());
        String t0 = row(sales, 0).get(3);
        waitUntil("a tick of the countdown", () -> !row(sales, 0).get(3).equals(t0));

        series.getChildAt(0).performClick();
        assertFalse(assertOpens(a, TopicDetailActivity.class, "11").getBooleanExtra("key1", true));
        sales.getChildAt(1).performClick();
        assertOpens(a, TopicDetailActivity.class, "32");
        a.findViewById(R.id.tv_course_more_e).performClick();
        Intent more = assertOpens(a, TopicListActivity.class, null);
        assertEquals(2, more.getIntExtra("topicType", 0));
        assertEquals("精品课", more.getStringExtra("title"));
        a.findViewById(R.id.tv_course_more_sale).performClick();
        assertEquals(6, assertOpens(a, SaleTopicListActivity.class, null).getIntExtra("topicType", 0));

        // Banners [b2, b1, b2, b1] open on b1, a topic; the next page is b2, an H5 page.
        ViewPager pager = a.findViewById(R.id.banner).findViewById(R.id.viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        visiblePage(pager).performClick();
        assertTrue(assertOpens(a, TopicDetailActivity.class, "11").getBooleanExtra("key1", false));
        pager.setCurrentItem(2, false);
        layout(a, 4000);
        visiblePage(pager).performClick();
        assertEquals(server.h5Url() + "/act.html", assertOpens(a, WebviewActivity.class, null).getStringExtra("url"));

        // The message icon: signed out it offers the login; signed in it opens the messages.
        a.findViewById(R.id.title_iv_left).performClick();
        assertTrue(LoginDialog.getInstance().isShowing());
        assertEquals(null, next(a));
        signIn("wx1", "Ann");
        a.findViewById(R.id.title_iv_left).performClick();
        assertOpens(a, MessageInfoActivity.class, null);
        assertEquals(View.GONE, a.findViewById(R.id.tv_badge).getVisibility());
    }

    @Test
    public void saleCountdownGoesOnPastAnEndedSaleAndPullDownReloads() throws Exception {
        startServer("{}");
        guest();
        HomeActivity a = home(null);
        // The short sale starts counting only now: its server comes up just before the pull.
        ApiServer first = server;
        startServer("{\"topics\":[" + sale("31", 3) + "," + sale("32", 100) + "]}");
        first.stop();
        guest();
        pull(a.findViewById(R.id.refresh_home), 400);
        RecyclerView sales = a.findViewById(R.id.rv_home_topic_sale);
        waitUntil("two sales", () -> texts(a).contains("Sale32"));
        layout(a, 4000);
        waitUntil("the first sale at zero", () -> row(sales, 0).contains("距结束 00:00:00"));
        String t1 = row(sales, 1).get(3);
        waitUntil("the second sale ticking on", () -> !row(sales, 1).get(3).equals(t1));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_course_more_sale).getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500)); // the header closes
        pull(a.findViewById(R.id.refresh_home), 400);
        waitUntil("the ended sale gone", () -> sales.getAdapter().getItemCount() == 1);
        layout(a, 4000);
        assertEquals("Sale32", row(sales, 0).get(0));
        assertEquals(View.GONE, a.findViewById(R.id.tv_course_more_sale).getVisibility());
    }

    @Test
    public void homeWaitsForTheGuestTokenThenLoadsWithItsMessageIcon() throws Exception {
        startServer(HOME);
        Utility.saveBooleanValue(app(), "app_privacy_agree", true);
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait instanceof SweetAlertDialog && wait.isShowing());
        guest();
        waitUntil("home lists", () -> texts(a).contains("S1"));
        assertFalse(wait.isShowing());
        assertEquals(View.VISIBLE, a.findViewById(R.id.title_iv_left).getVisibility());
    }

    static String messages(String... contents) {
        StringBuilder b = new StringBuilder("{\"messages\":[");
        for (int id = 1; id <= contents.length; id++) {
            b.append(id > 1 ? "," : "").append("{\"id\":").append(id).append(",\"pushTime\":")
                    .append(System.currentTimeMillis() - (contents.length + 1 - id) * 3600_000L)
                    .append(",\"title\":\"M").append(id).append("\",\"text\":\"t").append(id)
                    .append("\",\"content\":{").append(contents[id - 1]).append("}}");
        }
        return b.append("]}").toString();
    }

    @Test
    public void messageCentrePagesMessagesAndOpensEachTarget() throws Exception {
        String[] c = new String[12];
        java.util.Arrays.fill(c, "\"page\":\"11\",\"domain\":\"1\"");
        c[10] = "\"page\":\"/news.html\",\"h5Jump\":\"1\"";
        c[9] = "\"page\":\"11\",\"domain\":\"2\"";
        c[8] = "\"page\":\"11\",\"domain\":\"5\"";
        c[7] = "\"page\":\"11\",\"domain\":\"6\"";
        c[6] = "\"page\":\"11\",\"domain\":\"7\"";
        startServer(messages(c));
        signIn("wx1", "Ann");
        MessageInfoActivity a = Robolectric.buildActivity(MessageInfoActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.rv);
        waitUntil("page 1", () -> rv.getAdapter().getItemCount() == 11);
        layout(a, 8000);
        assertEquals("[M12, 1小时前, t12]", row(rv, 1).toString());
        assertEquals("[M3, 10小时前, t3]", row(rv, 10).toString());

        pull(a.findViewById(R.id.refresh_home), -400);
        waitUntil("page 2 and the footer", () -> rv.getAdapter().getItemCount() == 14);
        layout(a, 8000);
        assertEquals("[M1, 12小时前, t1]", row(rv, 12).toString());
        assertEquals("[没有更多消息了]", row(rv, 13).toString());

        rv.getChildAt(1).performClick();
        Intent i = assertOpens(a, TopicDetailActivity.class, "11");
        assertTrue(i.getBooleanExtra("newtoic", false));
        rv.getChildAt(2).performClick();
        assertEquals(server.h5Url() + "/news.html", assertOpens(a, WebviewActivity.class, null).getStringExtra("url"));
        rv.getChildAt(3).performClick();
        assertOpens(a, DoCommentActivity.class, "11");
        rv.getChildAt(4).performClick();
        assertEquals(server.h5Url() + "/redPacket.html#/", assertOpens(a, WebviewActivity.class, null).getStringExtra("url"));
        rv.getChildAt(5).performClick();
        assertTrue(assertOpens(a, TopicDetailActivity.class, "11").getBooleanExtra("exam", false));
        rv.getChildAt(6).performClick();
        assertOpens(a, HomeActivity.class, "11");
    }

    @Test
    public void messageCentreWithoutMessagesShowsTheEmptyView() throws Exception {
        startServer("{}");
        signIn("wx1", "Ann");
        MessageInfoActivity a = Robolectric.buildActivity(MessageInfoActivity.class).setup().get();
        waitUntil("the empty view", () -> a.findViewById(R.id.net_error_rl).getVisibility() == View.VISIBLE);
        assertEquals("暂无消息", ((TextView) a.findViewById(R.id.net_error_content)).getText().toString());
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

    static View visiblePage(ViewPager pager) {
        View best = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View c = pager.getChildAt(i);
            if (best == null || Math.abs(c.getLeft() - pager.getScrollX()) < Math.abs(best.getLeft() - pager.getScrollX())) best = c;
        }
        return best;
    }
}
