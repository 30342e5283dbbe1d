/*
 * Runs end-to-end tests for paying for a topic, sharing topics and unlocking a free topic by a
 * share, each against a local test server seeded with topic JSON. start resets static payment
 * flags, seeds the server, stores a guest token and signs a buyer in. Later helpers authenticate
 * with that buyer's token. Screens are built with Robolectric and chained by reading the intents
 * each one started. WeChat's answers are given by calling onResp on the entry activities with
 * hand-made responses. Assertions check both the screens and the orders and request records the
 * server keeps.
 */
package com.taldator.weike;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taldator.weike.base.TransWebviewActivity;
import com.taldator.weike.base.WebviewActivity;
import com.taldator.weike.scene.global.Constants;
import com.taldator.weike.scene.home.CourseDetailFragment;
import com.taldator.weike.scene.home.TopicDetailActivity;
import com.taldator.weike.scene.personalcenter.PayActivity;
import com.taldator.weike.util.Utility;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import cn.talderix.weike.wxapi.WXEntryActivity;
import cn.talderix.weike.wxapi.WXPayEntryActivity;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 11: purchase with WeChat Pay, sharing a topic, unlocking a free topic by a share. */
public class PurchaseShareJobsTest extends AppTestBase {
    /**
     * A paid topic with one sku and one course, priced 1990 in the smallest currency unit, which
     * shows as ￥19.90. Three of the tests seed the server with it.
     */
    private static final String PAID = "{\"topicId\":\"21\",\"name\":\"理财课\",\"skuId\":\"s21\",\"price\":1990,\"courses\":[{\"courseId\":\"c21\",\"courseName\":\"第一课\"}]}";

    /**
     * Set by start. giftPacket and the direct order post send it, and the sale test puts it back
     * into user_login_token after clearing that preference.
     */
    private String token;

    /**
     * Must run first in each test. A recommended-packet price of 500 is seeded alongside the given
     * topics, and two tokens result: a guest one saved for the app and the buyer's own.
     */
    private void start(String topics) throws Exception {
        Constants.PAY_ORDERID = 0; // static: an earlier test's order would pass the waits on it
        Constants.ISBUYED = false;
        startServer("{\"recommendPacketPrice\":500,\"topics\":[" + topics + "]}");
        JsonObject body = new JsonObject();
        body.addProperty("appId", "YOUR_WECHAT_APP_ID");
        // Takes data.token from the /login response and saves it under the same preference the
        // launch test waits on. Requests the app makes therefore carry a guest token before any
        // user signs in.
        Utility.setPreference(app(), "app_login_token", post("/login", "", body).getAsJsonObject("data").get("token").getAsString());
        token = signIn("p1", "买家");
    }

