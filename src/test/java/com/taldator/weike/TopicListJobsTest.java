/*
 * Drives the topic list screens end to end against a stub server seeded per test with JSON topics.
 * It covers the paged series, boutique and internal-test lists, the flash-sale list with a
 * countdown on each row, the user's own topics and the my-course sections. Each test starts the
 * server, signs in or stays a guest, and opens an activity. It then waits for the adapter to reach
 * a row count and pulls the refresh layout up for the next page or down to reload. Pages hold ten
 * topics, so twelve topics show first as ten rows and then as twelve plus an end-of-list footer.
 */
package com.taldator.weike;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.taldator.weike.mvp.activity.HomeActivity;
import com.taldator.weike.scene.global.Constants;
import com.taldator.weike.scene.global.Urls;
import com.taldator.weike.scene.home.ContentActivity;
import com.taldator.weike.scene.home.MyCourseActivity;
import com.taldator.weike.scene.home.MyTopicListActivity;
import com.taldator.weike.scene.home.SaleTopicListActivity;
import com.taldator.weike.scene.home.TopicDetailActivity;
import com.taldator.weike.scene.home.TopicListActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6: topic lists, the flash-sale list and my courses. */
public class TopicListJobsTest extends JobsTestBase {

    /** Topics id from..to of a type, named T<id>, free when price is 0. */
    static String topics(int from, int to, int type, int price, String extra) {
        // Joins one JSON object per id with commas, with none before the first, so the result
        // drops straight into a JSON array. The extra text goes inside each object, so it must
        // start with a comma. A from greater than to gives an empty string. Prices are in cents:
        // 100 shows as ￥1.00.
        StringBuilder b = new StringBuilder();
        for (int i = from; i <= to; i++) b.append(i > from ? "," : "").append(topic("" + i, type, "T" + i, price, extra));
        return b.toString();
    }

    static String sales(int from, int to) {
        StringBuilder b = new StringBuilder();
        for (int i = from; i <= to; i++) {
            // Each sale topic lists at 5000 and sells at 3000, shown as ￥50.00 and ￥30.00. It ends
            // i hours and thirty minutes from now: topic 1 has 5400 seconds, 01:30:00, which reads
            // 01:29:xx after a tick, and topic 11 has 41400 seconds, 11:30:00.
            b.append(i > from ? "," : "").append(topic("" + i, 1, "T" + i, 5000, ",\"sale\":{\"price\":3000,\"endsIn\":" + (i * 3600 + 1800) + "}"));
        }
        return b.toString();
    }

    /**
     * One /order post per topic, with sku id k plus the topic id; this purchase is what later
     * shows a topic as bought or subscribed.
     */
    void buy(String token, String... ids) throws Exception {
        for (String id : ids) {
            JsonObject b = new JsonObject();
            b.addProperty("topicId", id);
            b.addProperty("skuId", "k" + id);
            post("/order", token, b);
        }
    }

    <T extends Activity> T open(Class<T> c, int topicType, String title) {
        // Setup runs the activity through create, start and resume, so its first load is already
        // requested when this returns.
        return Robolectric.buildActivity(c, new Intent(app(), c).putExtra("topicType", topicType).putExtra("title", title)).setup().get();
    }

    /**
     * Lecturer fields; a row holding them shows the name and title joined by a dash.
     */
    static final String LEE = ",\"lecturerName\":\"Lee\",\"lecturerTitle\":\"Dr\"";

    static RecyclerView rows(Activity a, int id, int count) {
        RecyclerView rv = a.findViewById(id);
        // Waits on the adapter count, because loading is asynchronous. It then lays the screen out
        // 8000 pixels tall, so the rows the tests read and click are bound as child views.
        waitUntil(count + " rows", () -> rv.getAdapter().getItemCount() == count);
        layout(a, 8000);
        return rv;
    }

    /**
     * Clears the floating-player flag one test sets, so later tests open their screens without the
     * float button.
     */
    @After
    public void noPlayer() {
        Constants.FLOAT_NEED_SHOW = false;
    }

