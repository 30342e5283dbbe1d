/*
 * Extends the jzvd standard player to tie playback to course progress kept in shared static fields
 * of Constants and ContentActivity. setProgressAndText caches the latest position and duration;
 * pausing uploads the cached position as a stop point, completion uploads the full duration, and
 * saveCourseProcess posts both to the server. Starting playback records the item, course and
 * listened counts for a floating player, and the completion paths clear FLOAT_NEED_SHOW when the
 * last video finishes. Going fullscreen picks the orientation from the item's type and records
 * itemPos in CURRENT_VIDEO_INDEX, which the fullscreen branches read.
 */
package com.taldator.weike.scene.ui;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JZVideoPlayerStandard;

import com.google.gson.JsonObject;
import com.taldator.weike.http.HttpRequest;
import com.taldator.weike.http.okhttp.callback.StringCallback;
import com.taldator.weike.log.LogUtil;
import com.taldator.weike.scene.global.Constants;
import com.taldator.weike.scene.global.Urls;
import com.taldator.weike.scene.home.ContentActivity;
import com.taldator.weike.util.Utility;

import okhttp3.Call;

public class MyVideoView extends JZVideoPlayerStandard
{
    private static final String TAG = "JiaoZiVideoPlayer";
    /**
     * Index of this player's item in Constants.CONTENTLIST and CURRENT_VIDEO_TYPE; the completion
     * handlers overwrite it from CURRENT_VIDEO_INDEX when that is non-negative.
     */
    public int itemPos;
    private Context mContext;
    /**
     * Last values passed to setProgressAndText, narrowed to int; the end-of-list test and the
     * progress uploads use them.
     */
    private int position, duration;
    /**
     * Static, so the one-second guard in onStateAutoComplete applies across all player instances.
     */
    private static long lastTime;

    public MyVideoView(Context context)
    {
        super(context);
        this.mContext = context;
    }

