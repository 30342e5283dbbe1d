/*
 * Robolectric tests that drive the app's in-app web pages and their JavaScript bridge, plus the
 * picture viewer, against a local server started with DATA. Most tests sign in through `start`,
 * set the static `Constants` fields a page reads, and open activities through `open`, which
 * records each controller so `closePages` can destroy it. Bridge methods are invoked through `js`
 * on a separate thread and the main looper is then drained. What a page was told is read back as
 * the shadow WebView's last loaded URL, because the app's `javascript:` calls land there.
 * `Constants` and the `LocalBroadcastManager` are process-wide, so both are reset or cleaned
 * around each test.
 */
package com.taldator.weike;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.taldator.weike.base.TransWebviewActivity;
import com.taldator.weike.base.WebviewActivity;
import com.taldator.weike.scene.bean.TopicDetailBean;
import com.taldator.weike.scene.global.Constants;
import com.taldator.weike.scene.global.Urls;
import com.taldator.weike.mvp.activity.ZoomImageActivity;
import com.taldator.weike.scene.home.ContentActivity;
import com.taldator.weike.scene.home.TopicDetailActivity;
import com.taldator.weike.scene.personalcenter.PayActivity;
import com.taldator.weike.util.Utility;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import cn.talderix.weike.wxapi.WXEntryActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J19, J21: the in-app web pages with their JavaScript bridge, and the image viewer. */
public class WebPagesTest extends AppTestBase {
    /**
     * Single-quoted so it reads inline, and turned into real JSON by `start`. Its numbers are what
     * the assertions rely on: topic t1 costs 1990 cents, the recommend reward is 800, and course
     * c1 holds exactly two picture contents, hence the viewer's "2/2".
     */
    static final String DATA = "{'recommendPacketPrice':800,'topics':[{'topicId':'t1','name':'Harmony','skuId':'s1',"
            + "'price':1990,'lecturerName':'Li','lecturerTitle':'Prof','certificate':true,'examPaperId':'e1',"
            + "'courses':[{'courseId':'c1','courseName':'Lesson 1','contents':[{'contentId':'p1','contentType':2,"
            + "'content':'img/p1.png'},{'contentId':'p2','contentType':2,'content':'img/p2.png'}]}]}]}";

    /**
     * Token returned by `signIn`; the pages must pass this same value to `setUserInfo`.
     */
    private String token;
    /**
     * Every controller built through `open`, kept so its activity can be destroyed and its
     * broadcast receivers unregistered.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void freshState() {
        // These statics outlive a test, so a topic or detail left by an earlier test would
        // otherwise reach the next page's user info.
        Constants.TOPICID = null;
        Constants.TOPIC_DETAIL = null;
        Constants.SHARE_SCENE = "-1";
    }

    /** The app's receivers are in a process-wide LocalBroadcastManager: close every page a test opened. */
    @After
    public void closePages() {
        // `opened` is never cleared and the certificate test calls this method itself before
        // `@After` runs it again. Destroyed activities are skipped on that second pass. Pages the
        // bridge merely finished are not destroyed yet, so they still need the full pause, stop
        // and destroy.
        for (ActivityController<?> c : opened) {
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
    }

    private void start(String openId, String name) throws Exception {
        // The server answers from DATA; signing in stores the token and nickname the pages later
        // report.
        startServer(DATA.replace('\'', '"'));
        token = signIn(openId, name);
    }

    /** What TopicDetailActivity leaves behind for the pages it opens: the topic id and its detail. */
    private void inTopic(String topicId) throws Exception {
        // Fetches the detail from the test server with the stored VIP token in an `Authentication:
        // Token …` header, then parses it with Gson into the same bean type the pages read.
        HttpURLConnection c = (HttpURLConnection) new URL(server.apiUrl() + "/topic/detail/" + topicId).openConnection();
        c.setRequestProperty("Authentication", "Token " + Utility.getVIPToken(app()));
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            Constants.TOPIC_DETAIL = new Gson().fromJson(in, TopicDetailBean.class);
        }
        // Set after the detail so both statics describe the same topic.
        Constants.TOPICID = topicId;
    }