    /** The new-people gift red packet, as its H5 page gets it. */
    private long giftPacket() throws Exception {
        // Calls the share-packet endpoint directly with channel 3, as the H5 page would, so the
        // server issues one packet to the buyer. Its id is what the tests later pass to
        // choosePacket.
        HttpURLConnection c = (HttpURLConnection) new URL(server.apiUrl() + "/redPacket/recommend/share?channel=3").openConnection();
        c.setRequestProperty("Authentication", "Token " + token);
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            // If data or redPacketId is absent from the response, this line throws a
            // NullPointerException, so a server change fails here rather than at a later price
            // check.
            return JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("data").get("redPacketId").getAsLong();
        }
    }

    /**
     * Opens a topic's detail screen and waits for it to finish loading. The wait passes only when
     * both the cached topic detail is set and the share-or-pay bar is visible.
     */
    private TopicDetailActivity openTopic(String id) throws Exception {
        Field f = CourseDetailFragment.class.getDeclaredField("fragment"); // a singleton kept by an earlier test's topic screen
        f.setAccessible(true);
        f.set(null, null);
        // Cleared so the wait below can only be satisfied by this topic's own load, not by a
        // detail cached from an earlier screen.
        Constants.TOPIC_DETAIL = null;
        TopicDetailActivity tda = Robolectric.buildActivity(TopicDetailActivity.class,
                new Intent(app(), TopicDetailActivity.class).putExtra("topicId", id)).setup().get();
        waitUntil("the topic", () -> Constants.TOPIC_DETAIL != null && tda.findViewById(R.id.rl_shareorpay).getVisibility() == View.VISIBLE);
        return tda;
    }

    /**
     * Throws if the id is missing from the layout or belongs to a view that is not a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Picks a red packet on the H5 page, as its getRedPacketInfo does. */
    private static void choosePacket(PayActivity pay, String json) {
        // Tapping the packet row must start the packet page for result with request code 1011. The
        // page is then built from that exact intent.
        pay.findViewById(R.id.rl_pay_redpacket).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(pay).getNextStartedActivityForResult();
        assertEquals(1011, pick.requestCode);
        WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, pick.intent).setup().get();
        // The object registered as weikeNative on the page's WebView is called directly with the
        // chosen packet's JSON, which sets the page's result.
        WebView web = page.findViewById(R.id.webview);
        ((WebviewActivity.NativeInterface) shadowOf(web).getJavascriptInterface("weikeNative")).getRedPacketInfo(json);
        // Hands the page's result code and data back to the pay screen as its activity result. In
        // the sale test, passing {} this way clears the choice.
        shadowOf(pay).receiveResult(pick.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }

    /**
     * Follows the full paid path. The 500 gift packet lowers ￥19.90 to ￥14.90 (1990 - 500 = 1490),
     * and the resulting order must carry that total and the packet. The order stays unpaid until
     * the server marks it paid and a success response reaches the pay entry screen.
     */
    @Test
    public void subscribeWithARedPacketPaysThroughWechatAndUnlocksTheTopic() throws Exception {
        start(PAID);
        long packet = giftPacket();
        TopicDetailActivity tda = openTopic("21");
        tda.findViewById(R.id.btn_shareorpay).performClick();
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, shadowOf(tda).getNextStartedActivity()).setup().get();
        // The packet count loads asynchronously. Text starting with 1 means the single gift packet
        // has been offered.
        waitUntil("the red packet count", () -> text(pay, R.id.tv_pay_redpacket).startsWith("1"));
        assertEquals("理财课", text(pay, R.id.tv_pay_topic));
        assertEquals("￥19.90", text(pay, R.id.tv_pay_price));
        choosePacket(pay, "{\"redPacketId\":" + packet + ",\"redPacketPrice\":500}");
        assertEquals("￥14.90", text(pay, R.id.tv_pay_price));

        pay.findViewById(R.id.btn_pay).performClick();
        // Waits until the server holds exactly one order and the app has recorded that order's id
        // as the one being paid.
        waitUntil("the order", () -> server.store().orders().size() == 1 && Constants.PAY_ORDERID == server.store().orders().get(0).orderId);
        Store.Order order = server.store().orders().get(0);
        assertEquals(1490, order.total);
        assertEquals(Long.valueOf(packet), order.packetId);
        assertEquals(1, order.status); // WeChat is not here: unpaid
        assertFalse(pay.isFinishing());

        // WeChat Pay's notification reaches the server and its answer reaches the app.
        server.markPaid(order.orderId);
        // A success PayResp handed to the pay entry screen is how the app learns of payment.
        // Idling the main looper lets anything it posted run before the pay screen is checked.
        PayResp paid = new PayResp();
        paid.errCode = BaseResp.ErrCode.ERR_OK;
        Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(paid);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pay.isFinishing());
        // Unlocking is seen in two places: the share-or-pay bar is gone and the static purchased
        // flag is set.
        waitUntil("the topic unlocked", () -> tda.findViewById(R.id.rl_shareorpay).getVisibility() == View.GONE && Constants.ISBUYED);
    }

    /**
     * The sale topic costs 990 against an original 1500. In order, the test covers the sign-in
     * prompt, a packet the server rejects, and a 500 packet taken off the sale price (990 - 500 =
     * 490). It then moves the sale's end time to zero so that paying falls back to the original
     * 1500.
     */
    @Test
    public void payShowsTheSalePriceAsksForSignInShowsOrderErrorsAndOffersTheOriginalPriceOnceTheSaleEnded() throws Exception {
        start("{\"topicId\":\"22\",\"name\":\"限时课\",\"skuId\":\"s22\",\"price\":1500,\"sale\":{\"limitPurchaseId\":\"l22\",\"price\":990,\"endsIn\":3600},"
                + "\"courses\":[{\"courseId\":\"c22\",\"courseName\":\"一\"}]}");
        TopicDetailActivity tda = openTopic("22");
        tda.findViewById(R.id.btn_shareorpay).performClick();
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, shadowOf(tda).getNextStartedActivity()).setup().get();
        assertEquals("￥9.90", text(pay, R.id.tv_pay_price));
        assertEquals("￥15.00", text(pay, R.id.tv_pay_price_origin));

        // With the user token cleared, tapping pay shows an AlertDialog instead of ordering. The
        // token is restored right after.
        Utility.setPreference(app(), "user_login_token", "");
        pay.findViewById(R.id.btn_pay).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        Utility.setPreference(app(), "user_login_token", token);

        choosePacket(pay, "{\"redPacketId\":42,\"redPacketPrice\":100}"); // a packet the server does not offer
        pay.findViewById(R.id.btn_pay).performClick();
        // The latest toast must be exactly the server's error message for the rejected packet.
        waitUntil("the server's word", () -> "红包不可用".equals(ShadowToast.getTextOfLatestToast()));
        // A red packet comes off the sale price, as it does at the server.
        choosePacket(pay, "{\"redPacketId\":" + giftPacket() + ",\"redPacketPrice\":500}");
        assertEquals("￥4.90", text(pay, R.id.tv_pay_price));
        assertEquals("￥15.00", text(pay, R.id.tv_pay_price_origin));
        pay.findViewById(R.id.btn_pay).performClick();
        // The wait for exactly one order, and its total of 490, show that the rejected attempt
        // left no order behind.
        waitUntil("the order", () -> server.store().orders().size() == 1);
        assertEquals(490, server.store().orders().get(0).total);
        // Empty packet JSON clears the choice, so the price returns to the sale price ￥9.90.
        choosePacket(pay, "{}");
        assertEquals("￥9.90", text(pay, R.id.tv_pay_price));

        // Reflection reaches the store's private topic data to set the sale's endMs field.
        Field data = Store.class.getDeclaredField("data"), end = Store.Sale.class.getDeclaredField("endMs");
        data.setAccessible(true);
        end.setAccessible(true);
        end.setLong(((Store.Data) data.get(server.store())).topics.get(0).sale, 0); // the sale ends meanwhile
        pay.findViewById(R.id.btn_pay).performClick();
        // The server's refusal of the ended sale arrives as a dialog with a right button. Pressing
        // it accepts the original price, giving a second order with a total of 1500.
        waitUntil("the original price offer", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_right) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        waitUntil("the order", () -> server.store().orders().size() == 2);
        assertEquals(1500, server.store().orders().get(1).total);
    }

    /**
     * Opens the pay screen as a push would, with key1 true and key2 an order id. The id 999 does
     * not exist and yields the order-error toast, while a real order loads its topic and price.
     */
    @Test
    public void payFromAPushLoadsTheOrderAndAnOrderPaidMeanwhileNeedsNoPayment() throws Exception {
        start(PAID);
        Robolectric.buildActivity(PayActivity.class,
                new Intent(app(), PayActivity.class).putExtra("key1", true).putExtra("key2", "999")).setup().get();
        waitUntil("the order error", () -> "订单异常".equals(ShadowToast.getTextOfLatestToast()));

        JsonObject b = new JsonObject();
        b.addProperty("skuId", "s21");
        b.addProperty("topicId", "21");
        long orderId = post("/order", token, b).getAsJsonObject("data").get("orderId").getAsLong();
        PayActivity pay = Robolectric.buildActivity(PayActivity.class,
                new Intent(app(), PayActivity.class).putExtra("key1", true).putExtra("key2", String.valueOf(orderId))).setup().get();
        waitUntil("the order's topic", () -> "理财课".equals(text(pay, R.id.tv_pay_topic)));
        assertEquals("￥19.90", text(pay, R.id.tv_pay_price));
        pay.findViewById(R.id.btn_pay).performClick();
        waitUntil("the prepay", () -> Constants.PAY_ORDERID == orderId);
        PayResp cancel = new PayResp();
        cancel.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // A cancel response shows the cancelled-payment toast and must leave the pay screen open.
        Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(cancel);
        assertEquals("已取消支付", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pay.isFinishing());

        // Once the server marks the order paid, tapping pay again finishes the screen. The order
        // count staying at one shows that no second order was created.
        server.markPaid(orderId);
        pay.findViewById(R.id.btn_pay).performClick();
        waitUntil("the purchase", pay::isFinishing);
        assertEquals(1, server.store().orders().size());
    }

    /**
     * Returns the weikeNative object from the page's WebView. Callers cast it to the bridge class
     * of the page type they built.
     */
    private static Object js(Activity page) {
        return shadowOf((WebView) page.findViewById(R.id.webview)).getJavascriptInterface("weikeNative");
    }

    /** Opens the topic's share menu and taps a target. */
    private static void share(TopicDetailActivity tda, int target) {
        // Tapping the title's right icon opens the share popup. The grid item at target is then
        // clicked, with target used as both position and id: the tests pass 0 for the poster, 1
        // for friends and 2 for moments.
        tda.findViewById(R.id.title_iv_right).performClick();
        ((GridView) shadowOf((Application) app()).getLatestPopupWindow().getContentView().findViewById(R.id.ui_share_grid))
                .performItemClick(null, target, target);
    }

    /**
     * Returns the request bodies the test server recorded for a path. Tests index into them by the
     * order of the share taps.
     */
    private java.util.List<JsonObject> rec(String path) {
        return server.store().records(path);
    }

    /**
     * Each /share/web record holds its params as a JSON string, parsed here into an object.
     */
    private JsonObject shareParams(int i) {
        return JsonParser.parseString(rec("/share/web").get(i).get("params").getAsString()).getAsJsonObject();
    }

    /**
     * On a free topic the main button shares instead of paying. Sharing through the type 1 poster
     * logs channel 3 with the topic id. Only a successful WeChat share response creates an order,
     * and it is complete with a total of 0.
     */
    @Test
    public void aFreeTopicSharedFromItsPosterUnlocksOnceWechatReportsTheShareDone() throws Exception {
        start("{\"topicId\":\"23\",\"name\":\"免费课\",\"skuId\":\"s23\",\"price\":0,\"courses\":[{\"courseId\":\"c23\",\"courseName\":\"一\"}]}");
        TopicDetailActivity tda = openTopic("23");
        assertEquals("分享给好友", text(tda, R.id.btn_shareorpay));
        tda.findViewById(R.id.btn_shareorpay).performClick();
        Intent poster = shadowOf(tda).getNextStartedActivity();
        assertEquals(server.h5Url() + "/poster.html?type=1", poster.getStringExtra("url"));
        WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, poster).setup().get();
        ((WebviewActivity.NativeInterface) js(page)).shareImageByJs("WEIXIN", server.staticUrl() + "poster.png");
        waitUntil("the share log", () -> rec("/share/web").size() == 1);
        assertEquals("23", shareParams(0).get("topicId").getAsString());
        assertEquals("3", shareParams(0).get("shareChannel").getAsString());

        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        // A cancelled share must change nothing: there is no order, and the bar is still visible
        // after the looper idles.
        shared.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(shared);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.store().orders().isEmpty());
        assertEquals(View.VISIBLE, tda.findViewById(R.id.rl_shareorpay).getVisibility());

        shared.errCode = BaseResp.ErrCode.ERR_OK;
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(shared);
        waitUntil("the topic unlocked", () -> tda.findViewById(R.id.rl_shareorpay).getVisibility() == View.GONE);
        Store.Order order = server.store().orders().get(0);
        // Status 3 with a zero total is the order the share unlock leaves. The paid test's unpaid
        // order had status 1.
        assertEquals(3, order.status);
        assertEquals(0, order.total);
        assertTrue(page.isFinishing());
    }

    @Test
    public void sharingAPaidTopicLogsEachShareAndACertificateShareKeepsItsNewShareId() throws Exception {
        start(PAID);
        TopicDetailActivity tda = openTopic("21");
        share(tda, 1); // friends
        share(tda, 2); // moments
        waitUntil("the share logs", () -> rec("/share/web").size() == 2);
        String page = rec("/share/web").get(0).get("page").getAsString();
        // The shared page must be the mini-program /wxcourse URL with a Base64 p parameter on a
        // single line. The page string is passed as the assertion message so a failure shows it.
        assertTrue(page, page.startsWith(server.mpUrl() + "/wxcourse?p=") && !page.contains("\n"));
        String p = page.substring(page.indexOf("p=") + 2);
        // Decoding p must give exactly userId=<the signed-in user's id>&courseId=21.
        assertEquals("userId=" + Utility.getUserId(app()) + "&courseId=21", new String(Base64.decode(p, Base64.DEFAULT), StandardCharsets.UTF_8));
        assertEquals("1", shareParams(0).get("shareChannel").getAsString());
        assertEquals("2", shareParams(1).get("shareChannel").getAsString());
        share(tda, 0); // the poster
        // For a paid topic the poster target opens poster page type 2, whereas the free topic
        // above used type 1.
        assertEquals(server.h5Url() + "/poster.html?type=2", shadowOf(tda).getNextStartedActivity().getStringExtra("url"));

        // A certificate share (scene 5) is logged at /log/share, and the shareId it returns is kept.
        TransWebviewActivity cert = Robolectric.buildActivity(TransWebviewActivity.class,
                new Intent(app(), TransWebviewActivity.class).putExtra("url", server.h5Url() + "/graduate-certificate.html")).setup().get();
        ((TransWebviewActivity.NativeInterface) js(cert)).imagePageShareButtonClick(
                "{\"type\":\"WEIXIN\",\"imgUrl\":\"" + server.staticUrl() + "cert.png\",\"pageType\":\"certificationShow\"}");
        // Waits until /log/share has one record and the app's stored share id equals the
        // newShareId the server returned in it.
        waitUntil("the new shareId", () -> rec("/log/share").size() == 1
                && Utility.getShareId(app()).equals(rec("/log/share").get(0).get("newShareId").getAsString()));
        JsonObject log = rec("/log/share").get(0);
        // A method of 1 and contentParams naming topic 21 tie the certificate share to the topic
        // opened earlier in this test.
        assertEquals("1", log.get("method").getAsString());
        assertEquals("{\"topicId\":\"21\"}", log.get("contentParams").getAsString());
    }
}
