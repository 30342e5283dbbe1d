/*
 * Drives the review screens against the local server: a buyer writes a review and sees it under
 * their own and all reviews, an empty or refused review keeps the form open, and the all-reviews
 * list pages by pulling up. Each test starts the server on data(), opens activities through open
 * so closeScreens can tear them down, and reads the screen through shows, which lays the window
 * out before collecting texts. A local broadcast with the comment-success action is what makes an
 * open list reload, both after the form sends and when the test sends it itself.
 */
package com.taldator.weike;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.taldator.weike.scene.global.Urls;
import com.taldator.weike.scene.home.DoCommentActivity;
import com.taldator.weike.scene.home.MyCommentActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 9: write a review, my review and all reviews (J13). */
public class CommentJobsTest extends AppTestBase {

    /**
     * Topic t1 starts with no comments and one course; topic t9 holds 23 comments, n0 to n22, of
     * which only c0 has five stars and a reply. At ten a page that gives pages of 10, 10 and 3,
     * and page 1 shows c22 but not c12, so the list starts from the end of this array.
     */
    static String data() {
        StringBuilder many = new StringBuilder("{\"nickName\":\"n0\",\"content\":\"c0\",\"usefulStars\":5,\"reply\":\"thanks\"}");
        // i runs from 1 to 22, adding 22 comments to c0 for 23 in all.
        for (int i = 1; i < 23; i++) {
            many.append(",{\"nickName\":\"n").append(i).append("\",\"content\":\"c").append(i).append("\",\"usefulStars\":2}");
        }
        return "{\"topics\":[{\"topicId\":\"t1\",\"name\":\"Tea Basics\",\"price\":1990,\"lecturerName\":\"Ann\","
                + "\"lecturerTitle\":\"Master\",\"courses\":[{\"courseId\":\"c1\",\"courseName\":\"Leaves\"}]},"
                + "{\"topicId\":\"t9\",\"name\":\"Busy Tea\",\"price\":990,\"comments\":[" + many + "]}]}";
    }

    /**
     * Every activity a test opened, so each is paused, stopped and destroyed after the test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void closeScreens() {
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
    }

    <T extends Activity> T open(Class<T> type, Intent intent) {
        // setClass on the passed intent lets an intent taken from getNextStartedActivity be opened
        // with its extras intact; setup takes the activity through create, start and resume.
        ActivityController<T> c = Robolectric.buildActivity(type, intent.setClass(app(), type)).setup();
        opened.add(c);
        return c.get();
    }

    static boolean shows(Activity a, String text) {
        // The decor view is measured 1080 px wide with unbounded height and laid out before
        // reading, so rows the adapters added since the last pass are attached and their texts are
        // counted.
        View v = a.getWindow().getDecorView();
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        v.layout(0, 0, 1080, v.getMeasuredHeight());
        return texts(a).contains(text);
    }

    static String toastText() {
        // The app's toast may carry its own view with a ui_toast_text field; a plain toast has no
        // view and its text is read from the shadow.
        View v = ShadowToast.getLatestToast().getView();
        return v == null ? ShadowToast.getTextOfLatestToast() : ((TextView) v.findViewById(R.id.ui_toast_text)).getText().toString();
    }

    static int allCount(Activity a) {
        // Counts the adapter's items, not the rows on screen, so paging is measured whatever fits
        // the window.
        return ((RecyclerView) a.findViewById(R.id.rv_comment_all)).getAdapter().getItemCount();
    }

    /** The user's finger pulls the list up past its end. */
    static void pullUp(Activity a) {
        // Called only for its layout pass, so the refresh layout has a size before it receives
        // touches.
        shows(a, "");
        View layout = a.findViewById(R.id.refresh_comment);
        long t = SystemClock.uptimeMillis();
        // Down at y 500, move to y 100, then up: a 400 px upward drag, all three events stamped
        // with the same time t.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 500, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 100, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    String buyer() throws Exception {
        // Signs in as o1, orders t1 and marks the order paid by its id, so the server treats this
        // user as a buyer of t1.
        String token = signIn("o1", "Amy");
        JsonObject b = new JsonObject();
        b.addProperty("topicId", "t1");
        server.markPaid(post("/order", token, b).getAsJsonObject("data").get("orderId").getAsLong());
        return token;
    }

