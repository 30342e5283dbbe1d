/*
 * Robolectric tests for the home tab, the message centre, the start-up dialogs, link launches and
 * push-notification clicks, each run against a stub API server that startServer loads with a JSON
 * payload. A test first seeds preferences and the server, then builds the activity. It waits with
 * waitUntil for the network replies and lays the screen out tall so that every RecyclerView row is
 * bound. Finally it reads row texts and the next started intent through assertOpens. startServer
 * has to come before guest() or signIn, because both post to that server. launch() and opened()
 * call freshProcess again so that each launch within one test starts without the static fragments
 * and receivers of the one before. dialog() and tap() work on the latest showing dialog, push()
 * calls the registered push click handler, and exits() turns System.exit into a return value.
 */
package com.taldator.weike;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.luck.custom.dialog.SweetAlertDialog;
import com.taldator.weike.base.WebviewActivity;
import com.taldator.weike.mvp.activity.HomeActivity;
import com.taldator.weike.mvp.activity.MessageInfoActivity;
import com.taldator.weike.mvp.activity.WelcomeActivity;
import com.taldator.weike.scene.home.ContentActivity;
import com.taldator.weike.scene.home.DoCommentActivity;
import com.taldator.weike.scene.home.SaleTopicListActivity;
import com.taldator.weike.scene.home.TopicDetailActivity;
import com.taldator.weike.scene.home.TopicListActivity;
import com.taldator.weike.scene.personalcenter.LoginDialog;
import com.taldator.weike.scene.personalcenter.PayActivity;
import com.taldator.weike.util.Utility;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 5: start-up prompts, the home tab, the message centre, deep links and push clicks. */
public class HomeJobsTest extends JobsTestBase {

    /**
     * Builds a type-1 topic with a list price of 5000 and a sale object priced 3000, shown as
     * ￥50.00 and ￥30.00, and endsIn counted in seconds. For example, sale("31", 3725) is 1 h 2 min
     * 5 s, so its countdown starts at 01:02:05.
     */
    static String sale(String id, int endsIn) {
        return topic(id, 1, "Sale" + id, 5000, ",\"sale\":{\"price\":3000,\"endsIn\":" + endsIn + "}");
    }

    /**
     * Two banners: b1 opens topic 11 (contentType 1) and b2 opens a relative H5 page (contentType
     * 2). There are eight topics: four type-1 series S1–S4, one type-2 topic E1 and three sales.
     * Prices are in cents, so 1990 shows as ￥19.90. The single message is what makes the badge
     * read "1".
     */
    static final String HOME = "{\"banners\":[{\"bannerImgUrl\":\"b1.png\",\"contentType\":1,\"contentId\":\"11\"},"
            + "{\"bannerImgUrl\":\"b2.png\",\"contentType\":2,\"h5Url\":\"/act.html\"}],\"topics\":["
            + topic("11", 1, "S1", 1990, ",\"lecturerName\":\"Lee\",\"lecturerTitle\":\"Dr\"") + ","
            + topic("12", 1, "S2", 100, "") + "," + topic("13", 1, "S3", 100, "") + "," + topic("14", 1, "S4", 100, "") + ","
            + topic("21", 2, "E1", 0, "") + "," + sale("31", 3725) + "," + sale("32", 7200) + "," + sale("33", 9000) + "],"
            + "\"messages\":[{\"id\":1,\"title\":\"M1\",\"content\":{}}]}";

    /**
     * Only a tail fragment that closes the outer object, so a caller must open the object and add
     * a version field before it. Packet id 77 reappears in the red-packet page URL and ad id a1 in
     * the ad-click statistics record.
     */
    static final String PROMPTS = "\"homeRedPacket\":{\"redPacketId\":\"77\",\"share\":true},\"homeAd\":{\"adId\":\"a1\","
            + "\"imgUrl\":\"ad.png\",\"contentType\":1,\"contentId\":\"11\"}}";

    /** Home opened as after the splash (privacy agreed, guest token held), once the sale list is in. */
    HomeActivity home(String shown) {
        // Setting the privacy flag first keeps the privacy dialog from covering the screen.
        Utility.saveBooleanValue(app(), "app_privacy_agree", true);
        // setup() runs create through resume, so the home requests go out at once.
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView sales = a.findViewById(R.id.rv_home_topic_sale);
        // With null it waits only for the sale list to get its adapter, which suits an empty
        // server. Otherwise it waits for the given text to appear anywhere on screen.
        waitUntil("home lists", () -> shown == null ? sales.getAdapter() != null : texts(a).contains(shown));
        // An 8000-pixel layout pass binds every row, so the later row() and getChildAt lookups
        // find real children.
        layout(a, 8000);
        return a;
    }

