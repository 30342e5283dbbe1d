/*
 * Holds the app's network constants in one place: integer request IDs, server base addresses,
 * relative endpoint paths, HTTP header and signing key names, and H5 and official-account page
 * paths. The public base fields are assigned once, in the static block, from private
 * per-environment constants. Other code joins a base to a path, as AdDialog does with SERVER_PIC
 * and an image path. Most paths start with '/', and several end with '/', '=' or '?' so that the
 * value written after them completes the address.
 */
package com.taldator.weike.scene.global;

import android.support.annotation.NonNull;

import com.taldator.weike.BuildConfig;

/**
 * Every member is static, so the class is used by name and never needs an instance.
 */
public class Urls {
    /**
     * Nothing enforces that these ints are distinct. Each ID is compared by its plain value, so a
     * new ID's number has to be checked by hand against the whole list, including the red-packet
     * group further down.
     */
    public final static int NET_ID_APP_LOGIN = 100;
    public final static int NET_ID_USER_LOGIN = 101;
    public final static int NET_ID_USER_GETUSERINFO = 102;
    public final static int NET_ID_USER_UPDATEUSERINFO = 103;
    public final static int NET_ID_USER_FEEDBACK = 104;
    public final static int NET_ID_USER_VERIFY = 105;
    public final static int NET_ID_USER_UPDATEMOBILE = 106;
    public final static int NET_ID_SAVE_SYSINFO = 107;
    public final static int NET_ID_APP_BANNER = 110;
    public final static int NET_ID_TOPIC_LIST = 111;
    public final static int NET_ID_TOPIC_DETAIL = 112;
    public final static int NET_ID_MY_TOPIC_LIST = 113;
    public final static int NET_ID_TOPIC_LECTURE = 114;
    public final static int NET_ID_TOPIC_COURSE_LIST = 115;
    public final static int NET_ID_TOPIC_COMMENT_LIST = 116;
    public final static int NET_ID_COURSE_DETAIL = 117;
    public final static int NET_ID_COURSE_CONTENT_LIST = 118;
    public final static int NET_ID_COURSE_COMMENT_LIST = 119;
    public final static int NET_ID_COURSE_LIKE = 120;
    public final static int NET_ID_COMMENT_MY = 121;
    public final static int NET_ID_COMMENT_ALL = 122;
    public final static int NET_ID_COMMENT_SUBMIT = 123;
    public final static int NET_ID_UPLOAD_SHARE_WEB = 124;
    public final static int NET_ID_UPLOAD_COURSE_PROCESS = 125;//更新课程是否听到最后
    public final static int NET_ID_UPLOAD_COURSE_CLICK = 126;//更新课程关闭声音选项
    public final static int NET_ID_COURSE_ISFINISH = 127;//更新课程是否结束
    public final static int NET_ID_TOPIC_LIST_SALE = 128;
    public final static int NET_ID_MESSAGE_LIST = 129;
    public final static int NET_ID_AD_STARTUP = 129;
    public final static int NET_ID_ORDER = 140;
    public final static int NET_ID_ORDER_DETAIL = 141;
    public final static int NET_ID_GET_QINIU_TIKEN = 150;
    public final static int NET_ID_GET_VERSION = 151;
    public final static int NET_ID_TOPIC_LIST_TEST = 152;
    public final static int NET_ID_AD_COUNT = 165;
    public final static int NET_ID_MESSAGE_NUM = 166;
    public final static int NET_ID_PURCHASE_COUNT = 164;

    public final static int NET_ID_REDPACKET_GETNUM = 160; // 获取红包数量接口
    public final static int NET_ID_REDPACKET_SHARE = 161; //分享后领取红包接口
    public final static int NET_ID_REDPACKET_GETPRICE = 162; // 获取减免金额数量接口
    public final static int NET_ID_REDPACKET_RECOMMEND = 163; // 新人有礼接口

    public final static int NET_ID_TOPIC_BYORDER = 166;



    /**
     * Private bases for each environment: release, qa test and dev. They reach other code only
     * through the public fields that the static block assigns.
     */
    private final static String SERVER_ADDR_RELEASE = "https://api.example";
    /**
     * Unlike the other release bases this one is public, and it uses plain http. It is the value
     * that SERVER_AUDIO receives.
     */
    public final static String SERVER_PIC_RELEASE = "http://static.example/";

    /**
     * https图片OSS库路径，若图片地址为https使用此地址
     */
    private final static String SERVER_PIC_RELEASE_HTTPS = "https://statics.example/";
    private final static String SERVER_H5_RELEASE = "https://web.example";
    private final static String SERVER_MP_RELEASE = "https://channel.example";

