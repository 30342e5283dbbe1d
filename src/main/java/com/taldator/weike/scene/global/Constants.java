/*
 * Holds fixed values and mutable static state that screens share while the process runs. This
 * covers the current topic and its detail, the current course list with its adapter and layout
 * manager, order and payment results, share reporting, the home red packet, audio and video
 * playback positions, and the floating resume-learning panel. Nothing synchronizes these fields,
 * so writers and readers must stay on the same thread. All of the state is lost when the process
 * ends.
 */
package com.taldator.weike.scene.global;

import android.support.v7.widget.LinearLayoutManager;

import com.taldator.weike.scene.bean.ContentListBean;
import com.taldator.weike.scene.bean.CourseListBean;
import com.taldator.weike.scene.bean.TopicDetailBean;
import com.taldator.weike.scene.home.CourseListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fixed values and the state shared between screens while the app runs.
 */
public class Constants {

    /*微信小程序的appId, 分享统计时上报*/
    public static final String WECHAT_MP_APPID = "YOUR_WECHAT_MP_APP_ID";

    /*支付渠道: 微信支付, 与下单的 channel 相同*/
    public static final Integer WEIXINPAY = 3;

    /*评价星级的文字, 下标为星数减一*/
    public static final String[] STARS = {"很差", "较差", "一般", "推荐", "力荐"};

    /*当前专题, 由专题详情页填写*/
    public static String TOPICID;
    public static String SKUID;
    public static int TOPIC_PRICE;
    public static int REDPACKETNUM;
    public static long REDPACKETID;
    public static String HEADIMGURL;
    public static String POSTERURL;
    public static boolean ISBUYED;
    public static boolean ISCOMMENTED;
    public static boolean ISFREETOPIC;
    public static boolean SHOW_REDPACKET;
    /**
     * Only one object is shared here, so any change made through its setters is seen by every
     * other reader of this field.
     */
    public static TopicDetailBean TOPIC_DETAIL;
    public static int DETAIL_CURRENT_TABINDEX;
    public static boolean DETAIL_FROM_COMMENT;
    /*每个专题的考试提示是否还需弹出, 没有记录时需要*/
    public static Map<String, Boolean> NEED_SHOW_EXAM_DIALOG = new HashMap<>();

    /*当前课程及其课程列表*/
    public static String COURSEID = "";
    public static String COURSE_NAME = "";
    public static boolean ISAUDITION;
    public static List<CourseListBean.DataBean> COURSELIST = new ArrayList<>();
    public static CourseListAdapter COURSELIST_ADAPTER;
    public static LinearLayoutManager COURSELIST_LLM;

    /*订单与支付*/
    public static long PAY_ORDERID;
    /**
     * PAY_ORDERID is a long while TopicDetailBean carries the order id as text, so the id must be
     * parsed when it is copied here.
     */
    public static boolean PAY_SUCCESS;

    /*分享: 场景 "-1" 为不上报; 方式 "1" 好友, "2" 朋友圈, "3" 海报*/
    public static String SHARE_SCENE = "-1";
    public static String SHARE_TYPE = "";
    public static String SHARE_MP_URL = "";
    public static int SHARE_SUCCESS;

    /*首页红包*/
    public static String COMMOM_REDPACKETID = "";
    public static boolean COMMOM_REDPACKETID_SHARE;

    /*课程内容与播放, 位置 -1 表示没有*/
    public static List<ContentListBean.DataBean> CONTENTLIST = new ArrayList<>();
    public static List<ContentListBean.DataBean> CURRENT_AUDIO_CONTENTLIST = new ArrayList<>();
    /**
     * This is an index into CURRENT_AUDIO_CONTENTLIST; -1 means no item, so check it before
     * indexing.
     */
    public static int CURRENT_AUDIO_POSITION = -1;
    /*每条内容已播放的毫秒数*/
    public static int[] CURRENT_AUDIO_TIMES = new int[0];
    public static int CURRENT_VIDEO_INDEX = -1;
    /*每条视频的方向: 1 横屏, 2 竖屏*/
    public static int[] CURRENT_VIDEO_TYPE = new int[0];
    public static boolean ISVIDEOCLICK;

    /*首页等处的"继续学习"浮窗*/
    public static boolean FLOAT_NEED_SHOW;
    public static String FLOAT_COURSE_NAME = "";
    public static String FLOAT_CURRENT_TOPICID = "";
    public static String FLOAT_CURRENT_COURSEID = "";
    public static String FLOAT_CURRENT_LECTURE_PIC = "";
    /**
     * -1 here means there is no last index, the same as for the other positions.
     */
    public static int FLOAT_LAST_VIDEO_AND_AUDIO_INDEX = -1;
}