    public MyVideoView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.mContext = context;
    }

    @Override
    public void onCompletion()
    {
        LogUtil.i(TAG, "onCompletion: id=" + itemPos);
        super.onCompletion();
        // Uploads with the stop point equal to the duration to mark the item fully played. This
        // runs before itemPos is refreshed, and outside fullscreen saveCourseProcess resets
        // CURRENT_VIDEO_INDEX to -1, so the next line then keeps the current itemPos.
        saveCourseProcess(Constants.CONTENTLIST.get(itemPos).getContentId(), duration, duration);
        itemPos = Constants.CURRENT_VIDEO_INDEX >= 0 ? Constants.CURRENT_VIDEO_INDEX : itemPos;
        // FLOAT_NEED_SHOW is cleared only when this is the last video, it comes after the last
        // audio, and playback ended within 900 of the duration. Example: duration 60000 and
        // position 59200 passes, since 59200 >= 59100.
        if (itemPos == ContentActivity.lastVideoPosition && itemPos > ContentActivity.lastAudioPosition && position >= duration - 900)
            if (Constants.FLOAT_NEED_SHOW)
                Constants.FLOAT_NEED_SHOW = false;
    }

    @Override
    public void onAutoCompletion()
    {
        LogUtil.i(TAG, "onAutoCompletion: ");
        super.onAutoCompletion();
        // Same end-of-list check as onCompletion, but without a progress upload.
        itemPos = Constants.CURRENT_VIDEO_INDEX >= 0 ? Constants.CURRENT_VIDEO_INDEX : itemPos;
        if (itemPos == ContentActivity.lastVideoPosition && itemPos > ContentActivity.lastAudioPosition && position >= duration - 900)
            if (Constants.FLOAT_NEED_SHOW)
                Constants.FLOAT_NEED_SHOW = false;
    }

    @Override
    public void setProgressAndText(int progress, long position, long duration)
    {
        LogUtil.i(TAG, "setProgressAndText: progress=" + progress + ":position=" + position + ":duration=" + duration);
        super.setProgressAndText(progress, position, duration);
        this.position = (int) position;
        this.duration = (int) duration;
    }

    @Override
    public void changeStartButtonSize(int size)
    {
        super.changeStartButtonSize(size);
    }

    @Override
    public int getLayoutId()
    {
        return super.getLayoutId();
    }

    @Override
    public void onStateNormal()
    {
        super.onStateNormal();
    }

    @Override
    public void onStatePreparing()
    {
        super.onStatePreparing();
    }

    @Override
    public void onStatePreparingChangingUrl(int urlMapIndex, long seekToInAdvance)
    {
        super.onStatePreparingChangingUrl(urlMapIndex, seekToInAdvance);
    }

    @Override
    public void onStatePlaying()
    {
        LogUtil.i(TAG, "onStatePlaying: ");
        super.onStatePlaying();
        // Marks that a video is playing, then copies this item's index and the topic, course, name
        // and lecture picture into the FLOAT_ fields for the floating player.
        Constants.ISVIDEOCLICK = true;
        if (!Constants.FLOAT_NEED_SHOW)
            Constants.FLOAT_NEED_SHOW = true;
        Constants.FLOAT_LAST_VIDEO_AND_AUDIO_INDEX = itemPos;
        Constants.FLOAT_CURRENT_TOPICID = Constants.TOPICID;
        Constants.FLOAT_COURSE_NAME = Constants.COURSE_NAME;
        Constants.FLOAT_CURRENT_COURSEID = Constants.COURSEID;
        Constants.FLOAT_CURRENT_LECTURE_PIC = ContentActivity.mLecturePic;
        //给播放音频的次数赋值
        Constants.CURRENT_AUDIO_CONTENTLIST = Constants.CONTENTLIST;
        // CURRENT_AUDIO_CONTENTLIST now refers to the same list object. The listened counts are
        // copied into a fresh array sized to the list; with an empty list the previous array stays
        // as it was.
        int contentLength = Constants.CONTENTLIST.size();
        if (contentLength > 0)
        {
            Constants.CURRENT_AUDIO_TIMES = new int[contentLength];
            for (int k = 0; k < Constants.CONTENTLIST.size(); k++)
                Constants.CURRENT_AUDIO_TIMES[k] = Constants.CONTENTLIST.get(k).getListened();
        }
    }

    @Override
    public void onStatePause()
    {
        LogUtil.i(TAG, "onStatePause: ");
        super.onStatePause();
        // Uploads the cached position as the stop point, so a pause at position 0 sends nothing.
        saveCourseProcess(Constants.CONTENTLIST.get(itemPos).getContentId(), duration, position);
    }

    @Override
    public void onStateError()
    {
        super.onStateError();
    }

    @Override
    public void onStateAutoComplete()
    {
        LogUtil.i(TAG, "onStateAutoComplete: ");
        super.onStateAutoComplete();

        long nowTime = System.currentTimeMillis();
        if (nowTime - lastTime < 1 * 1000)
            return;  //同一个操作在1秒内只会执行一次
        // lastTime moves only when the body runs, so the window counts from the last run: calls at
        // 0, 400 and 1200 ms run, skip and run.
        lastTime = nowTime;
        saveCourseProcess(Constants.CONTENTLIST.get(itemPos).getContentId(), duration, duration);
        itemPos = Constants.CURRENT_VIDEO_INDEX >= 0 ? Constants.CURRENT_VIDEO_INDEX : itemPos;
        if (itemPos == ContentActivity.lastVideoPosition && itemPos > ContentActivity.lastAudioPosition && position >= duration - 900)
            if (Constants.FLOAT_NEED_SHOW)
                Constants.FLOAT_NEED_SHOW = false;
    }

    @Override
    public void startWindowFullscreen() {
        // jzvd reads the orientation for full screen from FULLSCREEN_ORIENTATION.
        FULLSCREEN_ORIENTATION = getFullscreenOrientation();
        super.startWindowFullscreen();
    }

    /**
     * Type 1 gives 0 and type 2 gives 1, and every other value gives 1; in Android's ActivityInfo
     * these are landscape (0) and portrait (1). Storing itemPos in CURRENT_VIDEO_INDEX lets
     * saveCourseProcess, in fullscreen, use this item's content id.
     */
    public int getFullscreenOrientation()
    {
        Constants.CURRENT_VIDEO_INDEX = itemPos;
        return Constants.CURRENT_VIDEO_TYPE[itemPos] == 1 || Constants.CURRENT_VIDEO_TYPE[itemPos] == 2 ? Constants.CURRENT_VIDEO_TYPE[itemPos] - 1 : 1;
    }

    @Override
    public void showWifiDialog()
    {
        super.showWifiDialog();
    }

    @Override
    public void onError(int what, int extra)
    {
        LogUtil.i(TAG, "onError: ");
        super.onError(what, extra);
    }

    @Override
    public void onVideoSizeChanged()
    {
        super.onVideoSizeChanged();
    }

    @Override
    public void onSeekComplete()
    {
        super.onSeekComplete();
    }

    /**
     * In fullscreen the content id is re-read from CURRENT_VIDEO_INDEX; otherwise that index is
     * reset to -1. The request goes out only when 0 < breakpoint <= duration, so a breakpoint of 0
     * or a duration of 0 sends nothing. The token header comes from Utility.getVIPToken, and both
     * response callbacks ignore the outcome.
     */
    private void saveCourseProcess(String contentId, int duration, int breakpoint)
    {
        LogUtil.w(TAG, "currentScreen = " + currentScreen);
        // 2 为全屏状态
        if (currentScreen == SCREEN_WINDOW_FULLSCREEN)
            contentId = Constants.CONTENTLIST.get(Constants.CURRENT_VIDEO_INDEX).getContentId();
        else
            Constants.CURRENT_VIDEO_INDEX = -1;

        JsonObject params = new JsonObject();
        params.addProperty("topicId", Constants.TOPICID);
        params.addProperty("courseId", Constants.COURSEID);
        params.addProperty("contentId", contentId);
        params.addProperty("duration", duration);
        params.addProperty("stopPoint", breakpoint);
        if (breakpoint > 0 && breakpoint <= duration && duration > 0)
            HttpRequest.post(HttpRequest.builder().addHeader("Authentication", "Token " + Utility.getVIPToken(mContext)), Urls.SERVER_ADDR + "/course/stop/class", params, Urls.NET_ID_UPLOAD_COURSE_PROCESS, new StringCallback()
            {
                @Override
                public void onError(Call call, Exception e, int id)
                {
                }

                @Override
                public void onResponse(String response, int id)
                {
                }
            });
    }
}