    /**
     * Twelve type-1 topics page in as ten rows, then as twelve plus the footer. A pull down
     * reloads only page one, and the next pull up pages on again. The type-2 topic 20 never
     * appears.
     */
    @Test
    public void seriesListPagesByPullUpReloadsByPullDownAndOpensTopics() throws Exception {
        startServer("{\"topics\":[" + topics(1, 12, 1, 100, ",\"lecturerName\":\"Lee\",\"lecturerTitle\":\"Dr\","
                + "\"coursesUpdateTime\":\"2020-01-02 10:00:00\"") + "," + topics(20, 20, 2, 0, "") + "]}");
        guest();
        // With the floating-player flag and a course id set, the list shows the float button,
        // whose click must hand that course id to the content screen.
        Constants.FLOAT_NEED_SHOW = true;
        Constants.FLOAT_CURRENT_COURSEID = "c9";
        TopicListActivity a = open(TopicListActivity.class, 1, "系列课");
        RecyclerView rv = rows(a, R.id.rv_course_list, 10);
        assertEquals("系列课", ((TextView) a.findViewById(R.id.title_tv_title)).getText().toString());
        assertEquals("[T1, Lee-Dr, ￥1.00, 2020-01-02更新]", row(rv, 0).toString());
        pull(a.findViewById(R.id.refresh_course_list), -400);
        rows(a, R.id.rv_course_list, 13);
        assertEquals("[T12, Lee-Dr, ￥1.00, 2020-01-02更新]", row(rv, 11).toString());
        assertEquals("[没有更多内容了]", row(rv, 12).toString());
        pull(a.findViewById(R.id.refresh_course_list), 400);
        rows(a, R.id.rv_course_list, 10);
        pull(a.findViewById(R.id.refresh_course_list), -400);
        rows(a, R.id.rv_course_list, 13);

        // Child 3 is topic 4; the detail screen gets the list's topic type 1.
        rv.getChildAt(3).performClick();
        assertEquals(1, assertOpens(a, TopicDetailActivity.class, "4").getIntExtra("topicType", 0));
        a.findViewById(R.id.float_audio).performClick();
        assertEquals("c9", assertOpens(a, ContentActivity.class, null).getStringExtra("courseId"));
    }

