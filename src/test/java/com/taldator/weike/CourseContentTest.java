/*
 * Exercises the course page, its audio service and its video player on a 1080x1920 px screen
 * against the local server's DATA, with Robolectric's MediaPlayer fed the lengths of the files the
 * server serves. The @Before hook installs that media provider and a duplicate-dropping event
 * handler, pauses the choreographer and resets the app's static fields; each test then calls
 * start, opens pages with open, and moves time with pass, which advances the looper clock and the
 * wall clock together. One MusicService is created at the first open and shared by later pages in
 * the same test. Stop points are checked through server.store().listened, keyed by the signed-in
 * user's id.
 */
package com.taldator.weike;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.taldator.weike.scene.global.Constants;
import com.taldator.weike.scene.global.MusicService;
import com.taldator.weike.scene.home.ContentActivity;
import com.taldator.weike.scene.ui.MyVideoView;
import com.taldator.weike.util.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.jzvd.JZMediaManager;
import cn.jzvd.JZVideoPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J12: ContentActivity, MusicService and MyVideoView on a phone's screen, 1080x1920 px, that a course's rows overfill. */
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class CourseContentTest extends AppTestBase {
    /**
     * Written with single quotes for readability; start turns them into double quotes. Course c1
     * holds seven contents (text, image, audio x3 of 4000 ms, image, video, audio x4 of 1500 ms,
     * text) and c2 holds a 640x360 video and a 360x640 one. The view count 25299 and the three
     * comments feed the header and comment checks.
     */
    static final String DATA = "{'topics':[{'topicId':'t1','lecturerName':'Li','lecturerTitle':'Prof','lecturerAvatar':'img/li.png',"
            + "'comments':[{'nickName':'A','content':'first'},{'nickName':'B','content':'second'},{'nickName':'C','content':'third'}],"
            + "'courses':[{'courseId':'c1','courseName':'Lesson 1','headImgUrl':'img/c1.png','views':25299,'contents':["
            + "{'contentId':'x1','contentType':1,'content':'Welcome'},{'contentId':'x2','contentType':2,'content':'img/p1.png'},"
            + "{'contentId':'x3','contentType':3,'content':'a/one.wav','duration':4000},{'contentId':'p2','contentType':2,'content':'img/p2.png'},"
            + "{'contentId':'x5','contentType':4,'content':'v/clip.mp4','duration':5000,'width':640,'height':360},"
            + "{'contentId':'x4','contentType':3,'content':'a/two.wav','duration':1500},{'contentId':'t2','contentType':1,'content':'Bye'}]},"
            + "{'courseId':'c2','contents':[{'contentId':'v1','contentType':4,'content':'v/wide.mp4','duration':3000,'width':640,'height':360},"
            + "{'contentId':'v2','contentType':4,'content':'v/tall.mp4','duration':1200,'width':360,'height':640}]}]}]}";

    /**
     * Created by the first open in a test from the intent the activity started, and reused by
     * every later page in that test.
     */
    private ServiceController<MusicService> service;
    private final List<ActivityController<ContentActivity>> opened = new ArrayList<>();
    /**
     * The user id the server returned at sign-in, used to look up stop points in the store.
     */
    private String uid;
    /**
     * Read each time the provider builds a MediaInfo, so changing it in a test affects only
     * players prepared afterwards.
     */
    private int loadingMs = 300;

    /** Robolectric's MediaPlayer plays what the static host serves: a WAV's length is its duration, it takes
     *  loadingMs to get ready, and a video reports its first frame, as on a device. */
    @Before
    public void playerPlaysTheHostsFiles() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            try {
                // DataSource keeps its string in a private field, read by reflection to get the
                // URL the player was given.
                Field f = DataSource.class.getDeclaredField("dataSource");
                f.setAccessible(true);
                HttpURLConnection c = (HttpURLConnection) new URL((String) f.get(ds)).openConnection();
                // A missing file or a failed fetch yields null, so the shadow player has no media
                // info for that source.
                if (c.getResponseCode() != 200) return null;
                try (InputStream in = c.getInputStream()) {
                    // The 44-byte header is removed and 8 data bytes are counted per millisecond:
                    // a file of 32,044 bytes gives 4000 ms.
                    ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo((in.readAllBytes().length - 44) / 8, loadingMs);
                    // The first-frame event is reported 1 ms into playback.
                    info.scheduleInfoAtOffset(1, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
                    return info;
                }
            } catch (Exception e) {
                return null;
            }
        });
        // Robolectric's player queues an event again after a seek while playing; a device reports each once.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            try {
                // The shadow's private handler is swapped for one on the same looper that hands
                // each message to the original.
                Field f = ShadowMediaPlayer.class.getDeclaredField("handler");
                f.setAccessible(true);
                Handler events = (Handler) f.get(shadow);
                f.set(shadow, new Handler(events.getLooper()) {
                    @Override
                    public void handleMessage(Message m) {
                        events.handleMessage(m);
                    }

                    @Override
                    public boolean sendMessageAtTime(Message m, long at) {
                        // A message whose what and obj match one already queued is dropped and
                        // false returned; otherwise it is queued as usual.
                        return !hasMessages(m.what, m.obj) && super.sendMessageAtTime(m, at);
                    }
                });
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        // Frames come with the clock, not ahead of it (else the loading spinner runs the clock on).
        ShadowChoreographer.setPaused(true);
        // The app's static state as a fresh process has it.
        Constants.TOPICID = null;
        Constants.COURSE_NAME = "";
        Constants.FLOAT_CURRENT_TOPICID = "";
        Constants.FLOAT_CURRENT_COURSEID = "";
        Constants.FLOAT_NEED_SHOW = false;
        Constants.CURRENT_AUDIO_POSITION = -1;
        Constants.FLOAT_LAST_VIDEO_AND_AUDIO_INDEX = -1;
        Constants.CURRENT_VIDEO_TYPE = new int[0];
        MusicService.state = -99;
        JZVideoPlayer.WIFI_TIP_DIALOG_SHOWED = false;
    }

    @After
    public void close() {
        for (ActivityController<ContentActivity> c : opened) {
            // Some tests destroy a page themselves; those are skipped here.
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        if (service != null) service.destroy();
    }

    private void start(String openId) throws Exception {
        // DATA's single quotes become double quotes to make valid JSON.
        startServer(DATA.replace('\'', '"'));
        signIn(openId, "Ann");
        uid = Utility.getPreference(app(), "user_login_userid", "");
    }

    /** Opens the course page with the extras its callers put, and lets the system start the service it asks for. */
    private ContentActivity open(String courseId, String key1) throws InterruptedException {
        Intent intent = new Intent(app(), ContentActivity.class).putExtra("courseId", courseId);
        // key1 is put only when given; the float-bar test passes "float".
        if (key1 != null) intent.putExtra("key1", key1);
        ActivityController<ContentActivity> c = Robolectric.buildActivity(ContentActivity.class, intent).setup();
        opened.add(c);
        // Robolectric records the service start without running it, so the test creates
        // MusicService and delivers onStartCommand with start id 1 itself, only on the first open.
        Intent started = shadowOf(c.get()).getNextStartedService();
        assertEquals(MusicService.class.getName(), started.getComponent().getClassName());
        if (service == null) service = Robolectric.buildService(MusicService.class, started).create().startCommand(0, 1);
        RecyclerView list = c.get().findViewById(R.id.rv_content_content);
        // Waits for the content rows, then lets a further 50 ms pass for the rows' own setup.
        passUntil("the content list", () -> list.getAdapter().getItemCount() > 0);
        pass(50);
        return c.get();
    }

    /** Lets the given time pass on both the app's clock and the wall clock (the app mixes them). */
    private static void pass(long ms) throws InterruptedException {
        // Moves in 50 ms steps, so ms is rounded up to the next multiple of 50: pass(1100) takes
        // 22 steps, pass(30) one.
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private static void passUntil(String what, BooleanSupplier condition) throws InterruptedException {
        // At most 200 steps of 50 ms, about ten seconds on each clock, before asserting with the
        // given message.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) pass(50);
        assertTrue(what, condition.getAsBoolean());
    }

    /** A user's tap, after the app's 500 ms double-tap guard. */
    private static void tap(View v) throws InterruptedException {
        // With the 50 ms pass after the previous tap, consecutive taps are at least 470 + 50 = 520
        // ms apart on the wall clock.
        Thread.sleep(470);
        v.performClick();
        pass(50);
    }

    private static View row(Activity a, int position) {
        RecyclerView list = a.findViewById(R.id.rv_content_content);
        // findViewByPosition returns null for a row that is not laid out, so callers use rows that
        // are on screen.
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static SeekBar bar(Activity a, int position) {
        return row(a, position).findViewById(R.id.content_2_audio_process);
    }

    private static int icon(Activity a, int position) {
        // The resource id the ImageView's drawable was made from tells which play or pause icon is
        // showing.
        return shadowOf(((ImageView) row(a, position).findViewById(R.id.content_2_audio_play)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void audioPlaysPausesAndItsStopPointComesBackOnTheNextVisit() throws Exception {
        start("wx1");
        Constants.TOPICID = "t1";          // as TopicDetailActivity and CourseListFragment leave them
        Constants.COURSE_NAME = "Lesson 1";
        ContentActivity a = open("c1", null);
        passUntil("the comments", () -> ((RecyclerView) a.findViewById(R.id.rv_content_comment)).getChildCount() == 2);
        // The audio durations are shown as whole seconds: 4000 ms as 00:04 and 1500 ms as 00:01.
        // Only two of the three comments appear, the last two in reverse order.
        assertEquals(Arrays.asList("Li-Prof", "2.5万人学过", "Welcome", "00:04", "00:01", "Bye", "评论", "C", "third", "B", "second"), texts(a));
        RecyclerView list = a.findViewById(R.id.rv_content_content);
        // The view types follow each content's contentType in DATA's order.
        int[] types = {1, 2, 3, 2, 4, 3, 1};
        for (int i = 0; i < 7; i++) assertEquals(types[i], list.getAdapter().getItemViewType(i));
        assertTrue(row(a, 4).findViewById(R.id.content_5_video) instanceof MyVideoView);

        tap(row(a, 2).findViewById(R.id.content_2_audio_play));
        // The tests treat state 2 as playing, 1 as loading and 0 as paused.
        passUntil("playing", () -> MusicService.state == 2);
        // After 1.1 s of playback the bar has moved, the unread dot is hidden and the pause icon
        // shows.
        pass(1100);
        assertTrue(bar(a, 2).getProgress() > 0);
        assertEquals(View.INVISIBLE, row(a, 2).findViewById(R.id.unread_dot).getVisibility());
        assertEquals(R.drawable.audio_pause, icon(a, 2));

        // A call takes the audio focus for a while: the audio pauses and keeps its focus request, so it plays on after.
        ShadowAudioManager audio = shadowOf(MusicService.getInstance().getSystemService(AudioManager.class));
        // A transient loss pauses the audio without abandoning the focus request, so the later
        // gain on that same listener resumes playback.
        audio.getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        passUntil("paused", () -> MusicService.state == 0);
        assertNull(audio.getLastAbandonedAudioFocusListener());
        audio.getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        passUntil("playing again", () -> MusicService.state == 2);
        // Lost again, the user plays on and then pauses: the focus goes back.
        audio.getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        passUntil("paused", () -> MusicService.state == 0);
        tap(row(a, 2).findViewById(R.id.content_2_audio_play));
        passUntil("playing again", () -> MusicService.state == 2);

        tap(row(a, 2).findViewById(R.id.content_2_audio_play));
        // The user's pause posts the stop point for x3, checked in the store.
        passUntil("the stop point at the server", () -> server.store().listened(uid, "x3") > 0);
        assertNotNull("the user's pause gives the focus back", audio.getLastAbandonedAudioFocusListener());
        int stopPoint = server.store().listened(uid, "x3");
        assertEquals(0, MusicService.state);
        assertEquals(R.drawable.audio_play, icon(a, 2));

        // Back finishes with RESULT_OK, and destroying the page saves the float-bar preferences:
        // the flag, course, topic, course name, lecturer avatar and the playing row index 2.
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        opened.get(0).pause().stop().destroy();
        assertTrue(Utility.getBooleanValue(app(), "float_need_show_folat"));
        assertEquals("c1", Utility.getPreference(app(), "float_last_play_courseId", ""));
        assertEquals("t1", Utility.getPreference(app(), "float_topic_id", ""));
        assertEquals("Lesson 1", Utility.getPreference(app(), "float_course_name", ""));
        assertEquals("img/li.png", Utility.getPreference(app(), "float_teacher_head_portrait", ""));
        assertEquals(2, Utility.getIntValue(app(), "float_last_play_index"));

        ContentActivity again = open("c1", null);
        // The bar shows the stop point as a percentage of x3's 4000 ms: a stop at 1200 ms gives
        // 30.
        assertEquals(stopPoint * 100 / 4000, bar(again, 2).getProgress());
        assertEquals(View.INVISIBLE, row(again, 2).findViewById(R.id.unread_dot).getVisibility());
        // x4 was never played, so its unread dot still shows while x3's stays hidden.
        assertEquals(View.VISIBLE, row(again, 5).findViewById(R.id.unread_dot).getVisibility());
    }

    @Test
    public void aPageOpenedOverAnotherAndClosedLeavesTheFirstPlayingItsOwnRows() throws Exception {
        start("wx6");
        Constants.TOPICID = "t1";
        ContentActivity a = open("c1", null);
        // The first page is stopped but kept, a second is opened over it and destroyed, then the
        // first resumes; its audio row must still start playback and show its state.
        opened.get(0).pause().stop();
        open("c1", null);                  // e.g. from a push notice
        opened.get(1).pause().stop().destroy();
        opened.get(0).restart().resume();
        tap(row(a, 2).findViewById(R.id.content_2_audio_play));
        passUntil("playing", () -> MusicService.state == 2);
        assertEquals(R.drawable.audio_pause, icon(a, 2));
        assertTrue(bar(a, 2).isEnabled());
    }

    private static void drag(SeekBar bar, int progress) throws InterruptedException {
        // Sets the progress and then ends the drag through the listener as a touch would.
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        Thread.sleep(300);   // the app seeks on a thread of its own
    }

    @Test
    public void seekBarMovesPlaybackAndTheEndOfAnAudioPlaysTheNextUntilTheLast() throws Exception {
        start("wx2");
        Constants.TOPICID = "t1";
        ContentActivity a = open("c1", null);
        tap(row(a, 2).findViewById(R.id.content_2_audio_play));
        passUntil("playing", () -> MusicService.state == 2);

        // 50 percent of 4000 ms is 2000 ms; with 100 ms of playback after, the position must lie
        // between 2000 and 2500.
        drag(bar(a, 2), 50);
        pass(100);
        int at = MusicService.getInstance().getCurrentTime();
        assertTrue("at " + at, at >= 2000 && at < 2500);

        // 96 percent of 4000 ms is 3840 ms, 160 ms from the end, so the app jumps to the end: the
        // bar reads 100, x3 is posted as 4000 and playback moves to x4 at row 5.
        drag(bar(a, 2), 96);           // within 800 ms of the end: to the end
        assertEquals(100, bar(a, 2).getProgress());
        passUntil("the next audio", () -> Constants.CURRENT_AUDIO_POSITION == 5 && MusicService.state == 2);
        passUntil("x3 finished", () -> server.store().listened(uid, "x3") == 4000);
        assertEquals(R.drawable.audio_pause, icon(a, 5));
        NestedScrollView page = a.findViewById(R.id.scroll_view);
        // The page scrolls so the newly playing row comes into view.
        passUntil("the page scrolled to it", () -> page.getScrollY() > 0);

        // x4 is the course's last audio, so once its 1500 ms are posted the service pauses at
        // position 5 with the play icon and a full bar.
        passUntil("x4 finished", () -> server.store().listened(uid, "x4") == 1500);
        pass(1100);
        assertEquals(0, MusicService.state);
        assertEquals(5, Constants.CURRENT_AUDIO_POSITION);
        assertEquals(R.drawable.audio_play, icon(a, 5));
        assertEquals(100, bar(a, 5).getProgress());
        assertFalse(Constants.FLOAT_NEED_SHOW);   // the course's last audio, after its video, was heard to its end
        // Scrolled to the bottom, the closing text row at position 6 is on screen.
        page.scrollTo(0, page.getChildAt(0).getHeight());
        assertTrue(row(a, 6).getLocalVisibleRect(new Rect()));
    }

    /** Taps a video's start as a user does, on mobile data: the player asks first; then the display gives it a surface. */
    private static void startVideo(MyVideoView v, boolean askedBefore) throws InterruptedException {
        // WIFI_TIP_DIALOG_SHOWED is reset before each test, so the first video started in a test
        // asks and its positive button accepts; there is no real display, so the surface is handed
        // to the player's texture listener directly.
        v.startButton.performClick();
        pass(50);
        if (!askedBefore) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            pass(50);
        }
        JZMediaManager.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 360, 200);
    }

    @Test
    public void videoIsSizedByAvinfoLeavesFullScreenOnBackAndPostsItsStopPoints() throws Exception {
        start("wx3");
        Constants.TOPICID = "t1";
        ContentActivity a = open("c2", null);
        // Both videos' size entries must be set before their rows are used.
        passUntil("the video sizes", () -> Constants.CURRENT_VIDEO_TYPE[0] != 0 && Constants.CURRENT_VIDEO_TYPE[1] != 0);
        MyVideoView wide = row(a, 0).findViewById(R.id.content_5_video);
        MyVideoView tall = row(a, 1).findViewById(R.id.content_5_video);

        startVideo(wide, false);
        passUntil("the wide video playing", () -> wide.currentState == JZVideoPlayer.CURRENT_STATE_PLAYING);
        // Starting playback records course c2 and row 0 as the float state.
        assertEquals("c2", Constants.FLOAT_CURRENT_COURSEID);
        assertEquals(0, Constants.FLOAT_LAST_VIDEO_AND_AUDIO_INDEX);
        wide.fullscreenButton.performClick();
        // The 640x360 video goes full screen in landscape; the 360x640 one in portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        pass(400);                          // jzvd ignores a Back within 300 ms of going full screen
        a.onBackPressed();
        assertFalse(a.isFinishing());
        // Back leaves full screen for the list view and does not finish the page.
        assertEquals(JZVideoPlayer.SCREEN_WINDOW_LIST, wide.currentScreen);
        pass(600);
        // A click on the start button while playing pauses, which posts v1's stop point.
        wide.startButton.performClick();   // pause
        passUntil("the wide video's stop point", () -> server.store().listened(uid, "v1") > 0);

        startVideo(tall, true);
        passUntil("the tall video playing", () -> tall.currentState == JZVideoPlayer.CURRENT_STATE_PLAYING);
        tall.fullscreenButton.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        pass(400);
        a.onBackPressed();
        // After Back from full screen the tall video plays to its end and its full 1200 ms is
        // posted.
        passUntil("the tall video's end", () -> server.store().listened(uid, "v2") == 1200);
        assertFalse(Constants.FLOAT_NEED_SHOW);   // the course's last item was seen to its end

        // With no video in full screen, Back now finishes the page.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void floatBarReopensThePlayingCourseAndATapWhileLoadingCancelsTheStart() throws Exception {
        start("wx4");
        Constants.TOPICID = "t1";
        ContentActivity a = open("c1", null);
        loadingMs = 1000;                                      // a slow network
        tap(row(a, 5).findViewById(R.id.content_2_audio_play));
        // With 1000 ms of loading the first tap leaves x4 still loading; the second tap during
        // loading must cancel the start.
        assertEquals(1, MusicService.state);                  // still loading
        tap(row(a, 5).findViewById(R.id.content_2_audio_play));
        pass(1000);
        assertEquals(0, MusicService.state);
        assertEquals(R.drawable.audio_play, icon(a, 5));
        // The cancelled start posted nothing, so the store still gives -1 for x4.
        assertEquals(-1, server.store().listened(uid, "x4"));
        loadingMs = 300;

        tap(row(a, 2).findViewById(R.id.content_2_audio_play));
        passUntil("playing", () -> MusicService.state == 2);
        a.onBackPressed();
        opened.get(0).pause().stop().destroy();

        // Opening with "float" restores the playing course's topic t1 over t9, and the page shows
        // x3 as still playing, with an enabled, advancing bar.
        Constants.TOPICID = "t9";   // another topic was opened since; the float bar keeps the playing one
        ContentActivity back = open(Constants.FLOAT_CURRENT_COURSEID, "float");
        assertEquals("t1", Constants.TOPICID);
        assertEquals(R.drawable.audio_pause, icon(back, 2));
        assertTrue(bar(back, 2).isEnabled());
        assertEquals(View.INVISIBLE, row(back, 2).findViewById(R.id.unread_dot).getVisibility());
        int before = bar(back, 2).getProgress();
        pass(1100);
        assertTrue(bar(back, 2).getProgress() > before);
    }

    @Test
    public void anUnknownCourseLeavesTheHeaderListAndCommentsEmpty() throws Exception {
        start("wx5");
        Constants.TOPICID = "t1";
        // Built directly rather than through open, which waits for content rows and a service
        // intent that an unknown course does not give.
        ActivityController<ContentActivity> c = Robolectric.buildActivity(ContentActivity.class,
                new Intent(app(), ContentActivity.class).putExtra("courseId", "c9")).setup();
        opened.add(c);
        // The page closes its wait dialog once the load ends; after that it shows no text, no rows
        // and an empty lecturer picture.
        passUntil("the wait dialog to close", () -> !ShadowDialog.getLatestDialog().isShowing());
        pass(500);
        assertEquals(Arrays.asList(), texts(c.get()));
        assertEquals(0, ((RecyclerView) c.get().findViewById(R.id.rv_content_content)).getAdapter().getItemCount());
        assertEquals("", ContentActivity.mLecturePic);
    }
}
