/*
 * Shows a topic's detail screen. It fetches the topic from the server, copies many of its fields
 * into the static Constants, and fills the title bar, sale banner, progress and certificate row,
 * pay-or-share bar, and a two-page pager that holds CourseDetailFragment and CourseListFragment.
 * initData starts the first fetch and registers a local broadcast receiver; later refreshes from
 * broadcasts and activity results call loadNetData again and pass through the same
 * loadTopicDetailData callback, whose two flags decide whether the tabs are rebuilt and whether
 * the list fragment's progress is updated. For unbought topics a second request for the course
 * list decides the second tab's label, and initTabLayout is the step that finally dismisses the
 * wait dialog. The share, pay, red packet and exam handlers read mTopicDetailBean, so they assume
 * a successful load has already happened.
 */
package com.taldator.weike.scene.home;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Paint;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.luck.custom.dialog.SweetAlertDialog;
import com.evvilio.msdialog.AlertDialog;
import com.taldator.weike.R;
import com.taldator.weike.base.BaseActivity;
import com.taldator.weike.base.TransWebviewActivity;
import com.taldator.weike.base.WebviewActivity;
import com.taldator.weike.http.HttpRequest;
import com.taldator.weike.http.okhttp.callback.StringCallback;
import com.taldator.weike.log.LogUtil;
import com.taldator.weike.mvp.activity.HomeActivity;
import com.taldator.weike.plugin.wechat.WXManager;
import com.taldator.weike.scene.MyApplication;
import com.taldator.weike.scene.bean.CourseListBean;
import com.taldator.weike.scene.bean.TopicDetailBean;
import com.taldator.weike.scene.global.Constants;
import com.taldator.weike.scene.global.Urls;
import com.taldator.weike.scene.personalcenter.LoginDialog;
import com.taldator.weike.scene.personalcenter.PayActivity;
import com.taldator.weike.scene.ui.CustomViewPager2;
import com.taldator.weike.scene.ui.RedPacketDialog;
import com.taldator.weike.scene.ui.SalePopWindow;
import com.taldator.weike.scene.ui.SharePopWindow;
import com.taldator.weike.scene.ui.ViewPagerAdapter;
import com.taldator.weike.scene.ui.WkAlertDialog;
import com.taldator.weike.util.CountDownTimerUtils;
import com.taldator.weike.util.MobUtil;
import com.taldator.weike.util.Utility;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 专题详情页Activity
 */
