/*
 * Plays one course's audio items through a single MediaPlayer. It is driven by play, pause, resume
 * and stop messages sent to mMusicHandler, and it mirrors its status in the seek bar and play
 * button of the current list row given through setProgressBar. Static state and position, plus the
 * list, index and per-item resume times held in Constants, are shared with the rest of the app.
 * When an item ends, its progress is reported to the server and the next audio item of the same
 * course starts. Audio focus is requested on play and resume and released on a user pause or on
 * destroy.
 */
package com.taldator.weike.scene.global;

import android.animation.ObjectAnimator;
import android.app.Service;
import android.content.Intent;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.support.v4.widget.NestedScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.taldator.weike.R;
import com.taldator.weike.http.HttpRequest;
import com.taldator.weike.http.okhttp.callback.StringCallback;
import com.taldator.weike.log.LogUtil;
import com.taldator.weike.scene.MyApplication;
import com.taldator.weike.scene.bean.ContentListBean;
import com.taldator.weike.scene.home.ContentActivity;
import com.taldator.weike.util.Utility;

import okhttp3.Call;

/**
 * Keeps the last created instance in a static field, so callers reach it through getInstance
 * rather than by binding.
 */
public class MusicService extends Service {

    private static final String TAG = "MusicService";
    private MediaPlayer mPlayer;

    /**
     * Set true only when a completion reaches the course's last audio item; nothing in this class
     * sets it back.
     */
    public static boolean isOver = false;

    /**
     * Values for msg.what; the message bundle carries the item under "audio" and a start offset in
     * milliseconds under "playtime".
     */
    public static final int MSG_MUSIC_PLAY = 100;
    public static final int MSG_MUSIC_PAUSE = 101;
    public static final int MSG_MUSIC_RESUME = 102;
    public static final int MSG_MUSIC_STOP = 103;

    /**
     * -99 idle or stopped for another course, -100 index out of range, 0 paused, 1 start requested
     * or preparing, 2 playing or sought; volatile because worker threads write it and other
     * threads read it.
     */
    public static volatile int state = -99;
    /**
     * List index of the item whose playback onPrepared last started; -99 until then.
     */
    public static int position = -99;

    /**
     * Wall-clock time of the last start; pause and stop set it to 0, which makes the completion
     * check skip that item.
     */
    private long mStartPlayTime;
    /**
     * Duration of the item being played, in milliseconds, taken from the list entry.
     */
    private int mDuration;

    private static MusicService musicService;

    private ContentListBean.DataBean mData;
    /**
     * Offset in milliseconds where playback last started, was sought or was read; resume seeks to
     * it and the completion check uses it.
     */
    private int playTime;
    /**
     * Row views given by setProgressBar; they must be set before any message arrives, since
     * handleMessage posts to mSeekBar first.
     */
    private SeekBar mSeekBar;
    private LinearLayoutManager linearLayoutManager;
    private ObjectAnimator mObjectAnimator;