    @Test
    public void buyerWritesReviewWhichShowsAsMineAndInAll() throws Exception {
        startServer(data());
        String token = buyer();
        // The write link becomes visible only once the screen has loaded, hence the wait before
        // clicking it.
        MyCommentActivity list = open(MyCommentActivity.class, new Intent().putExtra("topicId", "t1").putExtra("isbuyed", true));
        View write = list.findViewById(R.id.tv_comment_docomment);
        waitUntil("the write link", () -> write.getVisibility() == View.VISIBLE);
        write.performClick();
        // Under Robolectric the click only records the intent; the test opens DoCommentActivity
        // itself with that intent so its extras carry over.
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(DoCommentActivity.class.getName(), next.getComponent().getClassName());

        DoCommentActivity d = open(DoCommentActivity.class, next);
        // The header joins lecturerName and lecturerTitle with a hyphen: "Ann" and "Master" give
        // "Ann-Master".
        waitUntil("the topic header", () -> shows(d, "Tea Basics") && shows(d, "Ann-Master"));
        ((RatingBar) d.findViewById(R.id.tv_docomment_rank)).setRating(3);
        // The subtitle follows the rating; three stars must give this text.
        assertEquals("一般", ((TextView) d.findViewById(R.id.tv_docomment_subtitle)).getText().toString());
        ((EditText) d.findViewById(R.id.et_docomment_content)).setText("Lovely course");
        // "Lovely course" is 13 characters, so the counter reads 13 out of 2000.
        assertEquals("13/2000", ((TextView) d.findViewById(R.id.tv_docomment_length)).getText().toString());
        d.findViewById(R.id.btn_docomment_commit).performClick();
        // The form finishes only after the server accepted the review, so finishing marks a
        // successful send.
        waitUntil("the review sent", d::isFinishing);
        assertEquals(d.getString(R.string.submitted_successfully), toastText());
        // The server's store is read directly to confirm the stars and content that were sent.
        Store.Comment c = server.store().comments("t1").get(0);
        assertEquals(3, c.usefulStars);
        assertEquals("Lovely course", c.content);

        // t1 had no reviews, so both the user's section and the all-reviews list must hold exactly
        // the new one after the reload.
        waitUntil("mine and all reloaded", () -> shows(list, "Lovely course") && allCount(list) == 1
                && ((RecyclerView) list.findViewById(R.id.rv_comment_all_my)).getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, list.findViewById(R.id.comment_all_all_none).getVisibility());

        // A long review, then a short one, each announced: mine shows only the newest, the short one at its own height.
        RecyclerView mine = list.findViewById(R.id.rv_comment_all_my);
        String twelveLines = "Long\n1\n2\n3\n4\n5\n6\n7\n8\n9\n10\n11";
        review(token, twelveLines);
        waitUntil("the long review folded", () -> shows(list, twelveLines)
                && mine.getChildAt(0).findViewById(R.id.item_comment_content_more).getVisibility() == View.VISIBLE);
        assertEquals(1, mine.getAdapter().getItemCount());
        TextView more = mine.getChildAt(0).findViewById(R.id.item_comment_content_more);
        // Expanding the row turns the link's text into the collapse label.
        more.performClick();
        assertEquals(list.getString(R.string.pack_up), more.getText().toString());
        review(token, "Short");
        waitUntil("the short review", () -> shows(list, "Short"));
        // Only the newest of the user's reviews is listed, so the count stays at one after each
        // new review.
        assertEquals(1, mine.getAdapter().getItemCount());
        // The reused row view must drop the height it had while the long review was expanded, so
        // the short text gets a WRAP_CONTENT height.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, mine.getChildAt(0).findViewById(R.id.item_comment_content).getLayoutParams().height);
    }

