/*
 * Tests the topic detail screen against a test server seeded with DATA's five topics. Covered
 * areas are content display, sign-in gating, the free-topic poster, pictures and comment links,
 * sale prices and behavior logs, reactions to local broadcasts, progress with poster, certificate
 * and exam prompts, finisher avatars, and the red-packet prompt after payment. Buying, listening
 * and commenting are done by posting straight to the server, and a broadcast or a return from a
 * course then makes the screen reload. Screens opened through open are destroyed after each test,
 * and the exam-dialog set is cleared before each test. Helpers lay out the window at 1080 pixels
 * wide before reading texts or list rows.
 */
package com.taldator.weike;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.taldator.weike.base.TransWebviewActivity;
import com.taldator.weike.base.WebviewActivity;
import com.taldator.weike.mvp.activity.HomeActivity;
import com.taldator.weike.mvp.activity.ZoomImageActivity;
import com.taldator.weike.scene.global.Constants;
import com.taldator.weike.scene.bean.TopicDetailBean;
import com.taldator.weike.scene.global.Urls;
import com.taldator.weike.scene.home.ContentActivity;
import com.taldator.weike.scene.home.CourseListFragment;
import com.taldator.weike.scene.home.DoCommentActivity;
import com.taldator.weike.scene.home.MyCommentActivity;
import com.taldator.weike.scene.home.TopicDetailActivity;
import com.taldator.weike.scene.personalcenter.PayActivity;
import com.taldator.weike.scene.ui.SalePopWindow;
import com.taldator.weike.util.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.Store;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7: topic detail (J8), progress, exam and certificate (J11), red packets after purchase (J10). */
public class TopicDetailJobsTest extends AppTestBase {

    /**
     * Each course gets one content of type 3 with id x plus the course id and a duration of 1000.
     * listen relies on both values.
     */
    static String course(String id, String name, int audition) {
        return "{\"courseId\":\"" + id + "\",\"courseName\":\"" + name + "\",\"isAudition\":" + audition
                + ",\"contents\":[{\"contentId\":\"x" + id + "\",\"contentType\":3,\"content\":\"" + id + ".wav\",\"duration\":1000}]}";
    }

    /**
     * t1 is paid, with audition course c1 and locked c2, four briefs of which two are pictures,
     * three comments, and three share packets of 500. t2 is free. t3 is a two-course certificate
     * topic. t4 is a certificate topic with exam paper E1. t5 is on sale at 990 against 1990,
     * ending in 7200 seconds.
     */
    static final String DATA = "{\"topics\":["
            + "{\"topicId\":\"t1\",\"name\":\"Tea Basics\",\"skuId\":\"s1\",\"price\":1990,\"fitPeople\":\"beginners\","
            + "\"notices\":\"bring a cup\",\"sharePackets\":3,\"packetPrice\":500,\"lecturerName\":\"Ann\","
            + "\"briefs\":[{\"contentType\":1,\"content\":\"intro text\"},{\"contentType\":2,\"content\":\"p1.png\"},"
            + "{\"contentType\":1,\"content\":\"more text\"},{\"contentType\":2,\"content\":\"p2.png\"}],"
            + "\"lecturers\":[{\"lecturerName\":\"Ann\",\"lecturerTitle\":\"Master\",\"lecturerProfile\":\"20 years\"}],"
            + "\"comments\":[{\"nickName\":\"u1\",\"content\":\"good\",\"usefulStars\":4},"
            + "{\"nickName\":\"u2\",\"content\":\"fine\",\"usefulStars\":3},{\"nickName\":\"u3\",\"content\":\"great\",\"usefulStars\":5}],"
            + "\"courses\":[" + course("c1", "Leaves", 1) + "," + course("c2", "Water", 0) + "]},"
            + "{\"topicId\":\"t2\",\"name\":\"Free Tea\",\"price\":0,\"courses\":[" + course("c21", "Cups", 0) + "]},"
            + "{\"topicId\":\"t3\",\"name\":\"Cert Tea\",\"price\":990,\"certificate\":true,\"courses\":["
            + course("c31", "Green", 0) + "," + course("c32", "Black", 0) + "]},"
            + "{\"topicId\":\"t4\",\"name\":\"Exam Tea\",\"price\":990,\"certificate\":true,\"examPaperId\":\"E1\",\"courses\":["
            + course("c41", "Oolong", 0) + "]},"
            + "{\"topicId\":\"t5\",\"name\":\"Sale Tea\",\"price\":1990,\"description\":\"half price today\","
            + "\"sale\":{\"limitPurchaseId\":\"L1\",\"price\":990,\"endsIn\":7200},\"courses\":[" + course("c51", "Puer", 0) + "]}]}";