    /**
     * The sign-in and purchase happen only on the server. The login broadcast alone must make the
     * list drop to its first page, now showing topic 1 as subscribed and price 0 as free. Paging
     * then starts over, reaching 13 rows again.
     */
    @Test
    public void aSignInReloadsTheListFromItsFirstPage() throws Exception {
        startServer("{\"topics\":[" + topics(1, 1, 1, 0, "") + "," + topics(2, 12, 1, 0, LEE) + "]}");
        guest();
        TopicListActivity a = open(TopicListActivity.class, 1, "系列课");
        rows(a, R.id.rv_course_list, 10);
        pull(a.findViewById(R.id.refresh_course_list), -400);
        rows(a, R.id.rv_course_list, 13);
        buy(signIn("wx1", "Ann"), "1");
        LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent("cn.talderix.login.success"));
        RecyclerView rv = rows(a, R.id.rv_course_list, 10);
        assertEquals("[T1, 已订阅, 刚刚更新]", row(rv, 0).toString());
        assertEquals("[T2, Lee-Dr, 免费, 刚刚更新]", row(rv, 1).toString());
        pull(a.findViewById(R.id.refresh_course_list), -400);
        rows(a, R.id.rv_course_list, 13);
    }

    /**
     * Type 4 lists bought type-2 topics. Topics 2 and 3 are type 2 but only 2 was bought, so there
     * is one row plus the footer. Type 5 shows the internal-test topic to a listed tester even
     * unbought. A click passes the list's type 4, not the topic's type 2.
     */
    @Test
    public void myBoutiqueAndInternalTestListsShowTheUsersOwn() throws Exception {
        startServer("{\"internalTesters\":[\"wx1\"],\"topics\":[" + topics(1, 1, 1, 0, "") + "," + topics(2, 3, 2, 0, "")
                + "," + topics(4, 4, 1, 0, ",\"internalTest\":true") + "]}");
        buy(signIn("wx1", "Ann"), "1", "2");
        TopicListActivity a = open(TopicListActivity.class, 4, "我的精品课");
        RecyclerView rv = rows(a, R.id.rv_course_list, 2);
        assertEquals("[T2, 刚刚更新]", row(rv, 0).toString());
        rv.getChildAt(0).performClick();
        assertEquals(4, assertOpens(a, TopicDetailActivity.class, "2").getIntExtra("topicType", 0));
        a = open(TopicListActivity.class, 5, "我的内测课");
        assertEquals("[T4, 刚刚更新, 内测课]", row(rows(a, R.id.rv_course_list, 2), 0).toString());
    }

    /**
     * The second page's rows must count down from their own end times: once the first tick changes
     * it, topic 11 reads 11:29:xx while topic 1 still reads 01:2x.
     */
    @Test
    public void saleListPagesAndEachRowCountsDownItsOwnTime() throws Exception {
        startServer("{\"topics\":[" + sales(1, 12) + "]}");
        guest();
        SaleTopicListActivity a = open(SaleTopicListActivity.class, 6, "限时抢购");
        RecyclerView rv = rows(a, R.id.rv_course_list, 10);
        assertEquals("[T1, ￥30.00, ￥50.00]", row(rv, 0).subList(0, 3).toString());
        assertTrue(row(rv, 0).get(3).startsWith("距结束 01:29:"));
        pull(a.findViewById(R.id.refresh_course_list), -400);
        rows(a, R.id.rv_course_list, 13);
        // Keeps the text bound at load, so the wait ends on the first change the timer makes to a
        // row added by paging.
        String bound = row(rv, 10).get(3);
        waitUntil("a tick", () -> !row(rv, 10).get(3).equals(bound));
        assertTrue(row(rv, 10).get(3), row(rv, 10).get(3).startsWith("距结束 11:29:"));
        assertTrue(row(rv, 0).get(3).startsWith("距结束 01:2"));
        rv.getChildAt(10).performClick();
        assertEquals(6, assertOpens(a, TopicDetailActivity.class, "11").getIntExtra("topicType", 0));
    }

    /**
     * At 360 by 640 dp and xxhdpi the window is 1080 by 1920 pixels, so row 9 has no view yet.
     * Four seconds pass before it scrolls in. Its countdown must then match the server's end time
     * within a second, not the time left when it was loaded.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void aSaleRowBelowTheScreenKeepsCountingDown() throws Exception {
        startServer("{\"topics\":[" + sales(1, 12) + "]}");
        guest();
        SaleTopicListActivity a = open(SaleTopicListActivity.class, 6, "限时抢购");
        RecyclerView rv = a.findViewById(R.id.rv_course_list);
        waitUntil("10 rows", () -> rv.getAdapter().getItemCount() == 10);
        layout(a, 1920);
        assertNull(rv.getLayoutManager().findViewByPosition(9));
        for (int k = 0; k < 80; k++) { // four seconds
            // Moves the paused main looper and the wall clock on together: the screen's ticks run
            // as looper messages, while the server's end time is in real milliseconds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        rv.scrollToPosition(9);
        layout(a, 1920);
        String[] hms = texts(rv.getLayoutManager().findViewByPosition(9)).get(3).replace("距结束 ", "").split(":");
        // Converts the shown H:MM:SS to seconds: 01:29:55 gives 3600 + 1740 + 55 = 5395.
        int shown = Integer.parseInt(hms[0]) * 3600 + Integer.parseInt(hms[1]) * 60 + Integer.parseInt(hms[2]);
        Field data = Store.class.getDeclaredField("data"), end = Store.Sale.class.getDeclaredField("endMs");
        data.setAccessible(true);
        end.setAccessible(true);
        // topics.get(9) is the tenth topic, the one at position 9; its end time is read from the
        // store's private fields.
        long left = (end.getLong(((Store.Data) data.get(server.store())).topics.get(9).sale) - System.currentTimeMillis()) / 1000;
        assertTrue(shown + " shown, " + left + " left", Math.abs(shown - left) <= 1);
    }

    /**
     * A sale ending two seconds after its server starts must reach 00:00:00 and still read it
     * after another 1.5 seconds of looper and wall time. The first, empty load shows one row, the
     * footer.
     */
    @Test
    public void aSaleCountdownStopsAtZero() throws Exception {
        startServer("{}");
        guest();
        SaleTopicListActivity a = open(SaleTopicListActivity.class, 6, "限时抢购");
        rows(a, R.id.rv_course_list, 1);
        // The sale starts counting only now: its server comes up just before the pull.
        pullFromANewServer(a.findViewById(R.id.refresh_course_list), "{\"topics\":[" + topic("1", 1, "T1", 5000, ",\"sale\":{\"price\":3000,\"endsIn\":2}") + "]}");
        RecyclerView rv = rows(a, R.id.rv_course_list, 2);
        waitUntil("zero", () -> row(rv, 0).contains("距结束 00:00:00"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(row(rv, 0).contains("距结束 00:00:00"));
    }

    /**
     * Ten sale rows with a lecturer name and a ￥50.00 list price shrink to one free topic plus the
     * footer, so the first row is a recycled one.
     */
    @Test
    public void aShorterSaleListRebindsItsRecycledRowsAfresh() throws Exception {
        startServer("{\"topics\":[" + topics(1, 10, 1, 5000, LEE + ",\"sale\":{\"price\":3000,\"endsIn\":9000}") + "]}");
        guest();
        SaleTopicListActivity a = open(SaleTopicListActivity.class, 6, "限时抢购");
        rows(a, R.id.rv_course_list, 10);
        pullFromANewServer(a.findViewById(R.id.refresh_course_list), "{\"topics\":[" + topic("11", 1, "F", 0, ",\"lecturerTitle\":\"Dr\",\"sale\":{\"price\":0,\"endsIn\":9000}") + "]}");
        RecyclerView rv = rows(a, R.id.rv_course_list, 2);
        // A free topic without a lecturer's name: no name, no struck-through price, and a footer that opens nothing.
        assertEquals("[F, -Dr, 免费]", row(rv, 0).subList(0, 3).toString());
        assertFalse(row(rv, 0).contains("￥50.00"));
        assertEquals("[没有更多内容了]", row(rv, 1).toString());
        rv.getChildAt(1).performClick();
        assertNull(next(a));
    }

    /**
     * Runs one failed load-more on three paged screens. The series list sees topics 13 to 24,
     * since the sale topics are type 1. My topics sees the bought topics 1 to 12, and the sale
     * list sees 13 to 24.
     */
    @Test
    public void aFailedLoadMoreIsRetriedFromTheSamePage() throws Exception {
        startServer("{\"topics\":[" + topics(1, 12, 2, 0, "") + "," + sales(13, 24) + "]}");
        buy(signIn("wx1", "Ann"), "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12");
        loadMoreFailsOnce(open(TopicListActivity.class, 1, "系列课"), R.id.refresh_course_list, R.id.rv_course_list);
        loadMoreFailsOnce(Robolectric.buildActivity(MyTopicListActivity.class).setup().get(), R.id.refresh_mytopic_list, R.id.rv_mytopic_list);
        ActivityController<SaleTopicListActivity> sale = Robolectric.buildActivity(SaleTopicListActivity.class,
                new Intent(app(), SaleTopicListActivity.class).putExtra("topicType", 6)).setup();
        loadMoreFailsOnce(sale.get(), R.id.refresh_course_list, R.id.rv_course_list);
        // Back from another screen, the sale list starts again from its first page, and pages on.
        sale.pause().resume();
        assertEquals("T13", row(rows(sale.get(), R.id.rv_course_list, 10), 0).get(0));
        pull(sale.get().findViewById(R.id.refresh_course_list), -400);
        rows(sale.get(), R.id.rv_course_list, 13);
    }

    /** Pulls up for more while the network is down, then again once it is back: the page that failed comes. */
    static void loadMoreFailsOnce(Activity a, int refresh, int list) {
        // The unreachable address makes the pull for page two fail, and it is restored once the
        // error view shows. The second pull must ask for page two again, not page three, so the
        // list ends at twelve rows plus the footer without skipping or repeating topics.
        rows(a, list, 10);
        String api = Urls.SERVER_ADDR;
        Urls.SERVER_ADDR = "http://127.0.0.1:1/api"; // nothing listens there
        pull(a.findViewById(refresh), -400);
        waitUntil("the failure", () -> a.findViewById(R.id.net_error_rl).getVisibility() == View.VISIBLE);
        Urls.SERVER_ADDR = api;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500)); // the footer closes
        pull(a.findViewById(refresh), -400);
        rows(a, list, 13);
    }

    /**
     * Each of the eleven topics has two courses. A last-click record on course a of topic 11 gives
     * updated 2/2 and 50 percent done, one of two. Row order is not fixed, so the loop searches
     * the first eleven rows. The detail extra must be 0; the default -1 tells a missing extra
     * apart.
     */
    @Test
    public void myTopicsShowProgressPageAndOpenTheirTopic() throws Exception {
        startServer("{\"topics\":[" + topics(1, 11, 1, 0, LEE + ",\"courses\":[{\"courseId\":\"a\"},{\"courseId\":\"b\"}]") + "," + topics(12, 12, 1, 0, "") + "]}");
        String token = signIn("wx1", "Ann");
        buy(token, "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11");
        JsonObject click = new JsonObject();
        click.addProperty("topicId", "11");
        click.addProperty("courseId", "a");
        post("/course/last/click", token, click);
        MyTopicListActivity a = Robolectric.buildActivity(MyTopicListActivity.class).setup().get();
        RecyclerView rv = rows(a, R.id.rv_mytopic_list, 10);
        pull(a.findViewById(R.id.refresh_mytopic_list), -400);
        rows(a, R.id.rv_mytopic_list, 12);
        for (int i = 0; i < 11; i++) {
            if (row(rv, i).get(0).equals("T11")) {
                assertEquals("[T11, Lee-Dr, 更新2/2, 已完成 50%]", row(rv, i).toString());
                rv.getChildAt(i).performClick();
            }
        }
        assertEquals(0, assertOpens(a, TopicDetailActivity.class, "11").getIntExtra("topicType", -1));
        // A topic without a lecturer, bought last, comes first into a row that showed one.
        buy(token, "12");
        // A pull down reloads page one, so the count alone cannot show the reload; the wait is on
        // the first title. A topic with no courses reads 0/0 and 0 percent.
        pull(a.findViewById(R.id.refresh_mytopic_list), 400);
        waitUntil("T12 first", () -> row(rv, 0).get(0).equals("T12"));
        assertEquals("[T12, 更新0/0, 已完成 0%]", row(rv, 0).toString());
    }

    /**
     * With nothing bought the pick panel shows, and its button returns home with
     * FLAG_ACTIVITY_CLEAR_TOP.
     */
    @Test
    public void withoutCoursesMyTopicsOffersToPickSome() throws Exception {
        startServer("{}");
        signIn("wx1", "Ann");
        MyTopicListActivity a = Robolectric.buildActivity(MyTopicListActivity.class).setup().get();
        waitUntil("the empty view", () -> a.findViewById(R.id.ll_mytopic_pick).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.btn_pick).performClick();
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, assertOpens(a, HomeActivity.class, null).getFlags());
    }

    /**
     * Series topic 1 and boutique topic 2 are bought, and internal-test topic 3 shows to the
     * tester unbought. Section clicks pass types 4 and 5. Each more link opens the full list with
     * type 3, 4 or 5 and its title.
     */
    @Test
    public void myCourseShowsSeriesBoutiqueAndInternalTestSections() throws Exception {
        startServer("{\"internalTesters\":[\"wx1\"],\"topics\":[" + topics(1, 1, 1, 0, "") + "," + topics(2, 2, 2, 0, "")
                + "," + topics(3, 3, 1, 0, ",\"internalTest\":true") + "]}");
        buy(signIn("wx1", "Ann"), "1", "2");
        // Reaches my courses as a user does, from the Me tab, then builds the screen from the
        // intent that click started.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.bottom_ll_right).performClick();
        home.findViewById(R.id.rl_course).performClick(); // the Me tab's "我的课程"
        MyCourseActivity a = Robolectric.buildActivity(MyCourseActivity.class, assertOpens(home, MyCourseActivity.class, null)).setup().get();
        RecyclerView s = rows(a, R.id.rv_my_course_s, 1), e = rows(a, R.id.rv_my_course_e, 1), t = rows(a, R.id.rv_my_course_test, 1);
        assertEquals("T1", row(s, 0).get(0));
        assertEquals("T3", row(t, 0).get(0));
        e.getChildAt(0).performClick();
        assertEquals(4, assertOpens(a, TopicDetailActivity.class, "2").getIntExtra("topicType", 0));
        t.getChildAt(0).performClick();
        assertEquals(5, assertOpens(a, TopicDetailActivity.class, "3").getIntExtra("topicType", 0));
        Object[][] more = {{R.id.tv_mycourse_more_s, 3, "我的系列课"}, {R.id.tv_mycourse_more_e, 4, "我的精品课"}, {R.id.tv_mycourse_more_test, 5, "我的内测课"}};
        for (Object[] m : more) {
            a.findViewById((Integer) m[0]).performClick();
            Intent all = assertOpens(a, TopicListActivity.class, null);
            assertEquals(m[1], all.getIntExtra("topicType", 0));
            assertEquals(m[2], all.getStringExtra("title"));
        }
    }

    /**
     * A user with nothing bought who is not on the tester list sees the empty panel. The test
     * section and its header both hide, though an internal-test topic exists.
     */
    @Test
    public void myCourseWithoutCoursesOrTestingShowsTheEmptyPanel() throws Exception {
        startServer("{\"topics\":[" + topics(3, 3, 1, 0, ",\"internalTest\":true") + "]}");
        signIn("wx1", "Ann");
        MyCourseActivity a = Robolectric.buildActivity(MyCourseActivity.class).setup().get();
        waitUntil("the empty panel", () -> a.findViewById(R.id.ll_mycourse_pick).getVisibility() == View.VISIBLE);
        waitUntil("no test section", () -> a.findViewById(R.id.rv_my_course_test).getVisibility() == View.GONE);
        assertEquals(View.GONE, a.findViewById(R.id.rl_mycourse_test).getVisibility());
    }
}