    /**
     * The static block assigns none of the test or dev bases. Pointing the app at another
     * environment means changing the assignments there.
     */
    private final static String SERVER_ADDR_TEST = "https://api-qa.example";
    private final static String SERVER_PIC_DEV = "http://static-test.example/";
    /**
     * https图片OSS库路径，若图片地址为https使用此地址
     */
    private final static String SERVER_PIC_DEV_HTTPS = "https://statics-test.example/";
    private final static String SERVER_H5_DEV = "https://web-dev.example";

    private final static String SERVER_MP_DEV = "https://channel-test.example";

    private final static String SERVER_ADDR_DEV = "https://api-dev.example";

    @NonNull
    public static String SERVER_ADDR = SERVER_ADDR_RELEASE;
    /**
     * This is the https image base. AdDialog and CommentAdapter put it in front of relative image
     * paths, for example SERVER_PIC + "a/b.jpg".
     */
    @NonNull
    public static String SERVER_PIC = SERVER_PIC_RELEASE_HTTPS;

    /**
     * The audio base uses the http image host rather than the https one, so audio and image
     * addresses differ in scheme.
     */
    public static String SERVER_AUDIO = SERVER_PIC_RELEASE;
    @NonNull
    public static String SERVER_H5 = SERVER_H5_RELEASE;
    @NonNull
    public static String SERVER_MP = SERVER_MP_RELEASE;

    /**
     * Runs once, when the class is loaded. Each branch assigns the release constants, so the
     * fields hold release values in debug and release builds alike.
     */
    static
    {
        if(BuildConfig.DEBUG)
        {
            SERVER_ADDR = SERVER_ADDR_RELEASE;
            SERVER_PIC = SERVER_PIC_RELEASE_HTTPS;
            SERVER_H5 = SERVER_H5_RELEASE;
            SERVER_MP = SERVER_MP_RELEASE;
            SERVER_AUDIO = SERVER_PIC_RELEASE;
        }
        else
        {
            SERVER_ADDR = SERVER_ADDR_RELEASE;
            SERVER_PIC = SERVER_PIC_RELEASE_HTTPS;
            SERVER_H5 = SERVER_H5_RELEASE;
            SERVER_MP = SERVER_MP_RELEASE;
            SERVER_AUDIO = SERVER_PIC_RELEASE;
        }
    }

    /**
     * These are relative paths with no host. A full address needs one of the bases above in front
     * of them.
     */
    public final static String URL_APP_LOGIN = "/login";
    public final static String URL_USER_LOGIN = "/user/login";
    /**
     * GETUSERINFO and UPDATEUSERINFO share "/user". The path alone does not tell the two requests
     * apart.
     */
    public final static String URL_USER_GETUSERINFO = "/user";
    public final static String URL_USER_UPDATEUSERINFO = "/user";
    public final static String URL_USER_FEEDBACK = "/user/feedback";
    public final static String URL_USER_VERIFY = "/verifyCode";
    public final static String URL_USER_UPDATEMOBILE = "/verifyCode/bindMobile";
    public final static String URL_SAVE_SYSINFO = "/user/login/log";
    public final static String URL_APP_BANNER = "/banner/list";
    public final static String URL_TOPIC_LIST = "/topic/page";
    public final static String URL_TOPICLIST_SALE = "/topic/limitPurchase";
    public final static String URL_PURCHASE_COUNT = "/purchase/count/userBehaviorLog";
    public final static String URL_MESSAGE_LIST = "/message/list";
    public final static String URL_MESSAGE_NUM = "/message/number";
    public final static String URL_MY_TOPIC_LIST = "/topic/list/my";
    /**
     * A path ending in '/' is a prefix, and an identifier is written straight after it. For
     * example, URL_TOPIC_DETAIL + 42 gives "/topic/detail/42".
     */
    public final static String URL_TOPIC_DETAIL = "/topic/detail/";
    public final static String URL_TOPIC_LECTURE = "/topic/lecturers/";
    public final static String URL_TOPIC_COURSE_LIST = "/topic/course/";
    public final static String URL_TOPIC_BYORDER = "/topic/byOrderId/";
    public final static String URL_COURSE_DETAIL = "/course/detail/";
    public final static String URL_COURSE_CONTENT_LIST = "/course/content/list/";
    /**
     * Same value as URL_COURSE_CONTENT_LIST, so the dev name does not lead to a different path.
     */
    public final static String URL_COURSE_CONTENT_LIST_DEV = "/course/content/list/";
    public final static String URL_COURSE_COMMENT_LIST = "/course/comment/list/";
    public final static String URL_COURSE_LIKE = "/course/like";
    public final static String URL_MY_TOPIC_TEST = "/topic/internalTest";
    public final static String URL_ORDER = "/order";//生成订单
    public final static String URL_ORDER_DETAIL = "/order/";//生成订单详情地址

