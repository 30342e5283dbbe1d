/*
 * Exercises the account side of the app against the stub server: WeChat sign-in from the Me tab
 * and its failures, a token the server no longer knows, the Me tab's rows, profile editing with an
 * avatar upload, phone binding, settings with sign-out, and feedback. Before each test a WeChat
 * package is installed, and a receiver records every login and logout broadcast in broadcasts.
 * start then seeds the server, stores a guest token and optionally signs a user in. The WeChat
 * account a sign-in receives comes from the wx.* system properties, which are cleared after each
 * test.
 */
package com.taldator.weike;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.luck.custom.dialog.SweetAlertDialog;
import com.taldator.weike.base.WebviewActivity;
import com.taldator.weike.mvp.Fragment.HomeFragment;
import com.taldator.weike.mvp.activity.HomeActivity;
import com.taldator.weike.scene.home.MyCourseActivity;
import com.taldator.weike.scene.home.UserFragment;
import com.taldator.weike.scene.personalcenter.AboutActivity;
import com.taldator.weike.scene.personalcenter.BindMobileActivity;
import com.taldator.weike.scene.personalcenter.FeedbackActivity;
import com.taldator.weike.scene.personalcenter.SettingActivity;
import com.taldator.weike.scene.personalcenter.UserInfoActivity;
import com.taldator.weike.scene.ui.CustomDialog;
import com.taldator.weike.http.HttpRequest;
import com.taldator.weike.http.HttpRequest2;
import com.taldator.weike.http.okhttp.callback.StringCallback;
import com.taldator.weike.scene.bean.HttpBean;
import com.taldator.weike.scene.bean.RedPacketNumBean;
import com.taldator.weike.util.Utility;
import com.umeng.message.PushAgent;
import com.yalantis.ucrop.UCropActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 10: WeChat sign-in, session expiry, the "Me" tab, profile, phone, settings, feedback, about. */
public class UserCentreJobsTest extends AppTestBase {
    /**
     * The action the app broadcasts locally on logout, and the Me tab's label while signed out.
     */
    private static final String LOGOUT = "cn.talderix.logout.success", SIGNED_OUT = "登录/注册";
    /**
     * Filled on the main thread by the receiver registered before each test; JUnit builds a new
     * instance per test, so each test starts with an empty list.
     */
    private final List<String> broadcasts = new ArrayList<>();

