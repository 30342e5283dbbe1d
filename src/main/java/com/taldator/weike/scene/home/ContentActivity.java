/*
 * Shows one course page: its detail header, its list of content items and up to two comments, each
 * fetched from the server, and it drives playback of the audio rows in that list through
 * MusicService's message handler. State is shared through static Constants fields:
 * COURSEID/TOPICID name the page on screen, while the FLOAT_CURRENT_* fields and CURRENT_AUDIO_*
 * fields name the list that is playing, and audio clicks compare the two to decide between
 * controlling the current list and switching to this one. A self-reposting one-second runnable
 * polls MusicService.state and the play time to update the playing row and the return-to-audio
 * bar. initData uses the views that initView looks up, so it must run after it. onDestroy writes
 * the FLOAT_* values to preferences.
 */
package com.taldator.weike.scene.home;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.support.v4.widget.NestedScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.luck.custom.dialog.SweetAlertDialog;
import com.taldator.weike.R;
import com.taldator.weike.base.BaseActivity;
import com.taldator.weike.http.HttpRequest;
import com.taldator.weike.http.okhttp.callback.StringCallback;
import com.taldator.weike.log.LogUtil;
import com.taldator.weike.scene.bean.ContentBean;
import com.taldator.weike.scene.bean.ContentCommentBean;
import com.taldator.weike.scene.bean.ContentListBean;
import com.taldator.weike.scene.bean.MediaInfoBean;
import com.taldator.weike.scene.global.Constants;
import com.taldator.weike.scene.global.MusicService;
import com.taldator.weike.scene.global.Urls;
import com.taldator.weike.scene.model.CommentModel;
import com.taldator.weike.scene.ui.GlideRequestListener;
import com.taldator.weike.util.Utility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * One onClick serves both the back arrow and the return-to-audio bar; each row's audio controls go
 * through the adapter listener set up in initData.
 */