public class TopicDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Topic whose detail is loaded. It is replaced from the topicId extra only when that extra is
     * non-empty, and loadCourseList falls back to Constants.TOPICID while it is still null.
     */
    private String mTopicId;
    private ImageView iv_title_back;
    private ImageView iv_title_share;
    private TextView tv_title;
    private TabLayout mTabs;
    private CustomViewPager2 mViewPager;
    private RelativeLayout rl_shareOrPay;
    private RelativeLayout rl_notopic;
    private Button btn_shareOrPay;
    private Button btn_notopic;
    /**
     * Entries for the share pop-up, each a map holding an img drawable id and a text label. share
     * and shareRedPacket each refill this one list before building a SharePopWindow, so the two
     * menus take turns filling it.
     */
    private List<Map<String, Object>> dataList;
    /**
     * Set from the key1 extra; it selects which page name getUmengPageName returns.
     */
    private boolean isFromBanner;
    /**
     * Set from the exam extra; initTabLayout offers the exam prompt once when it is set, then
     * clears it.
     */
    private boolean isNeedTest;
    /**
     * Set from the newtoic extra; initTabLayout reloads both fragments once when it is set, then
     * clears it.
     */
    private volatile boolean isNewTopic;
    private SharePopWindow mPopWindow;
    /**
     * Last parsed response of the topic detail request. It is replaced on every reply and read by
     * the click, share, red packet and broadcast handlers, so those handlers need a loaded topic.
     */
    private TopicDetailBean mTopicDetailBean;
    /**
     * Exam prompt dialog, reused by goToExamFromNotification and released by dismissWkDialog.
     */
    private WkAlertDialog mAlertDialog;

    /**
     * Please-wait dialog shown in initData. initTabLayout dismisses it on success, and the failure
     * and not-found branches of the detail request dismiss it otherwise.
     */
    private SweetAlertDialog sweetAlertDialog;

    /**
     * Local receiver for the share, login, comment, pay and certificate broadcasts; registered in
     * initData and unregistered in onDestroy.
     */
    private DetailBroadcastReceiver mReceiver;

    /**
     * WebView into which initData loads the poster, course poster and certificate template pages
     * in turn; other classes reach it through getWebView.
     */
    private WebView mWebview;

    /**
     * Sale countdown started by reFreshSaleTime and cancelled in onDestroy.
     */
    private CountDownTimerUtils mCountDownTimer;

    private ImageView iv_header;
    private TextView tv_header_sale;
    private RelativeLayout rl_sale;

    private TextView tv_sale_price;
    private TextView tv_sale_originprice;
    private TextView tv_sale_time;
    private ImageView iv_redPacket;
    /**
     * Red packet icon state: 0 means tucked in and tilted, 1 means slid out and level. Each tap
     * flips it, and every successful load resets it to 0.
     */
    private int showFullRedPacket;

    private ProgressBar mProgress;
    private TextView mProgressTv;

    private RelativeLayout mTopicProgressLl;
    private LinearLayout mCheckCertificateLl;
    private TextView mCheckCertificateTv;
    private ImageView mCheckCertificateIc;

    /**
     * Set from the topicType extra, default 0; a value of 5 makes initTitleBar hide the share
     * icon.
     */
    private int mFromType;

    /**
     * Set from the source extra; the value wxpay sets Constants.PAY_SUCCESS in initData.
     */
    private String mSource;

    /**
     * Set to true in onNewIntent.
     */
    private volatile boolean isNewIntent = false;


    /**
     * Red packet dialog created on first use and reused afterwards; its title and buttons are set
     * again on each show.
     */
    private RedPacketDialog mRedPacketDialog;

    public WebView getWebView() {
        return mWebview;
    }

    @Override
    public int getRootViewId() {
        return R.layout.activity_topic_detail;
    }

    @Override
    public void initView() {
        // Only looks up views and attaches this activity as click listener; visibility that
        // depends on data is set later by the detail request handler.
        iv_title_back = (ImageView) findViewById(R.id.title_iv_left);
        iv_title_back.setVisibility(View.VISIBLE);
        iv_title_share = (ImageView) findViewById(R.id.title_iv_right);
        tv_title = (TextView) findViewById(R.id.title_tv_title);
        iv_title_back.setOnClickListener(this);
        iv_title_share.setOnClickListener(this);

        // The not-found panel and its button are wired here, but the panel only becomes visible
        // when the detail request reports a missing topic.
        rl_notopic = (RelativeLayout) findViewById(R.id.rl_notopic);
        rl_notopic.setOnClickListener(this);
        btn_notopic = (Button) findViewById(R.id.btn_notopic);
        btn_notopic.setOnClickListener(this);

        mTabs = (TabLayout) findViewById(R.id.tab_course_detail);
        mViewPager = (CustomViewPager2) findViewById(R.id.vp_course_detail);

        rl_shareOrPay = (RelativeLayout) findViewById(R.id.rl_shareorpay);
        btn_shareOrPay = (Button) findViewById(R.id.btn_shareorpay);
        btn_shareOrPay.setOnClickListener(this);

        iv_redPacket = (ImageView) findViewById(R.id.iv_redpacket);
        iv_redPacket.setOnClickListener(this);

        mWebview = (WebView) findViewById(R.id.webview_detail);

        iv_header = (ImageView) findViewById(R.id.iv_course_detail_header);
        tv_header_sale = (TextView) findViewById(R.id.tv_topic_detail_sale);
        rl_sale = (RelativeLayout) findViewById(R.id.rl_topic_detail_sale);
        tv_sale_price = (TextView) findViewById(R.id.tv_topic_detail_sale_price);
        tv_sale_originprice = (TextView) findViewById(R.id.tv_topic_detail_sale_originprice);
        tv_sale_time = (TextView) findViewById(R.id.tv_topic_detail_sale_time);
        rl_sale.setOnClickListener(this);

        mProgress = (ProgressBar) findViewById(R.id.pb_progress);
        mProgressTv = (TextView) findViewById(R.id.tv_progress);

        mTopicProgressLl = (RelativeLayout) findViewById(R.id.ll_topic_progress);
        mCheckCertificateLl = (LinearLayout) findViewById(R.id.ll_check_certificate);
        mCheckCertificateTv = (TextView) findViewById(R.id.tv_check_certificate);
        mCheckCertificateIc = (ImageView) findViewById(R.id.ic_check_certificate);

        mCheckCertificateLl.setOnClickListener(this);
    }


    @Override
    public void initData() {
        LogUtil.d("topicdetail initdata");

        // The wait dialog appears before the request starts and stays up until initTabLayout, or
        // an error branch of loadTopicDetailData, dismisses it.
        sweetAlertDialog = new SweetAlertDialog(this);
        sweetAlertDialog.setTitleText(getString(R.string.please_wait));
        sweetAlertDialog.show();

        // Launch extras: key1 selects the page name, exam asks for the exam prompt, and newtoic
        // forces a fragment reload once the tabs exist.
        isFromBanner = getIntent().getBooleanExtra("key1", false);
        isNeedTest = getIntent().getBooleanExtra("exam", false);
        isNewTopic = getIntent().getBooleanExtra("newtoic", false);
        String id = getIntent().getStringExtra("topicId");
        // A missing or empty topicId extra keeps the current mTopicId, yet the next line still
        // copies that value, possibly null, into Constants.TOPICID.
        if (!TextUtils.isEmpty(id)) {
            mTopicId = id;
        }
        Constants.TOPICID = mTopicId;
        mSource = getIntent().getStringExtra("source");
        // A launch whose source extra equals wxpay marks Constants.PAY_SUCCESS.
        if (!TextUtils.isEmpty(mSource) && "wxpay".equals(mSource)) {
            Constants.PAY_SUCCESS = true;
        }
        mFromType = getIntent().getIntExtra("topicType", 0);

        // Tab taps move the pager. The link in the other direction is added by setupWithViewPager
        // when a detail response is handled with isFromContent false.
        mTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Swiping is turned off, so only tab taps and code change the page; a limit of 2 keeps
        // both fragments alive.
        mViewPager.setSlidingEnable(false);
        mViewPager.setOffscreenPageLimit(2);

        // First load, with refreshProgress false so the certificate dialog may show, and
        // isFromContent false so the tabs are built and a starting page is chosen.
        loadNetData(false, false);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each page change calls resetHeight with the new position, as the detail handler
                // also does after choosing a starting tab.
                mViewPager.resetHeight(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The receiver object is created once and reused if initData runs again.
        if (mReceiver == null) {
            mReceiver = new DetailBroadcastReceiver();
        }
        // One receiver serves five actions: share success, login success, comment success, pay
        // success and certificate refresh.
        IntentFilter intentFilter = new IntentFilter("cn.talderix.wk.share.success");
        intentFilter.addAction("cn.talderix.login.success");
        intentFilter.addAction("cn.talderix.comment.success");
        intentFilter.addAction("cn.talderix.wk.pay.success");
        intentFilter.addAction("certificate_is_issued_and_refreshed");
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);

        //加载海报
        mWebview.getSettings().setJavaScriptEnabled(true);
        // The same WebView loads three pages one after another: the poster now, the course poster
        // after 4000 ms and the certificate template after 8000 ms; each load replaces the page
        // before it.
        mWebview.loadUrl(Urls.SERVER_H5 + "/poster.html");
        //延迟4秒加载课程海报
        mWebview.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delayed load runs only while the WebView field is non-null.
                if (mWebview != null) {
                    mWebview.loadUrl(Urls.SERVER_H5 + "/course-poster.html");
                }
            }
        }, 4000);

        //延时8秒加载证书模板
        mWebview.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mWebview != null) {
                    mWebview.loadUrl(Urls.SERVER_H5 + "/graduate-certificate.html");
                }
            }
        }, 8000);
    }

    /**
     * Builds the two pages on the first successful load and refreshes them on later loads. A pager
     * that already has pages gets its fragments updated through their static getInstance;
     * otherwise a new adapter receives CourseDetailFragment at index 0 and CourseListFragment at
     * index 1, matching the tab texts set in initTabLayout.
     */
    private void setupViewPager(@NonNull ViewPager viewPager) {
        if (viewPager.getAdapter() != null && viewPager.getAdapter().getCount() != 0) {
            if (CourseListFragment.getInstance() != null) {
                CourseDetailFragment.getInstance().updateUI();
                CourseListFragment.getInstance().updateCourseList(false, false);
            }
        } else {
            ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
            adapter.getPageTitle(1);

            adapter.addFragment(CourseDetailFragment.newInstance(mTopicId, mTopicDetailBean, mViewPager));
            // The list fragment receives the bought flag only when it is created; later changes
            // reach it through updateCourseList and the broadcast handlers.
            adapter.addFragment(CourseListFragment.newInstance(mTopicDetailBean, mTopicId, mTopicDetailBean.getData().isBuyed(), mViewPager));
            viewPager.setAdapter(adapter);
        }

    }

    @Override
    public void onClick(View v) {
        // Every click target wired in initView arrives here and is told apart by view id.
        switch (v.getId()) {
            case R.id.title_iv_left:
                finish();
                break;
            case R.id.title_iv_right:
                // Sharing needs a login: without a stored user token a LoginDialog opens and
                // nothing else happens.
                if (!isLogin()) {
                    LoginDialog mLoginDialog = new LoginDialog(this);
                    mLoginDialog.show();
                } else {
                    Map<String, String> map = new HashMap<>();
                    // A price of 0 means a free topic, which opens the poster page directly with
                    // type=1 and SHARE_TYPE 3; a paid topic opens the three-entry share menu
                    // instead.
                    if (mTopicDetailBean.getData().getPrice() == 0) {
                        map.put("Paystate", "free");
                        Constants.ISFREETOPIC = true;
                        Constants.SHARE_TYPE = "3";
                        Intent intent = new Intent();
                        intent.setClass(this, WebviewActivity.class);
                        intent.putExtra("url", Urls.SERVER_H5 + "/poster.html?type=1");
                        intent.putExtra("key1", mTopicId);
                        intent.putExtra("title", mTopicDetailBean.getData().getTopicName());
                        startActivity(intent);
                        MobUtil.onEvent(getApplicationContext(), "Getfreeshareclick", mTopicDetailBean.getData().getTopicName());
                    } else {
                        map.put("Paystate", "pay");
                        Constants.ISFREETOPIC = false;
                        share();
                    }
                    map.put("subjectname", mTopicDetailBean.getData().getTopicName());
                    // Either branch logs one share event with the pay state and the topic name.
                    MobUtil.onEvent(getApplicationContext(), "share", map);
                }

                break;
            case R.id.btn_shareorpay:
                if (!isLogin()) {
                    LoginDialog mLoginDialog = new LoginDialog(this);
                    mLoginDialog.show();
                } else {
                    Map<String, String> map = new HashMap<>();
                    // Free topics reuse the poster flow of the title bar share button; paid topics
                    // open PayActivity with the price, skuid, topicId and title extras.
                    if (mTopicDetailBean.getData().getPrice() == 0) {
                        map.put("Paystate", "free");
                        Constants.TOPICID = mTopicId;
                        Constants.ISFREETOPIC = true;
                        Constants.SHARE_TYPE = "3";

                        Intent intent = new Intent();
                        intent.setClass(this, WebviewActivity.class);
                        intent.putExtra("url", Urls.SERVER_H5 + "/poster.html?type=1");
                        intent.putExtra("key1", mTopicId);
                        intent.putExtra("title", mTopicDetailBean.getData().getTopicName());
                        startActivity(intent);
                    } else {
                        map.put("Paystate", "pay");
                        Constants.ISFREETOPIC = false;
                        Constants.TOPICID = mTopicId;

                        Intent intent = new Intent();
                        intent.setClass(this, PayActivity.class);
                        //支付界面参数，topicId和skuid
                        intent.putExtra("price", mTopicDetailBean.getData().getPrice());
                        intent.putExtra("skuid", mTopicDetailBean.getData().getSkuId());
                        intent.putExtra("topicId", mTopicDetailBean.getData().getTopicId());
                        intent.putExtra("title", mTopicDetailBean.getData().getTopicName());
                        startActivity(intent);
                    }
                    map.put("subjectname", mTopicDetailBean.getData().getTopicName());
                    MobUtil.onEvent(getApplicationContext(), "Subscribeclick", map);
                    // A subscribe click on a topic in a sale activity is logged with behaviorType
                    // 2; topicStat checks the same flag again.
                    if (mTopicDetailBean.getData().getIsActivity() == 1) {
                        topicStat(2);
                    }
                }
                break;
            case R.id.btn_notopic:
                LogUtil.i("btn_notopic");
                // Leaving the not-found panel goes to HomeActivity and finishes this screen.
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), HomeActivity.class);
                startActivity(intent);
                finish();

                break;
            case R.id.rl_topic_detail_sale:
                // Shows the sale description in a pop-up at the bottom of the window.
                new SalePopWindow(this).setContent(mTopicDetailBean.getData().getDescription())
                        .showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                break;
            case R.id.iv_redpacket:
                // Flips between 0 and 1. Example: starting at 0, the first tap gives 1, slides the
                // icon 50 dp left and levels it; the second tap gives 0, slides it back, tilts it
                // to -15 degrees and opens the red packet dialog.
                showFullRedPacket = 1 - showFullRedPacket;

                float curx = iv_redPacket.getTranslationX();
                float curRotation = iv_redPacket.getRotation();
                float translationx = 0f;
                float rotation = 0f;
                if (showFullRedPacket == 1) {
                    translationx = -Utility.dp2px(getApplicationContext(), 50);
                    rotation = 0;
                } else {
                    translationx = 0;
                    rotation = -15;

                    showRedPacketDialog(mTopicDetailBean.getData().getRedPocketNum());
                }

                // Both animations start from the icon's current translation and rotation, so a tap
                // during a running animation continues from where the icon is.
                ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(iv_redPacket, "translationX", curx, translationx);
                translationAnimator.setDuration(500);
                ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(iv_redPacket, "rotation", curRotation, rotation);
                rotationAnimator.setDuration(200);

                // Sliding out runs the 200 ms rotation and the 500 ms translation together.
                // Sliding back runs the translation first and starts the tilt after a 500 ms
                // delay, once the slide has ended.
                if (showFullRedPacket == 1) {
                    rotationAnimator.start();
                    translationAnimator.start();
                } else {
                    translationAnimator.start();
                    rotationAnimator.setStartDelay(500);
                    rotationAnimator.start();
                }
                break;
            case R.id.ll_check_certificate:
                String url = "";
                Class clazz = null;
                // Certificate status 3 opens the certificate page in TransWebviewActivity. Status
                // 4 opens the exam page in WebviewActivity; for example, exam paper 12 and topic
                // 34 give /graduate-exam.html?examPaperId=12&topicId=34.
                int status = mTopicDetailBean.getData().getCertificateStatus();
                if (3 == status) {
                    url = "/graduate-certificate.html";
                    clazz = TransWebviewActivity.class;
                    MobUtil.onEvent(this, "checkCertificateclick",
                            mTopicDetailBean.getData().getTopicName());
                } else if (4 == status) {
                    url = String.format("%s?examPaperId=%s&topicId=%s",
                            "/graduate-exam.html",
                            mTopicDetailBean.getData().getExamPaperId(),
                            Constants.TOPICID);
                    clazz = WebviewActivity.class;
                    MobUtil.onEvent(this, "testButtonClick",
                            mTopicDetailBean.getData().getTopicName());
                }

                intent = new Intent();
                intent.setClass(this, clazz);
                intent.putExtra("url", Urls.SERVER_H5 + url);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Records the new intent and closes any open exam prompt, so a re-delivered intent does
        // not leave the old dialog over the screen.
        isNewIntent = true;
        super.onNewIntent(intent);
        dismissWkDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.d("onResume:share success=" + Constants.SHARE_SUCCESS);
    }

    @Override
    protected String getUmengPageName() {
        // Banner launches and all other launches report different page names.
        if (isFromBanner) {
            return "bannerDetailspage";
        } else {
            return "Detailspage";
        }
    }

    private void initTitleBar() {
        iv_title_back.setVisibility(View.VISIBLE);

        // The share icon is shown only when mFromType is not 5, the topic is paid and its status
        // is not 3; otherwise it is removed from the layout.
        if (mFromType != 5 && mTopicDetailBean.getData().getPrice() != 0 && mTopicDetailBean.getData().getStatus() != 3) {
            iv_title_share.setVisibility(View.VISIBLE);
        } else {
            iv_title_share.setVisibility(View.GONE);
        }

        tv_title.setText(mTopicDetailBean.getData().getTopicName());
    }

    /**
     * Finishes tab setup in a Runnable posted to the TabLayout, so it runs after the current
     * message, once setupWithViewPager has created both tabs; getTabAt(0) and getTabAt(1) need
     * those two tabs. It names the second tab according to hasAudition, narrows the indicator,
     * dismisses the wait dialog, and then runs the one-time exam prompt and new-topic reload.
     */
    private void initTabLayout(final boolean hasAudition) {
        LogUtil.i("initTabLayout " + hasAudition);
        mTabs.post(new Runnable() {
            @Override
            public void run() {
                mTabs.setVisibility(View.VISIBLE);
                mTabs.getTabAt(0).setText(R.string.course_detail_tab1);
                if (hasAudition) {
                    mTabs.getTabAt(1).setText(R.string.course_detail_tab2_audition);
                } else {
                    mTabs.getTabAt(1).setText(R.string.course_detail_tab2);
                }

                // Margins of 50 dp on each side of every tab view narrow the underline under both
                // tabs.
                setIndicator(mTabs, 50, 50);

                if (null != sweetAlertDialog && sweetAlertDialog.isShowing()) {
                    sweetAlertDialog.dismiss();
                }
                // The flag is cleared first, so later calls never prompt again. The prompt needs
                // the topic to be bought, 100 percent finished and at status 4.
                if (isNeedTest) {
                    isNeedTest = false;
                    if (mTopicDetailBean != null) {
                        if (mTopicDetailBean.getData().isBuyed() &&
                                mTopicDetailBean.getData().getFinishPercent() == 100 &&
                                mTopicDetailBean.getData().getStatus() == 4) {
                            goToExamFromNotification();
                        }
                    }
                }

                // A new topic resets the detail fragment and forces one course list update.
                if (isNewTopic) {
                    isNewTopic = false;
                    CourseDetailFragment.getInstance().initData(null);
                    CourseListFragment.getInstance().updateCourseList(true, false);
                }
            }

        });
    }

    /**
     * 通过反射调整TabLayout指示器的长度
     *
     * @param tabs      TabLayout
     * @param leftDip   左边距，单位dp
     * @param rightDip  右边距，单位dp
     */
    private void setIndicator(@NonNull TabLayout tabs, int leftDip, int rightDip) {
        // Relies on TabLayout's private tab strip field; the name must match the support library
        // version in use (28.0.0: slidingTabIndicator), or the lookup fails.
        Class<?> tabLayout = tabs.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabLayout.getDeclaredField("slidingTabIndicator");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        tabStrip.setAccessible(true);
        LinearLayout llTab = null;
        try {
            llTab = (LinearLayout) tabStrip.get(tabs);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // Converts the dp margins with the system display metrics; for example, 50 dp at density
        // 2.0 becomes 100 px, and the cast drops any fraction.
        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics());
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics());

        // Each tab view gets zero width and weight 1, so the tabs share the strip equally, and the
        // margins then trim each tab on both sides.
        for (int i = 0; i < llTab.getChildCount(); i++) {
            View child = llTab.getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }

    private void initSharePopData() {
        // Fills dataList with three entries in menu order: poster, friends, moments. The position
        // switch in share depends on this order.
        int IMAGES[] = {R.drawable.share_haibao, R.drawable.share_weixin, R.drawable.share_friends};
        String Name[] = {getString(R.string.invite_poster),
                getString(R.string.wechat_friends),
                getString(R.string.wechat_moments)};
        if (dataList == null) {
            dataList = new ArrayList<>();
        }
        dataList.clear();
        for (int i = 0; i < IMAGES.length; i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("img", IMAGES[i]);
            map.put("text", Name[i]);
            dataList.add(map);
        }
    }

    private void initRedPacketSharePopData() {
        // Fills dataList with two entries, friends then moments, matching the positions handled in
        // shareRedPacket.
        int IMAGES[] = {R.drawable.share_weixin, R.drawable.share_friends};
        String Name[] = {getString(R.string.wechat_friends), getString(R.string.wechat_moments)};
        if (dataList == null) {
            dataList = new ArrayList<>();
        }
        dataList.clear();
        for (int i = 0; i < IMAGES.length; i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("img", IMAGES[i]);
            map.put("text", Name[i]);
            dataList.add(map);
        }
    }

    private void initSharePopData2() {
        // Builds the same two entries as initRedPacketSharePopData, but always into a new list
        // instead of clearing the existing one.
        int IMAGES[] = {R.drawable.share_weixin, R.drawable.share_friends};
        String Name[] = {getString(R.string.wechat_friends), getString(R.string.wechat_moments)};
        dataList = new ArrayList<>();
        for (int i = 0; i < IMAGES.length; i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("img", IMAGES[i]);
            map.put("text", Name[i]);
            dataList.add(map);
        }
    }

    private boolean isLogin() {
        // Login is judged only by whether a non-empty user token is stored.
        return !TextUtils.isEmpty(Utility.getUserToken(this));
    }


    /**
     * 弹出分享菜单：邀请海报、微信好友、微信朋友圈
     */
    private void share() {
        // Clears the share result flag before a new share starts.
        Constants.SHARE_SUCCESS = 0;
        initSharePopData();
        mPopWindow = new SharePopWindow(this, dataList);
        mPopWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        mPopWindow.setOnClickListener(new SharePopWindow.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                LogUtil.d("share popwindow onclick:position=" + position);
                mPopWindow.dismiss();
                // Scene 1 marks this menu; shareRedPacket uses -1.
                Constants.SHARE_SCENE = "1";
                Intent intent = null;
                switch (position) {
                    case 0:
                        Constants.SHARE_TYPE = "3";
                        intent = new Intent();
                        intent.setClass(TopicDetailActivity.this, WebviewActivity.class);
                        // The poster type follows the price: type=1 for a free topic, type=2 for a
                        // paid one.
                        if (mTopicDetailBean.getData().getPrice() == 0) {
                            intent.putExtra("url", Urls.SERVER_H5 + "/poster.html?type=1");
                        } else {
                            intent.putExtra("url", Urls.SERVER_H5 + "/poster.html?type=2");
                        }
                        intent.putExtra("key1", mTopicId);
                        intent.putExtra("title", mTopicDetailBean.getData().getTopicName());
                        startActivity(intent);
                        break;
                    case 1:
                        Constants.SHARE_TYPE = "1";
                        // Builds the plain parameter text first, for example userId=7&courseId=42,
                        // before it is encoded.
                        String param = String.format("userId=%s&courseId=%s", Utility.getUserId(MyApplication.appContext), mTopicId);
                        // The user and course ids are Base64 encoded into the p parameter, on one
                        // line (no line break at the end), with the '=' padding removed; the link
                        // escapes it as a query value.
                        String basedParam = Base64.encodeToString(param.getBytes(), Base64.NO_WRAP).replaceAll("=", "");
                        LogUtil.d("share stat url param:" + basedParam);
                        // Shares a web page with the topic name as title, the lecturer avatar as
                        // image and a fixed recommendation text. The last argument is false for
                        // the friends entry and true for the moments entry.
                        WXManager.getInstance().with(TopicDetailActivity.this).shareWebPage(Urls.SERVER_MP + "/wxcourse?p=" + Uri.encode(basedParam), mTopicDetailBean.getData().getTopicName(),
                                Urls.SERVER_PIC + mTopicDetailBean.getData().getLecturerAvatar(),
                                getString(R.string.here_is_a_great_course_recommend_to_you), false);
                        break;
                    case 2:
                        Constants.SHARE_TYPE = "2";
                        // Same link as position 1, shared with the last argument set to true for
                        // the moments entry.
                        String param2 = String.format("userId=%s&courseId=%s", Utility.getUserId(MyApplication.appContext), mTopicId);
                        String basedParam2 = Base64.encodeToString(param2.getBytes(), Base64.NO_WRAP).replaceAll("=", "");
                        LogUtil.d("share stat url param:" + basedParam2);
                        WXManager.getInstance().with(TopicDetailActivity.this).shareWebPage(Urls.SERVER_MP + "/wxcourse?p=" + Uri.encode(basedParam2), mTopicDetailBean.getData().getTopicName(),
                                Urls.SERVER_PIC + mTopicDetailBean.getData().getLecturerAvatar(),
                                getString(R.string.here_is_a_great_course_recommend_to_you), true);
                        break;
                }

            }
        });
    }

    /**
     * Offers the two-entry red packet menu. Picking either entry first asks the server to
     * distribute the red packet for Constants.PAY_ORDERID, then shares a red packet page built
     * from the order, user and topic ids.
     */
    private void shareRedPacket() {
        // Scene -1 marks a red packet share, as opposed to the 1 set by share.
        Constants.SHARE_SCENE = "-1";
        initRedPacketSharePopData();
        mPopWindow = new SharePopWindow(this, dataList);
        mPopWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        mPopWindow.setOnClickListener(new SharePopWindow.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                mPopWindow.dismiss();
                // The distribution request's result is not used; the share below is built and sent
                // regardless.
                shareVIPRedPacket();
                // Example: order 900, user 7 and topic 42 give SERVER_MP followed by
                // /wxredPacketDetail/900/7/42.
                String shareUrl = String.format(Urls.SERVER_MP + "/wxredPacketDetail/%s/%s/%s", Constants.PAY_ORDERID,
                        Utility.getUserId(getApplicationContext()), Constants.TOPICID);
                LogUtil.d("shareUrl:" + shareUrl);
                // The title formats the lecturer and topic names into
                // invite_you_to_join_the_study; the description formats only the lecturer name.
                String title = String.format(getString(R.string.invite_you_to_join_the_study),
                        mTopicDetailBean.getData().getLecturerName(),
                        mTopicDetailBean.getData().getTopicName());
                String desc = String.format(getString(R.string.vipweike_send_the_welfare),
                        mTopicDetailBean.getData().getLecturerName());
                switch (position) {
                    case 0:
                        // The image is passed as android: followed by a drawable id, not as a URL.
                        WXManager.getInstance().with(TopicDetailActivity.this).shareWebPage(shareUrl,
                                title,
                                "android:" + R.drawable.encry_redpacket_logo_icon,
                                desc, false);
                        break;
                    case 1:
                        WXManager.getInstance().with(TopicDetailActivity.this).shareWebPage(shareUrl,
                                title,
                                "android:" + R.drawable.encry_redpacket_logo_icon,
                                desc, true);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void showPaySuccessDialog() {
        // Purchase confirmation: Cancel only closes it, and Share opens the full three-entry share
        // menu.
        new AlertDialog(this).setMessage(getString(R.string.congratulations_to_buy_success)).
                setLeftButton(getString(R.string.cancle), null).
                setRightButton(getString(R.string.share), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        share();
                    }
                }).show();
    }

    private void showRedPacketDialog(int num) {
        // Example: num 3 is formatted into get_d_red_envelopes as the title. The right button
        // opens shareRedPacket's menu, and Cancel only closes the dialog.
        String text = String.format(getString(R.string.get_d_red_envelopes), num);
        if (mRedPacketDialog == null) {
            mRedPacketDialog = new RedPacketDialog(this);
        }
        mRedPacketDialog.setTitle(text).
                setLeftButton(getString(R.string.cancle), null).
                setRightButton(getString(R.string.send_a_red_envelope), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        shareRedPacket();
                    }
                }).show();
    }

    /**
     * 通知服务端分发红包
     */
    private void shareVIPRedPacket() {
        JsonObject content = new JsonObject();
        // The request body holds only the order id; the Authentication header carries Token
        // followed by the stored VIP token.
        content.addProperty("orderId", Constants.PAY_ORDERID);

        HttpRequest.post(
                HttpRequest.builder().addHeader("Authentication", "Token " + Utility.getVIPToken(getApplicationContext())),
                Urls.SERVER_ADDR + "/redPacket/distribute", content, Urls.NET_ID_REDPACKET_SHARE,
                new StringCallback() {
                    // Both callbacks are empty, so neither success nor failure changes the screen.
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                    }
                });
    }

    /**
     * Reload entry point using the current mTopicId. refreshProgress pushes the new data into
     * CourseListFragment and skips the certificate dialog; ifFromContent keeps the current tabs
     * and page instead of resetting them.
     */
    public void loadNetData(boolean refreshProgress, boolean ifFromContent) {
        loadTopicDetailData(mTopicId, refreshProgress, ifFromContent);
    }


    //专题详情页接口
    private void loadTopicDetailData(String id, final boolean refreshProgress, final boolean isFromContent) {
        LogUtil.d("loadTopicDetailData");
        // The topic id goes into the path; for example, id 42 requests SERVER_ADDR followed by
        // /topic/detail/42.
        String url = Urls.SERVER_ADDR + "/topic/detail/" + id;
        HttpRequest.get2(this, url, Urls.NET_ID_TOPIC_DETAIL,
                new HttpRequest.HttpRequestListener() {
                    @Override
                    public void onFailed(int requestType, Exception e) {
                        // Both callbacks move to the UI thread before touching views.
                        TopicDetailActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (null != sweetAlertDialog && sweetAlertDialog.isShowing()) {
                                    sweetAlertDialog.dismiss();
                                }
                                showErrorView();
                            }
                        });

                    }

                    @Override
                    public void onSuccess(int requestType, String response) {
                        TopicDetailActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A null parse result returns at once and leaves the screen as it
                                // is.
                                mTopicDetailBean = new Gson().fromJson(response, TopicDetailBean.class);
                                if (mTopicDetailBean == null) {
                                    return;
                                }
                                //专题不存在
                                if (mTopicDetailBean.getCode() == 250001202) {
                                    if (null != sweetAlertDialog && sweetAlertDialog.isShowing()) {
                                        sweetAlertDialog.dismiss();
                                    }
                                    rl_notopic.setVisibility(View.VISIBLE);
                                    tv_title.setText(R.string.content_does_not_exist);
                                }
                                //操作成功
                                else if (mTopicDetailBean.getCode() == 200) {
                                    rl_notopic.setVisibility(View.GONE);
                                    TopicDetailBean.DataBean data = mTopicDetailBean.getData();

                                    if (data != null) {
                                        // Certificate status chooses the progress row. Status 4
                                        // labels the button for the exam and 3 for the
                                        // certificate. Statuses 1 and 2 show only progress,
                                        // because showTopicProgress hides the button for status 2
                                        // or lower, so the -1 ids are never applied. Status 0 and
                                        // any other value hide the row.
                                        switch (data.getCertificateStatus()) {
                                            case 4:
                                                showTopicProgress(data, R.string.take_the_test,
                                                        R.drawable.take_the_test_icon);
                                                break;
                                            case 1:
                                                showTopicProgress(data, -1, -1);
                                                break;
                                            case 2:
                                                showTopicProgress(data, -1, -1);
                                                break;
                                            case 3:
                                                showTopicProgress(data, R.string.check_the_certificate,
                                                        R.drawable.certificate_icon);
                                                break;
                                            case 0:
                                            default:
                                                mTopicProgressLl.setVisibility(View.GONE);
                                                break;
                                        }

                                        // The whole response is kept in Constants.TOPIC_DETAIL,
                                        // which goToExamFromNotification later reads for the exam
                                        // paper id.
                                        Constants.TOPIC_DETAIL = mTopicDetailBean;
                                        // With refreshProgress set, the list fragment receives the
                                        // new data directly; this step needs
                                        // CourseListFragment.getInstance() to be non-null.
                                        if (refreshProgress) {
                                            //只更新topic详情,不显示考试提示框
                                            CourseListFragment.getInstance()
                                                    .showTopicDetailDataInfo(data);
                                        }
                                        tv_title.setText(data.getTopicName());
                                        // The rest runs only while the activity is alive, because
                                        // Glide.with is bound to this activity.
                                        if (!isFinishing() && !isDestroyed()) {
                                            Glide.with(TopicDetailActivity.this).load(Urls.SERVER_PIC + data.getHeadImgUrl()).placeholder(R.drawable.default_header).into(iv_header);
                                            // Copies topic fields into static Constants, so later
                                            // code such as shareRedPacket, the exam prompt and the
                                            // click handlers can read them without the bean.
                                            Constants.TOPICID = data.getTopicId();
                                            Constants.SKUID = data.getSkuId();
                                            Constants.ISBUYED = data.isBuyed();
                                            Constants.ISCOMMENTED = data.isCommented();
                                            Constants.TOPIC_PRICE = data.getPrice();
                                            Constants.SHOW_REDPACKET = data.isShowRedPocket();
                                            Constants.REDPACKETNUM = data.getRedPocketNum();

                                            Constants.HEADIMGURL = data.getHeadImgUrl();
                                            Constants.POSTERURL = data.getPosterUrl();
                                            // PAY_ORDERID keeps its previous value when the order
                                            // id is empty; a non-empty id must be a decimal number
                                            // for Long.parseLong.
                                            if (!TextUtils.isEmpty(data.getOrderId())) {
                                                Constants.PAY_ORDERID = Long.parseLong(data.getOrderId());
                                            }

                                            // The pay-or-share bar is shown only for topics not
                                            // yet bought.
                                            if (!data.isBuyed()) {
                                                rl_shareOrPay.setVisibility(View.VISIBLE);
                                            } else {
                                                rl_shareOrPay.setVisibility(View.GONE);
                                            }

                                            if (data.getPrice() == 0) {
                                                btn_shareOrPay.setText(R.string.friends_share);
                                            } else {
                                                // Prices arrive in hundredths: 1990 becomes 19.9 for
                                                // the subscribe text, and during a sale activity the
                                                // preferential price is used instead.
                                                float price = 0f;
                                                if (data.getIsActivity() == 1) {
                                                    price = data.getPreferentialPrice() / 100f;
                                                } else {
                                                    price = data.getPrice() / 100f;
                                                }
                                                btn_shareOrPay.setText(String.format(getString(R.string.subscribe_now), price));
                                            }

                                            iv_redPacket.setVisibility(data.isShowRedPocket() ? View.VISIBLE : View.GONE);
                                            // Each load resets the red packet toggle, so the next
                                            // tap slides the icon out.
                                            showFullRedPacket = 0;
                                            // The sale banner shows for an active sale on an
                                            // unbought topic. For example, preferential 990 and
                                            // price 1990 give ￥9.90 and a struck-through ￥19.90,
                                            // and the countdown runs for data.getDuration()
                                            // seconds.
                                            if (data.getIsActivity() == 1 && !data.isBuyed()) {
                                                tv_header_sale.setVisibility(View.VISIBLE);
                                                rl_sale.setVisibility(View.VISIBLE);
                                                tv_sale_price.setText(String.format("￥%.2f", data.getPreferentialPrice() / 100f));
                                                tv_sale_originprice.setText(String.format("￥%.2f", data.getPrice() / 100f));
                                                tv_sale_originprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                                                reFreshSaleTime(data.getDuration());
                                            } else {
                                                tv_header_sale.setVisibility(View.GONE);
                                                rl_sale.setVisibility(View.GONE);
                                            }
                                            // Creates the pages on the first load or refreshes
                                            // them afterwards; this must happen before the tabs
                                            // are linked to the pager below.
                                            setupViewPager(mViewPager);

                                            // Only a reload that is not from content relinks the
                                            // tabs and resets the page, so a reload from
                                            // onActivityResult keeps the user on the current page.
                                            if (!isFromContent) {
                                                mTabs.setupWithViewPager(mViewPager);
                                                int currentTab = 0;
                                                // Bought topics open on the course list page (1);
                                                // unbought topics open on the detail page (0).
                                                if (data.isBuyed()) {
                                                    currentTab = 1;
                                                } else {
                                                    currentTab = 0;
                                                }
                                                mViewPager.setCurrentItem(currentTab);
                                                mViewPager.resetHeight(currentTab);
                                                initTitleBar();
                                                // Unbought topics request the course list to decide
                                                // whether the second tab shows the audition label,
                                                // and initTabLayout runs from that request's
                                                // callback; bought topics go straight to
                                                // initTabLayout(false).
                                                if (currentTab == 0) {
                                                    // 没有购买的时候请求后台获取课程列表，判断该专题是否有试听课程
                                                    loadCourseList();
                                                } else {
                                                    initTabLayout(false);
                                                }

                                                // Loads without refreshProgress, such as the first
                                                // one from initData, offer the certificate dialog:
                                                // status 3 passes false and status 4 passes true,
                                                // each with the certificate URL.
                                                if (!refreshProgress) {
                                                    if (3 == data.getCertificateStatus()) {
                                                        CourseListFragment.getInstance().showCertificateDialog(false,
                                                                data.getCertificateUrl());
                                                    } else if (4 == data.getCertificateStatus()) {
                                                        CourseListFragment.getInstance().showCertificateDialog(true,
                                                                data.getCertificateUrl());
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    if (null != sweetAlertDialog && sweetAlertDialog.isShowing()) {
                                        sweetAlertDialog.dismiss();
                                    }
                                    rl_notopic.setVisibility(View.VISIBLE);
                                    tv_title.setText(R.string.content_does_not_exist);
                                }
                            }
                        });
                    }
                });
    }

    private void loadCourseList() {
        // Decides whether the second tab carries the audition label. Failure, a null parse or a
        // non-200 code all still call initTabLayout(false), so the wait dialog closes in every
        // case.
        if (null == mTopicId) {
            mTopicId = Constants.TOPICID;
        }
        if (null == mTopicId) {
            initTabLayout(false);
        } else {
            String url = Urls.SERVER_ADDR + "/topic/course/" + mTopicId;
            HttpRequest.get2(this, url, Urls.NET_ID_TOPIC_COURSE_LIST, new HttpRequest.HttpRequestListener() {
                @Override
                public void onFailed(int requestType, Exception e) {
                    TopicDetailActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initTabLayout(false);
                        }
                    });
                }

                @Override
                public void onSuccess(int requestType, String response) {
                    TopicDetailActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CourseListBean courseListBean = new Gson().fromJson(response, CourseListBean.class);
                            if (null == courseListBean || courseListBean.getCode() != 200) {
                                initTabLayout(false);

                            } else {
                                //判断试听课程是否存在
                                boolean hasAudition = false;
                                List<CourseListBean.DataBean> list = courseListBean.getData();
                                // Any course with isAudition 1 sets hasAudition. If several
                                // courses are flagged isLastCourse, the last of them in the list
                                // ends up in Constants.COURSEID.
                                for (CourseListBean.DataBean data : list) {
                                    if (data.getIsAudition() == 1) {
                                        hasAudition = true;
                                    }
                                    if (data.isLastCourse()) {
                                        Constants.COURSEID = data.getCourseId();
                                    }
                                }
                                initTabLayout(hasAudition);
                                // Logs behaviorType 1 after a successful course list load for an
                                // unbought topic; topicStat sends nothing unless the topic is in a
                                // sale activity.
                                topicStat(1);
                            }

                        }
                    });
                }
            });
        }
    }

    private void topicStat(int behaviorType) {
        // Posts a behavior log only for topics in a sale activity, with the limit purchase id and
        // the given behaviorType; the reply and any error are ignored.
        if (mTopicDetailBean.getData().getIsActivity() == 1) {
            JsonObject param = new JsonObject();
            param.addProperty("appId", "YOUR_WECHAT_APP_ID");
            param.addProperty("limitPurchaseId", mTopicDetailBean.getData().getLimitPurchaseId());
            param.addProperty("behaviorType", behaviorType);
            String url = Urls.SERVER_ADDR + "/purchase/count/userBehaviorLog";
            HttpRequest.post(HttpRequest.builder().addHeader("Authentication", "Token " + Utility.getVIPToken(getApplicationContext())),
                    url, param, Urls.NET_ID_PURCHASE_COUNT, new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {

                        }

                        @Override
                        public void onResponse(String response, int id) {
                        }
                    });
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d("onActivityResult:requestCode=" + requestCode + ";resultCode=" + resultCode);
        // Only request code 1001 with RESULT_OK reloads, and only while the list fragment exists:
        // the detail is fetched again without resetting the tabs, and the course list is updated
        // with its second flag set to true.
        switch (requestCode) {
            case 1001:
                if (resultCode == RESULT_OK) {
                    if (CourseListFragment.getInstance() != null) {
                        loadNetData(true, true);
                        if (CourseListFragment.getInstance() != null) {
                            CourseListFragment.getInstance().updateCourseList(false, true);
                        }

                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the wait dialog before the window goes away.
        if (null != sweetAlertDialog && sweetAlertDialog.isShowing()) {
            sweetAlertDialog.dismiss();
            sweetAlertDialog = null;
        }

        // The WebView is destroyed before super.onDestroy; the receiver and the countdown are
        // released after it.
        if (mWebview != null) {
            mWebview.destroy();
        }
        super.onDestroy();

        // Removes the receiver registered in initData, so broadcasts no longer reach this
        // destroyed screen.
        if (mReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        }
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

    private void reFreshSaleTime(int time) {
        // Starts a countdown of time seconds that rewrites tv_sale_time on each one-second tick.
        // The extra 100 ms means a tick that arrives a few milliseconds late still divides down to
        // the full number of seconds.
        mCountDownTimer = CountDownTimerUtils.getCountDownTimer()
                .setMillisInFuture(time * 1000L + 100)
                .setCountDownInterval(1000)
                .setTickDelegate(new CountDownTimerUtils.TickDelegate() {
                    @Override
                    public void onTick(long pMillisUntilFinished) {
                        LogUtil.d("reFreshSaleTime:onTick " + pMillisUntilFinished);
                        // Splits the remaining milliseconds into whole hours, minutes and seconds;
                        // 3725000 gives 1, 2 and 5.
                        int hour = (int) (pMillisUntilFinished / 1000) / 3600;
                        int min = (int) ((pMillisUntilFinished / 1000) % 3600) / 60;
                        int sec = (int) (pMillisUntilFinished / 1000) % 60;
                        int day = hour / 24;
                        StringBuffer sb = new StringBuffer(getString(R.string.distance_end));
                        // From one day upward only the day count is shown: 90061 s gives hour 25
                        // and day 1. Below a day the text is h:mm:ss, with the hour left out when
                        // it is 0, so 3725 s gives 1:02:05 and 125 s gives 02:05.
                        if (day > 0) {
                            sb.append(day).append(getString(R.string.day));
                        } else {
                            sb.append(hour == 0 ? "" : hour + ":")
                                    .append(min < 10 ? "0" + min : min)
                                    .append(":")
                                    .append(sec < 10 ? "0" + sec : sec);
                        }
                        tv_sale_time.setText(sb.toString());
                    }
                }).setFinishDelegate(new CountDownTimerUtils.FinishDelegate() {
                    @Override
                    public void onFinish() {
                        LogUtil.d("reFreshSaleTime:onFinish");
                        // When the countdown ends, the text is fixed to the prefix followed by
                        // 00:00:00.
                        tv_sale_time.setText(getString(R.string.distance_end) + "00:00:00");
                    }
                });
        mCountDownTimer.start();
    }

    /**
     * 显示学习进度
     */
    public void showTopicProgress(TopicDetailBean.DataBean dataBean, int testStateId, int imageId) {
        // The row is always made visible here. The bar reads 100 while the list fragment is
        // attached and has issuedCertificate set; otherwise it shows the server's finish percent,
        // so 75 shows 75%.
        mTopicProgressLl.setVisibility(View.VISIBLE);
        CourseListFragment instance = CourseListFragment.getInstance();
        int progress;
        if (instance != null && instance.isAdded() && instance.issuedCertificate) {
            progress = 100;
        } else {
            progress = dataBean.getFinishPercent();
        }
        mProgress.setProgress(progress);
        mProgressTv.setText(progress + "%");

        // The certificate button is hidden for certificate status 0 to 2, or when the topic status
        // is 3 and no certificate URL exists; otherwise it takes the given text and icon ids.
        if (dataBean.getCertificateStatus() <= 2
                || (dataBean.getStatus() == 3
                && TextUtils.isEmpty(dataBean.getCertificateUrl()))) {
            mCheckCertificateLl.setVisibility(View.GONE);
        } else {
            mCheckCertificateLl.setVisibility(View.VISIBLE);
            mCheckCertificateTv.setText(testStateId);
            mCheckCertificateIc.setImageResource(imageId);
        }
    }

    /**
     * Handles the local broadcasts registered in initData. The share and pay branches read
     * mTopicDetailBean and the fragment instances, so they assume a topic has already loaded.
     */
    class DetailBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d("DetailBroadcastReceiver");
            if (intent != null) {
                // Broadcasts without an action are ignored.
                if (intent.getAction() == null) {
                    return;
                }
                String action = intent.getAction();
                LogUtil.d("DetailBroadcastReceiver:action=" + action);
                if ("cn.talderix.wk.share.success".equals(action)) {
                    // Only a share success tagged fromOrder is treated as a purchase: the pay bar
                    // hides, the list page opens, both fragments refresh, the red packet dialog
                    // opens, and the detail is fetched again with refreshProgress set to true.
                    if (!TextUtils.isEmpty(intent.getStringExtra("key1")) &&
                            "fromOrder".equals(intent.getStringExtra("key1"))) {
                        rl_shareOrPay.setVisibility(View.GONE);
                        initTabLayout(false);
                        mViewPager.setCurrentItem(1);
                        CourseDetailFragment.getInstance().updateUI();
                        CourseListFragment.getInstance().updateUI();
                        CourseListFragment.getInstance().updateCourseList(false, false);

                        // After an order share or a payment, the red packet dialog opens with the
                        // count the topic reports, as the red packet icon does.
                        showRedPacketDialog(mTopicDetailBean.getData().getRedPocketNum());

                        loadNetData(true, false);
                    }
                } else if ("cn.talderix.wk.pay.success".equals(action)) {
                    // A payment success does the same, except that it leaves the fragment updates
                    // to the fresh fetch.
                    rl_shareOrPay.setVisibility(View.GONE);
                    initTabLayout(false);
                    mViewPager.setCurrentItem(1);
                    showRedPacketDialog(mTopicDetailBean.getData().getRedPocketNum());

                    loadNetData(true, false);
                } else if ("cn.talderix.login.success".equals(action)) {
                    // Login success saves the current tab in Constants.DETAIL_CURRENT_TABINDEX,
                    // then starts this activity's own intent again with CLEAR_TOP.
                    Constants.DETAIL_CURRENT_TABINDEX = mViewPager.getCurrentItem();
                    Intent ownIntent = getIntent();
                    ownIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(ownIntent);
                } else if ("cn.talderix.comment.success".equals(action)) {
                    // A posted comment marks the topic as commented and has the detail fragment
                    // reload its comments.
                    Constants.ISCOMMENTED = true;
                    Constants.DETAIL_FROM_COMMENT = true;
                    CourseDetailFragment.getInstance().loadCourseComment();
                } else if ("certificate_is_issued_and_refreshed".equals(action)) {
                    // A newly issued certificate triggers a progress refresh that does not show
                    // the certificate dialog.
                    loadNetData(true, false);
                }
            }
        }
    }

    private void goToExamFromNotification() {
        // Prompts the user to take the exam, reusing one dialog until dismissWkDialog releases it.
        if (mAlertDialog == null) {
            mAlertDialog = new WkAlertDialog(this);
        }
        mAlertDialog.setTitle(getString(R.string.you_completed_course)).
                setMessage(getString(R.string.complete_the_course_examination_hint)).
                setMessageGravity(Gravity.CENTER).
                setLeftButton(getString(R.string.again_etc), null).
                setRightButton(getString(R.string.immediately_test), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The exam URL is built from Constants.TOPIC_DETAIL, which the detail
                        // handler sets from the same response as mTopicDetailBean.
                        String url = String.format("%s?examPaperId=%s&topicId=%s",
                                "/graduate-exam.html",
                                Constants.TOPIC_DETAIL.getData().getExamPaperId(),
                                Constants.TOPICID);
                        Intent intent = new Intent();
                        intent.setClass(TopicDetailActivity.this, WebviewActivity.class);
                        intent.putExtra("url", Urls.SERVER_H5 + url);
                        startActivity(intent);
                    }
                }).show();
        // Records, under the current Constants.TOPICID, that the exam prompt should not be shown
        // again.
        Constants.NEED_SHOW_EXAM_DIALOG.put(Constants.TOPICID, false);
    }

    /**
     * Dropping the reference makes the next prompt build a new dialog.
     */
    private void dismissWkDialog() {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }
}
