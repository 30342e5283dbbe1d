package com.taldator.weike;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.taldator.weike.mvp.Fragment.HomeFragment;
import com.taldator.weike.mvp.activity.HomeActivity;
import com.taldator.weike.util.Utility;
import com.umeng.message.PushAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 10: WeChat sign-in, session expiry, the "Me" tab, profile, phone, settings, feedback, about. */
public class UserCentreJobsTest extends AppTestBase {
    private static final String[] WX = {"openid", "unionid", "name", "gender", "iconurl", "country", "province", "city"};
    private final List<String> broadcasts = new ArrayList<>();

    @Before
    public void wechatAndGuest() throws Exception {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature("00")};
        shadowOf(app().getPackageManager()).installPackage(wechat);
        Utility.saveBooleanValue(app(), "app_privacy_agree", true);
        BroadcastReceiver r = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                broadcasts.add(i.getAction());
            }
        };
        IntentFilter f = new IntentFilter("cn.talderix.login.success");
        f.addAction("cn.talderix.logout.success");
        LocalBroadcastManager.getInstance(app()).registerReceiver(r, f);
    }

    @After
    public void clearWechat() {
        for (String k : WX) {
            System.clearProperty("wx." + k);
        }
    }

    private void guest() throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("appId", "YOUR_WECHAT_APP_ID");
        Utility.setPreference(app(), "app_login_token", post("/login", "", body).getAsJsonObject("data").get("token").getAsString());
    }

    private HomeActivity openMeTab() throws Exception {
        Field hf = HomeFragment.class.getDeclaredField("sInstance"); // a singleton kept by an earlier test's home screen
        hf.setAccessible(true);
        hf.set(null, null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.bottom_ll_right).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return home;
    }

    @SuppressWarnings("unchecked")
    private static String alias() throws Exception {
        Field f = PushAgent.class.getDeclaredField("mAliases");
        f.setAccessible(true);
        return ((Map<String, String>) f.get(PushAgent.getInstance(app()))).get("WKPushAliasType");
    }

    @Test
    public void signInFromMeTabThroughWechatStoresSessionAndShowsNickname() throws Exception {
        startServer("{}");
        guest();
        System.setProperty("wx.openid", "o1");
        System.setProperty("wx.unionid", "un1");
        System.setProperty("wx.name", "小明");
        System.setProperty("wx.gender", "女");
        HomeActivity home = openMeTab();
        TextView name = home.findViewById(R.id.tv_user_login_name);
        assertEquals(home.getString(R.string.login_end_register), name.getText().toString());

        home.findViewById(R.id.ll_login).performClick();
        AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(login.isShowing());
        login.getWindow().findViewById(R.id.rl_login_weixin).performClick();
        waitUntil("the login log", () -> !server.store().records("/user/login/log").isEmpty());

        Store.User u = server.store().userByOpenId("o1");
        assertEquals("小明", u.nickName);
        assertEquals(2, u.gender);
        assertEquals(u.userId, Utility.getUserId(app()));
        assertEquals(u.userId, alias());
        assertFalse(Utility.getUserToken(app()).isEmpty());
        assertEquals("小明", name.getText().toString());
        assertFalse(login.isShowing());
        assertTrue(broadcasts.contains("cn.talderix.login.success"));
    }

    @Test
    public void aTokenTheServerNoLongerKnowsSignsOutAndHomeReloadsAsGuest() throws Exception {
        startServer("{\"version\":{\"version\":\"9.9.9\",\"downloadUrl\":\"http://dl.example/a.apk\"},\"topics\":[{\"topicId\":\"11\",\"name\":\"Topic\",\"recommended\":true,\"price\":100}]}");
        guest();
        Utility.setPreference(app(), "user_login_token", "u-forgotten");
        Utility.setPreference(app(), "user_login_nickname", "老王");
        HomeActivity home = openMeTab();
        waitUntil("the logout broadcast", () -> broadcasts.contains("cn.talderix.logout.success"));
        assertEquals("", Utility.getUserToken(app()));
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        TextView name = home.findViewById(R.id.tv_user_login_name);
        assertEquals(home.getString(R.string.login_end_register), name.getText().toString());
        RecyclerView series = home.findViewById(R.id.rv_home_course_s);
        waitUntil("the home tab reloaded as a guest", () -> series.getAdapter() != null);

        // Each expiry must leave the HTTP client usable: more expiries than OkHttp runs calls per host at once.
        for (int i = 0; i < 5; i++) {
            broadcasts.clear();
            Utility.setPreference(app(), "user_login_token", "u-forgotten");
            home.findViewById(R.id.rl_version).performClick();
            waitUntil("logout " + i, () -> broadcasts.contains("cn.talderix.logout.success"));
        }
        home.findViewById(R.id.rl_version).performClick();
        waitUntil("the update dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }
}