    /**
     * Installs a package under WeChat's package name with a signature so the app finds WeChat
     * present. It also sets the privacy agreement flag and registers the broadcast recorder for
     * login and logout.
     */
    @Before
    public void wechatInstalled() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature("00")};
        shadowOf(app().getPackageManager()).installPackage(wechat);
        Utility.saveBooleanValue(app(), "app_privacy_agree", true);
        IntentFilter f = new IntentFilter("cn.talderix.login.success");
        f.addAction(LOGOUT);
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                broadcasts.add(i.getAction());
            }
        }, f);
    }

    @After
    public void noWechatAccount() {
        // Removes the wx.* properties a test may set, so a later test gets no WeChat account
        // unless it sets one.
        for (String k : new String[]{"openid", "unionid", "name", "gender"}) System.clearProperty("wx." + k);
    }

    /** The server on the data, a guest token as the launcher takes it, and openId signed in unless null. */
    private void start(String data, String openId) throws Exception {
        // Logs in as a guest with the app id the app sends and keeps the token under the
        // launcher's preference key. An open id then upgrades this to a user session with a fixed
        // nickname.
        startServer(data);
        JsonObject body = new JsonObject();
        body.addProperty("appId", "YOUR_WECHAT_APP_ID");
        Utility.setPreference(app(), "app_login_token", post("/login", "", body).getAsJsonObject("data").get("token").getAsString());
        if (openId != null) signIn(openId, "阿花");
    }

    private HomeActivity openMeTab() throws Exception {
        return meTab().get();
    }

    private ActivityController<HomeActivity> meTab() throws Exception {
        Field hf = HomeFragment.class.getDeclaredField("sInstance"); // a singleton kept by an earlier test's home screen
        hf.setAccessible(true);
        // Nulling the static field makes the new home screen build its own fragment.
        hf.set(null, null);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        home.get().findViewById(R.id.bottom_ll_right).performClick();
        // Idles the main looper so the tab switch and its first binding run before the caller
        // reads views.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static String alias() throws Exception {
        // Reads the push agent's private alias map; sign-in binds the user id under
        // WKPushAliasType, and null means no alias is bound.
        Field f = PushAgent.class.getDeclaredField("mAliases");
        f.setAccessible(true);
        return ((Map<String, String>) f.get(PushAgent.getInstance(app()))).get("WKPushAliasType");
    }

    /**
     * The WeChat gender 女 is stored as 2 and the WeChat name becomes the server nickname. The wait
     * is on the login log, because sign-in completes asynchronously.
     */
    @Test
    public void signInFromMeTabThroughWechatStoresSessionAndShowsNickname() throws Exception {
        start("{}", null);
        System.setProperty("wx.openid", "o1");
        System.setProperty("wx.unionid", "un1");
        System.setProperty("wx.name", "小明");
        System.setProperty("wx.gender", "女");
        HomeActivity home = openMeTab();
        assertEquals(SIGNED_OUT, text(home, R.id.tv_user_login_name));
        home.findViewById(R.id.ll_login).performClick();
        AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
        login.getWindow().findViewById(R.id.rl_login_weixin).performClick();
        waitUntil("the login log", () -> !server.store().records("/user/login/log").isEmpty());

        Store.User u = server.store().userByOpenId("o1");
        assertEquals("小明", u.nickName);
        assertEquals(2, u.gender);
        assertEquals(u.userId, alias());
        assertEquals("小明", text(home, R.id.tv_user_login_name));
        assertFalse(login.isShowing());
        assertTrue(broadcasts.contains("cn.talderix.login.success"));
        assertTrue(new File(app().getFilesDir(), "wx_userinfo.dat").exists());   // the profile kept in app-private storage
    }

    /**
     * Each of the four request helpers gets a URL ending in an empty query value. Three record an
     * answer and the last posts with no listener, so the wait needs three answers and two feedback
     * records.
     */
    @Test
    public void signedRequestsWithAnEmptyQueryValueAreSent() throws Exception {
        start("{}", "o12");
        String url = server.apiUrl() + "/redPacket/availableNum?topicId=&end=3", post = server.apiUrl() + "/user/feedback?contactInfo=";
        List<String> answers = new CopyOnWriteArrayList<>();
        HttpRequest.get2(app(), url, 160, new HttpRequest.HttpRequestListener() {
            public void onSuccess(int id, String result) { answers.add(result); }
            public void onFailed(int id, Exception e) { }
        });
        HttpRequest2.get2(url, 160, RedPacketNumBean.class, new HttpRequest2.HttpRequestListener() {
            public void onSuccess(int id, int type, Object result) { answers.add("bean"); }
            public void onFailed(int id, int type, Exception e) { }
        });
        HttpRequest.post(HttpRequest.builder(), post, new JsonObject(), 104, new StringCallback() {
            public void onError(okhttp3.Call call, Exception e, int id) { }
            public void onResponse(String response, int id) { answers.add(response); }
        });
        HttpRequest2.post2(post, new JsonObject(), 104, HttpBean.class, null);
        waitUntil("every answer", () -> answers.size() == 3 && server.store().records("/user/feedback").size() == 2);
    }

    /**
     * Signed out, the settings row opens the login dialog instead of settings. With no WeChat open
     * id the answer is a cancel, which only dismisses the spinner. With the server stopped,
     * sign-in fails with a toast, closes the dialog and leaves the token empty. With WeChat
     * removed, the click is refused.
     */
    @Test
    public void signInRefusedCancelledOrFailedLeavesTheUserSignedOut() throws Exception {
        start("{}", null);
        HomeActivity home = openMeTab();
        home.findViewById(R.id.rl_set).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
        View wechat = login.getWindow().findViewById(R.id.rl_login_weixin);
        wechat.performClick(); // WeChat answers with a cancel
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the spinner
        assertTrue(login.isShowing());
        assertTrue(server.store().records("/user/login/log").isEmpty());

        System.setProperty("wx.openid", "o10");
        server.stop();
        wechat.performClick();
        waitUntil("the failure", () -> "微信登录失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isShowing());
        assertEquals("", Utility.getUserToken(app()));

        shadowOf(app().getPackageManager()).removePackage("com.tencent.mm");
        home.findViewById(R.id.ll_login).performClick();
        wechat.performClick();
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A user token the server rejects, met when the Me tab loads, must clear the token and toast
     * that the session expired. It must also broadcast logout, relabel the tab and reload the home
     * tab as a guest.
     */
    @Test
    public void aTokenTheServerNoLongerKnowsSignsOutAndHomeReloadsAsGuest() throws Exception {
        start("{\"version\":{\"version\":\"9.9.9\",\"downloadUrl\":\"http://dl.example/a.apk\"},"
                + "\"topics\":[{\"topicId\":\"11\",\"name\":\"Topic\",\"recommended\":true,\"price\":100}]}", null);
        Utility.setPreference(app(), "user_login_token", "u-forgotten");
        Utility.setPreference(app(), "user_login_nickname", "老王");
        HomeActivity home = openMeTab();
        waitUntil("the logout broadcast", () -> broadcasts.contains(LOGOUT));
        assertEquals("", Utility.getUserToken(app()));
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(SIGNED_OUT, text(home, R.id.tv_user_login_name));
        RecyclerView series = home.findViewById(R.id.rv_home_course_s);
        waitUntil("the home tab reloaded as a guest", () -> series.getAdapter() != null);

        // Each expiry must leave the HTTP client usable: more expiries than OkHttp runs calls per host at once.
        for (int i = 0; i < 5; i++) {
            // Clearing first makes each wait see this round's logout; the version check is what
            // meets the replanted token.
            broadcasts.clear();
            Utility.setPreference(app(), "user_login_token", "u-forgotten");
            home.findViewById(R.id.rl_version).performClick();
            waitUntil("logout " + i, () -> broadcasts.contains(LOGOUT));
        }
        // The sixth check, sent as a guest, must still get through and offer 9.9.9.
        home.findViewById(R.id.rl_version).performClick();
        waitUntil("the update dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * The server's 1.2.0 is newer than the app's 1.0.0, so the tab flags an update. Each row in
     * the table must start its activity, and web rows carry the H5 address plus their page path.
     */
    @Test
    public void meTabSignedInShowsTheUserOpensEachRowAndFlagsANewerVersion() throws Exception {
        start("{\"version\":{\"version\":\"1.2.0\",\"downloadUrl\":\"http://dl.example/a.apk\"}}", "o9");
        HomeActivity home = openMeTab();
        assertEquals("阿花", text(home, R.id.tv_user_login_name));
        waitUntil("the version label", () -> "有新版本，去更新".equals(text(home, R.id.tv_newVersion)));
        Object[][] rows = {{R.id.ll_login, UserInfoActivity.class, null}, {R.id.rl_course, MyCourseActivity.class, null},
                {R.id.rl_recomment, WebviewActivity.class, "/newPeopleGifts.html"}, {R.id.rl_redpacket, WebviewActivity.class, "/redPacket.html#/"},
                {R.id.rl_set, SettingActivity.class, null}};
        for (Object[] r : rows) {
            home.findViewById((Integer) r[0]).performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(((Class<?>) r[1]).getName(), next.getComponent().getClassName());
            if (r[2] != null) assertEquals(server.h5Url() + r[2], next.getStringExtra("url"));
        }
    }

    /**
     * Reads the fragment's receiver and the broadcast manager's private receiver map, so
     * destroying the home screen is seen to unregister the Me tab's receiver.
     */
    @Test
    public void aClosedHomeLeavesNoLogoutReceiverOfItsMeTab() throws Exception {
        start("{}", "o4");
        ActivityController<HomeActivity> c = meTab();
        Field r = UserFragment.class.getDeclaredField("mReceiver"), all = LocalBroadcastManager.class.getDeclaredField("mReceivers");
        r.setAccessible(true);
        all.setAccessible(true);
        Object receiver = r.get(UserFragment.getInstance());
        Map<?, ?> registered = (Map<?, ?>) all.get(LocalBroadcastManager.getInstance(app()));
        assertTrue(registered.containsKey(receiver));
        c.pause().stop().destroy();
        assertFalse(registered.containsKey(receiver));
    }

    /** The row at a position of a screen's list, after a layout pass. */
    private static View row(Activity a, int pos) {
        // Lays the whole window out at 1080 by 1920 pixels, because
        // findViewHolderForAdapterPosition finds only rows the list has bound.
        View decor = a.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        return ((RecyclerView) a.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(pos).itemView;
    }

    private static String value(Activity a, int pos) {
        return ((TextView) row(a, pos).findViewById(R.id.tv_item_set_value)).getText().toString();
    }

    /**
     * Clicks a button in the most recently shown popup, such as the gender or avatar-source
     * chooser.
     */
    private static void pick(int button) {
        shadowOf((Application) app()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
    }

    /** Sets the wheels of the shown picker and confirms; gives what the first wheel offered. */
    private static String[] pickWheels(int... values) {
        // Walks the latest dialog depth first and keeps the first wheel's labels. It sets the
        // wheels in view order to the given values and clicks 确定. With no wheels it returns null
        // and sets nothing.
        List<View> all = new ArrayList<>();
        collect(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), all);
        String[] first = null;
        for (View v : all) if (v instanceof NumberPicker && first == null) first = ((NumberPicker) v).getDisplayedValues();
        int w = 0;
        for (View v : all) if (v instanceof NumberPicker && w < values.length) ((NumberPicker) v).setValue(values[w++]);
        for (View v : all) if (v instanceof Button && "确定".equals(((Button) v).getText().toString())) v.performClick();
        return first;
    }

    private static void collect(View v, List<View> out) {
        // Adds each view before its children; this pre-order is the order in which pickWheels
        // assigns values.
        out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    private UserInfoActivity openProfile(String openId) throws Exception {
        HomeActivity home = openMeTab();
        home.findViewById(R.id.ll_login).performClick();
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Waits for both the upload token and the nickname row, so avatar uploads and field checks
        // can start.
        waitUntil("the profile", () -> !Utility.getUploadToken(app()).isEmpty() && value(info, 1).equals(server.store().userByOpenId(openId).nickName));
        return info;
    }

    @Test
    public void profileEditsEachFieldAndUploadsANewAvatar() throws Exception {
        start("{}", "o5");
        Store.User u = server.store().userByOpenId("o5");
        // The region row joins province and city directly; the birthday row keeps only the date
        // part.
        u.province = "江苏省";
        u.city = "南京市";
        u.birthday = "1990-05-12 00:00:00";
        UserInfoActivity info = openProfile("o5");
        assertEquals("江苏省南京市", value(info, 3));
        assertEquals("1990-05-12", value(info, 4));

        row(info, 1).performClick();
        CustomDialog nick = (CustomDialog) ShadowDialog.getLatestDialog();
        nick.getEdit().setText(" 花 ");
        nick.findViewById(R.id.ui_nickname_ok).performClick();
        // " 花 " is three characters with its spaces but one after trimming, so it is refused and
        // the dialog stays open.
        assertEquals("昵称不能少于2个字", ShadowToast.getTextOfLatestToast());
        assertTrue(nick.isShowing());
        nick.getEdit().setText("花花");
        nick.findViewById(R.id.ui_nickname_ok).performClick();
        row(info, 2).performClick();
        // The first popup button sets gender 1, shown as 男.
        pick(R.id.btn_pick_ok1);
        row(info, 3).performClick();
        // Values 30 and 0 pick the 31st of the 34 provinces and the first city within it.
        String[] provinces = pickWheels(30, 0);
        assertEquals(34, provinces.length);
        assertEquals("北京市", provinces[0]);
        assertEquals("新疆维吾尔自治区", provinces[30]);
        row(info, 4).performClick();
        // Year, month and day take their values directly: 1995, 3 and 9 become 1995-03-09.
        pickWheels(1995, 3, 9);
        // Each edit posts on its own, so the waits cover the last two. After that, the server and
        // the rows agree, with the region now joined by a middle dot.
        waitUntil("the birthday posted", () -> u.birthday.startsWith("1995-03-09"));
        waitUntil("the city posted", () -> "乌鲁木齐市".equals(u.city));
        assertEquals("花花", u.nickName);
        assertEquals(1, u.gender);
        assertEquals("新疆维吾尔自治区", u.province);
        assertEquals("花花", value(info, 1));
        assertEquals("男", value(info, 2));
        assertEquals("新疆维吾尔自治区·乌鲁木齐市", value(info, 3));
        assertEquals("1995-03-09", value(info, 4));
        assertEquals("花花", Utility.getPreference(app(), "user_login_nickname", ""));

        // A new avatar from the album: the picker's content Uri, cropped, uploaded, its key posted.
        row(info, 0).performClick();
        pick(R.id.btn_pick_ok2);
        Intent album = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 40 by 30 PNG is served for the picked Uri through the content resolver, so the cropper
        // reads real image bytes.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(app().getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png.toByteArray()));
        shadowOf(info).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
        // Runs the crop activity for real and hands its result code and intent back to the
        // profile.
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        shadowOf(info).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // The key must be the app's own upload under wk_avatar/, not a WeChat avatar, and the file
        // must exist in the server's upload directory.
        waitUntil("the avatar posted", () -> u.avatarUrl.startsWith("wk_avatar/") && !u.avatarUrl.contains("wx_"));
        assertTrue(Files.isRegularFile(server.uploadDir().resolve(u.avatarUrl)));
        waitUntil("the header pref", () -> u.avatarUrl.equals(Utility.getPreference(app(), "user_login_headurl", "")));
    }

    /**
     * Row 5 opens binding for result with request code 1012. A sent code starts a 59-second
     * countdown with the button disabled, and the server's code enables confirm. The returned
     * mobile keeps its first three and last four digits: 13812345678 shows as 138****5678.
     */
    @Test
    public void bindPhoneFromProfileSendsACodeCountsDownAndReturnsTheMobile() throws Exception {
        start("{}", "o5");
        UserInfoActivity info = openProfile("o5");
        row(info, 5).performClick();
        ShadowActivity.IntentForResult req = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(1012, req.requestCode);
        BindMobileActivity bind = Robolectric.buildActivity(BindMobileActivity.class, req.intent).setup().get();
        ((EditText) bind.findViewById(R.id.et_phone)).setText("13812345678");
        bind.findViewById(R.id.tv_verifycode).performClick();
        waitUntil("the code sent", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("59秒", text(bind, R.id.tv_verifycode));
        assertFalse(bind.findViewById(R.id.tv_verifycode).isClickable());
        ((EditText) bind.findViewById(R.id.et_verifycode)).setText(server.lastVerifyCode("13812345678"));
        assertTrue(bind.findViewById(R.id.btn_ok).isClickable());
        bind.findViewById(R.id.btn_ok).performClick();
        waitUntil("the bound result", () -> shadowOf(bind).getResultCode() == Activity.RESULT_OK);
        assertEquals("13812345678", server.store().userByOpenId("o5").mobile);
        shadowOf(info).receiveResult(req.intent, Activity.RESULT_OK, shadowOf(bind).getResultIntent());
        assertEquals("138****5678", value(info, 5));
    }

    /**
     * A ten-digit number keeps confirm disabled and is refused before any code is requested. An
     * eleven-digit number with a code never issued shows the server's message, binds nothing and
     * leaves the result cancelled. An already bound number passed as key1 shows masked.
     */
    @Test
    public void bindPhoneRefusesABadNumberAndShowsTheServersWordOnAWrongCode() throws Exception {
        start("{}", "o6");
        BindMobileActivity bind = Robolectric.buildActivity(BindMobileActivity.class, new Intent(app(), BindMobileActivity.class)).setup().get();
        EditText phone = bind.findViewById(R.id.et_phone);
        ((EditText) bind.findViewById(R.id.et_verifycode)).setText("123456");
        phone.setText("1381234567");
        assertFalse(bind.findViewById(R.id.btn_ok).isClickable());
        bind.findViewById(R.id.tv_verifycode).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastVerifyCode("1381234567"));
        phone.setText("13912345678");
        bind.findViewById(R.id.btn_ok).performClick();
        waitUntil("the server's word", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", server.store().userByOpenId("o6").mobile);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(bind).getResultCode());

        BindMobileActivity bound = Robolectric.buildActivity(BindMobileActivity.class,
                new Intent(app(), BindMobileActivity.class).putExtra("key1", "13912345678")).setup().get();
        assertEquals("已绑定：139****5678", text(bound, R.id.bind_phone));
    }

    /**
     * Seeds a push alias, the floating-player preferences and a cache file of 3 << 20 = 3,145,728
     * bytes, which the cache row shows as 3.00MB.
     */
    @Test
    public void settingsClearTheCacheOpenTheirPagesAndSignOut() throws Exception {
        start("{}", "o7");
        PushAgent.getInstance(app()).addAlias(Utility.getUserId(app()), "WKPushAliasType", (ok, m) -> { });
        Utility.saveBooleanValue(app(), "float_need_show_folat", true);
        Utility.setPreference(app(), "float_course_name", "第一课");
        Files.write(new File(app().getCacheDir(), "img.cache").toPath(), new byte[3 << 20]);
        HomeActivity home = openMeTab();
        home.findViewById(R.id.rl_set).performClick();
        SettingActivity set = Robolectric.buildActivity(SettingActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("3.00MB", value(set, 2));
        row(set, 2).performClick();
        // Clearing must empty the cache directory, after which the size row reads 0.0Byte.
        waitUntil("the cache cleared", () -> value(set, 2).equals("0.0Byte"));
        assertEquals(0, app().getCacheDir().listFiles().length);
        // Rows 0 to 3 are feedback, the service page, the cache and about.
        row(set, 0).performClick();
        assertEquals(FeedbackActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
        row(set, 1).performClick();
        assertEquals(server.h5Url() + "/service.html", shadowOf(set).getNextStartedActivity().getStringExtra("url"));
        row(set, 3).performClick();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(set).getNextStartedActivity()).setup().get();
        assertEquals("1.0.0", text(about, R.id.tv_about_version));

        // Sign-out drops the token, push alias and floating-player state, broadcasts logout,
        // finishes settings and relabels the Me tab. Idling runs the queued broadcast first.
        set.findViewById(R.id.btn_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", Utility.getUserToken(app()));
        assertNull(alias());
        assertTrue(broadcasts.contains(LOGOUT));
        assertFalse(Utility.getBooleanValue(app(), "float_need_show_folat"));
        assertEquals("", Utility.getPreference(app(), "float_course_name", "x"));
        assertTrue(set.isFinishing());
        assertEquals(SIGNED_OUT, text(home, R.id.tv_user_login_name));
    }

    /**
     * Content under ten characters is refused first (太短了 has three), then an empty contact, and
     * neither is posted. A valid pair posts once, shows thanks and finishes the screen.
     */
    @Test
    public void feedbackRefusesShortContentOrNoContactThenSendsAndThanks() throws Exception {
        start("{}", "o8");
        FeedbackActivity fb = Robolectric.buildActivity(FeedbackActivity.class, new Intent(app(), FeedbackActivity.class)).setup().get();
        EditText content = fb.findViewById(R.id.et_feedback_content), contact = fb.findViewById(R.id.et_feedback_contact);
        View commit = fb.findViewById(R.id.btn_feedback_commit);
        content.setText("太短了");
        contact.setText("qq 12345");
        commit.performClick();
        assertEquals("反馈内容不能少于10个字", ShadowToast.getTextOfLatestToast());
        content.setText("播放到一半会停下来，请看看");
        contact.setText("");
        commit.performClick();
        assertEquals("联系方式不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(server.store().records("/user/feedback").isEmpty());
        contact.setText("qq 12345");
        commit.performClick();
        waitUntil("the thanks", fb::isFinishing);
        assertEquals("感谢你的反馈", ShadowToast.getTextOfLatestToast());
        JsonObject sent = server.store().records("/user/feedback").get(0);
        assertEquals("播放到一半会停下来，请看看", sent.get("content").getAsString());
        assertEquals("qq 12345", sent.get("contactInfo").getAsString());
    }
}
