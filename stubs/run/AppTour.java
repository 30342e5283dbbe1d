// The start command of the README: runs the app under Robolectric, its host here, against the stand-in
// server with the sample data, from the launcher to the home screen, printing each screen's texts and
// saving each screen as a PNG under target/screens/.
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldator.weike.AppTestBase;
import com.taldator.weike.R;
import com.taldator.weike.mvp.activity.WelcomeActivity;
import com.taldator.weike.util.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppTour extends AppTestBase {

    @Test
    public void tour() throws Exception {
        startServer(new String(Files.readAllBytes(Paths.get("stubs/server/sample-data.json")), StandardCharsets.UTF_8));
        System.out.println("stand-in server: " + server.baseUrl());
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        show("welcome", welcome);
        waitUntil("the guest token", () -> !Utility.getPreference(app(), "app_login_token", "").isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        Intent next = shadowOf(welcome).getNextStartedActivity();
        Activity home = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // About 5 s of main-thread time in 250 ms steps, with real 100 ms sleeps letting work on
        // other threads finish.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(100);
        }
        show("home", home);
        home.findViewById(R.id.bottom_ll_right).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        show("me", home);
    }

    private static void show(String name, Activity activity) throws IOException {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")");
        print(root, 0, 0);
        File out = new File("target/screens/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("   saved " + out);
    }

    /** Prints the texts on the screen, leaving out those of pages scrolled out of sight. */
    private static void print(View view, int x, int y) {
        x += view.getLeft();
        y += view.getTop();
        if (!view.isShown() || x >= 1080 || y >= 1920 || x + view.getWidth() <= 0 || y + view.getHeight() <= 0) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), x - view.getScrollX(), y - view.getScrollY());
            }
        }
    }
}