    /** Launches home with its first frame drawn before the version check can answer, as on a device. */
    HomeActivity launch() throws Exception {
        // Clears the static home and user fragments and the broadcast manager, so a second or
        // third launch in the same test behaves as a cold start.
        freshProcess();
        // Stops short of resume so that a first frame can be laid out before any server reply is
        // handled.
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).create().start().postCreate(null).visible();
        layout(c.get(), 1920);
        HomeActivity a = c.resume().get();
        // The home red-packet icon turning visible is the signal that the start-up replies were
        // handled, so every caller must serve PROMPTS with its homeRedPacket.
        waitUntil("the version check", () -> a.findViewById(R.id.iv_home_redpacket).getVisibility() == View.VISIBLE);
        return a;
    }

    @Test
    public void homeTabShowsBannersListsSaleAndBadgeAndOpensWhatIsTapped() throws Exception {
        startServer(HOME);
        guest();
        HomeActivity a = home("Sale32");
        // S3, E1 and the badge "1" come from different parts of the reply, so the wait covers all
        // of them before anything is counted.
        waitUntil("the rest", () -> texts(a).contains("S3") && texts(a).contains("E1") && texts(a).contains("1"));
        RecyclerView series = a.findViewById(R.id.rv_home_course_s), sales = a.findViewById(R.id.rv_home_topic_sale);
        // Four type-1 topics are served, but the test expects three rows in the series list.
        assertEquals(3, series.getAdapter().getItemCount());
        // The row joins the lecturer name and title with a dash, and price 1990 becomes ￥19.90.
        assertEquals("[S1, Lee-Dr, ￥19.90, 刚刚更新]", row(series, 0).toString());
        // Three sales are served and two rows are expected, so the sale ending in 9000 s is the
        // one left out.
        assertEquals(2, sales.getAdapter().getItemCount());
        // Cutting at 33 characters keeps the hour and the tens of minutes (01:0), so a second
        // ticking by between binding and reading cannot fail the check.
        assertEquals("[Sale31, ￥30.00, ￥50.00, 距结束 01:0", row(sales, 0).toString().substring(0, 33));
        assertEquals("1", ((TextView) a.findViewById(R.id.tv_badge)).getText().toString());

        series.getChildAt(0).performClick();
        // A tap on a series row sends key1 false. The banner tap at the second page check sends
        // key1 true for the same topic.
        assertFalse(assertOpens(a, TopicDetailActivity.class, "11").getBooleanExtra("key1", true));
        sales.getChildAt(1).performClick();
        assertOpens(a, TopicDetailActivity.class, "32");
        a.findViewById(R.id.tv_course_more_e).performClick();
        Intent more = assertOpens(a, TopicListActivity.class, null);
        // The "more" link under E1 opens the list with topicType 2, and the sale "more" link uses
        // topicType 6.
        assertEquals(2, more.getIntExtra("topicType", 0));
        assertEquals("精品课", more.getStringExtra("title"));
        a.findViewById(R.id.tv_course_more_sale).performClick();
        assertEquals(6, assertOpens(a, SaleTopicListActivity.class, null).getIntExtra("topicType", 0));

        // Banner pages [b2, b1, b2, b1] open on b1, a topic; the next page, b2, is an H5 page.
        ViewPager pager = a.findViewById(R.id.banner).findViewById(R.id.viewpager);
        // visiblePage picks the child nearest the current scroll, because the pager keeps
        // off-screen neighbours as children too.
        visiblePage(pager).performClick();
        assertTrue(assertOpens(a, TopicDetailActivity.class, "11").getBooleanExtra("key1", false));
        // Jumping without smooth scroll and then laying out again moves the children, so
        // visiblePage finds b2 at once.
        pager.setCurrentItem(2, false);
        layout(a, 8000);
        visiblePage(pager).performClick();
        // The relative h5Url of the banner is prefixed with the stub server's H5 base.
        assertEquals(server.h5Url() + "/act.html", assertOpens(a, WebviewActivity.class, null).getStringExtra("url"));

        // The message icon: signed out it offers the login; signed in it opens the messages.
        a.findViewById(R.id.title_iv_left).performClick();
        // LoginDialog is a singleton, so its shared instance is the one the tap showed.
        assertTrue(LoginDialog.getInstance().isShowing());
        // Once signed in, the same icon opens the message centre, and opening it hides the badge.
        signIn("wx1", "Ann");
        a.findViewById(R.id.title_iv_left).performClick();
        assertOpens(a, MessageInfoActivity.class, null);
        assertEquals(View.GONE, a.findViewById(R.id.tv_badge).getVisibility());
    }

    @Test
    public void saleCountdownGoesOnPastAnEndedSaleAndPullDownReloads() throws Exception {
        // An empty reply gives empty lists, so home(null) waits only for the adapter.
        startServer("{}");
        guest();
        HomeActivity a = home(null);
        // The short sale starts counting only now: its server comes up just before the pull.
        pullFromANewServer(a.findViewById(R.id.refresh_home), "{\"topics\":[" + sale("31", 3) + "," + sale("32", 100) + "]}");
        RecyclerView sales = a.findViewById(R.id.rv_home_topic_sale);
        waitUntil("two sales", () -> texts(a).contains("Sale32"));
        layout(a, 8000);
        // A sale that reaches zero stays in the list showing 00:00:00. It is not dropped by the
        // countdown itself.
        waitUntil("the first sale at zero", () -> row(sales, 0).contains("距结束 00:00:00"));
        // Column 3 is the countdown text of sale 32. It is read after sale 31 has hit zero to show
        // that the shared ticking goes on.
        String t1 = row(sales, 1).get(3);
        waitUntil("the second sale ticking on", () -> !row(sales, 1).get(3).equals(t1));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_course_more_sale).getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500)); // the header closes
        // The second pull reaches the same server, where sale 31 has now ended, so the reply is
        // expected to leave one row.
        pull(a.findViewById(R.id.refresh_home), 400);
        waitUntil("the ended sale gone", () -> sales.getAdapter().getItemCount() == 1);
        layout(a, 8000);
        assertEquals("Sale32", row(sales, 0).get(0));
        // With one sale left the sale "more" link is hidden, where with two it was visible.
        assertEquals(View.GONE, a.findViewById(R.id.tv_course_more_sale).getVisibility());
    }

    @Test
    public void homeWaitsForTheGuestTokenThenLoadsWithItsMessageIcon() throws Exception {
        startServer(HOME);
        Utility.saveBooleanValue(app(), "app_privacy_agree", true);
        // No guest token has been stored yet, so home is expected to show a waiting
        // SweetAlertDialog rather than load.
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait instanceof SweetAlertDialog && wait.isShowing());
        // Storing the token is what lets the home requests go out. The waiting dialog then closes
        // and the message icon shows.
        guest();
        waitUntil("home lists", () -> texts(a).contains("S1"));
        assertFalse(wait.isShowing());
        assertEquals(View.VISIBLE, a.findViewById(R.id.title_iv_left).getVisibility());
    }

    @Test
    public void messageCentrePagesMessagesAndOpensEachTarget() throws Exception {
        // c[id - 1] is the content of message id. By default it opens topic 11 with domain 1, and
        // ids 7 to 11 are given other domains or an H5 jump.
        String[] c = new String[12];
        Arrays.fill(c, "\"page\":\"11\",\"domain\":\"1\"");
        c[10] = "\"page\":\"/news.html\",\"h5Jump\":\"1\"";
        c[9] = "\"page\":\"11\",\"domain\":\"2\"";
        c[8] = "\"page\":\"11\",\"domain\":\"5\"";
        c[7] = "\"page\":\"11\",\"domain\":\"6\"";
        c[6] = "\"page\":\"11\",\"domain\":\"7\"";
        StringBuilder b = new StringBuilder("{\"messages\":[");
        for (int id = 1; id <= 12; id++) {
            // pushTime puts message id (13 - id) hours back, so id 12 is 1 hour old, id 3 is 10
            // hours old and id 1 is 12 hours old.
            b.append(id > 1 ? "," : "").append("{\"id\":").append(id).append(",\"pushTime\":")
                    .append(System.currentTimeMillis() - (13 - id) * 3600_000L).append(",\"title\":\"M").append(id)
                    .append("\",\"text\":\"t").append(id).append("\",\"content\":{").append(c[id - 1]).append("}}");
        }
        startServer(b.append("]}").toString());
        signIn("wx1", "Ann");
        MessageInfoActivity a = Robolectric.buildActivity(MessageInfoActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.rv);
        // 11 items are a header and a first page of ten messages, newest first, so row 1 is M12
        // and row 10 is M3.
        waitUntil("page 1 under the header", () -> rv.getAdapter().getItemCount() == 11);
        layout(a, 8000);
        assertEquals("[M12, 1小时前, t12]", row(rv, 1).toString());
        assertEquals("[M3, 10小时前, t3]", row(rv, 10).toString());
        // A negative dy drags upward, which loads the next page: M2 and M1 plus a footer, giving
        // 14 items.
        pull(a.findViewById(R.id.refresh_home), -400);
        waitUntil("page 2 and the footer", () -> rv.getAdapter().getItemCount() == 14);
        layout(a, 8000);
        assertEquals("[M1, 12小时前, t1]", row(rv, 12).toString());
        assertEquals("[没有更多消息了]", row(rv, 13).toString());

        // Child n for n = 1 to 6 is message 13 - n. Its content picks the target: domain 1 opens
        // the topic with newtoic, the H5 jump opens the web page, domain 2 opens comments, domain
        // 5 opens the red-packet page, domain 6 opens the topic with exam, and domain 7 opens
        // home.
        rv.getChildAt(1).performClick();
        assertTrue(assertOpens(a, TopicDetailActivity.class, "11").getBooleanExtra("newtoic", false));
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
        // An empty reply shows the error panel, reused with the no-messages text.
        waitUntil("the empty view", () -> a.findViewById(R.id.net_error_rl).getVisibility() == View.VISIBLE);
        assertEquals("暂无消息", ((TextView) a.findViewById(R.id.net_error_content)).getText().toString());
    }

    @Test
    public void startUpPromptsChainPrivacyUpdateRedPacketAdAndNotification() throws Exception {
        // Version 1.1.0 with a download address brings the update prompt. With notifications
        // turned off, the last prompt in the chain is the notification one.
        startServer("{\"version\":{\"version\":\"1.1.0\",\"downloadUrl\":\"http://dl.example/wk.apk\"}," + PROMPTS);
        guest();
        Utility.saveBooleanValue(app(), "app_frist_launch", true);
        shadowOf(app().getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("VIP微课隐私政策"));
        // The right button agrees to the privacy policy, stores the flag and lets the update
        // prompt follow.
        tap(R.id.ui_alert_right);
        assertTrue(Utility.getBooleanValue(app(), "app_privacy_agree"));

        waitUntil("the update prompt", () -> dialog() != null);
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("版本更新"));
        // Declining the update brings up the red-packet dialog. Its cover picture is tapped in
        // place of its button.
        tap(R.id.ui_alert_left);
        tap(R.id.iv_dialog_redpacket_cover);   // the packet's picture opens it, as its button does
        Intent i = assertOpens(a, WebviewActivity.class, null);
        assertEquals(server.h5Url() + "/wxgetRedPacket.html?redPacketId=77", i.getStringExtra("url"));
        assertTrue(i.getBooleanExtra("showbutton", false));
        // The tap is recorded in a preference, and the home red-packet icon stays visible after
        // it.
        assertEquals("true", Utility.getPreference(app(), "home_redpacket_click", ""));
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_home_redpacket).getVisibility());

        tap(R.id.iv_dialog_ad);
        assertFalse(assertOpens(a, TopicDetailActivity.class, "11").getBooleanExtra("key1", true));
        // The ad click is posted to /statistics/ad with the ad id as splashScreenAdId.
        waitUntil("the ad click counted", () -> server.store().records("/statistics/ad").size() == 1);
        assertEquals("a1", server.store().records("/statistics/ad").get(0).get("splashScreenAdId").getAsString());

        tap(R.id.dialog_notification_open);
        // The last prompt opens the system notification settings, and no dialog is left showing.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, next(a).getAction());
        assertNull(dialog());
    }

    @Test
    public void startUpPromptsShowOnlyAsOftenAsTheStoredDatesAllow() throws Exception {
        // Version 9.0.0 carries no downloadUrl, so the chain starts at the red-packet dialog.
        startServer("{\"version\":{\"version\":\"9.0.0\"}," + PROMPTS);
        guest();
        Utility.saveBooleanValue(app(), "app_privacy_agree", true);
        shadowOf(app().getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        // No download address: no update prompt. The first launch only notes itself for the notification prompt.
        launch();
        // The first close dismisses the red-packet dialog, and the ad dialog follows it.
        tap(R.id.iv_dialog_close);
        assertTrue(dialog().findViewById(R.id.iv_dialog_ad) != null);
        tap(R.id.iv_dialog_close);
        assertNull(dialog());
        // Red packet and ad were shown today; the notification prompt comes once a week.
        launch();
        // On the second launch only the notification prompt shows, and after it is closed a third
        // launch shows none.
        tap(R.id.dialog_notification_close);
        launch();
        assertNull(dialog());
    }

    @Test
    public void aForcedUpdateStaysUntilUpdated() throws Exception {
        // With minVersion set, the prompt shows only its update button.
        startServer("{\"version\":{\"version\":\"2.0.0\",\"minVersion\":\"1.5.0\",\"downloadUrl\":\"http://dl.example/wk.apk\"}," + PROMPTS);
        guest();
        Utility.saveBooleanValue(app(), "app_privacy_agree", true);
        HomeActivity a = launch();
        Dialog d = dialog();
        assertEquals(View.GONE, d.findViewById(R.id.ui_alert_left).getVisibility());
        // Neither the back key nor the update button closes the forced dialog. The button starts
        // an ACTION_VIEW of the download address.
        d.onBackPressed();
        tap(R.id.ui_alert_right);
        assertTrue(d.isShowing());
        Intent i = next(a);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("http://dl.example/wk.apk", i.getDataString());
    }

    @Test
    public void refusingPrivacyOrPressingBackTwiceClosesTheApp() throws Exception {
        startServer(HOME);
        guest();
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Refusing privacy exits and leaves the agreement unset.
        assertTrue(exits(() -> tap(R.id.ui_alert_left)));
        assertFalse(Utility.getBooleanValue(app(), "app_privacy_agree"));
        // The first back press only shows a toast, and the second one exits.
        assertFalse(exits(a::onBackPressed));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertTrue(exits(a::onBackPressed));
    }

    @Test
    public void homeShellsBarResumesTheLastCourse() throws Exception {
        startServer(HOME);
        guest();
        // These two preferences make the floating audio bar offer course c1. Its tap opens the
        // content screen with key1 set to "float".
        Utility.saveBooleanValue(app(), "float_need_show_folat", true);
        Utility.setPreference(app(), "float_last_play_courseId", "c1");
        HomeActivity a = home("S1");
        a.findViewById(R.id.float_audio).performClick();
        Intent i = assertOpens(a, ContentActivity.class, null);
        assertEquals("c1", i.getStringExtra("courseId"));
        assertEquals("float", i.getStringExtra("key1"));
    }

    @Test
    public void aLinkFromAWebPageOpensItsTopicWithTheAppStartedOrRunning() throws Exception {
        startServer("{}");
        // The topic id can come inside a JSON params query or as a plain topicId. Without a buyed
        // field the topic opens as bought, and buyed=0 opens it as not bought.
        Intent i = opened(new Intent(Intent.ACTION_VIEW, Uri.parse("weike://open?params=" + Uri.encode("{\"topicId\":\"11\"}"))));
        assertEquals(TopicDetailActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("11", i.getStringExtra("topicId"));
        assertTrue(i.getBooleanExtra("isbuyed", false));
        ActivityController<HomeActivity> running = Robolectric.buildActivity(HomeActivity.class).setup();
        // An already running home handles a link through newIntent as well.
        running.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("weike://open?topicId=21&buyed=0")));
        i = assertOpens(running.get(), TopicDetailActivity.class, "21");
        assertFalse(i.getBooleanExtra("isbuyed", true));
    }

    @Test
    public void aLinkOnAFreshInstallGetsTheGuestTokenShowsHomeThenTheTopic() throws Exception {
        startServer(HOME);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("weike://open?topicId=11&buyed=1"));
        // The manifest routes the link to WelcomeActivity, which has to fetch the guest token
        // itself on a fresh install.
        ResolveInfo r = app().getPackageManager().resolveActivity(link, 0);
        assertEquals(WelcomeActivity.class.getName(), r.activityInfo.name);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, link).setup().get();
        waitUntil("the guest token", () -> !Utility.getPreference(app(), "app_login_token", "").isEmpty());
        // The three-second idle runs the splash delay out, after which welcome starts home.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Utility.saveBooleanValue(app(), "app_privacy_agree", true);
        // Home is built from the intent welcome started, so the link it carries opens the topic
        // before the home lists have loaded.
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class, assertOpens(welcome, HomeActivity.class, null)).setup().get();
        assertOpens(a, TopicDetailActivity.class, "11");
        waitUntil("home lists", () -> texts(a).contains("S1"));
    }

    @Test
    public void aPushClickOpensWhatItsDomainNamesWithTheAppStartedOrRunning() throws Exception {
        startServer("{}");
        // An h5Jump push opens the page on the H5 base. Domain 3 opens the topic with newtoic, and
        // domain 7 opens the pay screen with the page as key2.
        assertEquals(server.h5Url() + "/news.html", opened(push("\"h5Jump\":\"1\",\"page\":\"/news.html\"")).getStringExtra("url"));
        Intent i = opened(push("\"domain\":\"3\",\"page\":\"11\""));
        assertEquals(TopicDetailActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("11", i.getStringExtra("topicId"));
        assertTrue(i.getBooleanExtra("newtoic", false));
        i = opened(push("\"domain\":\"7\",\"page\":\"9001\""));
        assertEquals(PayActivity.class.getName(), i.getComponent().getClassName());
        assertTrue(i.getBooleanExtra("key1", false));
        assertEquals("9001", i.getStringExtra("key2"));

        ActivityController<HomeActivity> running = Robolectric.buildActivity(HomeActivity.class).setup();
        // A running home takes push intents through newIntent too.
        running.newIntent(push("\"domain\":\"2\",\"page\":\"12\""));
        assertOpens(running.get(), DoCommentActivity.class, "12");
        running.newIntent(push("\"h5Jump\":\"1\",\"page\":\"/news.html\""));
        assertEquals(server.h5Url() + "/news.html", assertOpens(running.get(), WebviewActivity.class, null).getStringExtra("url"));
    }

    /** What a tap on a push notification starts, through the click handler that the app registers. */
    static Intent push(String custom) throws Exception {
        // Reads the private click handler that the app registered on the PushAgent singleton, so
        // the test runs the app's own click code.
        Field f = PushAgent.class.getDeclaredField("mClickHandler");
        f.setAccessible(true);
        UMessage msg = new UMessage();
        // The custom payload is sent as a JSON object, so each caller passes only its fields.
        msg.custom = "{" + custom + "}";
        ((UmengNotificationClickHandler) f.get(PushAgent.getInstance(app()))).dealWithCustomAction(app(), msg);
        // The handler is expected to start HomeActivity with FLAG_ACTIVITY_NEW_TASK. opened() then
        // feeds that intent back to home to see where it leads.
        Intent i = shadowOf((Application) app()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        return i;
    }

    /** What HomeActivity, started with this intent, opens. */
    Intent opened(Intent start) throws Exception {
        freshProcess();
        // setClass points the intent at HomeActivity but keeps its action, data and extras.
        return next(Robolectric.buildActivity(HomeActivity.class, start.setClass(app(), HomeActivity.class)).setup().get());
    }

    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null unless the latest dialog is still showing, so assertNull(dialog()) means
        // every dialog has been closed.
        return d != null && d.isShowing() ? d : null;
    }

    static void tap(int id) {
        dialog().findViewById(id).performClick();
        // Idling runs the work a click posts, such as the next dialog in the chain, before the
        // test looks again.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether r calls System.exit (which is stopped). */
    static boolean exits(Runnable r) {
        // A manager that allows every permission but throws on exit turns System.exit into a
        // SecurityException, which is caught below.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission p) { }
            @Override public void checkExit(int status) { throw new SecurityException(); }
        });
        try {
            r.run();
            return false;
        } catch (SecurityException e) {
            return true;
        } finally {
            // Removing the manager in finally lets later tests and the test runner exit normally.
            System.setSecurityManager(null);
        }
    }

    static View visiblePage(ViewPager pager) {
        View best = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View c = pager.getChildAt(i);
            // Keeps the child whose left edge is nearest the pager's scroll position. On a tie the
            // earlier child stays.
            if (best == null || Math.abs(c.getLeft() - pager.getScrollX()) < Math.abs(best.getLeft() - pager.getScrollX())) best = c;
        }
        return best;
    }
}
