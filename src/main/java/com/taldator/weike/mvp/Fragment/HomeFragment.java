/*
 * Drives the home screen: a looping banner, two course lists, a limited-sale list with live
 * countdowns, and an unread-message badge. initData reads cached files when there is no network
 * and no banner payload is held in memory. Otherwise it sends five presenter requests, either at
 * once or after a background thread sees a VIP token. Results come back through the
 * HomeFragmentMvpView callbacks, which parse JSON with Gson, fill the views, and save banner and
 * lesson payloads for offline use. A Timer started in onViewCreated posts a tick each second to a
 * main-looper Handler that counts down the sale rows, and four local broadcasts trigger a full
 * reload; onDestroyView tears down both.
 */
package com.taldator.weike.mvp.Fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;
import com.luck.custom.dialog.SweetAlertDialog;
import com.taldator.weike.R;
import com.taldator.weike.base.MVPBaseFragment;
import com.taldator.weike.base.WebviewActivity;
import com.taldator.weike.log.LogUtil;
import com.taldator.weike.mvp.activity.MessageInfoActivity;
import com.taldator.weike.mvp.model.HomeFragmentModel;
import com.taldator.weike.mvp.presenter.HomeFragmentPresenter;
import com.taldator.weike.mvp.view.HomeFragmentMvpView;
import com.taldator.weike.scene.MyApplication;
import com.taldator.weike.scene.bean.BannerListBean;
import com.taldator.weike.scene.bean.HttpBean;
import com.taldator.weike.scene.bean.SaleTopicBean;
import com.taldator.weike.scene.bean.TopicListBean;
import com.taldator.weike.scene.global.Constants;
import com.taldator.weike.scene.global.Urls;
import com.taldator.weike.scene.home.SaleTopicListActivity;
import com.taldator.weike.scene.home.SaleTopicListAdapter;
import com.taldator.weike.scene.home.TopicDetailActivity;
import com.taldator.weike.scene.home.TopicListActivity;
import com.taldator.weike.scene.home.TopicListAdapter;
import com.taldator.weike.scene.personalcenter.LoginDialog;
import com.taldator.weike.scene.ui.CustomBannerView;
import com.taldator.weike.util.DeskBadgeUtil;
import com.taldator.weike.util.FileUtils;
import com.taldator.weike.util.MobUtil;
import com.taldator.weike.util.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 主页
 */
public class HomeFragment extends MVPBaseFragment<HomeFragmentMvpView, HomeFragmentModel, HomeFragmentPresenter> implements HomeFragmentMvpView, View.OnClickListener, CustomBannerView.BannerClicklistener {
    /**
     * Holds the first instance created by newInstance or getInstance; both return it on every
     * later call, so a single fragment object is reused.
     */
    private static HomeFragment sInstance = null;
    private CustomBannerView banner;
    private RecyclerView rv_s;
    private RecyclerView rv_e;
    private TextView tv_courselist_s;
    private TextView tv_courselist_e;
    private ImageView iv_left;
    private TextView tv_badge;
    private ImageView iv_redpacket;
    private TwinklingRefreshLayout mRefreshLayout;
    private TextView tv_topiclist_sale;
    private ImageView iv_topiclist_sale;
    private RelativeLayout rl_topic_s;
    private RelativeLayout rl_topic_e;
    private RelativeLayout rl_topic_sale;
    private RecyclerView rv_sale;
    /**
     * Static, so it outlives this instance. It is set only by a banner response with more than one
     * item. It is the fallback when a later response fails or is empty, and while it is non-null
     * initData never takes the offline cache path.
     */
    private static BannerListBean mBannerListBean;
    private TopicListAdapter.OnItemClickListener mRecyclerviewOnItemClickListener;
    private SaleTopicListAdapter.OnItemClickListener mRecyclerviewOnItemClickListener_sale;
    private HomeBroadcastReceiver mReceiver;
    private Timer mTimer;
    private TimerTask mTimerTask;
    private boolean isStart = false;
    /**
     * Countdown gate. It is false until the sale RecyclerView has finished its first layout after
     * a new adapter is set, and it is cleared again in onViewCreated and on pull-to-refresh, so
     * ticks skip while the rows may not exist.
     */
    private volatile boolean isReady = false;
    private LinearLayoutManager llm_sale;
    /**
     * Replaced by each getSaleTopic call that has data; refreshSaleTime lowers the durations in
     * this list in place once a second.
     */
    List<SaleTopicBean.DataBean.DataResultBean> mSaleList;
    private static final int MESSAGE_REFRESH = 100;
    private static final int MESSAGE_CHECKTOKEN = 101;
    /**
     * Shown by checkToken while it waits for a VIP token; it is closed only on the
     * MESSAGE_CHECKTOKEN path, after the load requests are sent.
     */
    private SweetAlertDialog mSweetAlertDialog;
    /**
     * Makes the floating course tip appear on the first onResume of this instance only.
     */
    private boolean isFirstVisibility = true;
    private Toast mToast;
    /**
     * Bound to the main looper so the Timer thread and the token-polling thread can trigger UI
     * work, which must not run on their own threads.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_REFRESH:
                    refreshSaleTime();
                    break;
                case MESSAGE_CHECKTOKEN:
                    loadHomeData();
                    // The load requests are sent first, then the waiting dialog is closed if it is
                    // still on screen.
                    if (mSweetAlertDialog != null && mSweetAlertDialog.isShowing()) {
                        mSweetAlertDialog.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * Identical to getInstance: creates the shared fragment on first use and returns that same
     * object on every later call.
     */
    public static HomeFragment newInstance() {
        if (sInstance == null) {
            sInstance = new HomeFragment();
        }
        return sInstance;
    }

