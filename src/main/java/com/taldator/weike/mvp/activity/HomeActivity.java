/*
 * Runs the app's two-tab home screen: a ViewPager holding a home fragment and a user fragment that
 * only change through the bottom bar, plus a floating audio button whose state is restored from
 * preferences into Constants. On the first resume it either asks for privacy consent or asks the
 * presenter for a version check. The presenter answers through checkVersion, which shows dialogs
 * in priority order: update, red packet, ad, then the notification-permission prompt, and closing
 * or clicking one moves on to the next eligible one. Deep links and push-notification extras are
 * routed by openLinkOrPush at startup and again from onNewIntent. After onNewIntent, isNewIntent
 * blocks the update, red packet and ad dialogs. Preferences holding the last ad and red packet
 * ids, their click flags and a yyyyMMdd day string limit each of those dialogs to once a day until
 * it is clicked.
 */
package com.taldator.weike.mvp.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.taldator.weike.R;
import com.taldator.weike.base.BaseTitleActivity;
import com.taldator.weike.base.WebviewActivity;
import com.taldator.weike.http.HttpRequest2;
import com.taldator.weike.log.LogUtil;
import com.taldator.weike.mvp.Fragment.HomeFragment;
import com.taldator.weike.mvp.model.HomeActivityModel;
import com.taldator.weike.mvp.presenter.HomeActivityPresenter;
import com.taldator.weike.mvp.view.HomeActivityMvpView;
import com.taldator.weike.plugin.permission.NotificationUtil;
import com.taldator.weike.scene.bean.CheckVersionBean;
import com.taldator.weike.scene.bean.H5OpenAppBean;
import com.taldator.weike.scene.bean.PushBean;
import com.taldator.weike.scene.global.Constants;
import com.taldator.weike.scene.global.Urls;
import com.taldator.weike.scene.home.AdDialog;
import com.taldator.weike.scene.home.ContentActivity;
import com.taldator.weike.scene.home.DoCommentActivity;
import com.taldator.weike.scene.home.RedPacketDialog;
import com.taldator.weike.scene.home.TopicDetailActivity;
import com.taldator.weike.scene.home.UserFragment;
import com.taldator.weike.scene.personalcenter.PayActivity;
import com.taldator.weike.scene.ui.CustomUrlSpan;
import com.taldator.weike.scene.ui.CustomViewPager;
import com.taldator.weike.scene.ui.NotificationDialog;
import com.taldator.weike.scene.ui.ViewPagerStateAdapter;
import com.taldator.weike.scene.ui.WkAlertDialog;
import com.taldator.weike.update.UpdateUtil;
import com.taldator.weike.util.Utility;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class HomeActivity extends BaseTitleActivity<HomeActivityMvpView, HomeActivityModel, HomeActivityPresenter>
        implements HomeActivityMvpView, View.OnClickListener {

    /**
     * Icon and label pairs of the two bottom tabs; showMainPage and showUserPage swap their
     * drawables and colors together so exactly one tab looks active.
     */
    private ImageView iv_main, iv_user;
    private TextView tv_main, tv_user;
    private CustomViewPager mViewPager;
    // 是否第一次按返回键的标识
    private volatile boolean mBackKeyPressed = false;
    /**
     * Set when the update dialog is shown; isShowNotify reads it together with isRedPacketShowd
     * and isAdShowd to skip the notification prompt after a new intent if another dialog already
     * appeared.
     */
    private boolean isUpdateShowd;
    /**
     * Set in onNewIntent and never cleared in this class, so from then on isShowAd,
     * isShowRedPacket and isShowUpdate all return false for this activity instance.
     */
    private boolean isNewIntent = false;
    private boolean isRedPacketShowd;
    /**
     * Hidden WebView that loads the red packet page during initData and is destroyed in onDestroy.
     */
    private WebView mWebView;
    private boolean isAdShowd;
    /**
     * Guards onResume so the privacy check or version check runs only on the first resume, not on
     * every return to this screen.
     */
    private boolean isStart = false;

    /**
     * Container and lecturer image of the floating audio button; showFloatButton toggles the
     * container and loads the image into floatButtonIv.
     */
    private RelativeLayout floatButtonRl;
    private ImageView floatButtonIv;

    @Override
    protected HomeActivityPresenter createPresenter() {
        return new HomeActivityPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    public void initView() {
        // The two bottom-bar containers only need click listeners, so they stay local instead of
        // becoming fields.
        LinearLayout ll_main = (LinearLayout) findViewById(R.id.bottom_ll_left);
        LinearLayout ll_user = (LinearLayout) findViewById(R.id.bottom_ll_right);
        iv_main = (ImageView) findViewById(R.id.bottom_iv_left);
        tv_main = (TextView) findViewById(R.id.bottom_tv_left);
        iv_user = (ImageView) findViewById(R.id.bottom_iv_right);
        tv_user = (TextView) findViewById(R.id.bottom_tv_right);
        // 获取控件
        mViewPager = (CustomViewPager) findViewById(R.id.viewpager);
        mWebView = (WebView) findViewById(R.id.webview_home);

        mLeftImage.setOnClickListener(this);
        ll_main.setOnClickListener(this);
        ll_user.setOnClickListener(this);

        // Starts the bottom bar in the same state showMainPage sets, matching page 0 shown by
        // initData.
        iv_main.setImageResource(R.drawable.ic_bottom_main_on);
        iv_user.setImageResource(R.drawable.ic_bottom_user_off);
        tv_main.setTextColor(Color.parseColor("#6B56C7"));
        tv_user.setTextColor(Color.parseColor("#D3D3D3"));
        floatButtonRl = (RelativeLayout) findViewById(R.id.float_audio);
        floatButtonIv = (ImageView) findViewById(R.id.float_audio_down);
        floatButtonRl.setOnClickListener(this);
        // With only two pages, a limit of 2 keeps both fragments alive instead of recreating them
        // when switching tabs.
        mViewPager.setOffscreenPageLimit(2);
        // Keeps the bottom bar in sync with the selected page; the indices 0 and 1 must match the
        // fragment order added in setupViewPager.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        showMainPage();
                        break;
                    case 1:
                        showUserPage();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        setupViewPager(mViewPager);
    }

    @Override
    public void initData() {
        // 初始化TitleBar
        titleBar.setVisibility(View.GONE);
        // 初始化ViewPage并指定显示首页
        showMainPage();
        // 禁止PageView左右切换
        mViewPager.setSlidingEnable(false);
        // 显示“首页fragment”
        mViewPager.setCurrentItem(0);

        if (getIntent() != null) {
            openLinkOrPush();
            if (mWebView != null) {
                mWebView.getSettings().setJavaScriptEnabled(true);
                // The red packet page is requested with an empty redPacketId; the real id is
                // appended only in showRedPacketDialog's click handler.
                mWebView.loadUrl(Urls.SERVER_H5 + "/wxgetRedPacket.html?redPacketId=");
            }

            // Restores the floating player from preferences into static Constants fields:
            // showFloatButton reads FLOAT_NEED_SHOW and FLOAT_CURRENT_LECTURE_PIC, and the
            // float_audio click reads FLOAT_CURRENT_COURSEID.
            Constants.FLOAT_NEED_SHOW = Utility.getBooleanValue(this, "float_need_show_folat");
            Constants.FLOAT_COURSE_NAME = Utility.getPreference(this, "float_course_name", "");
            Constants.FLOAT_CURRENT_TOPICID = Utility.getPreference(this, "float_topic_id", "");
            Constants.FLOAT_CURRENT_COURSEID = Utility.getPreference(this, "float_last_play_courseId", "");
            Constants.FLOAT_CURRENT_LECTURE_PIC = Utility.getPreference(this, "float_teacher_head_portrait", "");
            Constants.FLOAT_LAST_VIDEO_AND_AUDIO_INDEX = Utility.getIntValue(this, "float_last_play_index");
        }
    }

    /*打开外部链接或推送点击的目标*/
    private void openLinkOrPush() {
        // Reads getIntent(), so onNewIntent must call setIntent first for the new link or push to
        // be seen.
        String action = getIntent().getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = getIntent().getData();
            if (uri != null) {
                String params = uri.getQueryParameter("params");
                LogUtil.d("h5 callapp:params=" + params);
                // Two link formats are accepted: a JSON object in the params query parameter, or
                // plain topicId and buyed query parameters. For example,
                // params={"topicId":"12","buyed":"0"} opens topic 12 with isbuyed false.
                if (!TextUtils.isEmpty(params) && params.startsWith("{")) {//h5传的json
                    H5OpenAppBean appbean = new Gson().fromJson(params, H5OpenAppBean.class);
                    String topicId = appbean.getTopicId();
                    String buyed = appbean.getBuyed();
                    Intent intent = new Intent();
                    intent.setClass(HomeActivity.this, TopicDetailActivity.class);
                    intent.putExtra("topicId", topicId);
                    // Any buyed value other than "0", including a missing one (null), yields
                    // isbuyed true.
                    intent.putExtra("isbuyed", "0".equals(buyed) ? false : true);
                    startActivity(intent);
                    // Returning here skips both the plain query-parameter branch and the push
                    // check below for JSON links.
                    return;
                }
                // Plain format, for example ?topicId=5 with no buyed parameter opens topic 5 with
                // isbuyed true.
                String topicId = uri.getQueryParameter("topicId");
                String buyed = uri.getQueryParameter("buyed");
                Intent intent = new Intent();
                intent.setClass(HomeActivity.this, TopicDetailActivity.class);
                intent.putExtra("topicId", topicId);
                intent.putExtra("isbuyed", "0".equals(buyed) ? false : true);
                startActivity(intent);
            }
        }
        // Push-notification intents are marked by key2 "fromNotify" and carry the JSON payload in
        // key1; this check runs for any action, not only ACTION_VIEW.
        if ("fromNotify".equals(getIntent().getStringExtra("key2"))) {
            String msg = getIntent().getStringExtra("key1");
            dealWithNotify(msg);
        }
    }

    @Override
    public void onClick(@NonNull View v) {
        // Tab clicks recolor the bottom bar and then move the pager; because swiping is disabled,
        // these are the only ways pages change.
        switch (v.getId()) {
            case R.id.bottom_ll_left:
                showMainPage();
                mViewPager.setCurrentItem(0);
                break;
            case R.id.bottom_ll_right:
                showUserPage();
                mViewPager.setCurrentItem(1);
                break;
            case R.id.float_audio:
                // The floating button reopens the last played course, using the id restored into
                // Constants in initData, and key1 "float" marks where ContentActivity was opened
                // from.
                Intent intent = new Intent();
                intent.setClass(HomeActivity.this, ContentActivity.class);
                intent.putExtra("courseId", Constants.FLOAT_CURRENT_COURSEID);
                intent.putExtra("key1", "float");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void showMainPage() {
        iv_main.setImageResource(R.drawable.ic_bottom_main_on);
        iv_user.setImageResource(R.drawable.ic_bottom_user_off);
        tv_main.setTextColor(Color.parseColor("#6B56C7"));
        tv_user.setTextColor(Color.parseColor("#D3D3D3"));
    }

    private void showUserPage() {
        iv_main.setImageResource(R.drawable.ic_bottom_main_off);
        iv_user.setImageResource(R.drawable.ic_bottom_user_on);
        tv_main.setTextColor(Color.parseColor("#D3D3D3"));
        tv_user.setTextColor(Color.parseColor("#6B56C7"));
    }

    /**
     * Builds the adapter only when none exists or it is empty, so a second call never replaces the
     * fragments; page 0 is HomeFragment and page 1 is UserFragment.
     */
    private void setupViewPager(@NonNull ViewPager viewPager) {
        if (viewPager.getAdapter() == null || viewPager.getAdapter().getCount() == 0) {
            ViewPagerStateAdapter adapter = new ViewPagerStateAdapter(getSupportFragmentManager());
            adapter.addFragment(HomeFragment.newInstance());
            adapter.addFragment(UserFragment.newInstance());
            viewPager.setAdapter(adapter);
        }
    }

    @Override
    public void onBackPressed() {
        LogUtil.i("HomeActivity:onBackPressed");
        if (!mBackKeyPressed) {
            toast(R.string.exit_app);
            // 记录标识
            mBackKeyPressed = true;
            // 启动定时任务，清除标识
            final Timer timer = new Timer();
            // The task runs on the Timer's own thread, which is why mBackKeyPressed is volatile;
            // cancel() inside run ends that thread after the flag is cleared.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mBackKeyPressed = false;
                    timer.cancel();
                }
            }, 2000);
        } else {
            // Reports process end to the analytics library before finishing the activity and
            // terminating the process.
            MobclickAgent.onKillProcess(this);
            finish();
            System.exit(0);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come before openLinkOrPush, which reads getIntent() for the new link or
        // push.
        setIntent(intent);
        openLinkOrPush();
        // Set after routing so the following checkVersion suppresses the update, red packet and ad
        // dialogs; only the notification prompt can still appear, and not at all if one of those
        // dialogs was shown earlier.
        isNewIntent = true;
        if (mPresenter != null) {
            mPresenter.checkVersion();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // First resume only: without stored privacy consent the privacy dialog is shown and its
        // agree button performs the version check; otherwise the version check runs at once.
        if (!isStart) {
            isStart = true;
            try {
                if (isShowPrivacy()) {
                    showPrivacyDialog();
                } else {
                    mPresenter.checkVersion();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs on every resume so the floating button follows the current
        // Constants.FLOAT_NEED_SHOW value each time this screen returns to the front.
        showFloatButton();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            mWebView.destroy();
        }
    }

    /**
     * Decides whether to ask the user to enable notifications. The first call ever only records
     * app_frist_launch and returns false. Later calls return true only when notifications are
     * disabled and the last prompt time is earlier than Utility.getTimesWeekmorning(), so the
     * prompt appears at most once per week.
     */
    private boolean isShowNotify() {
        boolean isShow = false;

        // After a new intent, if an update, red packet or ad dialog has been shown, the
        // notification prompt is not stacked on top of it.
        if (isNewIntent && (isUpdateShowd || isRedPacketShowd || isAdShowd)) {
            return false;
        }

        boolean isFirst = Utility.getBooleanValue(this, "app_frist_launch");
        if (!isFirst) {
            Utility.saveBooleanValue(this, "app_frist_launch", true);
        } else {
            boolean isOpen = NotificationUtil.isNotificationsEnabled(this);
            if (!isOpen) {

                long showedTime = Utility.getLongValue(this, "notify_showed");
                //本周尚未提示过
                if (showedTime < Utility.getTimesWeekmorning()) {
                    isShow = true;
                }
            }

        }
        return isShow;
    }

    private void showNotifyDialog() {
        // The timestamp is saved before showing, so the weekly limit in isShowNotify counts from
        // when the prompt was displayed.
        Utility.saveLongValue(this, "notify_showed", System.currentTimeMillis());
        NotificationDialog dialog = new NotificationDialog(this);
        dialog.show();
    }

    private boolean isShowPrivacy() {
        boolean isAgree = Utility.getBooleanValue(this, "app_privacy_agree");
        return !isAgree;
    }

    /**
     * Builds a non-cancelable consent dialog: an intro paragraph, two clickable agreement lines,
     * then a closing paragraph. Disagreeing terminates the process. Agreeing saves
     * app_privacy_agree and performs the version check that onResume skipped.
     */
    private void showPrivacyDialog() {
        String msg1 = "欢迎使用“VIP微课”！我们非常重视您的个人信息和隐私保护。在您使用“VIP微课”之前，请仔细阅读：\n";
        String msg2 = "\n\n同时，您的信任对我们非常重要，我们将致力于为您提供优质专业的服务，同时也会采取符合法律规定的安全保护措施来确保您的个人信息安全。 \n\n如您同意《VIP微课服务协议》和《VIP微课隐私政策》，请点击“同意”开始使用我们的产品和服务。";

        String s1 = "·VIP微课服务协议";
        String s2 = "·VIP微课隐私政策";


        // Converted to SpannableStringBuilder so a link span can be attached and the result
        // appended with its spans intact.
        SpannableStringBuilder ss1 = (SpannableStringBuilder) Html.fromHtml(s1);
        SpannableStringBuilder ss2 = (SpannableStringBuilder) Html.fromHtml(s2);

        CustomUrlSpan wkSpan1 = new CustomUrlSpan(this, Urls.SERVER_H5 + "/protocol.html");
        CustomUrlSpan wkSpan2 = new CustomUrlSpan(this, Urls.SERVER_H5 + "/privacy-protocol.html");

        // Each span covers its whole line from 0 to its length; EXCLUSIVE_EXCLUSIVE keeps text
        // appended next to it outside the link.
        ss1.setSpan(wkSpan1, 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss2.setSpan(wkSpan2, 0, ss2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder ss;
        ss = new SpannableStringBuilder(msg1)
                .append(ss1)
                .append("\n")
                .append(ss2)
                .append(msg2);

        WkAlertDialog dialog = new WkAlertDialog(this)
                .setCancelable(false)
                .setTitle("VIP微课隐私政策")
                .setMessage(ss)
                .setLeftButton("不同意", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.exit(0);
                    }
                }).setRightButton("同意", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utility.saveBooleanValue(HomeActivity.this, "app_privacy_agree", true);
                        mPresenter.checkVersion();
                    }
                });
        dialog.show();
    }

    @Override
    public void checkVersion(CheckVersionBean bean) {
        if (bean.getCode() == 200 && bean.getData() != null) {
            if (bean.getData().getRedPacket() != null && (!TextUtils.isEmpty(bean.getData().getRedPacket().getRedPacketId()))) {
                // The home fragment's red packet entry and the Constants ids are set whenever a
                // red packet exists, even if its dialog is not shown today.
                HomeFragment.getInstance().showRedPacketView(true);
                Constants.COMMOM_REDPACKETID = bean.getData().getRedPacket().getRedPacketId();
                Constants.COMMOM_REDPACKETID_SHARE = bean.getData().getRedPacket().isShare();
            }
            if (bean.getData().getAd() != null && (!TextUtils.isEmpty(bean.getData().getAd().getAdId()))) {
                if (isShowAd()) {
                    // Preloads the ad image into Glide's disk cache only when the ad dialog would
                    // be eligible, so it can be displayed without waiting for a download.
                    Glide.with(this).load(Urls.SERVER_PIC + bean.getData().getAd().getImgUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).preload();
                }
            }
            if (bean.getData().getRedPacket() != null && (!TextUtils.isEmpty(bean.getData().getRedPacket().getRedPacketId()))) {
                String oldReadpacketId = Utility.getPreference(getApplicationContext(), "home_redpacket_id", "");
                // A new red packet id resets the click flag. For example, stored id "a" and server
                // id "b" saves "b" and sets home_redpacket_click to "false", so only the daily
                // check in isShowRedPacket then limits it.
                if (!oldReadpacketId.equals(bean.getData().getRedPacket().getRedPacketId())) {
                    Utility.setPreference(getApplicationContext(), "home_redpacket_id", bean.getData().getRedPacket().getRedPacketId());
                    Utility.setPreference(getApplicationContext(), "home_redpacket_click", "false");
                }
            }
            if (bean.getData().getAd() != null && (!TextUtils.isEmpty(bean.getData().getAd().getAdId()))) {
                String oldAdId = Utility.getPreference(getApplicationContext(), "home_ad_id", "");
                // Same reset for ads: a changed ad id clears home_ad_click so the new ad can be
                // shown again.
                if (!oldAdId.equals(bean.getData().getAd().getAdId())) {
                    Utility.setPreference(getApplicationContext(), "home_ad_id", bean.getData().getAd().getAdId());
                    Utility.setPreference(getApplicationContext(), "home_ad_click", "false");
                }
            }
            // Only one dialog starts here; the red packet, ad and notification handlers continue
            // the chain when their dialog is clicked or closed.
            if (isShowUpdate(bean)) {
                showUpdateDialog(bean);
            } else {
                if (bean.getData().getRedPacket() != null && (!TextUtils.isEmpty(bean.getData().getRedPacket().getRedPacketId())) && isShowRedPacket()) {
                    showRedPacketDialog(bean);
                } else {
                    if (bean.getData().getAd() != null && (!TextUtils.isEmpty(bean.getData().getAd().getAdId())) && isShowAd()) {
                        showAdDialog(bean);
                    } else {
                        if (isShowNotify()) {
                            showNotifyDialog();
                        }

                    }
                }

            }
        }
    }


    /**
     * Shows the ad and records today's day string so isShowAd blocks it for the rest of the day.
     * Clicking routes by contentType (1 opens course detail, 2 opens an H5 page, any other value
     * only counts the click), reports the click and marks the ad as clicked. Both click and close
     * then fall through to the notification prompt.
     */
    private void showAdDialog(CheckVersionBean bean) {
        isAdShowd = true;
        AdDialog dialog = new AdDialog(this);

        dialog.setOnAdDialogListener(new AdDialog.AdDialogListener() {
            @Override
            public void onAdClick() {
                int type = bean.getData().getAd().getContentType();
                if (type == 1) {//课程详情跳转
                    String contentId = bean.getData().getAd().getContentId();
                    goToCourseDetail(contentId, false);
                } else if (type == 2) {//h5跳转
                    String h5Url = bean.getData().getAd().getH5Url();
                    goToH5(h5Url);
                }
                //统计点击
                statAdClickEvent(bean.getData().getAd().getAdId());

                // Marking the ad as clicked keeps isShowAd false until checkVersion sees a
                // different ad id.
                Utility.setPreference(getApplicationContext(), "home_ad_click", "true");
                if (isShowNotify()) {
                    showNotifyDialog();
                }
            }

            @Override
            public void onAdClose() {
                if (isShowNotify()) {
                    showNotifyDialog();
                }
            }
        });
        dialog.show();

        // The image URL is set after show(); the image itself may already be in Glide's disk cache
        // from the preload in checkVersion.
        dialog.setAdUrl(bean.getData().getAd().getImgUrl());

        // Formats today as an eight-digit yyyyMMdd string, which isShowAd compares as text against
        // this stored value.
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        String time = format.format(date);
        Utility.setPreference(getApplicationContext(), "home_ad_time", time);
    }

    /**
     * Shows the red packet dialog; the Constants ids are stored again because this method is also
     * reached from the update dialog's cancel button. Clicking or closing continues to the ad
     * dialog when it is eligible, otherwise to the notification prompt.
     */
    private void showRedPacketDialog(CheckVersionBean checkVersionBean) {
        isRedPacketShowd = true;
        Constants.COMMOM_REDPACKETID = checkVersionBean.getData().getRedPacket().getRedPacketId();
        Constants.COMMOM_REDPACKETID_SHARE = checkVersionBean.getData().getRedPacket().isShare();
        RedPacketDialog redPacketDialog = new RedPacketDialog(this);
        redPacketDialog.setOnRedPacketDialogListener(new RedPacketDialog.RedPacketDialogListener() {
            @Override
            public void onRedPacketClick() {
                Intent intent = new Intent();
                intent.setClass(HomeActivity.this, WebviewActivity.class);
                // Opens the red packet web page with the real id appended, and passes isShare as
                // showbutton.
                intent.putExtra("url", Urls.SERVER_H5 + "/wxgetRedPacket.html?redPacketId=" + checkVersionBean.getData().getRedPacket().getRedPacketId());
                intent.putExtra("showbutton", checkVersionBean.getData().getRedPacket().isShare());
                startActivity(intent);

                // Marking the red packet as clicked keeps isShowRedPacket false until the server
                // sends a different red packet id.
                Utility.setPreference(getApplicationContext(), "home_redpacket_click", "true");

                if (checkVersionBean.getData().getAd() != null && (!TextUtils.isEmpty(checkVersionBean.getData().getAd().getAdId())) && isShowAd()) {
                    showAdDialog(checkVersionBean);
                } else {
                    if (isShowNotify()) {
                        showNotifyDialog();
                    }

                }

            }

            @Override
            public void onRedPacketClose() {
                if (checkVersionBean.getData().getAd() != null && (!TextUtils.isEmpty(checkVersionBean.getData().getAd().getAdId())) && isShowAd()) {
                    showAdDialog(checkVersionBean);
                } else {
                    if (isShowNotify()) {
                        showNotifyDialog();
                    }
                }
            }
        });
        redPacketDialog.show();

        // Stores today's day string so isShowRedPacket skips this dialog for the rest of the day.
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        String time = format.format(date);
        Utility.setPreference(getApplicationContext(), "home_redpacket_time", time);
    }

    private void showUpdateDialog(CheckVersionBean checkVersionBean) {
        isUpdateShowd = true;
        // A forced update dialog cannot be cancelled, does not dismiss itself and has only the
        // update button, so the dialog chain stops there. The optional dialog's cancel button
        // continues to the red packet, ad or notification prompt.
        boolean isForce = checkVersionBean.getData().getCheckVersion().isIsForce();
        if (isForce) {
            WkAlertDialog dialog = new WkAlertDialog(this)
                    .setCancelable(false)
                    .setAutoDismiss(false)
                    .setTitle(getString(R.string.update_title))
                    .setMessage(getString(R.string.update_message))
                    .setMessageGravity(Gravity.CENTER)
                    .setRightButton(getString(R.string.update_ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Download starts from the URL in the server response; this handler
                            // does not continue the dialog chain.
                            UpdateUtil.doUpdate(HomeActivity.this, checkVersionBean.getData().getCheckVersion().getDownloadUrl());
                        }
                    });
            dialog.show();
        } else {
            WkAlertDialog dialog = new WkAlertDialog(HomeActivity.this)
                    .setCancelable(true)
                    .setTitle(getString(R.string.update_title))
                    .setLeftButton(getString(R.string.update_cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (checkVersionBean.getData().getRedPacket() != null && (!TextUtils.isEmpty(checkVersionBean.getData().getRedPacket().getRedPacketId())) && isShowRedPacket()) {
                                showRedPacketDialog(checkVersionBean);
                            } else {
                                if (checkVersionBean.getData().getAd() != null && (!TextUtils.isEmpty(checkVersionBean.getData().getAd().getAdId())) && isShowAd()) {
                                    showAdDialog(checkVersionBean);
                                } else {
                                    if (isShowNotify()) {
                                        showNotifyDialog();
                                    }
                                }
                            }

                        }
                    })
                    .setRightButton(getString(R.string.update_ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UpdateUtil.doUpdate(HomeActivity.this, checkVersionBean.getData().getCheckVersion().getDownloadUrl());
                        }
                    });
            dialog.show();
        }
    }

    /**
     * Reports an ad click without waiting for a response; appNo 3 identifies this app to the
     * statistics endpoint.
     */
    private void statAdClickEvent(String adId) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("appNo", 3);//   微课app标识
        jsonObject.addProperty("splashScreenAdId", adId);

        HttpRequest2.post2NoCallback(Urls.SERVER_ADDR + "/statistics/ad", jsonObject);
    }

    /**
     * True only with no new intent, an unclicked current ad and no ad shown yet today. For
     * example, if home_ad_time already equals today's day string, it returns false even when the
     * ad was never clicked.
     */
    private boolean isShowAd() {
        if (isNewIntent) {
            return false;
        }

        boolean isShow = false;
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        String time = format.format(date);

        // A missing click flag defaults to "false" and a missing day defaults to "", so an ad
        // never shown before passes both tests.
        if ("false".equals(Utility.getPreference(getApplicationContext(), "home_ad_click", "false"))
                && (!time.equals(Utility.getPreference(getApplicationContext(), "home_ad_time", "")))) {
            isShow = true;
        } else {
            isShow = false;
        }
        return isShow;
    }

    /**
     * Same rule as isShowAd, applied to the red packet click flag and the red packet day string.
     */
    private boolean isShowRedPacket() {
        if (isNewIntent) {
            return false;
        }

        boolean isShow = false;
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        String time = format.format(date);

        if ("false".equals(Utility.getPreference(getApplicationContext(), "home_redpacket_click", "false"))
                && (!time.equals(Utility.getPreference(getApplicationContext(), "home_redpacket_time", "")))) {
            isShow = true;
        } else {
            isShow = false;
        }
        return isShow;
    }

    /**
     * Needs a non-empty download URL plus either the force flag or the update flag. Any exception,
     * such as a null getCheckVersion(), is caught and the method returns false.
     */
    private boolean isShowUpdate(CheckVersionBean datas) {
        if (isNewIntent) {
            return false;
        }

        boolean isShow = false;

        try {
            if (TextUtils.isEmpty(datas.getData().getCheckVersion().getDownloadUrl())) {
                isShow = false;
            } else {
                if (datas.getData().getCheckVersion().isIsForce()) {
                    isShow = true;
                } else if (datas.getData().getCheckVersion().isUpdate()) {
                    isShow = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isShow;
    }


    /**
     * fromBanner is sent as key1; the only caller here, the ad click, always passes false.
     */
    private void goToCourseDetail(String id, boolean fromBanner) {
        Intent intent = new Intent();
        intent.setClass(HomeActivity.this, TopicDetailActivity.class);
        intent.putExtra("topicId", id);
        intent.putExtra("key1", fromBanner);
        startActivity(intent);
    }

    private void goToH5(String url) {
        Intent intent = new Intent();
        intent.setClass(HomeActivity.this, WebviewActivity.class);
        if (!url.toLowerCase().startsWith("http")) {
            url = Urls.SERVER_H5 + url;
        }
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * Routes a push payload. h5Jump "1" opens a web page with the same prefix rule as goToH5.
     * Otherwise domain chooses the screen: 1 or 3 topic detail, 2 comment, 4 or 5 this activity
     * with key1 "true", 6 exam, 7 payment, and anything else this activity.
     */
    private void dealWithNotify(String custom) {
        PushBean pushBean = new Gson().fromJson(custom, PushBean.class);
        String action = pushBean.getH5Jump();
        if ("1".equals(action)) {//H5界面
            String url = pushBean.getPage();
            Intent intent = new Intent();
            intent.setClass(HomeActivity.this, WebviewActivity.class);
            if (!url.toLowerCase().startsWith("http")) {
                url = Urls.SERVER_H5 + url;
            }
            intent.putExtra("url", url);
            startActivity(intent);
        } else {
            LogUtil.i("upush:goActivity:");
            Intent intent = new Intent();
            String domain = pushBean.getDomain();
            if ("1".equals(domain) || "3".equals(domain)) {
                intent.setClass(HomeActivity.this, TopicDetailActivity.class);
                intent.putExtra("newtoic", true);
            } else if ("2".equals(domain)) {//做评论
                intent.setClass(HomeActivity.this, DoCommentActivity.class);
            } else if ("4".equals(domain) || "5".equals(domain)) {
                intent.setClass(HomeActivity.this, HomeActivity.class);
                intent.putExtra("key1", "true");
            } else if ("6".equals(domain)) {//在线考试
                intent.setClass(HomeActivity.this, TopicDetailActivity.class);
                intent.putExtra("exam", true);
            } else if ("7".equals(domain)) {
                // Payment gets the page value under key2 and returns early, so only this branch
                // skips the topicId extra added below.
                intent.setClass(HomeActivity.this, PayActivity.class);
                intent.putExtra("key1", true);
                intent.putExtra("key2", pushBean.getPage());
                startActivity(intent);
                return;
            } else {
                intent.setClass(HomeActivity.this, HomeActivity.class);
            }
            // For every other domain, the payload's page field is passed as topicId.
            String id = pushBean.getPage();
            intent.putExtra("topicId", id);
            LogUtil.i("upush:startActivity:");
            startActivity(intent);
        }
    }

    /**
     * Shows the button and loads the lecturer image cropped to a circle when FLOAT_NEED_SHOW is
     * set, and hides it otherwise; the null checks cover calls made before initView has bound the
     * views.
     */
    public void showFloatButton() {
        if (Constants.FLOAT_NEED_SHOW) {
            if (floatButtonRl != null) {
                floatButtonRl.setVisibility(View.VISIBLE);
                Glide.with(this)
                        .load(Urls.SERVER_PIC+Constants.FLOAT_CURRENT_LECTURE_PIC)
                        .bitmapTransform(new CropCircleTransformation(this))
                        .into(floatButtonIv);
            }
        } else {
            if (floatButtonRl != null) {
                floatButtonRl.setVisibility(View.GONE);
            }
        }
    }
}