    /** Calls the page's bridge as the WebView does: on the WebView's own background thread. */
    private static void js(Runnable call) throws Exception {
        // A one-slot array, because the lambda may only capture effectively final locals. An
        // exception thrown on the other thread would not fail the test, so it is carried back and
        // rethrown here.
        Throwable[] failure = new Throwable[1];
        Thread bridge = new Thread(() -> {
            try {
                call.run();
            } catch (Throwable t) {
                failure[0] = t;
            }
        }, "JavaBridge");
        bridge.start();
        // Joining first means the bridge method has returned before the main looper is drained, so
        // work it posted to the UI thread is queued by then.
        bridge.join();
        if (failure[0] != null) throw new AssertionError("the bridge call failed", failure[0]);
        // Runs whatever the bridge posted to the main thread, so the assertions that follow see
        // its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static WebView web(Activity a) {
        return a.findViewById(R.id.webview);
    }

    private static String evaluated(Activity a) {
        // The shadow WebView records each `loadUrl`, so this is either the page address or the
        // last `javascript:` call the app made.
        return shadowOf(web(a)).getLastLoadedUrl();
    }

    /** The JSON the app handed to the page's setUserInfo, as one quoted string. */
    private static JSONObject userInfo(Activity a) throws Exception {
        // Fails with the actual script as its message when the last call was not `setUserInfo`
        // with a single string argument.
        String js = evaluated(a);
        assertTrue(js, js.startsWith("javascript:setUserInfo(\"") && js.endsWith("\")"));
        // The argument is a JSON string literal holding JSON text. Wrapping it in brackets and
        // reading element 0 undoes the escaping. For example,
        // `javascript:setUserInfo("{\"token\":\"x\"}")` yields the text `{"token":"x"}`. Nicknames
        // with an apostrophe exercise that quoting.
        return new JSONObject(new JSONArray("[" + js.substring("javascript:setUserInfo(".length(), js.length() - 1) + "]").getString(0));
    }

    /** A link the page follows: the app's own host loads in place, any other goes to the browser. */
    private static void follows(Activity a, String url, boolean inPlace) {
        // The return value of `shouldOverrideUrlLoading` is ignored; the check works from effects
        // alone. Loading in place changes the last URL and starts nothing, while the browser path
        // leaves the URL unchanged and starts one `ACTION_VIEW` for it.
        String before = evaluated(a);
        web(a).getWebViewClient().shouldOverrideUrlLoading(web(a), url);
        Intent browser = shadowOf(a).getNextStartedActivity();
        assertEquals(inPlace ? url : before, evaluated(a));
        // Action and data are joined into one string so a single assertion covers both the absent
        // and the present intent.
        assertEquals(inPlace ? null : Intent.ACTION_VIEW + " " + url, browser == null ? null : browser.getAction() + " " + browser.getDataString());
    }

    /** WeChat's answer to a share, as it reaches the app. */
    private static void wechatAnswers(int errCode) {
        // Only `errCode` is set; the tests vary nothing else in the reply.
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp);
        // Delivering the reply can post broadcasts and page updates; idling runs them before the
        // caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void redPacketPageGetsTheBuyerAndGivesTheChosenPacketBackToPay() throws Exception {
        start("wx1", "Ann O'Neil");
        inTopic("t1");
        // Price is in cents, as in DATA, so 1990 later shows as ￥19.90 before any packet.
        PayActivity pay = open(PayActivity.class, new Intent()
                .putExtra("price", 1990).putExtra("topicId", "t1").putExtra("skuid", "s1").putExtra("title", "Harmony"));
        // Tapping the red-packet row starts the page for a result; that intent is then opened for
        // real below.
        pay.findViewById(R.id.rl_pay_redpacket).performClick();
        ShadowActivity.IntentForResult forResult = shadowOf(pay).getNextStartedActivityForResult();
        assertEquals(WebviewActivity.class.getName(), forResult.intent.getComponent().getClassName());