    public static HomeFragment getInstance() {
        if (sInstance == null) {
            sInstance = new HomeFragment();
        }
        return sInstance;
    }

    /**
     * Its requests answer through the HomeFragmentMvpView callbacks this class implements.
     */
    @Override
    protected HomeFragmentPresenter createPresenter() {
        return new HomeFragmentPresenter();
    }


    /**
     * Binds all views and click handlers. The refresh layout allows pull-to-refresh but not
     * load-more, and both list item listeners open course detail with fromBanner set to false.
     */
    @Override
    public void initView(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        iv_left = (ImageView) rootView.findViewById(R.id.title_iv_left);
        tv_badge = (TextView) rootView.findViewById(R.id.tv_badge);
        mRefreshLayout = (TwinklingRefreshLayout) rootView.findViewById(R.id.refresh_home);
        mRefreshLayout.setEnableLoadmore(false);
        mRefreshLayout.setEnableRefresh(true);
        banner = (CustomBannerView) rootView.findViewById(R.id.banner);
        iv_redpacket = (ImageView) rootView.findViewById(R.id.iv_home_redpacket);
        rl_topic_s = (RelativeLayout) rootView.findViewById(R.id.rl_topic_s);
        rl_topic_e = (RelativeLayout) rootView.findViewById(R.id.rl_topic_e);
        tv_courselist_s = (TextView) rootView.findViewById(R.id.tv_course_more_s);
        tv_courselist_e = (TextView) rootView.findViewById(R.id.tv_course_more_e);
        rv_s = (RecyclerView) rootView.findViewById(R.id.rv_home_course_s);
        rv_e = (RecyclerView) rootView.findViewById(R.id.rv_home_course_e);
        rl_topic_sale = (RelativeLayout) rootView.findViewById(R.id.rl_topic_sale);
        tv_topiclist_sale = (TextView) rootView.findViewById(R.id.tv_course_more_sale);
        iv_topiclist_sale = (ImageView) rootView.findViewById(R.id.iv_course_more_sale);
        rv_sale = (RecyclerView) rootView.findViewById(R.id.rv_home_topic_sale);
        iv_left.setOnClickListener(this);
        iv_redpacket.setOnClickListener(this);
        tv_courselist_s.setOnClickListener(this);
        tv_courselist_e.setOnClickListener(this);
        tv_topiclist_sale.setOnClickListener(this);
        mRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Pauses the countdown until the reloaded sale list has laid out again.
                isReady = false;
                initData(null);
                // The refresh header is closed after a fixed 1500 ms, whether or not the requests
                // have returned yet.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mRefreshLayout.finishRefreshing();
                    }

                }, 1500);
            }

        });
        mRefreshLayout.setEnableOverScroll(false);
        mRefreshLayout.setHeaderView(new SinaRefreshView(mActivity));
        banner.setBannerClicklistener(this);
        mRecyclerviewOnItemClickListener = new TopicListAdapter.OnItemClickListener() {


            @Override
            public void onClick(int position, String id) {
                goToCourseDetail(id, false);
            }
        };
        mRecyclerviewOnItemClickListener_sale = new SaleTopicListAdapter.OnItemClickListener() {


            @Override
            public void onClick(int position, String id) {
                goToCourseDetail(id, false);
            }
        };
    }

    /**
     * Besides first setup, this also runs on pull-to-refresh and on every broadcast received by
     * HomeBroadcastReceiver, so it must tolerate repeated calls.
     */
    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        // The cache is used only when both hold: no network and no banner held in mBannerListBean.
        // Once a multi-item banner has loaded, later offline calls still take the request path.
        if (!Utility.isNetworkAvailable(mActivity) && mBannerListBean == null) {//无网络则加载缓存数据
            loadCacheData();
        } else {
            String token = Utility.getVIPToken(MyApplication.appContext);
            // Without a VIP token, loading waits for checkToken; the focus and title setup below
            // still run.
            if (token.isEmpty()) {
                checkToken();
            } else {
                loadHomeData();
            }
        }
        // The three lists are made unfocusable and the banner takes focus, so focus lands on the
        // top of the screen instead of on one of the lists.
        rv_s.setFocusable(false);
        rv_e.setFocusable(false);
        rv_sale.setFocusable(false);
        banner.setFocusable(true);
        banner.setFocusableInTouchMode(true);
        banner.requestFocus();
        iv_left.setVisibility(View.VISIBLE);
        iv_left.setImageResource(R.drawable.ic_msg);
        // Padding is given in dp and converted to pixels: left 15, top 12, right 10, bottom 12.
        iv_left.setPadding(Utility.dp2px(MyApplication.appContext, 15), Utility.dp2px(MyApplication.appContext, 12), Utility.dp2px(MyApplication.appContext, 10), Utility.dp2px(MyApplication.appContext, 12));
    }

    /**
     * Polls on a plain background thread so the UI is not blocked. For example, if the token shows
     * up on the third check, two 500 ms sleeps pass (about 1 s) before MESSAGE_CHECKTOKEN is sent.
     * After twenty empty checks (about 10 s) the thread ends without sending anything.
     */
    private void checkToken() {
        mSweetAlertDialog = new SweetAlertDialog(mActivity);
        mSweetAlertDialog.setTitleText("请稍候...");
        mSweetAlertDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Poll for the token up to 20 times, every 500 ms
                int times = 20;
                // The post-decrement makes the body run with times at 20, 19 … 1, which is exactly
                // twenty checks.
                while (times-- > 0) {
                    if (Utility.getVIPToken(MyApplication.appContext).isEmpty()) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }
                    // Hands off to the main thread, because loadHomeData and the dialog dismissal
                    // touch the presenter and views.
                    mHandler.sendEmptyMessage(MESSAGE_CHECKTOKEN);
                    break;
                }
            }
        }).start();
    }

    /**
     * Five independent requests. Lesson types 1 and 2 fill the first and second course sections,
     * and each reply lands in its own callback below.
     */
    private void loadHomeData() {
        mPresenter.getBannerList();
        mPresenter.getLessonsInfo(1);
        mPresenter.getLessonsInfo(2);
        mPresenter.getSaleTopic();
        mPresenter.getMessageNum();
    }


    /**
     * Runs once a second on the main thread through MESSAGE_REFRESH. It does nothing until the
     * sale list has been laid out (isReady) and a layout manager exists. Each tick shows the
     * current duration and then lowers it by one second, so the stored value always runs one
     * second ahead of what is on screen.
     */
    private void refreshSaleTime() {
        if (!isReady || llm_sale == null) {
            return;
        }
        // mSaleList is non-null here because isReady is set only by the layout listener that
        // getSaleTopic adds after assigning the list.
        int size = mSaleList.size();
        for (int i = 0; i < size; i++) {
            // findViewByPosition gives null for a row that is not laid out. The return then ends
            // the whole tick, so that row and all rows after it are neither updated nor
            // decremented this second.
            RelativeLayout relativeLayout = (RelativeLayout) llm_sale.findViewByPosition(i);
            if (relativeLayout == null) {
                return;
            }
            TextView tv_time = (TextView) relativeLayout.findViewById(R.id.tv_topic_list_saletime);
            tv_time.setVisibility(View.VISIBLE);
            final int dTime = mSaleList.get(i).getDuration();
            // A row at zero or below shows a zero countdown; the rows after it still tick.
            if (dTime <= 0) {
                tv_time.setText(getString(R.string.distance_end) + "00:00:00");
                continue;
            }
            mSaleList.get(i).setDuration(dTime - 1);
            // Example: dTime 3725 gives hour 1, min 2, sec 5 and shows 01:02:05. dTime 90000 gives
            // hour 25 and day 1, so only the day count is shown.
            int hour = dTime / 3600;
            int min = (dTime % 3600) / 60;
            int sec = dTime % 60;
            int day = hour / 24;
            StringBuffer sb = new StringBuffer(getString(R.string.distance_end));
            if (day > 0) {
                sb.append(day).append(getString(R.string.day));
            } else {
                sb.append(hour < 10 ? "0" + hour : hour).append(":").append(min < 10 ? "0" + min : min).append(":").append(sec < 10 ? ("0" + sec) : sec);
            }
            tv_time.setText(sb.toString());
        }
    }

    /**
     * Safe to call before initView has run: nothing happens while the image view is still null.
     */
    public void showRedPacketView(boolean isShow) {
        LogUtil.d("showRedPacketView:" + isShow);
        if (iv_redpacket != null) {
            iv_redpacket.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getRootViewId() {
        return R.layout.fragment_home;
    }


    /**
     * Opening messages requires a user token; without one, a login dialog is shown instead. Before
     * messages open, the badge is hidden and the launcher icon count is reset to 0.
     */
    @Override
    public void onClick(@NonNull View view) {
        int id = view.getId();
        switch (id) {
            case R.id.title_iv_left:
                if (TextUtils.isEmpty(Utility.getUserToken(MyApplication.appContext))) {
                    new LoginDialog(mActivity).show();
                } else {
                    tv_badge.setVisibility(View.GONE);
                    DeskBadgeUtil.updateDeskIcon(0);
                    Intent intent = new Intent();
                    intent.setClass(mActivity, MessageInfoActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.tv_course_more_s:
                // Types 1 and 2 match the lesson types requested in loadHomeData.
                goToCourseList(1, "系列课");
                break;
            case R.id.tv_course_more_e:
                goToCourseList(2, "精品课");
                break;
            case R.id.tv_course_more_sale:
                goToSaleCourseList(6, getString(R.string.snap_up_limited));
                break;
            case R.id.iv_home_redpacket:
                // The click is recorded in the "home_redpacket_click" preference after the page is
                // launched.
                goToH5("/wxgetRedPacket.html?redPacketId=" + Constants.COMMOM_REDPACKETID);
                Utility.setPreference(MyApplication.appContext, "home_redpacket_click", "true");
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isFirstVisibility) {
            isFirstVisibility = false;
            showFloatTips();
        }
    }

    /**
     * Cancels the floating tip so it does not stay on top of other screens.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mToast != null) {
            mToast.cancel();
        }
    }

    /**
     * Restarts banner auto-scrolling each time the fragment becomes visible; onFragmentPause stops
     * it.
     */
    @Override
    public void onFragmentResume() {
        LogUtil.d("home:onFragmentResume");
        if (banner != null) {
            banner.setAuto();
        }
        if (!isStart) {
            isStart = true;
        }
    }

    @Override
    public void onFragmentPause() {
        LogUtil.d("home:onFragmentPause");
        if (banner != null) {
            banner.stopAuto();
        }
    }

    /**
     * Any of the four local actions leads to a full reload through HomeBroadcastReceiver. The
     * TimerTask runs on the Timer's own thread, so it only posts MESSAGE_REFRESH: first at once
     * (delay 0), then every 1000 ms.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mReceiver = new HomeFragment.HomeBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.talderix.wk.share.success");
        intentFilter.addAction("cn.talderix.login.success");
        intentFilter.addAction("cn.talderix.logout.success");
        intentFilter.addAction("cn.talderix.wk.pay.success");
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(mReceiver, intentFilter);

        mTimer = new Timer();

        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(MESSAGE_REFRESH);
            }
        };
        // Rows from an earlier view no longer exist, so ticks wait until a new sale list has laid
        // out.
        isReady = false;
        mTimer.schedule(mTimerTask, 0, 1000);
    }

    /**
     * Cache is shown if either the banner or the first course list was saved. A missing or empty
     * string parses to null in Gson, and each callback skips a null result, so an absent file
     * leaves its section as it was. The sale list and badge are never cached.
     */
    private void loadCacheData() {
        String bannerData = (String) FileUtils.getObjectFromSdcard("vip_banner.dat");
        String topic_s = (String) FileUtils.getObjectFromSdcard("vip_topic_s.dat");
        String topic_e = (String) FileUtils.getObjectFromSdcard("vip_topic_e.dat");
        if (!TextUtils.isEmpty(bannerData) || !TextUtils.isEmpty(topic_s)) {//无网可加载缓存
            getBannerList(bannerData);
            getLessonsInfo(topic_s, 1);
            getLessonsInfo(topic_e, 2);
        } else {
            showErrorView();
        }
    }

    /**
     * Results are handled as follows. A non-200 code shows three placeholder pages, but only when
     * no earlier banner is held. With more than one item, the last item is added in front and the
     * first item at the end, so [A,B,C] becomes [C,A,B,C,A] (size 5) and looping stays seamless. A
     * single item is shown alone and is not kept. An empty list reuses the held banner with the
     * same padding, or shows one placeholder.
     */
    @Override
    public void getBannerList(String result) {
        BannerListBean bannerListBean;
        bannerListBean = new Gson().fromJson(result
                , BannerListBean.class);
        if (mActivity != null && bannerListBean != null) {
            List<BannerListBean.DataBean> bannerlist = new ArrayList<>();
            if (bannerListBean.getCode() != 200) {
                LogUtil.w("http:getbannerlist:getCode()=" + bannerListBean.getCode());
                if (mBannerListBean == null || mBannerListBean.getData() == null) {
                    bannerlist.add(new BannerListBean.DataBean());
                    bannerlist.add(new BannerListBean.DataBean());//默认banner
                    bannerlist.add(new BannerListBean.DataBean());
                    banner.loadData(bannerlist).display();
                }
            } else {
                int size = bannerListBean.getData().size();
                if (size > 1) {
                    mBannerListBean = bannerListBean;
                    bannerlist.add(bannerListBean.getData().get(size - 1));//首尾加两页，使有循环效果
                    bannerlist.addAll(bannerListBean.getData());
                    bannerlist.add(bannerListBean.getData().get(0));
                    LogUtil.i("banner size = " + bannerlist.size());
                    banner.loadData(bannerlist).display();
                } else if (size == 1) {
                    bannerlist.addAll(bannerListBean.getData());
                    banner.loadData(bannerlist).display();
                } else {
                    if (mBannerListBean == null || mBannerListBean.getData() == null) {
                        bannerlist.add(new BannerListBean.DataBean());
                        banner.loadData(bannerlist).display();
                        return;
                    }
                    size = mBannerListBean.getData().size();
                    bannerlist.add(mBannerListBean.getData().get(size - 1));//首尾加两页，使有循环效果
                    bannerlist.addAll(mBannerListBean.getData());
                    bannerlist.add(mBannerListBean.getData().get(0));
                    LogUtil.i("banner size = " + bannerlist.size());
                    banner.loadData(bannerlist).display();

                }
                // Runs for every 200 response, including an empty one, so the cache can end up
                // holding an empty list.
                FileUtils.saveObjectToSdcard("vip_banner.dat", result);
            }
        }
    }

    /**
     * Type 1 fills the first course section; any other value fills the second.
     */
    @Override
    public void getLessonsInfo(String result, int type) {
        if (1 == type) {
            setAdapter(result, type, rl_topic_s, rv_s);
        } else {
            setAdapter(result, type, rl_topic_e, rv_e);
        }
    }

    /**
     * A non-200 or unparsable result leaves the section as it was. A total of zero or less hides
     * it. Otherwise a new adapter and layout manager are set on each call, nested scrolling is
     * turned off so the list scrolls with the page, and the raw JSON is saved for offline use.
     */
    private void setAdapter(String result, int type, RelativeLayout layout, RecyclerView recyclerView) {
        TopicListBean topicListBean = new Gson().fromJson(result, TopicListBean.class);
        if (mActivity != null && topicListBean != null && topicListBean.getCode() == 200) {
            if (topicListBean.getData().getTotalNum() <= 0) {
                layout.setVisibility(View.GONE);
            } else {
                layout.setVisibility(View.VISIBLE);
                List<TopicListBean.DataBean.DataResultBean> topicList = topicListBean.getData().getDataResult();
                TopicListAdapter topicListAdapter;
                topicListAdapter = new TopicListAdapter(mActivity, topicList);
                topicListAdapter.setOnItemClickListener(mRecyclerviewOnItemClickListener);
                recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
                recyclerView.setAdapter(topicListAdapter);
                recyclerView.setHasFixedSize(true);
                recyclerView.setNestedScrollingEnabled(false);
                if (1 == type)
                    FileUtils.saveObjectToSdcard("vip_topic_s.dat", result);
                else
                    FileUtils.saveObjectToSdcard("vip_topic_e.dat", result);
            }
        }
    }

    /**
     * The section is shown only when the total is positive. The "more" link needs at least two
     * items: a list of 1 hides it, while a list of 5 is capped to 2 and shows it. llm_sale is
     * replaced here, and refreshSaleTime finds the rows through it. The layout listener removes
     * itself after its first call, so it sets isReady only once per load.
     */
    @Override
    public void getSaleTopic(String result) {
        SaleTopicBean saleTopicBean = new Gson().fromJson(result, SaleTopicBean.class);
        if (saleTopicBean.getCode() == 200) {
            if (saleTopicBean.getData() != null && saleTopicBean.getData().getTotalNum() > 0) {
                rl_topic_sale.setVisibility(View.VISIBLE);
            } else {
                rl_topic_sale.setVisibility(View.GONE);
            }
            if (saleTopicBean.getData() == null) {
                return;
            }
            mSaleList = saleTopicBean.getData().getDataResult();
            int size;
            if (mSaleList.size() > 2) {
                size = 2;
            } else {
                size = mSaleList.size();
            }
            if (size < 2) {
                tv_topiclist_sale.setVisibility(View.GONE);
                iv_topiclist_sale.setVisibility(View.GONE);
            } else {
                tv_topiclist_sale.setVisibility(View.VISIBLE);
                iv_topiclist_sale.setVisibility(View.VISIBLE);
            }
            SaleTopicListAdapter topicListAdapter_sale = new SaleTopicListAdapter(mActivity, mSaleList);
            topicListAdapter_sale.setOnItemClickListener(mRecyclerviewOnItemClickListener_sale);
            llm_sale = new LinearLayoutManager(mActivity);
            rv_sale.setLayoutManager(llm_sale);
            rv_sale.setAdapter(topicListAdapter_sale);
            rv_sale.setHasFixedSize(true);
            rv_sale.setNestedScrollingEnabled(false);
            rv_sale.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    rv_sale.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    isReady = true;
                }
            });
        }
    }

    @Override
    public void getMessageNum(String result) {
        // Gson parses an untyped JSON number as a Double, so the cast to Double is needed before
        // converting to int.
        HttpBean bean = new Gson().fromJson(result, HttpBean.class);
        if (bean.getCode() == 200) {
            int num = ((Double) bean.getData()).intValue();
            if (num > 0) {
                tv_badge.setVisibility(View.VISIBLE);
                // Counts from 1 to 99 are shown as numbers; anything above, for example 120, is
                // shown as "···".
                tv_badge.setText(num > 99 ? "···" : "" + num);
            } else {
                tv_badge.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Content type 1 opens course detail marked as coming from the banner, and type 2 opens a web
     * page. Any other type opens nothing, but the click event with its position is still reported.
     */
    @Override
    public void onClickListener(int pos, BannerListBean.DataBean data) {
        LogUtil.d("data pos = " + data.getSeqNo());
        int type = data.getContentType();
        if (type == 1) {
            goToCourseDetail(data.getContentId() + "", true);
        } else if (type == 2) {
            goToH5(data.getH5Url());
        }
        MobUtil.onEvent(mActivity.getApplicationContext(), "bannerclick", pos+"");
    }

    /**
     * Uses the same extras as goToCourseList; only the target activity differs.
     */
    private void goToSaleCourseList(int type, String title) {
        Intent intent = new Intent();
        intent.setClass(mActivity, SaleTopicListActivity.class);
        intent.putExtra("topicType", type);
        intent.putExtra("title", title);
        mActivity.startActivity(intent);
    }

    private void goToCourseList(int type, String title) {
        Intent intent = new Intent();
        intent.setClass(mActivity, TopicListActivity.class);
        intent.putExtra("topicType", type);
        intent.putExtra("title", title);
        mActivity.startActivity(intent);
    }

    /**
     * The boolean goes under the "key1" extra and marks whether the open came from the banner.
     */
    private void goToCourseDetail(String id, boolean fromBanner) {
        Intent intent = new Intent();
        intent.setClass(mActivity, TopicDetailActivity.class);
        intent.putExtra("topicId", id);
        intent.putExtra("key1", fromBanner);
        mActivity.startActivity(intent);
    }

    private void goToH5(String url) {
        Intent intent = new Intent();
        intent.setClass(mActivity, WebviewActivity.class);
        intent.putExtra("url", !url.toLowerCase().startsWith("http") ? Urls.SERVER_H5 + url : url);
        intent.putExtra("showbutton", Constants.COMMOM_REDPACKETID_SHARE);
        mActivity.startActivity(intent);
    }

    /**
     * Unregisters the receiver and stops the timer so no tick or reload reaches a destroyed view;
     * onViewCreated creates a new timer and task next time.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mReceiver != null) {
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mReceiver);
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }


    @Override
    protected String getUmengPageName() {
        return "home";
    }

    /**
     * LocalBroadcastManager delivers on the main thread, so it is safe for initData to touch views
     * here.
     */
    class HomeBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d("HomeBroadcastReceiver");
            initData(null);
        }
    }

    /**
     * Shown only when FLOAT_NEED_SHOW is set, the course name is non-empty, and the fragment is
     * attached. The tip is one line of at most 14 ems, ending in an ellipsis, placed bottom-right
     * at 70 dp by 67 dp. It is kept in mToast so onPause can cancel it.
     */
    private void showFloatTips() {
        if ((Constants.FLOAT_NEED_SHOW && !TextUtils.isEmpty(Constants.FLOAT_COURSE_NAME)) && mActivity != null) {
            mToast = new Toast(mActivity);
            TextView textView = new TextView(mActivity);
            textView.setLines(1);
            textView.setMaxEms(14);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setPadding(Utility.dp2px(mActivity, 15), Utility.dp2px(mActivity, 3), Utility.dp2px(mActivity, 8), Utility.dp2px(mActivity, 3));
            textView.setText(getString(R.string.continue_to_learn) + Constants.FLOAT_COURSE_NAME);
            textView.setTextColor(Color.parseColor("#FFFFFF"));
            textView.setBackgroundResource(R.drawable.home_toast_bg);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(params);
            mToast.setGravity(Gravity.BOTTOM | Gravity.RIGHT, Utility.dp2px(mActivity, 70), Utility.dp2px(mActivity, 67));
            mToast.setDuration(Toast.LENGTH_LONG);
            mToast.setView(textView);
            mToast.show();
        }
    }
}
