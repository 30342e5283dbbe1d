/*
 * Checks a cold start end to end against a test server seeded from a sample-data file. The welcome
 * screen must store a guest login token, then start the home screen and finish. The home screen,
 * built from that started intent, must show a two-page pager and some text.
 */
package com.taldator.weike;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.taldator.weike.mvp.activity.HomeActivity;
import com.taldator.weike.mvp.activity.WelcomeActivity;
import com.taldator.weike.util.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTestBase {

    @Test
    public void launcherGetsGuestTokenThenOpensHomeWithTwoTabs() throws Exception {
        startServer(new String(Files.readAllBytes(Paths.get("stubs/server/sample-data.json")), StandardCharsets.UTF_8));
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The check reads the stored preference with an empty-string default, so it passes only
        // once a token has actually been saved.
        waitUntil("the guest token", () -> !Utility.getPreference(app(), "app_login_token", "").isEmpty());

        // Advances the main looper three seconds of virtual time so that any delayed work the
        // welcome screen posted runs before the started intent is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        // The home screen is built from the exact intent the welcome screen started, so any extras
        // it carried reach the new screen.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, next).setup();
        ViewPager pager = home.get().findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertFalse(texts(home.get()).isEmpty());
    }
}