public class ContentActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ContentActivity";

    private ImageView iv_left;
    private TextView tv_title;

    private TwinklingRefreshLayout tl_content;  //刷新控件
    private RecyclerView mCommentRecyclerview;  //评论列表
    private RecyclerView mContentRecyclerview;  //课程列表
    private CommentAdapter mCommentAdapter;
    private List<CommentModel> mCommentList;
    private ContentListAdapter mContentAdapter;

    private SweetAlertDialog mSweetAlertDialog;

    private LinearLayout ll_pinglun;   //评论 头部
    /**
     * Static, along with contentLayoutManager, so the static mHandler can reach them. Both point at
     * the views of the page in front: set when a page is initialised, and again when it resumes.
     */
    private static NestedScrollView mScrollView;
    /**
     * Bar that is shown when the playing audio row has scrolled out of sight; showReturnAudioBtn
     * toggles it and a click scrolls back to that row.
     */
    private LinearLayout returnAudioBtn;
    /**
     * Arrow inside the bar; showReturnAudioBtn picks its up or down image from the last recorded
     * top of the playing row.
     */
    private View returnAudioIcon;
    private ImageView iv_0_head;
    private TextView tv_1_title;
    private ImageView iv_1_pic;
    private TextView tv_1_name;
    private TextView tv_1_time;

    /**
     * Course id from the "courseId" extra; all three request URLs are built from it.
     */
    private String mCourseId;
    /**
     * Replaced by the server list when it loads; updateCurrentAudioData and loadContentListData
     * publish this same list object into Constants, so they share it.
     */
    private List<ContentListBean.DataBean> mContentList;
    /**
     * Lecturer avatar path without the server prefix; set on a successful detail load, "" on
     * failure or a non-200 code, and copied to FLOAT_CURRENT_LECTURE_PIC by
     * updateCurrentAudioData.
     */
    public static String mLecturePic;
    /**
     * Number of picture items (type 2) whose index is below CURRENT_AUDIO_POSITION, counted when
     * the list loads.
     */
    public static int picCount;
    /**
     * Index of the last video item (type 4) in the loaded list, or -1 if there is none.
     */
    public static int lastVideoPosition;
    /**
     * Index of the last audio item (type 3), or -1; when that row plays to its end the refresh
     * runnable sets MusicService.state to -99.
     */
    public static int lastAudioPosition;

    private static LinearLayoutManager contentLayoutManager;
    /**
     * Any message sent here waits 200 ms, then scrolls the page so the row at
     * FLOAT_LAST_VIDEO_AND_AUDIO_INDEX is at the top; nothing happens if that row is not laid out.
     * Returning false lets the Handler's own handleMessage run, which a plain Handler leaves
     * empty.
     */
    public static Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            mScrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    View itemView = contentLayoutManager.findViewByPosition(Constants.FLOAT_LAST_VIDEO_AND_AUDIO_INDEX);
                    if (itemView != null) {
                        mScrollView.smoothScrollTo(0, (int) itemView.getY());
                    }
                }
            }, 200);

            return false;
        }
    });
    /**
     * Row the refresh runnable last treated as playing; -99 means none yet, and a float entry
     * presets it to CURRENT_AUDIO_POSITION.
     */
    private int cur_audio = -99;
    /**
     * True only when the "key1" extra is "float"; it makes loadContentListData take its topic from
     * FLOAT_CURRENT_TOPICID.
     */
    private boolean fromFloatButton = false;
    /**
     * Contents of picture items in list order, handed to the adapter with setPicList.
     */
    private List<String> mPicList = new ArrayList<>();


    @Override
    public int getRootViewId() {
        return R.layout.activity_content;
    }

    @Override
    public void initView() {
        iv_left = (ImageView) findViewById(R.id.title_iv_left);
        tv_title = (TextView) findViewById(R.id.title_tv_title);

        // The title text is hidden, so the bar shows only the back arrow.
        tv_title.setVisibility(View.GONE);
        iv_left.setVisibility(View.VISIBLE);
        iv_left.setOnClickListener(this);

        tl_content = (TwinklingRefreshLayout) findViewById(R.id.refresh_content);
        mScrollView = (NestedScrollView) findViewById(R.id.scroll_view);
        iv_0_head = (ImageView) findViewById(R.id.content_0_img);
        tv_1_title = (TextView) findViewById(R.id.content_1_contenttitle);
        iv_1_pic = (ImageView) findViewById(R.id.content_1_teacherpic);
        tv_1_name = (TextView) findViewById(R.id.content_1_teachername);
        tv_1_time = (TextView) findViewById(R.id.content_1_time);


        ll_pinglun = (LinearLayout) findViewById(R.id.ll_pinglun);
        returnAudioBtn = (LinearLayout) findViewById(R.id.return_current_audio);
        returnAudioIcon = findViewById(R.id.return_current_audio_icon);
        mCommentRecyclerview = (RecyclerView) findViewById(R.id.rv_content_comment);
        mContentRecyclerview = (RecyclerView) findViewById(R.id.rv_content_content);

        // The back arrow and this bar are the only views wired to onClick.
        returnAudioBtn.setOnClickListener(this);
    }

    @Override
    public void initData() {
        //取到课程id
        Intent intent = getIntent();
        mCourseId = intent.getStringExtra("courseId");
        // Stored globally because every same-list check in this class compares COURSEID with
        // FLOAT_CURRENT_COURSEID.
        Constants.COURSEID = mCourseId;
        Constants.ISVIDEOCLICK = false;

        LogUtil.d(TAG, "initData:courseId=" + Constants.COURSEID);

        // Pull-to-refresh and load-more are both off, so data arrives only through the single
        // loadNetData call.
        tl_content.setEnableRefresh(false);
        tl_content.setEnableLoadmore(false);
        tl_content.setOverScrollMode(View.OVER_SCROLL_NEVER);
        tl_content.setEnableOverScroll(false);

        //评论
        mCommentList = new ArrayList<>();
        mCommentAdapter = new CommentAdapter(this, mCommentList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mCommentRecyclerview.setLayoutManager(linearLayoutManager);
        mCommentRecyclerview.setAdapter(mCommentAdapter);
        mCommentRecyclerview.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Both lists scroll with the outer NestedScrollView instead of on their own, which is why
        // the return bar watches the scroll view's scroll events.
        mCommentRecyclerview.setNestedScrollingEnabled(false);

        //课程列表
        mContentList = new ArrayList<>();
        mContentAdapter = new ContentListAdapter(this, mContentList);
        // Kept in a static field for mHandler; findViewByPosition on it returns null for rows that
        // are not laid out, which most lookups below check.
        contentLayoutManager = new LinearLayoutManager(this);
        mContentRecyclerview.setLayoutManager(contentLayoutManager);
        mContentRecyclerview.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mContentRecyclerview.setNestedScrollingEnabled(false);

        // Every scroll re-checks whether the return-to-audio bar should show.
        mScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                showReturnAudioBtn();
            }
        });

        mContentAdapter.setOnAudioItemClickListener(new ContentListAdapter.OnAudioItemClickListener() {
            @Override
            public void onCoverClick(int position) {
                // Kept so onDestroy can persist it as float_last_play_index, and so mHandler can
                // scroll back to it.
                Constants.FLOAT_LAST_VIDEO_AND_AUDIO_INDEX = position;
                LogUtil.d(TAG, "onCoverClick: position=" + position + ";curpos=" + Constants.CURRENT_AUDIO_POSITION);
                // True when this page is the list that is playing; then the click controls
                // playback within it, otherwise the else branch switches playback to this page's
                // list.
                if (Constants.TOPICID.equals(Constants.FLOAT_CURRENT_TOPICID) && Constants.COURSEID.equals(Constants.FLOAT_CURRENT_COURSEID)) {
                    //同一个topic 和 课程
                    ViewGroup itemView = (ViewGroup) contentLayoutManager.findViewByPosition(position);
                    ImageView imageView = itemView.findViewById(R.id.content_2_audio_play);
                    SeekBar seekBar = itemView.findViewById(R.id.content_2_audio_process);
                    TextView playTime = itemView.findViewById(R.id.content_2_audio_totaltime);

                    // Ids can match while no list has been published yet; publishing this page's
                    // list and listened times here keeps the lookups below from reading a null
                    // list.
                    if (Constants.CURRENT_AUDIO_CONTENTLIST == null){
                        updateCurrentAudioData();
                    }
                    // A different row in the same list: the previous row, if laid out, is set back
                    // to its idle look and its position is saved before the new row starts.
                    if (Constants.CURRENT_AUDIO_POSITION != position) {
                        if (Constants.CURRENT_AUDIO_POSITION >= 0) {
                            ViewGroup preItemView = (ViewGroup) contentLayoutManager.findViewByPosition(Constants.CURRENT_AUDIO_POSITION);
                            if (preItemView != null) {
                                ImageView preIv = preItemView.findViewById(R.id.content_2_audio_play);
                                if (preIv != null) {
                                    SeekBar preSeek = preItemView.findViewById(R.id.content_2_audio_process);
                                    TextView prePlayTime = preItemView.findViewById(R.id.content_2_audio_totaltime);
                                    preIv.setImageResource(R.drawable.audio_play);
                                    preSeek.setThumb(getResources().getDrawable(R.drawable.seek_thumb_trsptrance));  //变为透明
                                    preSeek.setEnabled(false);

                                    //点击其他音频，目前缓存的音频状态
                                    LogUtil.w("loading click another");
                                    MusicService.getInstance().setLoadingIcon(false, false);
                                    formatPlayTime(prePlayTime,Constants.CURRENT_AUDIO_CONTENTLIST.get(Constants.CURRENT_AUDIO_POSITION).getDuration());
                                    // The saved position comes from the previous row's bar; for
                                    // example a 200000 ms item at 40% stores 200000*40/100 = 80000
                                    // ms, which saveCourseProcess then reports.
                                    Constants.CURRENT_AUDIO_TIMES[Constants.CURRENT_AUDIO_POSITION] = Constants.CURRENT_AUDIO_CONTENTLIST.get(Constants.CURRENT_AUDIO_POSITION).getDuration()*preSeek.getProgress()/100;
                                    saveCourseProcess(Constants.CURRENT_AUDIO_CONTENTLIST.get(Constants.CURRENT_AUDIO_POSITION).getContentId(), Constants.CURRENT_AUDIO_CONTENTLIST.get(Constants.CURRENT_AUDIO_POSITION).getDuration(), Constants.CURRENT_AUDIO_TIMES[Constants.CURRENT_AUDIO_POSITION]);
                                }
                            }
                        }
                        // Updated before the play message, so the next refresh tick sees the new
                        // row and resets the one held in cur_audio.
                        Constants.CURRENT_AUDIO_POSITION = position;
                        seekBar.setThumb(getResources().getDrawable(R.drawable.seek_thumb));  //变为可见
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("audio", Constants.CURRENT_AUDIO_CONTENTLIST.get(position));
                        // A stored time within 1000 ms of the duration counts as finished; for
                        // example 179500 of 180000 ms is reset to 1, so the item plays again from
                        // the start.
                        if (Math.abs(Constants.CURRENT_AUDIO_TIMES[position] - Constants.CURRENT_AUDIO_CONTENTLIST.get(position).getDuration()) < 1000) {  //播放到最后,再次点击
                            Constants.CURRENT_AUDIO_TIMES[position] = 1;
                        }
                        bundle.putInt("playtime", Constants.CURRENT_AUDIO_TIMES[position]);
                        Message message = new Message();
                        message.setData(bundle);
                        // MSG_MUSIC_PLAY starts the bundled audio at "playtime". The same-row branch
                        // below sends MSG_MUSIC_PAUSE from states 1 and 2, MSG_MUSIC_RESUME from
                        // state 0, and MSG_MUSIC_PLAY from any other state.
                        message.what = MusicService.MSG_MUSIC_PLAY;
                        MusicService.getInstance().mMusicHandler.sendMessage(message);
                        MusicService.getInstance().setProgressBar(contentLayoutManager, seekBar);

                    } else {
                        //点击同一个选项
                        Bundle bundle = new Bundle();
                        // Same row clicked again: the bundle is built as for a new row, and the
                        // state checks below choose whether it pauses, resumes or plays.
                        bundle.putSerializable("audio", Constants.CURRENT_AUDIO_CONTENTLIST.get(position));
                        if (Math.abs(Constants.CURRENT_AUDIO_TIMES[position] - Constants.CURRENT_AUDIO_CONTENTLIST.get(position).getDuration()) < 1000) {  //播放到最后(可能不会到100%)
                            Constants.CURRENT_AUDIO_TIMES[position] = 1;
                        }
                        bundle.putInt("playtime", Constants.CURRENT_AUDIO_TIMES[position]);
                        Message message = new Message();
                        message.setData(bundle);

                        //播放/暂停
                        if (MusicService.state == 1) {  //loading
                            if (imageView.getAnimation() != null) {
                                imageView.getAnimation().cancel();
                            }
                            //点击loading图标
                            LogUtil.w("loading current cache");
                            MusicService.getInstance().setLoadingIcon(false, false);
                            imageView.setImageResource(R.drawable.audio_play);
                            imageView.clearAnimation();
                            imageView.setRotation(0);
                            seekBar.setEnabled(false);
                            seekBar.setThumb(getResources().getDrawable(R.drawable.seek_thumb_trsptrance));  //变为透明
                            message.what = MusicService.MSG_MUSIC_PAUSE;
                            formatPlayTime(playTime,Constants.CURRENT_AUDIO_CONTENTLIST.get(Constants.CURRENT_AUDIO_POSITION).getDuration());
                        } else if (MusicService.state == 2) {  //暂停
                            if (imageView.getAnimation() != null) {
                                imageView.getAnimation().cancel();
                            }
                            imageView.setImageResource(R.drawable.audio_play);
                            imageView.clearAnimation();
                            imageView.setRotation(0);
                            seekBar.setEnabled(false);
                            seekBar.setThumb(getResources().getDrawable(R.drawable.seek_thumb_trsptrance));  //变为透明
                            message.what = MusicService.MSG_MUSIC_PAUSE;
                            formatPlayTime(playTime,Constants.CURRENT_AUDIO_CONTENTLIST.get(Constants.CURRENT_AUDIO_POSITION).getDuration());
                        } else if (MusicService.state == 0) {  //播放
                            imageView.setImageResource(R.drawable.audio_pause);
                            seekBar.setEnabled(true);
                            seekBar.setThumb(getResources().getDrawable(R.drawable.seek_thumb));
                            message.what = MusicService.MSG_MUSIC_RESUME;
                        } else {  //播放结束
                            seekBar.setThumb(getResources().getDrawable(R.drawable.seek_thumb));
                            message.what = MusicService.MSG_MUSIC_PLAY;
                        }

                        MusicService.getInstance().mMusicHandler.sendMessage(message);
                        MusicService.getInstance().setProgressBar(contentLayoutManager, seekBar);

                    }
                } else {
                    //不同topic 和 课程
                    //先保存播放的记录
                    if (MusicService.state > 0) {
                        // The old list's row is saved first, while CURRENT_AUDIO_CONTENTLIST still
                        // points at that list; after updateCurrentAudioData runs, the same indexes
                        // would read this page's list.
                        Constants.CURRENT_AUDIO_TIMES[Constants.CURRENT_AUDIO_POSITION] = MusicService.getInstance().getCurrentTime();
                        saveCourseProcess(Constants.CURRENT_AUDIO_CONTENTLIST.get(Constants.CURRENT_AUDIO_POSITION).getContentId(), Constants.CURRENT_AUDIO_CONTENTLIST.get(Constants.CURRENT_AUDIO_POSITION).getDuration(), Constants.CURRENT_AUDIO_TIMES[Constants.CURRENT_AUDIO_POSITION]);
                    }

                    // Publishes this page's list and resets CURRENT_AUDIO_TIMES to the server's
                    // listened values before the clicked row is played.
                    updateCurrentAudioData();
                    Constants.CURRENT_AUDIO_POSITION = position;
                    ViewGroup itemView = (ViewGroup) contentLayoutManager.findViewByPosition(position);
                    SeekBar seekBar = itemView.findViewById(R.id.content_2_audio_process);
                    seekBar.setThumb(getResources().getDrawable(R.drawable.seek_thumb));  //变为可见
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("audio", Constants.CURRENT_AUDIO_CONTENTLIST.get(position));
                    if (Math.abs(Constants.CURRENT_AUDIO_TIMES[position] - Constants.CURRENT_AUDIO_CONTENTLIST.get(position).getDuration()) < 1000) {  //播放到最后,再次点击
                        Constants.CURRENT_AUDIO_TIMES[position] = 1;
                    }
                    bundle.putInt("playtime", Constants.CURRENT_AUDIO_TIMES[position]);
                    Message message = new Message();
                    message.setData(bundle);
                    message.what = MusicService.MSG_MUSIC_PLAY;
                    MusicService.getInstance().mMusicHandler.sendMessage(message);
                    MusicService.getInstance().setProgressBar(contentLayoutManager, seekBar);

                }

            }

            @Override
            public void onSeekBarChanged(SeekBar seekBar, int position) {
                Constants.CURRENT_AUDIO_POSITION = position;
                int seekTime = mContentList.get(position).getDuration() * seekBar.getProgress() / 100;
                // Within 800 ms of the end the seek goes to the full duration and the bar is
                // pinned at 100; progress 100 on a 120000 ms item gives 0 ms left and takes this
                // branch.
                if (mContentList.get(position).getDuration() - seekTime < 800) {  //拖到最后
                    MusicService.getInstance().seekTo(mContentList.get(position).getDuration());
                    seekBar.setProgress(100);
                } else{
                    MusicService.getInstance().seekTo(seekTime);
                }
            }
        });

        // The adapter is attached only after its audio listener is set.
        mContentRecyclerview.setAdapter(mContentAdapter);
        //启动音乐服务
        intent = new Intent();
        intent.setClass(this, MusicService.class);
        this.startService(intent);

        // Starts the one-second poll; the runnable reposts itself until mProcessHandler is
        // cleared.
        mProcessHandler.postDelayed(mRefreshAudioUiRunnable, 1000);

        String flag = getIntent().getStringExtra("key1");
        if ("float".equals(flag)) {  //从悬浮窗进入
            // Presetting cur_audio makes the first tick treat the playing row as already known
            // instead of resetting another row.
            cur_audio = Constants.CURRENT_AUDIO_POSITION;
            fromFloatButton = true;
        } else {
            fromFloatButton = false;
        }
        // Called last, because loadContentListData reads fromFloatButton.
        loadNetData();
    }

    //把CONTENT下的Constants.CURRENT_AUDIO_XX值赋值为当前数据
    private void updateCurrentAudioData() {
        // Makes this page's data the now-playing set: avatar, list, course name and both ids.
        Constants.FLOAT_CURRENT_LECTURE_PIC = mLecturePic;
        Constants.CURRENT_AUDIO_CONTENTLIST = mContentList;
        Constants.FLOAT_COURSE_NAME = Constants.COURSE_NAME;
        Constants.FLOAT_CURRENT_TOPICID = Constants.TOPICID;
        Constants.FLOAT_CURRENT_COURSEID = Constants.COURSEID;
        int count = mContentList.size();
        // For an empty list CURRENT_AUDIO_TIMES keeps its old array; otherwise each slot starts
        // from the item's listened value.
        if (count > 0) {
            Constants.CURRENT_AUDIO_TIMES = new int[count];
            for (int k = 0; k < mContentList.size(); k++) {
                Constants.CURRENT_AUDIO_TIMES[k] = mContentList.get(k).getListened();
            }
        }
    }

    /**
     * The bar shows only while state is 2 and this page is the playing list. A visible row hides
     * the bar and arms reset; once the row leaves view, the bar appears once and reset is cleared
     * until the row is seen again.
     */
    private void showReturnAudioBtn() {
        if (MusicService.state == 2 && Constants.COURSEID.equals(Constants.FLOAT_CURRENT_COURSEID) && Constants.TOPICID.equals(Constants.FLOAT_CURRENT_TOPICID)) {
            View itemView = contentLayoutManager.findViewByPosition(Constants.CURRENT_AUDIO_POSITION);
            if (checkIsVisible(itemView)) {
                returnAudioBtn.setVisibility(View.GONE);
                reset = true;
            } else if (reset) {
                // top is from the last time the row was visible; with a 1920-pixel screen, a top
                // of 1200 is past 960, so the down arrow is used, otherwise the up arrow.
                if (top > Utility.getScreenPoint(this).y / 2) {  //上移
                    returnAudioIcon.setBackgroundResource(R.drawable.ic_yellow_down);
                } else {  //下移
                    returnAudioIcon.setBackgroundResource(R.drawable.ic_yellow_up);
                }
                reset = false;
                returnAudioBtn.setVisibility(View.VISIBLE);
            }
        } else {
            if (returnAudioBtn.getVisibility() == View.VISIBLE) {
                returnAudioBtn.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Set when the playing row is seen, cleared when the bar is shown, so the arrow is chosen once
     * each time the row leaves view.
     */
    private boolean reset;

    /**
     * Created with the activity on the main thread, so the poll and its view updates run on the
     * main looper.
     */
    private Handler mProcessHandler = new Handler();
    private Runnable mRefreshAudioUiRunnable = new Runnable() {
        @Override
        public void run() {
            // Reposting first keeps the loop alive even when a tick returns early below.
            mProcessHandler.postDelayed(this, 1000);
            int state = MusicService.state;
            LogUtil.d("audio play state=" + state);
            // Negative states update nothing; -100 is only turned into -99.
            if (state < 0) {
                if (state == -100) {
                    //播放结束
                    MusicService.state = -99;
                }
            } else {
                int ct = MusicService.getInstance().getCurrentTime();
                // A negative play time skips the whole tick.
                if (ct < 0) return;
                if (Constants.COURSEID.equals(Constants.FLOAT_CURRENT_COURSEID) && Constants.TOPICID.equals(Constants.FLOAT_CURRENT_TOPICID)) {
                    // When the playing row changes, the row held in cur_audio, if laid out, is
                    // returned to its idle look before cur_audio follows.
                    if (cur_audio != Constants.CURRENT_AUDIO_POSITION) {  //播放的位置变化
                        if (cur_audio < 0) {
                            cur_audio = Constants.CURRENT_AUDIO_POSITION;
                        } else {
                            ViewGroup itemView = (ViewGroup) contentLayoutManager.findViewByPosition(cur_audio);
                            if (itemView != null) {
                                ImageView imageView = itemView.findViewById(R.id.content_2_audio_play);
                                if (imageView != null) {
                                    SeekBar seekBar = itemView.findViewById(R.id.content_2_audio_process);
                                    seekBar.setThumb(getResources().getDrawable(R.drawable.seek_thumb_trsptrance));
                                    imageView.setImageResource(R.drawable.audio_play);
                                    seekBar.setEnabled(false);
                                }
                            }
                            cur_audio = Constants.CURRENT_AUDIO_POSITION;
                        }
                    }

                    LogUtil.d("state=" + state + ";pos=" + Constants.CURRENT_AUDIO_POSITION+";from="+fromFloatButton);

                    // Only audio items (type 3) within the page's list are updated, and only while
                    // their row is laid out.
                    if (Constants.CURRENT_AUDIO_POSITION >= 0 && Constants.CURRENT_AUDIO_POSITION < Constants.CONTENTLIST.size() && Constants.CONTENTLIST.get(Constants.CURRENT_AUDIO_POSITION).getContentType() == 3) {
                        ViewGroup itemView = (ViewGroup) contentLayoutManager.findViewByPosition(Constants.CURRENT_AUDIO_POSITION);
                        if(itemView == null) return;
                        View unreadDot = itemView.findViewById(R.id.unread_dot);
                        // Only rows that contain an unread dot are updated.
                        if (unreadDot != null) {

                            ImageView imageView = itemView.findViewById(R.id.content_2_audio_play);
                            SeekBar seekBar = itemView.findViewById(R.id.content_2_audio_process);
                            TextView tv_totaltime = itemView.findViewById(R.id.content_2_audio_totaltime);
                            showReturnAudioBtn();

                            if (state == 2) {  //播放中
                                // The bar becomes draggable once playback has passed 0 ms, and the
                                // time text is updated only while it is enabled.
                                if (ct > 0) {
                                    seekBar.setEnabled(true);
                                }
                                // Same layout as formatPlayTime; for example ct = 65000 gives min
                                // 1, second 5, shown as "01:05".
                                int hour = ct / 1000 / 3600;
                                int min = ((ct / 1000) % 3600) / 60;
                                int second = (ct / 1000) % 60;
                                StringBuffer sb = new StringBuffer("");
                                sb.append(hour == 0 ? "" : (hour + ":")).append(min < 10 ? ("0" + min) : min).append(":").append(second < 10 ? ("0" + second) : second);
                                if (seekBar.isEnabled()) {
                                    tv_totaltime.setText(sb.toString());
                                }

                                // For example ct = 30000 of 120000 ms gives 25.0, so the bar shows
                                // 25 and the unread dot hides once progress is above 0.
                                float progress = (float) (100.0 * ct / Constants.CURRENT_AUDIO_CONTENTLIST.get(Constants.CURRENT_AUDIO_POSITION).getDuration());
                                if (progress > 0) {
                                    seekBar.setProgress((int) (progress));
                                    unreadDot.setVisibility(View.INVISIBLE);
                                }
                                LogUtil.d("process=" + progress);

                                // Within 1000 ms of the end the row counts as finished; storing
                                // the full duration means the next click hits the restart rule in
                                // onCoverClick.
                                if (Math.abs(Constants.CURRENT_AUDIO_CONTENTLIST.get(Constants.CURRENT_AUDIO_POSITION).getDuration() - ct) < 1000) {
                                    //播放结束
                                    imageView.setImageResource(R.drawable.audio_play);
                                    seekBar.setEnabled(false);
                                    tv_totaltime.setText(tv_totaltime.getText());
                                    seekBar.setThumb(getResources().getDrawable(R.drawable.seek_thumb_trsptrance));
                                    Constants.CURRENT_AUDIO_TIMES[Constants.CURRENT_AUDIO_POSITION] = Constants.CURRENT_AUDIO_CONTENTLIST.get(Constants.CURRENT_AUDIO_POSITION).getDuration();
                                    seekBar.setProgress(100);
                                    if(Constants.CURRENT_AUDIO_POSITION == lastAudioPosition){
                                        MusicService.state = -99;
                                    }
                                }
                            } else {  //暂停
                                // In any other state, only states 0 or below return the row to
                                // idle; isOver is read once and cleared so the hide step runs once
                                // per ending.
                                if (MusicService.state <= 0) {
                                    imageView.setImageResource(R.drawable.audio_play);
                                    seekBar.setEnabled(false);
                                    if (MusicService.isOver) {
                                        //播放结束
                                        seekBar.setThumb(getResources().getDrawable(R.drawable.seek_thumb_trsptrance));  //变为透明
                                        MusicService.isOver = false;
                                        showReturnAudioBtn();
                                    }
                                }
                            }
                        }
                    }

                } else {
                    LogUtil.w("Constants.COURSEID != Constants.FLOAT_CURRENT_COURSEID");
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // A page opened over this one, and closed since, had taken the static views.
        mScrollView = (NestedScrollView) findViewById(R.id.scroll_view);
        // Taken from this page's own list, so the static field again points at this page's rows.
        contentLayoutManager = (LinearLayoutManager) mContentRecyclerview.getLayoutManager();
    }

    @Override
    protected void onDestroy() {
        LogUtil.w("onDestroy");
        // Stops the poll before teardown; the null check covers onBackPressed having already
        // stopped it.
        if (mProcessHandler != null) {
            mProcessHandler.removeCallbacksAndMessages(null);
            mProcessHandler = null;
        }
        GlideRequestListener.getInstance().index = 0;
        Glide.get(this).clearMemory();
        super.onDestroy();
        // Written after super.onDestroy so the now-playing course, topic, avatar and last clicked
        // row are kept under these keys.
        Utility.saveBooleanValue(this, "float_need_show_folat", Constants.FLOAT_NEED_SHOW);
        Utility.setPreference(this, "float_course_name", Constants.FLOAT_COURSE_NAME);
        Utility.setPreference(this, "float_topic_id", Constants.FLOAT_CURRENT_TOPICID);
        Utility.setPreference(this, "float_last_play_courseId", Constants.FLOAT_CURRENT_COURSEID);
        Utility.setPreference(this, "float_teacher_head_portrait", Constants.FLOAT_CURRENT_LECTURE_PIC);
        Utility.saveIntValue(this, "float_last_play_index", Constants.FLOAT_LAST_VIDEO_AND_AUDIO_INDEX);
    }

    @Override
    protected String getUmengPageName() {
        // The page name depends on ISAUDITION.
        return Constants.ISAUDITION ? "auditionpage" : "formalpage";
    }

    @Override
    public void onClick(@NonNull View v) {
        int id = v.getId();
        switch (id) {
            case R.id.return_current_audio:
                // Scrolls the page to the playing row's Y offset within its list.
                View itemView = contentLayoutManager.findViewByPosition(Constants.CURRENT_AUDIO_POSITION);
                mScrollView.smoothScrollTo(0, (int) itemView.getY());
                break;
            case R.id.title_iv_left:
                //点击返回要刷新列表页面(更新状态)
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    //加载网络数据
    private void loadNetData() {
        // One dialog serves all three requests; each success or failure dismisses it, so it closes
        // when the first request finishes.
        mSweetAlertDialog = new SweetAlertDialog(this);
        mSweetAlertDialog.setTitleText( getString(R.string.please_wait));
        mSweetAlertDialog.show();
        loadCourseContentData(); //课程详情
        loadContentListData();   //课程列表
        loadContentCommentData(); //课程评论
    }

    //加载课程详情数据  /course/detail /{courseId}
    private void loadCourseContentData() {
        String url = Urls.SERVER_ADDR + "/course/detail/" + mCourseId;

        HttpRequest.get2(this, url, Urls.NET_ID_COURSE_DETAIL, new HttpRequest.HttpRequestListener() {

            @Override
            public void onFailed(int flag, Exception e) {
                dismissDialog();
                // A failed detail request leaves the avatar empty.
                mLecturePic = "";
            }

            @Override
            public void onSuccess(int flag, final String result) {

                // Parsing and view updates are posted to the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        ContentBean contentBean = new Gson().fromJson(result, ContentBean.class);

                        if (contentBean.getCode() != 200) {
                            //解析失败
                            mLecturePic = "";
                        } else {
                            //取得数据，设置到xml中
                            if (isFinishing() || isDestroyed()) {
                                // Glide.with rejects an activity that is already destroyed, so a
                                // late response stops here.
                                return;
                            }
                            //封面图
                            Glide.with(ContentActivity.this)
                                    .load(Urls.SERVER_PIC + contentBean.getData().getHeadImgUrl())
                                    .bitmapTransform(new RoundedCornersTransformation(ContentActivity.this, 15, 0, RoundedCornersTransformation.CornerType.ALL))
                                    .crossFade(500)
                                    .placeholder(R.drawable.default_banner)
                                    .into(iv_0_head);

                            //讲师头像和名字
                            Glide.with(ContentActivity.this)
                                    .load(Urls.SERVER_PIC + contentBean.getData().getLecturerAvatar())
                                    .bitmapTransform(new CropCircleTransformation(ContentActivity.this))
                                    .into(iv_1_pic);
                            // Kept without the server prefix that the Glide load above adds.
                            mLecturePic = contentBean.getData().getLecturerAvatar();
                            tv_1_name.setText(contentBean.getData().getLecturerName() + "-" + contentBean.getData().getLecturerTitle());
                            //听过人数
                            int views = contentBean.getData().getViews();
                            String viewsText;
                            // Only counts above 10000 are scaled; 12345 passes 1.2345 to
                            // R.string.wan, while exactly 10000 shows as "10000".
                            if (views > 10000) {
                                viewsText = String.format(getString(R.string.wan), views / 10000f);
                            } else {
                                viewsText = views + "";
                            }

                            tv_1_time.setText(viewsText + getString(R.string.people_learn));
                        }
                    }
                });

            }
        });
    }

    //加载课程列表数据  /course/content/list /{topicid}/{courseId}
    private void loadContentListData() {
        String url = null;
        // A float entry with a topic id adopts it as TOPICID. Otherwise the topic falls back to
        // TOPIC_DETAIL, and if it is still null no request is made.
        if (fromFloatButton && !TextUtils.isEmpty(Constants.FLOAT_CURRENT_TOPICID)) {
            Constants.TOPICID = Constants.FLOAT_CURRENT_TOPICID;
            url = Urls.SERVER_ADDR + "/course/content/list/" + Constants.FLOAT_CURRENT_TOPICID + "/" + mCourseId;
        } else {
            if (Constants.TOPICID == null && Constants.TOPIC_DETAIL != null && Constants.TOPIC_DETAIL.getData() != null) {
                Constants.TOPICID = Constants.TOPIC_DETAIL.getData().getTopicId();
            }
            if (Constants.TOPICID == null) {
                return;
            }
            url = Urls.SERVER_ADDR + "/course/content/list/" + Constants.TOPICID + "/" + mCourseId;
        }

        HttpRequest.get2(this, url, Urls.NET_ID_COURSE_CONTENT_LIST, new HttpRequest.HttpRequestListener() {

            @Override
            public void onFailed(int flag, Exception e) {
                dismissDialog();
            }

            @Override
            public void onSuccess(int flag, final String result) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        // Only a body starting with "{" is parsed; anything else leaves the list
                        // empty.
                        if (result.startsWith("{")) {
                            ContentListBean contentListBean = new Gson().fromJson(result, ContentListBean.class);
                            if (contentListBean.getCode() == 200) {
                                //取得数据，设置到xml中
                                mContentList = contentListBean.getData();
                                // Shares the list through Constants for the refresh runnable;
                                // CURRENT_VIDEO_TYPE has one slot per item, filled asynchronously
                                // by setVideoType.
                                Constants.CONTENTLIST = mContentList;
                                Constants.CURRENT_VIDEO_TYPE = new int[mContentList.size()];
                                // The counters are reset before each load's scan.
                                picCount = 0;
                                lastVideoPosition = -1;
                                lastAudioPosition = -1;
                                for (int k = 0; k < mContentList.size(); k++) {
                                    if (mContentList.get(k).getContentType() == 2) {
                                        //照片类型
                                        mPicList.add(mContentList.get(k).getContent());
                                        if(k < Constants.CURRENT_AUDIO_POSITION){
                                            picCount ++;
                                        }
                                    } else if (mContentList.get(k).getContentType() == 3) {
                                        //音频类型
                                        lastAudioPosition = k;
                                        continue;
                                    } else  if (mContentList.get(k).getContentType() == 4) {
                                        //视频类型
                                        setVideoType(k);
                                        lastVideoPosition = k;
                                    }
                                }
                                mContentAdapter.setPicList(mPicList);
                                mContentAdapter.setData(mContentList);
                                if(Constants.COURSEID.equals(Constants.FLOAT_CURRENT_COURSEID) && Constants.TOPICID.equals(Constants.FLOAT_CURRENT_TOPICID)){
                                    // When this page is the playing list, the playing row's
                                    // controls are restored once after the next layout, when its
                                    // view can be found.
                                    mContentRecyclerview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                        @Override
                                        public void onGlobalLayout() {
                                            // Removed at once so the restore runs only on the
                                            // first layout.
                                            mContentRecyclerview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                            if (MusicService.state > 0 ) {
                                                ViewGroup view = (ViewGroup) contentLayoutManager.findViewByPosition(Constants.CURRENT_AUDIO_POSITION);
                                                if(view != null) {
                                                    ImageView imageView = view.findViewById(R.id.content_2_audio_play);
                                                    if(imageView != null) {
                                                        SeekBar seekBar = view.findViewById(R.id.content_2_audio_process);
                                                        view.findViewById(R.id.unread_dot).setVisibility(View.INVISIBLE);
                                                        imageView.setImageResource(R.drawable.audio_pause);
                                                        seekBar.setThumb(getResources().getDrawable(R.drawable.seek_thumb));
                                                        // Integer percent; for example 45000 ms of 180000 ms
                                                        // gives 25.
                                                        int process = MusicService.getInstance().getCurrentTime() * 100 / Constants.CURRENT_AUDIO_CONTENTLIST.get(Constants.CURRENT_AUDIO_POSITION).getDuration();
                                                        seekBar.setProgress(process);
                                                        seekBar.setEnabled(true);
                                                        if (Constants.CURRENT_AUDIO_POSITION >= 0) {
                                                            MusicService.getInstance().setProgressBar(contentLayoutManager, seekBar);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }
                });

            }
        });
    }

    /**
     * On a new thread, requests the "?avinfo" metadata for item index and stores 1 when the first
     * stream is wider than tall, otherwise 2, including square. If the first stream has a zero
     * width or height, or reading it throws, the second stream is used; if that also fails, the
     * slot keeps its default 0. For example 1280x720 gives 1 and 720x1280 gives 2.
     */
    private void setVideoType(final int index){
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpRequest.get(Urls.SERVER_PIC+mContentList.get(index).getContent()+"?avinfo", new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        LogUtil.i("setVideoType:onFailure");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String result = response.body().string();
                        LogUtil.i("setVideoType:onResponse="+result);
                        MediaInfoBean mediaInfo = null;
                        try {
                            mediaInfo = new Gson().fromJson(result,MediaInfoBean.class);
                            int width = mediaInfo.getStreams().get(0).getWidth();
                            int height = mediaInfo.getStreams().get(0).getHeight();
                            if(width == 0 || height == 0){//第一个流没有宽高时取第二个流
                                width = mediaInfo.getStreams().get(1).getWidth();
                                height = mediaInfo.getStreams().get(1).getHeight();
                            }
                            Constants.CURRENT_VIDEO_TYPE[index] = width > height ? 1 : 2;
                        } catch (Exception e) {
                            e.printStackTrace();
                            try {//改用第二个流
                                int width = mediaInfo.getStreams().get(1).getWidth();
                                int height = mediaInfo.getStreams().get(1).getHeight();
                                Constants.CURRENT_VIDEO_TYPE[index] = width > height ? 1 : 2;
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                        }
                    }
                });
            }
        }).start();
    }

    //加载课程评论数据  /course/comment/list/{courseId}
    private void loadContentCommentData() {
        // At most the first two comments are shown, and the header shows only when there is at
        // least one.
        String url = Urls.SERVER_ADDR + "/course/comment/list/" + mCourseId;

        HttpRequest.get2(this, url, Urls.NET_ID_COURSE_COMMENT_LIST, new HttpRequest.HttpRequestListener() {

            @Override
            public void onFailed(int flag, Exception e) {
                dismissDialog();
            }

            @Override
            public void onSuccess(int flag, final String result) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        ContentCommentBean contentCommentBean = new Gson().fromJson(result, ContentCommentBean.class);

                        if (contentCommentBean.getCode() != 200) {
                            //解析失败
                        } else {
                            // 取得数据，设置到xml中
                            if (contentCommentBean.getData() == null) {
                                return;
                            }
                            int size = contentCommentBean.getData().size();
                            // For example 5 comments on the server still show only 2.
                            if (size > 2) size = 2;
                            if (size > 0) {
                                ll_pinglun.setVisibility(View.VISIBLE);
                            }
                            if (mCommentList != null) {
                                // Cleared and refilled in place, because the adapter holds this
                                // same list.
                                mCommentList.clear();
                            }
                            for (int i = 0; i < size; i++) {
                                ContentCommentBean.DataBean dataBean = contentCommentBean.getData().get(i);
                                CommentModel commentModel = new CommentModel(dataBean.getNickName(), dataBean.getAvatarUrl(),
                                        dataBean.getCreatedTime(), dataBean.getContent(),"", 0);
                                mCommentList.add(commentModel);
                            }
                            mCommentAdapter.notifyDataSetChanged();
                        }
                    }
                });

            }
        });
    }


    //保存学习记录  post数据/course/stop/class
    private void saveCourseProcess(String contentId, int duration, int breakpoint) {
        // Reports a stop point for the playing list, so it uses the FLOAT ids rather than the
        // page's. Nothing is sent unless duration is above 0 and breakpoint is in 1..duration; a
        // breakpoint of 0 is dropped, while the restart value 1 is sent. Both response callbacks
        // ignore the result.
        JsonObject body = new JsonObject();
        body.addProperty("topicId", Constants.FLOAT_CURRENT_TOPICID);
        body.addProperty("courseId", Constants.FLOAT_CURRENT_COURSEID);
        body.addProperty("contentId", contentId);
        body.addProperty("duration", duration);
        body.addProperty("stopPoint", breakpoint);

        //校验
        if(breakpoint <= 0 || breakpoint > duration || duration <= 0) return;
        String url = Urls.SERVER_ADDR + "/course/stop/class";
        HttpRequest.post(HttpRequest.builder().addHeader("Authentication", "Token " + Utility.getVIPToken(this)), url, body, Urls.NET_ID_UPLOAD_COURSE_PROCESS, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen stops every video player.
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onBackPressed() {
        // The video player handles back first; only when it does not is the result set, the page
        // finished and the poll stopped.
        if (!JZVideoPlayer.backPress()) {
            //视频播放器未处理返回事件时退出页面, 点击返回要刷新列表页面(更新状态)
            setResult(RESULT_OK);
            super.onBackPressed();
            if (mProcessHandler != null) {
                mProcessHandler.removeCallbacksAndMessages(null);
                mProcessHandler = null;
            }
        }
    }


    /**
     * Returns true when any part of the view is on screen, and records that part's top in top for
     * showReturnAudioBtn; a null view, meaning the row is not laid out, counts as not visible.
     */
    public Boolean checkIsVisible(View view) {
        if (view == null) {
            return false;
        }
        Point point = Utility.getScreenPoint(this);
        int screenWidth = point.x;
        int screenHeight = point.y;

        Rect rect = new Rect(0, 0, screenWidth, screenHeight);

        int[] location = new int[2];
        view.getLocationInWindow(location);
        // getGlobalVisibleRect overwrites rect with the visible part in screen coordinates, so its
        // starting bounds do not affect the result.
        if (view.getGlobalVisibleRect(rect)) {
            top = rect.top;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Top of the playing row, from the last checkIsVisible call that found it on screen.
     */
    private int top;

    //等待框取消
    private void dismissDialog() {
        // Safe to call from all three requests; only the first call finds the dialog showing.
        if (mSweetAlertDialog != null && mSweetAlertDialog.isShowing()) {
            mSweetAlertDialog.dismiss();
        }
    }


    /**
     * Formats milliseconds as [h:]mm:ss; for example 3725000 gives hour 1, min 2, second 5, shown
     * as "1:02:05", and 65000 gives "01:05".
     */
    private void formatPlayTime(TextView tv,int d) {
        int hour = d / 1000 / 3600;
        int min = ((d / 1000) % 3600) / 60;
        int second = (d / 1000) % 60;
        StringBuffer sb = new StringBuffer("");
        sb.append(hour == 0 ? "" : (hour + ":")).append(min < 10 ? ("0" + min) : min).append(":").append(second < 10 ? ("0" + second) : second);
        tv.setText(sb.toString());
    }

}