        WebviewActivity page = openPage(forResult.intent);
        assertEquals(Urls.SERVER_H5 + "/redPacket.html#/usePacket", evaluated(page));
        assertTrue(web(page).getSettings().getJavaScriptEnabled());
        // The page registers its bridge under `weikeNative`, the name the web page script calls.
        WebviewActivity.NativeInterface bridge = (WebviewActivity.NativeInterface) shadowOf(web(page)).getJavascriptInterface("weikeNative");
        js(bridge::getUserInfo);
        JSONObject info = userInfo(page);
        assertEquals(token, info.getString("token"));
        assertEquals(Utility.getUserId(app()), info.getString("userId"));
        assertEquals("t1", info.getString("topicId"));
        assertEquals(1990, info.getInt("topicPrice"));
        // This purchase carries no activity flag, so the page is told 0.
        assertEquals(0, info.getInt("isActivity"));
        assertEquals("Ann O'Neil", info.getString("nickName"));

        // The page hands back the chosen packet as JSON, and the bridge finishes the page with it
        // as its result.
        js(() -> bridge.getRedPacketInfo("{\"redPacketId\":77,\"redPacketPrice\":500}"));
        assertTrue(page.isFinishing());
        // Robolectric does not route results between activities, so the page's result is fed back
        // to the pay screen by hand.
        shadowOf(pay).receiveResult(forResult.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        // Worked numbers: the 500-cent packet shows as -5.00, and 1990 minus 500 leaves 1490
        // cents, ￥14.90.
        assertTrue(texts(pay).toString(), texts(pay).contains("-5.00") && texts(pay).contains("￥14.90"));
    }

    private <A extends Activity> A open(Class<A> type, Intent intent) {
        // `setup` runs create, start, resume and a first layout, so the page has already loaded
        // its URL when this returns.
        ActivityController<A> c = Robolectric.buildActivity(type, intent.setClass(app(), type)).setup();
        opened.add(c);
        return c.get();
    }

    private WebviewActivity openPage(Intent intent) {
        return open(WebviewActivity.class, intent);
    }

    private static WebviewActivity.NativeInterface bridge(Activity a) {
        return (WebviewActivity.NativeInterface) shadowOf(web(a)).getJavascriptInterface("weikeNative");
    }

    @Test
    public void signedOutPageAsksForLoginThenGetsTheNewUserButAForeignPageGetsNothing() throws Exception {
        // No sign-in here: the page starts signed out.
        startServer(DATA.replace('\'', '"'));
        Constants.TOPICID = "t1";
        WebviewActivity page = openPage(new Intent().putExtra("url", Urls.SERVER_H5 + "/redPacket.html#/"));
        // Signed out, `loginIn` shows the login dialog.
        js(bridge(page)::loginIn);
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login.isShowing());

