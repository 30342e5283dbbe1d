/*
 * Shows a paged list of topics in a pull-to-refresh RecyclerView and picks the server endpoint
 * from a topicType read from the launching Intent. The first load in initData, a pull-down and any
 * of the four registered local broadcasts all reset pageNo to 1 and replace the rows; a pull-up
 * increments pageNo and appends. Each response arrives through an HttpRequest callback and is
 * posted to the UI thread. There it is parsed with Gson and pushed into TopicListAdapter, which is
 * told to add its "no more" footer row when a page comes back short. A floating bar, refreshed in
 * each onResume, opens ContentActivity for the course id held in Constants.
 */
package com.taldator.weike.scene.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;
import com.taldator.weike.R;
import com.taldator.weike.base.BaseActivity;
import com.taldator.weike.http.HttpRequest;
import com.taldator.weike.log.LogUtil;
import com.taldator.weike.scene.bean.TopicListBean;
import com.taldator.weike.scene.global.Constants;
import com.taldator.weike.scene.global.Urls;
import com.taldator.weike.scene.ui.TextFooterView;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class TopicListActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView mRecyclerView;
    private TwinklingRefreshLayout mRefreshLayout;
    @Nullable
    private TopicListAdapter mAdapter;

    /**
     * Handed to the adapter when it is built; the adapter keeps this reference and changes its
     * contents through setData and showFooter.
     */
    private List<TopicListBean.DataBean.DataResultBean> mDataList = new ArrayList<>();

    private ImageView iv_back;
    private TextView tv_title;
    private String mTitle;
    /**
     * One-based page number sent in each query; it is raised before a load-more request and
     * lowered again if that request fails.
     */
    private int pageNo = 1;
    /**
     * Stays 0 until getData finds a non-zero "topicType" extra; values 1 to 5 choose an endpoint,
     * and any other value loads nothing.
     */
    private int topicType = 0;
    /**
     * Set from the last successful response and read only when a later response has a non-200
     * code.
     */
    private int totalPage = 0;
    private int pageSize = 10;
    private int isRecommended = 0;
    private TopicListBroadcastReceiver mReceiver;

    private RelativeLayout floatButtonRl;
    private ImageView floatButtonIv;

    @Override
    public int getRootViewId() {
        return R.layout.activity_topic_list;
    }

    @Override
    protected void onResume() {
        super.onResume();
        showFloatButton();
    }

    @Override
    public void initView() {
        iv_back = findViewById(R.id.title_iv_left);
        iv_back.setVisibility(View.VISIBLE);

        tv_title = findViewById(R.id.title_tv_title);

        mRecyclerView = findViewById(R.id.rv_course_list);
        mRefreshLayout = findViewById(R.id.refresh_course_list);

        iv_back.setOnClickListener(this);

        floatButtonRl = findViewById(R.id.float_audio);
        floatButtonIv = findViewById(R.id.float_audio_down);

        floatButtonRl.setOnClickListener(this);

    }

    @Override
    public void initData() {
        // The Intent's "title" extra is used only while no title has been set yet.
        mTitle = TextUtils.isEmpty(mTitle) ? getIntent().getStringExtra("title") : mTitle;
        tv_title.setText(mTitle);
        mRefreshLayout.setEnableOverScroll(false);
        mRefreshLayout.setEnableRefresh(true);
        mRefreshLayout.setEnableLoadmore(true);
        mRefreshLayout.setHeaderView(new SinaRefreshView(this));
        mRefreshLayout.setBottomView(new TextFooterView(this));
        mRefreshLayout.setBottomHeight(60f);
        mRefreshLayout.setAutoLoadMore(true);
        mRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Load-more is turned back on here because a short page may have switched it off.
                mRefreshLayout.setEnableLoadmore(true);
                pageNo = 1;
                getData(true);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Raised before the request so the query asks for the next page; onFailed lowers
                // it again, so the next pull retries the same page.
                pageNo++;
                getData(false);
            }
        });

        mAdapter = new TopicListAdapter(this, mDataList);
        // A title containing the R.string.my text marks a personal list; source 1 makes the
        // adapter hide prices and skip click event logging.
        if (mTitle != null && mTitle.contains(getString(R.string.my))) {
            mAdapter.setFromSource(1);
        }
        mAdapter.setOnItemClickListener(new TopicListAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position, String id) {
                goToCourseDetail(id);
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        // The first load replaces all rows; the receiver registered next is released in onDestroy.
        getData(true);
        initBroadcastReceiver();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        switch (i) {
            case R.id.float_audio:
                Intent intent = new Intent();
                intent.setClass(this, ContentActivity.class);
                intent.putExtra("key1", "float");
                // The course id comes from Constants rather than from this screen's data.
                intent.putExtra("courseId", Constants.FLOAT_CURRENT_COURSEID);
                startActivity(intent);
                break;
            case R.id.title_iv_left:
                finish();
                break;
        }
    }

    @Override
    protected String getUmengPageName() {
        // topicType 1 and 2 get fixed page names, and every other value falls back to the base
        // class name.
        String type;
        switch (topicType) {
            case 1:
                type = "seriespage";
                break;
            case 2:
                type = "Excellentpage";
                break;
            default:
                type = super.getUmengPageName();
                break;
        }
        return type;
    }

    private void getData(boolean bRemove) {
        // Read again on every call; only a non-zero extra overwrites topicType, so it keeps its
        // last non-zero value.
        if (getIntent() != null) {
            int type = getIntent().getIntExtra("topicType", 0);
            if (type != 0) {
                topicType = type;
            }
        }

        String url = "";
        int nRequestId = 0;
        switch (topicType) {
            case 1:
            case 2:
                isRecommended = 0;
                url = String.format(Urls.SERVER_ADDR + "/topic/page?type=%d&isRecommended=%d&pageNo=%d&pageSize=%d", topicType, isRecommended, pageNo, pageSize);
                nRequestId = Urls.NET_ID_TOPIC_LIST;
                break;
            case 3:
            case 4:
                isRecommended = 0;
                // Types 3 and 4 call the personal endpoint with the type lowered by 2; for
                // example, topicType 4 sends type=2, matching list type 2.
                url = String.format(Urls.SERVER_ADDR + "/topic/list/my?type=%d&isRecommended=%d&pageNo=%d&pageSize=%d", topicType - 2, isRecommended, pageNo, pageSize);
                nRequestId = Urls.NET_ID_MY_TOPIC_LIST;
                break;
            case 5:
                // Type 5 sends only the paging parameters, with no type or recommendation flag.
                url = String.format(Urls.SERVER_ADDR + "/topic/internalTest?pageNo=%d&pageSize=%d", pageNo, pageSize);
                nRequestId = Urls.NET_ID_TOPIC_LIST_TEST;
                break;
            default:
                break;
        }

        // With topicType 0 or an unknown value the url stays empty, so no request is made and the
        // refresh animation is not stopped here.
        if (!TextUtils.isEmpty(url)) {
            loadTopicList(url, nRequestId, bRemove);
        }
    }

    private void loadTopicList(String url, int requestID, final boolean bRemove) {
        HttpRequest.get2(this, url, requestID, new HttpRequest.HttpRequestListener() {
            @Override
            public void onFailed(int requestId, Exception error) {
                // The callback may run off the main thread, so all view and state updates are
                // posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //关闭刷新动画
                        if (bRemove) {
                            mRefreshLayout.finishRefreshing();
                        } else {
                            mRefreshLayout.finishLoadmore();
                            // Undoes the increment from onLoadMore so that page is requested again
                            // next time.
                            pageNo--;
                        }
                        showErrorView();
                    }
                });
            }

            @Override
            public void onSuccess(int requestId, final String responseString) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //关闭刷新动画
                        if (bRemove) {
                            mRefreshLayout.finishRefreshing();
                        } else {
                            mRefreshLayout.finishLoadmore();
                        }
                        TopicListBean bean = new Gson().fromJson(responseString, TopicListBean.class);
                        // On a non-200 code, paging stops only once pageNo is past the last known
                        // totalPage; for example, with totalPage 3 and pageNo 4 the footer is
                        // added and load-more is disabled.
                        if (bean.getCode() != 200) {
                            if (pageNo > totalPage) {
                                mAdapter.showFooter(true);
                                mRefreshLayout.setEnableLoadmore(false);
                            }
                        } else {
                            totalPage = bean.getData().getTotalPage();
                            mDataList = bean.getData().getDataResult();
                            mAdapter.setData(mDataList, bRemove);
                            // A short page ends paging; for example, 7 rows returned, or a total
                            // under 10, adds the footer row and disables load-more until the next
                            // refresh re-enables it.
                            if (bean.getData().getTotalNum() < 10
                                    || bean.getData().getDataResult().size() < 10) {
                                mAdapter.showFooter(true);
                                mRefreshLayout.setEnableLoadmore(false);
                            }
                        }
                    }
                });
            }
        });
    }

    private void goToCourseDetail(String id) {
        Intent intent = new Intent();
        intent.setClass(this, TopicDetailActivity.class);
        intent.putExtra("topicId", id);
        // The list type is forwarded so the detail screen receives the same topicType.
        intent.putExtra("topicType", topicType);
        startActivity(intent);
    }

    private void initBroadcastReceiver() {
        mReceiver = new TopicListBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.talderix.wk.share.success");
        filter.addAction("cn.talderix.login.success");
        filter.addAction("cn.talderix.logout.success");
        filter.addAction("cn.talderix.wk.pay.success");
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
    }

    public void showFloatButton() {
        // Visibility follows the shared Constants flag; the null checks cover calls made before
        // initView has found the views.
        if (Constants.FLOAT_NEED_SHOW) {
            if (floatButtonRl != null) {
                floatButtonRl.setVisibility(View.VISIBLE);
                //初始化悬浮条的头像
                Glide.with(this).load(Urls.SERVER_PIC + Constants.FLOAT_CURRENT_LECTURE_PIC)
                        .bitmapTransform(new CropCircleTransformation(this))
                        .into(floatButtonIv);
            }
        } else {
            if (floatButtonRl != null) {
                floatButtonRl.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mReceiver is set only once initData has run, so the null check avoids unregistering a
        // receiver that was never registered.
        if (mReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        }
    }

    class TopicListBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d("TopicListBroadcastReceiver");
            // Only topicType below 3 reloads, meaning types 1 and 2, plus 0, which loads nothing.
            // Types 3 to 5 ignore these events. Like a pull-down, it reloads from page 1.
            if (topicType < 3) {
                mRefreshLayout.setEnableLoadmore(true);
                pageNo = 1;
                getData(true);
            }
        }
    }
}