    /**
     * Holds only the controllers built by open. Screens built directly are not tracked here.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void clearTopicState() {
        // The exam prompt is tracked across screens in this static set, so clearing it lets each
        // test's first open show the prompt again.
        Constants.NEED_SHOW_EXAM_DIALOG.clear();
    }

    /** Closes the screens a test left open, so their receivers do not outlive it. */
    @After
    public void closeScreens() {
        for (ActivityController<?> c : opened) {
            // Each controller goes through pause and stop before destroy, so teardown callbacks
            // run in lifecycle order.
            c.pause().stop().destroy();
        }
    }

    /**
     * Measures at exactly 1080 pixels wide with unbounded height, then lays out at the measured
     * height. RecyclerView rows exist and every child has a size only after this.
     */
    static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        v.layout(0, 0, 1080, v.getMeasuredHeight());
    }

    /**
     * Lays out the whole window first so that rows bound since the last layout appear in texts.
     */
    static boolean shows(Activity a, String text) {
        layout(a.getWindow().getDecorView());
        return texts(a).contains(text);
    }

    /**
     * Records the controller for teardown. The wait for the given text marks the topic's data as
     * loaded.
     */
    TopicDetailActivity open(Intent intent, String text) {
        ActivityController<TopicDetailActivity> c = Robolectric.buildActivity(TopicDetailActivity.class, intent).setup();
        opened.add(c);
        TopicDetailActivity a = c.get();
        waitUntil("the detail showing " + text, () -> shows(a, text));
        return a;
    }

    static Intent detail(String topicId) {
        return new Intent(app(), TopicDetailActivity.class).putExtra("topicId", topicId);
    }

    static void broadcast(Intent intent) {
        LocalBroadcastManager.getInstance(app()).sendBroadcast(intent);
        // Idles the main looper so receivers and anything they post run before the next assertion.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Buys a topic as the purchase job ends: an order, then WeChat Pay's notice. */
    long buy(String token, String topicId) throws Exception {
        JsonObject b = new JsonObject();
        b.addProperty("topicId", topicId);
        b.addProperty("channel", 3);
        b.addProperty("number", 1);
        long id = post("/order", token, b).getAsJsonObject("data").get("orderId").getAsLong();
        // The order is made with channel 3 and number 1. markPaid then sets it paid on the server
        // with no client payment step.
        server.markPaid(id);
        return id;
    }

    /** Listens a course to its end, as the player reports it. */
    void listen(String token, String topicId, String courseId) throws Exception {
        JsonObject b = new JsonObject();
        b.addProperty("topicId", topicId);
        b.addProperty("courseId", courseId);
        // The content id x plus the course id matches the one course() gives each course.
        // stopPoint equals the content's duration of 1000.
        b.addProperty("contentId", "x" + courseId);
        b.addProperty("duration", 1000);
        b.addProperty("stopPoint", 1000);
        post("/course/stop/class", token, b);
    }

    /** Another user listens both courses of t3. */
    void finishT3(String openId) throws Exception {
        JsonObject u = new JsonObject();
        u.addProperty("openId", openId);
        // Each openId signs in as a separate user, so each call adds one more user who has heard
        // both t3 courses.
        String tok = post("/user/login", "", u).getAsJsonObject("data").get("token").getAsString();
        listen(tok, "t3", "c31");
        listen(tok, "t3", "c32");
    }

    static View row(Activity a, int pos) {
        RecyclerView rv = a.findViewById(R.id.rv_course_detail_courselist);
        layout(a.getWindow().getDecorView());
        // Returns null if no row is laid out at that position.
        return rv.getLayoutManager().findViewByPosition(pos);
    }

    /** Opens a course row as the list does (for result 1001) and comes back from it. */
    static Intent openAndReturn(Activity a, int pos) {
        row(a, pos).performClick();
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        // Starting for result also enters the plain started-activities queue, so this drains it.
        // Later next or awaitNext calls then see only what the screen starts after the return.
        shadowOf(a).getNextStartedActivity();
        assertEquals(1001, r.requestCode);
        // Returning RESULT_OK with an empty intent is the step after which the tests expect a
        // reload and a poster or certificate page.
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent());
        return r.intent;
    }

    static Intent next(Activity a, Class<?> expected) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // A null intent fails with a message naming the expected screen.
        assertNotNull("nothing started, expected " + expected.getSimpleName(), i);
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    static Intent awaitNext(Activity a, Class<?> expected) {
        Intent[] got = new Intent[1];
        // The check has to be repeated because the screen starts the page after an asynchronous
        // load. The one-element array carries the intent out of the lambda, which cannot assign a
        // local.
        waitUntil(expected.getSimpleName(), () -> (got[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), got[0].getComponent().getClassName());
        return got[0];
    }

    static String toastText() {
        Toast t = ShadowToast.getLatestToast();
        // This toast has a custom layout, so its text is read from the ui_toast_text view.
        return ((TextView) t.getView().findViewById(R.id.ui_toast_text)).getText().toString();
    }

    /**
     * Returns the first shown dialog that is still showing and whose ui_alert_title text equals
     * the given string resource, or null. Dialogs without that title view are skipped.
     */
    static Dialog shownDialog(int titleRes) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView title = d.findViewById(R.id.ui_alert_title);
            if (d.isShowing() && title != null && title.getText().toString().equals(app().getString(titleRes))) {
                return d;
            }
        }
        return null;
    }

    /**
     * For a signed-in user who has not bought t1, the screen shows its intro, lecturer, two of the
     * three comments and both courses. The subscribe label formats 19.9 from the price 1990, and
     * the pay intent carries the price, sku, topic id and title.
     */
    @Test
    public void detailShowsIntroLecturersTwoCommentsCoursesAndSubscribeOpensPay() throws Exception {
        startServer(DATA);
        signIn("o1", "Amy");
        TopicDetailActivity a = open(detail("t1").putExtra("topicType", 1), "Water");

        List<String> t = texts(a);
        assertTrue(t.toString(), t.containsAll(Arrays.asList("Tea Basics", String.format(a.getString(R.string.subscribe_now), 19.9f),
                "intro text", "beginners", "bring a cup", "Ann", "Master", "20 years", "great", "fine", "Leaves")));
        assertFalse("only the two newest comments", t.contains("good"));
        // Row 0 is the audition course c1 with its audition mark. Row 1, the locked c2, shows the
        // play icon that the broadcast test expects to vanish once the topic is bought.
        assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.tv_course_detail_audit).getVisibility());
        assertEquals(View.VISIBLE, row(a, 1).findViewById(R.id.iv_course_detail_play).getVisibility());

        a.findViewById(R.id.btn_shareorpay).performClick();
        Intent pay = next(a, PayActivity.class);
        assertEquals(1990, pay.getIntExtra("price", 0));
        assertEquals("s1", pay.getStringExtra("skuid"));
        assertEquals("t1", pay.getStringExtra("topicId"));
        assertEquals("Tea Basics", pay.getStringExtra("title"));
    }

    @Test
    public void signedOutSubscribeAndRowsAskLoginSignedInRowsOpenAuditionOrRefuseLocked() throws Exception {
        startServer(DATA);
        TopicDetailActivity a = open(detail("t1"), "Water");
        a.findViewById(R.id.btn_shareorpay).performClick();
        // Signed out, subscribing shows the dialog holding the WeChat login option.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.rl_login_weixin));
        ShadowDialog.getLatestDialog().dismiss();
        // The earlier dialog was dismissed, so an isShowing result of true here proves the row tap
        // opened a new one.
        row(a, 0).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());

        signIn("o1", "Amy");
        row(a, 1).performClick();
        // Signed in but not subscribed, the locked row gives the subscribe toast and starts
        // nothing. The audition row opens ContentActivity for result 1001 with its course id.
        assertEquals(a.getString(R.string.please_to_subscribe), toastText());
        assertNull(shadowOf(a).getNextStartedActivity());
        row(a, 0).performClick();
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ContentActivity.class.getName(), r.intent.getComponent().getClassName());
        assertEquals("c1", r.intent.getStringExtra("courseId"));
        assertEquals(1001, r.requestCode);
    }

    @Test
    public void freeTopicOpensPosterAndUnknownTopicShowsNoTopicView() throws Exception {
        startServer(DATA);
        signIn("o1", "Amy");
        // A free topic's button reads friends_share. The poster intent uses type 1, passes the
        // topic id as key1, and passes the name as title.
        TopicDetailActivity a = open(detail("t2"), app().getString(R.string.friends_share));
        a.findViewById(R.id.btn_shareorpay).performClick();
        Intent poster = next(a, WebviewActivity.class);
        assertEquals(Urls.SERVER_H5 + "/poster.html?type=1", poster.getStringExtra("url"));
        assertEquals("t2", poster.getStringExtra("key1"));
        assertEquals("Free Tea", poster.getStringExtra("title"));

        // An unknown id shows the no-topic view, whose button starts the home screen and finishes
        // this one.
        TopicDetailActivity none = open(detail("t404"), app().getString(R.string.content_does_not_exist));
        assertEquals(View.VISIBLE, none.findViewById(R.id.rl_notopic).getVisibility());
        none.findViewById(R.id.btn_notopic).performClick();
        next(none, HomeActivity.class);
        assertTrue(none.isFinishing());
    }

    @Test
    public void introPictureOpensViewerAtThatPictureAndCommentLinksOpenLists() throws Exception {
        startServer(DATA);
        // Buying t1 first makes the comment list open with isbuyed true and shows the link for
        // writing one's own comment.
        buy(signIn("o1", "Amy"), "t1");
        TopicDetailActivity a = open(detail("t1"), "intro text");
        a.findViewById(R.id.tv_jianjie_more).performClick();
        RecyclerView briefs = a.findViewById(R.id.rv_jianjie);
        layout(a.getWindow().getDecorView());
        // Brief position 3 is the second picture, p2.png. The viewer receives only the two picture
        // briefs, so its index is 1, not 3.
        briefs.getLayoutManager().findViewByPosition(3).findViewById(R.id.content_4_pic).performClick();
        Intent zoom = next(a, ZoomImageActivity.class);
        assertEquals(Arrays.asList("p1.png", "p2.png"), zoom.getStringArrayListExtra("imgList"));
        assertEquals(1, zoom.getIntExtra("imagIndex", -1));

        a.findViewById(R.id.tv_course_detail_pinglun_more).performClick();
        Intent all = next(a, MyCommentActivity.class);
        assertEquals("t1", all.getStringExtra("topicId"));
        assertTrue(all.getBooleanExtra("isbuyed", false));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_pinglun_mine).getVisibility());
        a.findViewById(R.id.tv_pinglun_mine).performClick();
        assertEquals("t1", next(a, DoCommentActivity.class).getStringExtra("topicId"));
    }

    @Test
    public void saleShowsPricesCountdownAndTextAndLogsViewAndSubscribe() throws Exception {
        startServer(DATA);
        signIn("o1", "Amy");
        // The wait text is the sale price 990 shown as ￥9.90. The original ￥19.90 is shown beside
        // it.
        TopicDetailActivity a = open(detail("t5"), "￥9.90");
        assertTrue(texts(a).containsAll(Arrays.asList("￥19.90", String.format(a.getString(R.string.subscribe_now), 9.9f))));
        String left = ((TextView) a.findViewById(R.id.tv_topic_detail_sale_time)).getText().toString();
        // endsIn is 7200 seconds, that is two hours, so a freshly opened countdown reads 1:59 plus
        // two second digits after the distance_end prefix.
        assertTrue(left, left.matches(a.getString(R.string.distance_end) + "1:59:\\d\\d"));
        waitUntil("the view log", () -> server.store().records("/purchase/count/userBehaviorLog").size() == 1);

        a.findViewById(R.id.btn_shareorpay).performClick();
        next(a, PayActivity.class);
        // Opening the page logs behavior type 1, and tapping subscribe adds type 2 carrying the
        // limit-purchase id L1.
        waitUntil("the subscribe log", () -> server.store().records("/purchase/count/userBehaviorLog").size() == 2);
        List<JsonObject> logs = server.store().records("/purchase/count/userBehaviorLog");
        assertEquals("L1", logs.get(1).get("limitPurchaseId").getAsString());
        assertEquals(1, logs.get(0).get("behaviorType").getAsInt());
        assertEquals(2, logs.get(1).get("behaviorType").getAsInt());

        // Tapping the sale strip opens the sale popup showing the topic's description.
        a.findViewById(R.id.rl_topic_detail_sale).performClick();
        PopupWindow pop = shadowOf(a.getApplication()).getLatestPopupWindow();
        assertTrue(pop instanceof SalePopWindow && pop.isShowing());
        assertTrue(texts(pop.getContentView()).contains("half price today"));
    }

    @Test
    public void broadcastsReloadCommentsRestartOnLoginAndUnlockOnOrderShare() throws Exception {
        startServer(DATA);
        String token = signIn("o1", "Amy");
        TopicDetailActivity a = open(detail("t1"), "Water");
        JsonObject c = new JsonObject();
        c.addProperty("usefulStars", 5);
        c.addProperty("topicId", "t1");
        c.addProperty("content", "superb");
        // The comment is posted straight to the server. Only the comment broadcast makes the open
        // screen reload and show it.
        post("/topic/comment", token, c);
        broadcast(new Intent("cn.talderix.comment.success"));
        waitUntil("the new comment", () -> shows(a, "superb"));

        broadcast(new Intent("cn.talderix.login.success"));
        // Login restarts the detail for the same topic with CLEAR_TOP. The restarted screen is
        // then opened from that intent.
        Intent again = next(a, TopicDetailActivity.class);
        assertEquals("t1", again.getStringExtra("topicId"));
        assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        open(again, "intro text");

        TopicDetailActivity free = open(detail("t2"), "Cups");
        // A share broadcast without key1 set to fromOrder leaves the free topic locked. After
        // buying, the same broadcast with fromOrder reloads the screen, hides the bar and moves
        // the pager to page 1.
        broadcast(new Intent("cn.talderix.wk.share.success"));
        assertEquals(View.VISIBLE, free.findViewById(R.id.rl_shareorpay).getVisibility());
        buy(token, "t2");
        broadcast(new Intent("cn.talderix.wk.share.success").putExtra("key1", "fromOrder"));
        waitUntil("the unlocked list", () -> row(free, 0).findViewById(R.id.iv_course_detail_play).getVisibility() == View.GONE);
        assertEquals(View.GONE, free.findViewById(R.id.rl_shareorpay).getVisibility());
        assertEquals(1, ((ViewPager) free.findViewById(R.id.vp_course_detail)).getCurrentItem());
    }

    @Test
    public void returningFromFinishedCoursesOpensPosterThenCertificate() throws Exception {
        startServer(DATA);
        String token = signIn("o1", "Amy");
        buy(token, "t3");
        TopicDetailActivity a = open(detail("t3"), "Black");

        listen(token, "t3", "c31");
        // Hearing the first of t3's two courses and returning opens the course poster. Row 0 then
        // reads have_listened_to_over in the tab_checked colour.
        openAndReturn(a, 0);
        assertEquals(Urls.SERVER_H5 + "/course-poster.html", awaitNext(a, TransWebviewActivity.class).getStringExtra("url"));
        waitUntil("the listened course marked last", () -> a.getString(R.string.have_listened_to_over).equals(
                ((TextView) row(a, 0).findViewById(R.id.tv_course_detail_date)).getText().toString())
                && ((TextView) row(a, 0).findViewById(R.id.tv_course_detail_title)).getCurrentTextColor()
                == a.getResources().getColor(R.color.tab_checked));

        Thread.sleep(1100); // the list takes one return a second
        listen(token, "t3", "c32");
        // With both courses heard, returning opens the graduate certificate, and progress reaches
        // 100% with the check-certificate link. That link opens the same page.
        openAndReturn(a, 1);
        assertEquals(Urls.SERVER_H5 + "/graduate-certificate.html", awaitNext(a, TransWebviewActivity.class).getStringExtra("url"));
        waitUntil("the full progress", () -> shows(a, "100%") && shows(a, a.getString(R.string.check_the_certificate)));
        a.findViewById(R.id.ll_check_certificate).performClick();
        assertEquals(Urls.SERVER_H5 + "/graduate-certificate.html", next(a, TransWebviewActivity.class).getStringExtra("url"));
    }

    @Test
    public void examPromptFromNoticeShowsOncePerTopicAndTestStaysOpen() throws Exception {
        startServer(DATA);
        String token = signIn("o1", "Amy");
        buy(token, "t4");
        listen(token, "t4", "c41");
        // The exam URL is built from t4's paper id E1 and its topic id.
        String exam = Urls.SERVER_H5 + "/graduate-exam.html?examPaperId=E1&topicId=t4";

        // The exam extra, as from a notice, shows the completed-course prompt because c41 was
        // heard. The prompt's right button opens the exam page.
        TopicDetailActivity a = open(detail("t4").putExtra("exam", true), "Oolong");
        waitUntil("the exam prompt", () -> shownDialog(R.string.you_completed_course) != null);
        shownDialog(R.string.you_completed_course).findViewById(R.id.ui_alert_right).performClick();
        assertEquals(exam, next(a, WebviewActivity.class).getStringExtra("url"));

        TopicDetailActivity b = open(detail("t4"), "Oolong");
        // Idling one more second lets any delayed prompt appear before the null check, so the
        // second screen for t4 is proven not to prompt again.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull("shown once per topic", shownDialog(R.string.you_completed_course));
        b.findViewById(R.id.ll_check_certificate).performClick();
        assertEquals(exam, next(b, WebviewActivity.class).getStringExtra("url"));
        // Twelve taps in a row must each start the exam page.
        for (int i = 0; i < 12; i++) {
            b.findViewById(R.id.ll_take_the_test).performClick();
            assertEquals("take the test, time " + (i + 1), exam, next(b, WebviewActivity.class).getStringExtra("url"));
        }
    }

    @Test
    public void finishersAvatarsShowFromTenAndKeepTenOnRefresh() throws Exception {
        startServer(DATA);
        // Nine other users finish t3, so the finisher block shows but the count line stays hidden
        // below ten finishers.
        for (int i = 1; i < 10; i++) {
            finishT3("f" + i);
        }
        String token = signIn("o1", "Amy");
        buy(token, "t3");
        TopicDetailActivity a = open(detail("t3"), "Black");
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_certificates_of_completion).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ll_number_of_certifications).getVisibility());

        for (int n = 10; n <= 11; n++) {
            finishT3("f" + n);
            // Finishers 10 and 11 each trigger a refresh broadcast. The count text follows n,
            // while the avatar row stays at ten children.
            broadcast(new Intent("certificate_is_issued_and_refreshed"));
            String finishers = String.format(a.getString(R.string.number_of_certifications), n);
            waitUntil("the finishers", () -> shows(a, finishers));
            assertEquals(10, ((android.view.ViewGroup) a.findViewById(R.id.ll_user_head_portrait)).getChildCount());
        }
        // A server may send fewer avatars than finishers: those it sends show.
        CourseListFragment.getInstance().showTopicDetailDataInfo(new Gson().fromJson(
                "{\"certificateStatus\":2,\"certificateFinishNum\":12,\"finishAvatarUrl\":[\"a1.png\",\"a2.png\"]}", TopicDetailBean.DataBean.class));
        // The bean declares 12 finishers but lists two avatar URLs, and the row's child count
        // follows the URLs.
        assertEquals(2, ((android.view.ViewGroup) a.findViewById(R.id.ll_user_head_portrait)).getChildCount());
    }

    @Test
    public void afterPayRedPacketPromptSendsPacketsAndSharesTheirPage() throws Exception {
        startServer(DATA);
        String token = signIn("o1", "Amy");
        TopicDetailActivity a = open(detail("t1"), "Water");
        // The red-packet icon stays hidden until the topic is bought. The pay-success broadcast
        // then shows a prompt naming t1's three packets.
        assertEquals(View.GONE, a.findViewById(R.id.iv_redpacket).getVisibility());
        long order = buy(token, "t1");
        broadcast(new Intent("cn.talderix.wk.pay.success"));
        String three = String.format(a.getString(R.string.get_d_red_envelopes), 3);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(texts(prompt.getWindow().getDecorView()).contains(three));
        // After the reload shows the packet icon, the share-or-pay bar is gone as well.
        waitUntil("the reload", () -> a.findViewById(R.id.iv_redpacket).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.rl_shareorpay).getVisibility());

        prompt.findViewById(R.id.ui_alert_right).performClick();
        GridView menu = shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ui_share_grid);
        // Confirming the prompt opens the share menu. Choosing position 0 has the server create
        // three packets tied to the order and sets the shared mini-program URL from the order id,
        // user id and topic.
        menu.performItemClick(null, 0, 0);
        waitUntil("the packets", () -> server.store().redPackets().size() == 3);
        for (Store.RedPacket p : server.store().redPackets()) {
            assertEquals(order, p.fromOrderId);
        }
        assertEquals(Urls.SERVER_MP + "/wxredPacketDetail/" + order + "/" + Utility.getUserId(app()) + "/t1", Constants.SHARE_MP_URL);

        prompt.dismiss();
        // The icon is tapped twice, and the latest dialog must still be showing the three-packet
        // text.
        a.findViewById(R.id.iv_redpacket).performClick();
        a.findViewById(R.id.iv_redpacket).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(three));
    }
}