        token = signIn("wx2", "Bo");   // as the app's login, which then tells every page
        // The page listens for this local broadcast and answers it by pushing fresh user info.
        LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent("cn.talderix.login.success"));
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject info = userInfo(page);
        assertEquals(token, info.getString("token"));
        assertEquals("Bo", info.getString("nickName"));
        // The topic comes from `Constants.TOPICID`, set before the page opened.
        assertEquals("t1", info.getString("topicId"));

        login.dismiss();
        js(bridge(page)::loginIn);             // signed in now: no second login
        // The latest dialog must still be the dismissed one; a second login would have replaced
        // it.
        assertTrue(ShadowDialog.getLatestDialog() == login && !login.isShowing());

        follows(page, "https://other.example/page", false);
        follows(page, Urls.SERVER_H5 + "/service.html", true);
        // A foreign page reached without the link check must not receive the token: after
        // `getUserInfo` the last URL is still that page, with no script evaluated.
        web(page).loadUrl("https://other.example/page");   // reached some other way
        js(bridge(page)::getUserInfo);
        assertEquals("https://other.example/page", evaluated(page));
    }

    @Test
    public void pageOpensTheTopicAndClosesItselfOrOpensTheCertificate() throws Exception {
        start("wx3", "Cy");
        // With `showbutton`, the title bar's right icon is shown.
        WebviewActivity page = openPage(new Intent().putExtra("url", Urls.SERVER_H5 + "/newPeopleGifts.html").putExtra("showbutton", true));
        assertEquals(View.VISIBLE, page.findViewById(R.id.title_iv_right).getVisibility());
        js(() -> bridge(page).gotoBuyTopicWithTopicIdJson("{\"topicId\":\"t1\"}"));
        Intent topic = shadowOf(page).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("t1", topic.getStringExtra("topicId"));
        // The argument is not JSON, so nothing is started. The null also shows the earlier start
        // was consumed.
        js(() -> bridge(page).gotoBuyTopicWithTopicIdJson("t1"));   // not JSON: nothing opens
        assertNull(shadowOf(page).getNextStartedActivity());

        js(() -> bridge(page).closeWebPage("{\"closeType\":\"continueLearning\"}"));
        assertTrue(page.isFinishing());
        // Checked on the application's record: closing to continue learning opens nothing.
        assertNull(shadowOf((Application) app()).getNextStartedActivity());

        WebviewActivity exam = openPage(new Intent().putExtra("url", Urls.SERVER_H5 + "/graduate-exam.html?examPaperId=e1&topicId=t1"));
        js(() -> bridge(exam).closeWebPage("{\"closeType\":\"examPass\"}"));
        assertTrue(exam.isFinishing());
        // Closing an exam that was passed opens the certificate page in the transparent web
        // activity, and that start is read from the application's record.
        Intent certificate = shadowOf((Application) app()).getNextStartedActivity();
        assertEquals(TransWebviewActivity.class.getName(), certificate.getComponent().getClassName());
        assertEquals(Urls.SERVER_H5 + "/graduate-certificate.html", certificate.getStringExtra("url"));
    }

    @Test
    public void examPageAsksBeforeBackLeavesButNotOnOtherKeys() throws Exception {
        start("wx4", "Di");
        WebviewActivity exam = openPage(new Intent().putExtra("url", Urls.SERVER_H5 + "/graduate-exam.html?examPaperId=e1&topicId=t1"));
        exam.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // No dialog has been shown in this test yet, so a volume key must leave it null.
        assertNull(ShadowDialog.getLatestDialog());
        exam.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("退出考试"));
        // Back alone only asks; the exam stays open until the dialog's right button is pressed.
        assertTrue(!exam.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.ui_alert_right).performClick();   // "退出"
        assertTrue(exam.isFinishing());
    }

    @Test
    public void sharesAreRecordedAndTheRecommendRewardGoesBackToThePage() throws Exception {
        start("wx5", "Ed");
        String uid = Utility.getUserId(app());
        Constants.TOPICID = "t1";
        WebviewActivity page = openPage(new Intent().putExtra("url", Urls.SERVER_H5 + "/newPeopleGifts.html"));
        js(() -> bridge(page).shareImageByJs("WEIXIN", Urls.SERVER_PIC + "img/p1.png"));
        // The share record reaches the server on a background request, hence the wait.
        waitUntil("the share record", () -> server.store().records("/share/web").size() == 1);
        JSONObject params = new JSONObject(server.store().records("/share/web").get(0).get("params").getAsString());
        // An image share from this page is recorded with shareType 1 and the current topic.
        assertEquals("1", params.getString("shareType"));
        assertEquals("t1", params.getString("topicId"));

        List<String> shared = new ArrayList<>();
        BroadcastReceiver told = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                shared.add(intent.getStringExtra("key1"));
            }
        };
        // Listens for the share-success broadcast the reply from WeChat triggers, collecting its
        // `key1` extra.
        LocalBroadcastManager.getInstance(app()).registerReceiver(told, new IntentFilter("cn.talderix.wk.share.success"));
        js(() -> bridge(page).gotoRecommendShareWithShareType("WEIXIN_CIRCLE"));
        // A cancelled reply must produce no broadcast, so no reward is asked for.
        wechatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL);   // no reward for a share not made
        assertTrue(shared.toString(), shared.isEmpty());
        js(() -> bridge(page).gotoRecommendShareWithShareType("WEIXIN_CIRCLE"));
        wechatAnswers(BaseResp.ErrCode.ERR_OK);
        // The successful recommend share broadcasts once, tagged `fromRecommend`.
        assertEquals("[fromRecommend]", shared.toString());
        // Unregistered here so later broadcasts in this test are not counted.
        LocalBroadcastManager.getInstance(app()).unregisterReceiver(told);
        waitUntil("the reward in the page", () -> evaluated(page).startsWith("javascript:shareResultToJS({"));
        String js = evaluated(page);
        JSONObject reward = new JSONObject(js.substring("javascript:shareResultToJS(".length(), js.length() - 1));
        // The reward handed to `shareResultToJS` is DATA's `recommendPacketPrice`, 800, marked as
        // new.
        assertEquals(800, reward.getInt("price"));
        assertTrue(reward.getBoolean("isNew"));
        JsonObject share = server.store().records("/share/web").get(1);
        assertEquals(Urls.SERVER_MP + "/newPeopleShare/" + uid, share.get("page").getAsString());
        params = new JSONObject(share.get("params").getAsString());
        // The second record is the circle share: shareChannel 2 and shareType 3, with the user's
        // id in the shared page path.
        assertEquals("2", params.getString("shareChannel"));
        assertEquals("3", params.getString("shareType"));

        // An empty token makes the reward request fail: the page gets `'0'` and a toast is shown.
        Utility.setPreference(app(), "user_login_token", "");   // signed out meanwhile: no reward
        js(() -> bridge(page).gotoRecommendShareWithShareType("WEIXIN"));
        wechatAnswers(BaseResp.ErrCode.ERR_OK);
        waitUntil("the page told of the failure", () -> "javascript:shareResultToJS('0')".equals(evaluated(page)));
        assertEquals("接口异常，请稍候重新尝试分享~", ShadowToast.getTextOfLatestToast());

        // This broadcast carries no `key1` extra, unlike the recommend share's, and the open page
        // finishes on it.
        LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent("cn.talderix.wk.share.success"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());   // a share made elsewhere closes the page
    }

    @Test
    public void certificatePageGetsTheCourseAndCertificateAndItsShareRefreshesTheTopic() throws Exception {
        start("wx6", "Fay O'Hara");
        inTopic("t1");
        // Set directly here; `inTopic` fills only the topic id and detail.
        Constants.COURSEID = "c1";
        int[] refreshes = new int[1];
        // Counts each refresh broadcast; the certificate share should send exactly one.
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {   // as TopicDetailActivity listens
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshes[0]++;
            }
        }, new IntentFilter("certificate_is_issued_and_refreshed"));
        TransWebviewActivity page = open(TransWebviewActivity.class, new Intent().putExtra("url", Urls.SERVER_H5 + "/graduate-certificate.html"));
        assertEquals(Urls.SERVER_H5 + "/graduate-certificate.html", evaluated(page));
        TransWebviewActivity.NativeInterface bridge = (TransWebviewActivity.NativeInterface) shadowOf(web(page)).getJavascriptInterface("weikeNative");
        js(bridge::getUserInfo);
        JSONObject info = userInfo(page);
        assertEquals(token, info.getString("token"));
        assertEquals("t1", info.getString("topicId"));
        assertEquals("c1", info.getString("courseId"));
        assertEquals("e1", info.getString("examPaperId"));
        // `examPaperId` comes from the topic detail, and the topic has no certificate URL yet, so
        // that field is an empty string.
        assertEquals("", info.getString("certificateUrl"));
        assertEquals("Fay O'Hara", info.getString("nickName"));
        follows(page, "http://other.example/", false);
        follows(page, Urls.SERVER_H5 + "/graduate-certificate.html?share=1", true);

        js(() -> bridge.imagePageShareButtonClick("{\"type\":\"WEIXIN\",\"imgUrl\":\"" + Urls.SERVER_PIC + "img/p1.png\",\"pageType\":\"certificationShow\"}"));
        // The share id is stored in preferences once the share log request returns, so its
        // appearance marks the request as done.
        waitUntil("the share's id", () -> !Utility.getShareId(app()).isEmpty());
        JsonObject log = server.store().records("/log/share").get(0);
        assertEquals("1", log.get("method").getAsString());
        // A certificate share is logged with method 1 and the topic id as JSON content parameters.
        assertEquals("{\"topicId\":\"t1\"}", log.get("contentParams").getAsString());
        assertEquals(1, refreshes[0]);
        js(bridge::getUserInfo);
        // The next user info carries the new share id the server issued.
        assertEquals(log.get("newShareId").getAsString(), userInfo(page).getString("shareId"));

        js(() -> bridge.closeWebPage("{\"closeType\":\"certificateClose\"}"));
        assertTrue(page.isFinishing());

        TransWebviewActivity poster = open(TransWebviewActivity.class, new Intent().putExtra("url", Urls.SERVER_H5 + "/course-poster.html"));
        // The poster page also closes itself on a share made elsewhere.
        LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent("cn.talderix.wk.share.success"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(poster.isFinishing());
        closePages();   // a closed page no longer listens
        // `sendBroadcast` returns false when no receiver matches, so no page from this test still
        // listens once its activity is destroyed.
        assertFalse(LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent("cn.talderix.wk.share.success")));
    }

    @Test
    @Config(qualifiers = "w360dp-h2400dp")
    public void viewerOpensAtTheTappedPictureCountsThePagesAndClosesOnATap() throws Exception {
        start("wx7", "Gil");
        Constants.TOPICID = "t1";
        ContentActivity course = open(ContentActivity.class, new Intent().putExtra("courseId", "c1"));
        RecyclerView list = course.findViewById(R.id.rv_content_content);
        // The list fills after the course content is fetched, so the test waits until position 1
        // has a view.
        waitUntil("the pictures", () -> list.getLayoutManager().findViewByPosition(1) != null);
        list.getLayoutManager().findViewByPosition(1).findViewById(R.id.content_4_pic).performClick();
        // Tapping the picture starts the viewer, which is opened here from the started intent.
        ZoomImageActivity viewer = open(ZoomImageActivity.class, shadowOf(course).getNextStartedActivity());
        ViewPager pager = viewer.findViewById(R.id.zoom_pager);
        TextView counter = viewer.findViewById(R.id.zoom_index);
        // The viewer opens at the tapped picture, the second of two, so the counter reads index
        // plus one over the count, "2/2".
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/2", counter.getText().toString());
        // Passes only when both pages exist and each has a drawable loaded from the server.
        waitUntil("the picture from the host", () -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (((ImageView) pager.getChildAt(i)).getDrawable() == null) return false;
            }
            return pager.getChildCount() == 2;
        });
        pager.setCurrentItem(0);
        assertEquals("1/2", counter.getText().toString());
        // A tap on a picture closes the viewer.
        pager.getChildAt(0).performClick();
        assertTrue(viewer.isFinishing());

        ZoomImageActivity.start(course, 0, new ArrayList<String>());
        // With an empty picture list the viewer finishes as soon as it opens.
        assertTrue(open(ZoomImageActivity.class, shadowOf(course).getNextStartedActivity()).isFinishing());
    }
}
