/*
 * Shows the user's own topics as a list paged from the server, with pull-to-refresh, automatic
 * load-more and a floating shortcut to the audio page. initData wires the refresh layout and the
 * adapter, then calls loadNetData(true) for page 1. Refresh resets pageNo and reloads, and
 * load-more raises pageNo and appends. Each response is handled on the UI thread and either fills
 * the adapter, ends paging with a footer row, or swaps the list for the empty panel. pageNo is
 * shared between the refresh callbacks and the response handlers, so the failure path must undo a
 * load-more increment.
 */
package com.taldator.weike.scene.home;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.taldator.weike.mvp.activity.HomeActivity;
import com.taldator.weike.scene.bean.TopicListBean;
import com.taldator.weike.scene.global.Constants;
import com.taldator.weike.scene.global.Urls;
import com.taldator.weike.scene.ui.TextFooterView;
import com.taldator.weike.util.SingletonToast;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * 我的讲题
 * <p>
 * Activity listing the user's own topics, paged from the server, with pull-to-refresh, auto
 * load-more and a floating shortcut back to the audio that is playing.
 */

public class MyTopicListActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private TextView tv_title;

    private RecyclerView mRecyclerView;
    @Nullable
    private MyTopicListAdapter mAdapter;
    /**
     * Handed to the adapter as its starting list; loadNetData later points this field at each
     * response's page, while the adapter keeps filling its own list.
     */
    private List<TopicListBean.DataBean.DataResultBean> mDataList = new ArrayList<>();
    private TwinklingRefreshLayout mRefreshLayout;

    private Button btn_pick;

    private LinearLayout ll_nocourse;

    private RelativeLayout rl_floatbutton;
    private ImageView iv_floatbutton;

    /**
     * pageNo is 1-based. Refresh resets it to 1 and each load-more raises it before the request is
     * sent, and lowers it back when that request fails.
     */
    private int pageNo = 1;
    /**
     * Also the last-page threshold: a response with fewer rows than this ends paging.
     */
    private int pageSize = 10;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pick:
                Intent intent = new Intent();
                intent.setClass(MyTopicListActivity.this, HomeActivity.class);
                // With CLEAR_TOP, if HomeActivity is already in the task, the activities above it,
                // this one included, are finished and it comes to the front.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.title_iv_left:
                finish();
                break;
            case R.id.float_audio:
                Intent intentAudio = new Intent();
                intentAudio.setClass(this, ContentActivity.class);
                // The audio page is reopened from the current playback state held in Constants,
                // not from a list item.
                intentAudio.putExtra("key1", "float");
                intentAudio.putExtra("topicId", Constants.TOPICID);
                intentAudio.putExtra("courseId", Constants.FLOAT_CURRENT_COURSEID);
                startActivity(intentAudio);
                break;
            default:
                break;
        }
    }

    @Override
    protected void initView() {
        ll_nocourse = findViewById(R.id.ll_mytopic_pick);
        mRefreshLayout = findViewById(R.id.refresh_mytopic_list);
        iv_back = findViewById(R.id.title_iv_left);
        tv_title = findViewById(R.id.title_tv_title);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(this);

        mRecyclerView = findViewById(R.id.rv_mytopic_list);
        btn_pick = findViewById(R.id.btn_pick);
        btn_pick.setOnClickListener(this);

        rl_floatbutton = findViewById(R.id.float_audio);
        iv_floatbutton = findViewById(R.id.float_audio_down);
        rl_floatbutton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // initData relies on the views looked up in initView, so initView must run first.
        tv_title.setText("我的课程");

        mRefreshLayout.setEnableOverScroll(false);
        mRefreshLayout.setEnableRefresh(true);
        mRefreshLayout.setEnableLoadmore(true);
        mRefreshLayout.setHeaderView(new SinaRefreshView(this));
        mRefreshLayout.setBottomView(new TextFooterView(this));
        mRefreshLayout.setBottomHeight(60);
        mRefreshLayout.setAutoLoadMore(true);
        mRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Turned back on because an earlier response may have disabled load-more on
                // reaching the last page.
                mRefreshLayout.setEnableLoadmore(true);
                pageNo = 1;
                loadNetData(true);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Raised before the request so the URL asks for the next page; e.g. pageNo 2
                // becomes 3, and onFailed sets it back to 2, so the next load-more asks for page 3
                // again.
                pageNo++;
                loadNetData(false);
            }
        });

        // The adapter gets mDataList by reference and fills it through setData.
        mAdapter = new MyTopicListAdapter(this, mDataList);
        mAdapter.setOnItemClickListener(new MyTopicListAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position, String id, int topicType) {
                goToCourseDetail(id, topicType);
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mAdapter);

        // The first load is sent as a refresh (bRemove true) for page 1.
        loadNetData(true);
    }

    /**
     * bRemove marks a refresh: the adapter's list is cleared before adding, the refresh header is
     * finished instead of the load-more footer, and an empty first page shows the no-course panel.
     */
    private void loadNetData(final boolean bRemove) {
        String url_s = String.format(Urls.SERVER_ADDR + "/topic/list/my?pageNo=%d&pageSize=%d", pageNo, pageSize);
        HttpRequest.get2(this, url_s, Urls.NET_ID_MY_TOPIC_LIST, new HttpRequest.HttpRequestListener() {
            @Override
            public void onFailed(int requestId, Exception e) {
                // Both results are handled inside runOnUiThread because they update views and the
                // adapter.
                MyTopicListActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bRemove) {
                            mRefreshLayout.finishRefreshing();
                        } else {
                            mRefreshLayout.finishLoadmore();
                            pageNo--;
                        }

                        showErrorView();
                    }
                });
            }

            @Override
            public void onSuccess(int requestId, String result) {
                MyTopicListActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bRemove) {
                            mRefreshLayout.finishRefreshing();
                        } else {
                            mRefreshLayout.finishLoadmore();
                        }

                        TopicListBean topicListBean = new Gson().fromJson(result, TopicListBean.class);
                        // Only a 200 code with a data block counts as a page; anything else goes
                        // to the else branch below.
                        if (topicListBean.getCode() == 200 && topicListBean.getData() != null) {
                            mDataList = topicListBean.getData().getDataResult();
                            // On refresh, either an empty page or a totalNum of 0 replaces the
                            // list with the no-course panel; on load-more an empty page still goes
                            // to setData.
                            if (bRemove && (mDataList.size() == 0 || topicListBean.getData().getTotalNum() == 0)) {
                                ll_nocourse.setVisibility(View.VISIBLE);
                                mRefreshLayout.setVisibility(View.GONE);
                            } else {
                                mAdapter.setData(mDataList, bRemove);
                                // Fewer rows than pageSize means the end: e.g. with pageSize 10, a
                                // page of 7 appends a footer row and disables load-more, so
                                // onLoadMore won't fire again until a refresh turns it back on.
                                if ((topicListBean.getData().getTotalNum() < pageSize || topicListBean.getData().getDataResult().size() < pageSize)) {
                                    mAdapter.showFooter(true);
                                    mRefreshLayout.setEnableLoadmore(false);
                                }
                            }
                        } else {
                            // A bad code during load-more is treated as the end of the list;
                            // during refresh the empty panel and an error toast are shown instead.
                            if (!bRemove) {
                                mAdapter.showFooter(true);
                                mRefreshLayout.setEnableLoadmore(false);
                            } else {
                                ll_nocourse.setVisibility(View.VISIBLE);
                                mRefreshLayout.setVisibility(View.GONE);
                                SingletonToast.getInstance().show("系统异常，请稍后重试");
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    protected int getRootViewId() {
        return R.layout.activity_my_topic_list;
    }

    @Override
    protected String getUmengPageName() {
        return "Mycoursepage";
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so the shortcut follows playback changes made while another
        // activity was in front.
        showFloatButton();
    }

    private void showFloatButton() {
        if (Constants.FLOAT_NEED_SHOW) {
            rl_floatbutton.setVisibility(View.VISIBLE);
            // The lecture picture is loaded from the server picture base with a circular crop.
            Glide.with(this).load(Urls.SERVER_PIC + Constants.FLOAT_CURRENT_LECTURE_PIC).bitmapTransform(new CropCircleTransformation(this)).into(iv_floatbutton);
        } else {
            rl_floatbutton.setVisibility(View.GONE);
        }
    }

    private void goToCourseDetail(String id, int topicType) {
        Intent intent = new Intent();
        intent.setClass(this, TopicDetailActivity.class);
        intent.putExtra("topicId", id);
        // topicType comes from the adapter: 5 for internal-test topics, 0 otherwise.
        intent.putExtra("topicType", topicType);
        startActivity(intent);
    }
}