    public final static String URL_GET_VERSION = "/version/check";
    public final static String URL_GET_COMMENT_LIST = "/topic/comment/page";
    public final static String URL_GET_MY_COMMENT = "/topic/comment/my/";
    public final static String URL_GET_QINIU_TOKEN = "/public/qiniu/token";
    public final static String URL_SAVE_COMMENT = "/topic/comment";
    public final static String URL_UPLOAD_SHARE_LOG = "/log/share";
    public final static String URL_UPLOAD_SHARE_WEB = "/share/web";
    public final static String URL_COURSE_PROCESS = "/course/stop/class";//上传课程当前是否听到最后以及听到的时间点
    public final static String URL_COURSE_CLICK = "/course/last/click";//上传课程当前不再提示更新
    public final static String URL_COURSE_ISFINISH = "/course/class/finish/";//上传课程课程是否结束
    public final static String URL_AD_STARTUP = "/ad/startup";//获取广告信息
    public final static String URL_AD_COUNT = "/statistics/ad";//广告统计
    // 红包相关
    public final static String URL_REDPACKET_AVILABLENUM = "/redPacket/availableNum?"; //获取领取红包的数量接口
    public final static String URL_REDPACKET_SHARE = "/redPacket/distribute";   // 分享后领取红包接口
    public final static String URL_REDPACKET_GETPRICE = "/tradeCenter/calculatePrice/";  //获取减免金额数量接口
    /**
     * This path already carries its query string, so anything appended to it must start with '&',
     * not '?'.
     */
    public final static String URL_REDPACKET_RECOMMEND = "/redPacket/recommend/share?channel=3";  //新人有礼接口

    /**
     * The header value prefix ends in a space, so joining a value to it, as in "Token " + "abc",
     * gives "Token abc".
     */
    public final static String HTTP_HEADER_KEY = "Authentication";
    public final static String HTTP_SIGN_TIMESTAMP_KEY = "timestamp";
    public final static String HTTP_SIGN_RANDOM_KEY = "random";
    public final static String HTTP_HEADER_VALUE_PRE = "Token ";
    public final static String URL_H5_GRADUATE_EXAM = "/graduate-exam.html"; //结业考试
    public final static String URL_H5_GRADUATE_CERTIFICATE = "/graduate-certificate.html"; //结业证书
    public final static String URL_H5_COURSE_PREVIEW = "/course-poster.html"; //海报预览
    public final static String URL_H5_PROTOCOL = "/protocol.html"; //微课新的用户协议 可以前往协议信息
    public final static String URL_H5_PRIVACY_PROTOCOL = "/privacy-protocol.html";//隐私协议
    public final static String URL_H5_SERVICE = "/service.html";//客服信息
    /**
     * The part after '#' is a URL fragment and is not sent to the server. The server sees only
     * "/redPacket.html", and the page receives the rest.
     */
    public final static String URL_H5_USE_REDPACKET = "/redPacket.html#/usePacket"; //使用红包
    public final static String URL_H5_RECOMMENTPACKET = "/newPeopleGifts.html"; //新人有礼:判断是否已经领取过红包
    public final static String URL_H5_MY_REDPACKET = "/redPacket.html#/"; //我的红包
    /**
     * Ends with "redPacketId=", so whatever is written after it becomes that parameter's value.
     */
    public final static String URL_H5_COMMONREDPACKET = "/wxgetRedPacket.html?redPacketId="; //获取通用红包


    /**
     * A query suffix rather than a path: it starts with '?', so it goes after a complete media
     * address, not after a server base.
     */
    public final static String URL_PREFIX_VIDEO_FRAME1 = "?vframe/jpg/offset/1";
    //公众号相关
    public final static String URL_H5_HAIBAO_PREVIEW = "/poster.html"; //公众号海报预览
    /**
     * Ends in '=', so the course id follows directly. For example, "/wxcourse?courseId=" + 7 gives
     * "/wxcourse?courseId=7".
     */
    public final static String URL_MP_TOPIC_DETAIL = "/wxcourse?courseId=";
    public final static String URL_MP_REDPACKET = "/wxgetRedPacket/";
    public final static String URL_MP_RECOMMEND = "/newPeopleShare/";
    /**
     * Shares "/wxcourse" with URL_MP_TOPIC_DETAIL and differs from it only in the query key.
     */
    public final static String URL_MP_SHARE_STAT = "/wxcourse?p=";
    public final static String URL_MP_REDPACKET_SHARE = "/wxredPacketDetail";
}