    /** A review saved at the server, announced as DoCommentActivity announces it. */
    void review(String token, String content) throws Exception {
        // The review is posted before the broadcast so the reload the broadcast starts already
        // finds it at the server.
        JsonObject c = new JsonObject();
        c.addProperty("usefulStars", 4);
        c.addProperty("topicId", "t1");
        c.addProperty("content", content);
        post("/topic/comment", token, c);
        LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent("cn.talderix.comment.success"));
    }

    @Test
    public void emptyReviewIsRefusedAndServerRefusalShowsItsMessage() throws Exception {
        startServer(data());
        // No one is signed in in this test, so the server refuses the review once the form sends
        // it.
        DoCommentActivity d = open(DoCommentActivity.class, new Intent().putExtra("topicId", "t1"));
        waitUntil("the topic header", () -> shows(d, "Tea Basics"));
        // Empty content is refused on the device with a toast, before any request.
        d.findViewById(R.id.btn_docomment_commit).performClick();
        assertEquals(d.getString(R.string.evaluation_content_cannot_be_empty), toastText());

        ((EditText) d.findViewById(R.id.et_docomment_content)).setText("nice");
        d.findViewById(R.id.btn_docomment_commit).performClick();
        // The toast must carry the server's refusal message, here read as the toast's plain text.
        waitUntil("the refusal", () -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(d.isFinishing());
        // After the refusal the form stays open with its button clickable again, and the server
        // stored nothing.
        assertTrue(d.findViewById(R.id.btn_docomment_commit).isClickable());
        assertTrue(server.store().comments("t1").isEmpty());
    }

    @Test
    public void allReviewsPageByPullUpToTheFooterAndNonBuyerSeesNoOwnSection() throws Exception {
        startServer(data());
        // Signed in but with no order for t9; isbuyed false hides the user's own section before
        // anything loads.
        String token = signIn("o1", "Amy");
        MyCommentActivity list = open(MyCommentActivity.class, new Intent().putExtra("topicId", "t9").putExtra("isbuyed", false));
        assertEquals(View.GONE, list.findViewById(R.id.ll_mycomment).getVisibility());
        waitUntil("page 1", () -> allCount(list) == 10);
        assertTrue(shows(list, "c22") && !shows(list, "c12"));
        assertEquals(View.GONE, list.findViewById(R.id.comment_all_nomore).getVisibility());
        // A pull without network fails; the next pull asks for page 2 again.
        String api = Urls.SERVER_ADDR;
        // Port 1 on the local host, where the pull's request fails.
        Urls.SERVER_ADDR = "http://127.0.0.1:1/api";
        pullUp(list);
        // The real sleep lets the failing request's thread finish; idling then delivers its
        // failure before the address is restored.
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Urls.SERVER_ADDR = api;
        // The count must go from 10 to 20, so the failed pull did not advance the page the next
        // pull asks for.
        pullUp(list);
        waitUntil("page 2", () -> allCount(list) == 20);
        pullUp(list);
        // The third page holds the last 3 of 23 comments, after which the no-more footer shows.
        waitUntil("page 3", () -> allCount(list) == 23);
        assertEquals(View.VISIBLE, list.findViewById(R.id.comment_all_nomore).getVisibility());
        // c0's five stars show their label, and its reply shows after the app's reply prefix.
        assertTrue(shows(list, "力荐") && shows(list, list.getString(R.string.weike_reply) + "thanks"));
        // A pull after the last page must make no request; the sleep and looper passes give one
        // time to land, and the count stays at 23.
        pullUp(list);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("no page after the last", 23, allCount(list));

        // A review written elsewhere (e.g. from a notice) while this list is open reloads it from page 1.
        JsonObject c = new JsonObject();
        c.addProperty("usefulStars", 4);
        c.addProperty("topicId", "t9");
        c.addProperty("content", "mine too");
        // Posted as Amy for t9; the broadcast makes the open list reload from page 1, with 10
        // items including the new review, and paging then restarts from page 2.
        post("/topic/comment", token, c);
        LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent("cn.talderix.comment.success"));
        waitUntil("the reload", () -> allCount(list) == 10 && shows(list, "mine too"));
        pullUp(list);
        waitUntil("page 2 again", () -> allCount(list) == 20);
    }
}