    /**
     * Runs on the main thread, but every action it starts does its player work on a new thread.
     */
    public Handler mMusicHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Posted, so it runs after this handler returns; the player work runs on its own
            // thread, so this check may see the player before or after that work.
            mSeekBar.post(new Runnable() {
                @Override
                public void run() {
                    if (mPlayer.isPlaying()) {
                        mSeekBar.setEnabled(true);
                    } else {
                        mSeekBar.setEnabled(false);
                    }

                }
            });
            Bundle bundle = msg.getData();
            // Each message overwrites mData and playTime, so the "playtime" sent with a resume
            // sets where resume seeks.
            mData = (ContentListBean.DataBean) bundle.getSerializable("audio");
            playTime = bundle.getInt("playtime");
            switch (msg.what) {
                case MSG_MUSIC_PLAY:
                    state = 1;
                    // The URL is the server audio prefix plus the item's content path; playTime is
                    // the start offset.
                    play(Urls.SERVER_AUDIO + mData.getContent(), playTime);
                    break;
                case MSG_MUSIC_PAUSE:
                    state = 0;
                    // The user's pause: no focus gain may resume it, and the focus goes back.
                    mPausedByTransientLossOfFocus = false;
                    pause();
                    break;
                case MSG_MUSIC_RESUME:
                    state = 1;
                    resume();
                    break;
                case MSG_MUSIC_STOP:
                    // Stop leaves state unchanged.
                    stop();
                    break;
                default:
                    break;
            }
        }
    };
    private AudioManager mAudioManager;
    private boolean mPausedByTransientLossOfFocus = false;

    /**
     * A pause made because focus was lost sets mPausedByTransientLossOfFocus, so only that kind of
     * pause is undone when focus comes back.
     */
    private AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

        public void onAudioFocusChange(int focusChange) {
            LogUtil.w("OnAudioFocusChangeListener=" + focusChange + ";mPausedByTransientLossOfFocus="+mPausedByTransientLossOfFocus);
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    // Resumes only after a pause caused by focus loss, and only while
                    // Constants.ISVIDEOCLICK is false.
                    if (!mPlayer.isPlaying() && mPausedByTransientLossOfFocus && !Constants.ISVIDEOCLICK) {
                        mPausedByTransientLossOfFocus = false;
                        resume();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    // Even after a permanent loss the flag is set, so a later gain resumes
                    // playback.
                    if (mPlayer.isPlaying()) {
                        mPausedByTransientLossOfFocus = true;
                        pause();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // Also pauses while an item is still preparing: pause sets state to 0, so
                    // onPrepared then drops the pending start.
                    if (mUpcoming || mPlayer.isPlaying()) {
                        mPausedByTransientLossOfFocus = true;
                        pause();
                    }
                    break;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        musicService = this;
        // The player is created once here and reused for every item through reset in play.
        mPlayer = new MediaPlayer();
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // The player is released and set to null; play creates a new one if it is used again.
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
        if (mObjectAnimator != null) {
            mObjectAnimator.cancel();
        }
        releaseFocus();
        super.onDestroy();
    }

    public static MusicService getInstance() {
        return musicService;
    }

    /**
     * Called by play and resume; released by a user pause and by onDestroy.
     */
    private void requestFocus() {
        // Request audio focus for playback
        if (mAudioManager != null && mAudioFocusListener != null) {
            mAudioManager.requestAudioFocus(mAudioFocusListener,
                    // Use the music stream.
                    AudioManager.STREAM_MUSIC,
                    // Request permanent focus.
                    AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    private void releaseFocus() {
        if (mAudioManager != null && mAudioFocusListener != null)
            mAudioManager.abandonAudioFocus(mAudioFocusListener);
    }

    /**
     * Runs on a new thread and sets state to 2 whether or not the player was playing.
     */
    public void seekTo(final int time) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mPlayer.seekTo(time);
                playTime = time;
                state = 2;
            }
        }).start();
    }

    /**
     * True from the start of play until onPrepared has started playback.
     */
    private boolean mUpcoming;

    /**
     * Shows the loading spinner, prepares the URL asynchronously, then starts and seeks to
     * breakTime in onPrepared. The completion listener chains to the next audio item of the
     * course.
     */
    private void play(final String url, final int breakTime) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                mUpcoming = true;
                mSeekBar.post(new Runnable() {
                    @Override
                    public void run() {
                        mSeekBar.setEnabled(false);
                        LogUtil.w("loading play");
                        // Runs on the main thread through post, because setLoadingIcon changes row
                        // views.
                        setLoadingIcon(true, false);
                    }
                });
                try {
                    if (mPlayer == null) {
                        mPlayer = new MediaPlayer();
                    }
                    requestFocus();
                    // MediaPlayer accepts a new data source only in the idle state, which reset
                    // restores from any earlier state.
                    mPlayer.reset();
                    mPlayer.setDataSource(url);
                    mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mPlayer.prepareAsync();
                    // The duration comes from the list entry at the current index, not from the
                    // player.
                    mDuration = Constants.CURRENT_AUDIO_CONTENTLIST.get(Constants.CURRENT_AUDIO_POSITION).getDuration();
                    mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        public void onPrepared(MediaPlayer mp) {
                            // A pause or stop made during preparation leaves state other than 1,
                            // so the start is dropped.
                            if (1 != state) {
                                return;
                            }
                            state = 2;
                            mSeekBar.post(new Runnable() {
                                @Override
                                public void run() {
                                    // A start at 0 or 1 ms shows progress 1 instead of keeping the
                                    // previous item's value.
                                    if (breakTime <= 1) {
                                        mSeekBar.setProgress(1);
                                    }
                                    mSeekBar.setEnabled(true);
                                    LogUtil.d("onPrepared");
                                    LogUtil.w("loading prepared");
                                    setLoadingIcon(false, true);
                                }
                            });
                            mPlayer.start();
                            mStartPlayTime = System.currentTimeMillis();
                            position = Constants.CURRENT_AUDIO_POSITION;
                            // The seek follows start, so playback begins at the saved breakpoint.
                            mPlayer.seekTo(breakTime);
                            mUpcoming = false;
                            if (!Constants.FLOAT_NEED_SHOW)
                                Constants.FLOAT_NEED_SHOW = true;
                        }
                    });
                    mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // Counts the item as finished only if it was started and the elapsed
                            // wall time covers the rest of it: duration 300000, playTime 120000
                            // and 180000 ms elapsed gives 180000 >= 180000. An early completion
                            // callback does nothing.
                            if (0 != mStartPlayTime && (System.currentTimeMillis() - mStartPlayTime) >= mDuration - playTime) {
                                // Reports the full duration as the stop point, marking the item as
                                // played to the end.
                                if (Constants.CURRENT_AUDIO_POSITION >= 0 && Constants.CURRENT_AUDIO_POSITION < Constants.CURRENT_AUDIO_CONTENTLIST.size()) {
                                    //通知服务器播放完毕
                                    saveCourseProcess(Constants.CURRENT_AUDIO_CONTENTLIST.get(Constants.CURRENT_AUDIO_POSITION).getContentId(),
                                            Constants.CURRENT_AUDIO_CONTENTLIST.get(Constants.CURRENT_AUDIO_POSITION).getDuration(),
                                            Constants.CURRENT_AUDIO_CONTENTLIST.get(Constants.CURRENT_AUDIO_POSITION).getDuration());
                                }
                                // The course shown differs from the course playing, so playback
                                // stops here instead of advancing.
                                if (!Constants.COURSEID.equals(Constants.FLOAT_CURRENT_COURSEID)) {//播放不同的课程
                                    stop();
                                    state = -99;
                                } else {
                                    //同一课程，在列表中寻找下一个音频播放
                                    TextView tv = (TextView) linearLayoutManager.findViewByPosition(Constants.CURRENT_AUDIO_POSITION).findViewById(R.id.content_2_audio_totaltime);
                                    // Sets the finished row's time label back to the item's full
                                    // duration.
                                    formatPlayTime(tv, Constants.CURRENT_AUDIO_CONTENTLIST.get(Constants.CURRENT_AUDIO_POSITION).getDuration());
                                    int size = Constants.CURRENT_AUDIO_CONTENTLIST.size();
                                    if (Constants.CURRENT_AUDIO_POSITION < size && Constants.CURRENT_AUDIO_POSITION >= 0) {
                                        LogUtil.d("size=" + size + "...curpos=" + Constants.CURRENT_AUDIO_POSITION);
                                        // The finished item is the course's last audio item:
                                        // playback stops here. The floating player is hidden only
                                        // when the last audio item comes after the last video
                                        // item.
                                        if (Constants.FLOAT_LAST_VIDEO_AND_AUDIO_INDEX == ContentActivity.lastAudioPosition ) {
                                            //当前为该课程的最后一个
                                            state = 0;
                                            isOver = true;
                                            if ((ContentActivity.lastAudioPosition > ContentActivity.lastVideoPosition)
                                                    && Constants.FLOAT_NEED_SHOW) {
                                                Constants.FLOAT_NEED_SHOW = false;
                                            }
                                            return;
                                        }
                                        //播放下一个
                                        for (int i = Constants.CURRENT_AUDIO_POSITION + 1; i < size; i++) {
                                            if (Constants.CURRENT_AUDIO_CONTENTLIST.get(i).getContentType() == 3) {
                                                Constants.CURRENT_AUDIO_POSITION = i;
                                                LinearLayout row = (LinearLayout) linearLayoutManager.findViewByPosition(i);
                                                ImageView playBtn = (ImageView) row.findViewById(R.id.content_2_audio_play);
                                                playBtn.setImageResource(R.drawable.audio_pause);
                                                mSeekBar = (SeekBar) row.findViewById(R.id.content_2_audio_process);
                                                //接近播放完毕则从头播放
                                                if (Math.abs(Constants.CURRENT_AUDIO_TIMES[i] - Constants.CURRENT_AUDIO_CONTENTLIST.get(i).getDuration()) < 1000)
                                                    Constants.CURRENT_AUDIO_TIMES[i] = 1;

                                                // Set before play, so the onPrepared check accepts
                                                // the new start.
                                                state = 1;
                                                play(Urls.SERVER_PIC + Constants.CURRENT_AUDIO_CONTENTLIST.get(i).getContent(), Constants.CURRENT_AUDIO_TIMES[i]);
                                                mSeekBar.setThumb(getResources().getDrawable(R.drawable.seek_thumb));
                                                if (!isVisibleLocal(row)) {
                                                    // Scrolls the NestedScrollView three parents above
                                                    // the row, so the next row comes into view.
                                                    NestedScrollView sv = (NestedScrollView) row.getParent().getParent().getParent();
                                                    sv.smoothScrollTo(0, (int) row.getY());
                                                }
                                                Constants.FLOAT_LAST_VIDEO_AND_AUDIO_INDEX = i;
                                                return;
                                            }
                                        }
                                    } else {
                                        // The index lies outside the list: the player stops and
                                        // state becomes -100.
                                        stop();
                                        state = -100;
                                        return;
                                    }
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    // A setup failure, such as a bad data source, is only printed; state stays 1
                    // and the seek bar stays disabled.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void pause() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Read before pausing, because getCurrentTime returns a position only while the
                // player is playing.
                final int time = getCurrentTime();
                mSeekBar.post(new Runnable() {
                    @Override
                    public void run() {
                        mSeekBar.setThumb(getResources().getDrawable(R.drawable.seek_thumb_trsptrance));
                        setLoadingIcon(false, false);
                    }
                });
                // A player still preparing cannot pause (it would go to the error state); the
                // start is dropped by onPrepared, as state is 0.
                if (mPlayer.isPlaying()) mPlayer.pause();
                state = 0;
                // A zero start time makes any completion before the next resume count as
                // unfinished.
                mStartPlayTime = 0;
                // A pause on a focus loss keeps the focus request, so the gain that follows it
                // can resume playback.
                if (!mPausedByTransientLossOfFocus) releaseFocus();
                // Saves the time as this item's resume point and reports it; a time of 0 is stored
                // but not reported, since saveCourseProcess needs a positive breakpoint.
                if (Constants.CURRENT_AUDIO_POSITION >= 0 && Constants.CURRENT_AUDIO_POSITION < Constants.CURRENT_AUDIO_TIMES.length) {
                    Constants.CURRENT_AUDIO_TIMES[Constants.CURRENT_AUDIO_POSITION] = time;
                    saveCourseProcess(Constants.CURRENT_AUDIO_CONTENTLIST.get(Constants.CURRENT_AUDIO_POSITION).getContentId(),
                            Constants.CURRENT_AUDIO_CONTENTLIST.get(Constants.CURRENT_AUDIO_POSITION).getDuration(),
                            Constants.CURRENT_AUDIO_TIMES[Constants.CURRENT_AUDIO_POSITION]);
                }
            }
        }).start();
    }

    /**
     * Returns the player to the idle state without changing state or audio focus.
     */
    private void stop() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mPlayer != null) {
                    mPlayer.stop();
                    mPlayer.reset();
                    mStartPlayTime = 0;
                }
            }
        }).start();
    }

    /**
     * Focus is requested on the calling thread before the player starts on a new thread.
     */
    private void resume() {
        requestFocus();
        new Thread(new Runnable() {
            @Override
            public void run() {
                mPlayer.start();
                mStartPlayTime = System.currentTimeMillis();
                // State is 2 if the start took effect and 1 if it did not.
                state = mPlayer.isPlaying() ? 2 : 1;
                // A playTime of 0 leaves the player where it was paused.
                if (0 != playTime) {
                    mPlayer.seekTo(playTime);
                    mSeekBar.post(new Runnable() {
                        @Override
                        public void run() {
                            mSeekBar.setEnabled(true);
                        }
                    });
                }
                if (!Constants.FLOAT_NEED_SHOW)
                    Constants.FLOAT_NEED_SHOW = true;
            }
        }).start();
    }

    /**
     * Returns 0 when there is no player, when state is negative or when nothing is playing;
     * otherwise it also stores the position in playTime.
     */
    public int getCurrentTime() {
        int time = 0;
        if (null != mPlayer && state >= 0) {
            try {
                if (mPlayer.isPlaying()) {
                    time = mPlayer.getCurrentPosition();
                    playTime = time;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return time;
    }

    /**
     * Posts the stop point only when 0 < breakpoint <= duration: duration 300000 with breakpoint 0
     * or 300001 sends nothing. Errors and responses are ignored.
     */
    private void saveCourseProcess(final String contentId, final int duration, final int breakpoint) {
        JsonObject jo = new JsonObject();
        jo.addProperty("topicId", Constants.FLOAT_CURRENT_TOPICID);
        jo.addProperty("courseId", Constants.FLOAT_CURRENT_COURSEID);
        jo.addProperty("contentId", contentId);
        jo.addProperty("duration", duration);
        jo.addProperty("stopPoint", breakpoint);
        if (0 < breakpoint && breakpoint <= duration && duration > 0) {
            HttpRequest.post(
                    HttpRequest.builder().addHeader("Authentication", "Token " + Utility.getVIPToken(MusicService.this)),
                    Urls.SERVER_ADDR + "/course/stop/class",
                    jo, Urls.NET_ID_UPLOAD_COURSE_PROCESS, new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {

                        }

                        @Override
                        public void onResponse(String response, int id) {
                        }
                    });
        }
    }

    /**
     * Binds the service to the list row of the current item; play, pause and completion all use
     * these views.
     */
    public void setProgressBar(LinearLayoutManager lm, SeekBar seekBar) {
        this.mSeekBar = seekBar;
        linearLayoutManager = lm;
    }

    /**
     * True when the view's top edge is not clipped, meaning its visible rectangle starts at 0.
     */
    public static boolean isVisibleLocal(final View view) {
        Rect rect = new Rect();
        view.getLocalVisibleRect(rect);
        return rect.top == 0;
    }

    /**
     * Formats milliseconds as h:mm:ss, or mm:ss under an hour: 3725000 gives 1:02:05 and 65000
     * gives 01:05.
     */
    private void formatPlayTime(final TextView textView, final int duration) {
        int hour, min, sec;
        hour = duration / 1000 / 3600;
        min = (duration / 1000 % 3600) / 60;
        sec = (duration / 1000) % 60;
        StringBuffer sb = new StringBuffer("");
        sb.append(hour == 0 ? "" : hour + ":");
        sb.append(min < 10 ? "0" + min : min);
        sb.append(":");
        sb.append(sec < 10 ? "0" + sec : sec);
        textView.setText(sb.toString());
    }

    /**
     * Must run on the main thread; it looks up the row at Constants.CURRENT_AUDIO_POSITION through
     * the layout manager.
     */
    public void setLoadingIcon(boolean loading, boolean playing) {
        LogUtil.w("loading :" + loading + ";playing:" + playing);
        ViewGroup row = (ViewGroup) linearLayoutManager.findViewByPosition(Constants.CURRENT_AUDIO_POSITION);
        ImageView playBtn = (ImageView) row.findViewById(R.id.content_2_audio_play);
        if (loading && !playing) {
            playBtn.setImageResource(R.drawable.ic_audio_loading);
            playBtn.setPadding(2, 2, 2, 2);
            // Only one spinner animation runs at a time, since any earlier one is cancelled before
            // a new one replaces it.
            if (mObjectAnimator != null && (mObjectAnimator.isStarted() || mObjectAnimator.isRunning())) {
                mObjectAnimator.cancel();
            }
            mObjectAnimator = ObjectAnimator.ofFloat(playBtn, "rotation", 0, 360);
            mObjectAnimator.setDuration(1000);
            mObjectAnimator.setInterpolator(new LinearInterpolator());
            // One turn per second, repeated until the else branch cancels it.
            mObjectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            mObjectAnimator.setRepeatMode(ObjectAnimator.RESTART);
            mObjectAnimator.start();
        } else {
            if (mObjectAnimator != null) {
                mObjectAnimator.cancel();
            }
            int pix = Utility.dp2px(MyApplication.appContext, 5.0F);
            // The 2 px spinner padding is set back to 5 dp and the rotation to 0, so the play or
            // pause icon shows upright.
            playBtn.setPadding(pix, pix, pix, pix);
            playBtn.clearAnimation();
            playBtn.setRotation(0f);
            playBtn.setImageResource(playing ? R.drawable.audio_pause : R.drawable.audio_play);
        }
    }
}
