/*
 * Shows a topic's comments in two sections: the user's own comment, only when the "isbuyed" extra
 * is true, and a paged list of all comments. initData sets up the refresh layout with pull-down
 * refresh off and load-more on, builds the adapters, starts the first requests and registers a
 * local receiver. mPageNo is shared by loadAllComment and its callers: load-more raises it before
 * requesting, a failed load-more lowers it again, and refresh or the receiver reset it to 1 and
 * replace the list. The receiver, fired by DoCommentActivity after a successful submit, reloads
 * both sections and is unregistered in onDestroy.
 */
package com.taldator.weike.scene.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;
import com.taldator.weike.R;
import com.taldator.weike.base.BaseActivity;
import com.taldator.weike.http.HttpRequest;
import com.taldator.weike.log.LogUtil;
import com.taldator.weike.scene.bean.CommentListBean;
import com.taldator.weike.scene.bean.MyCommentBean;
import com.taldator.weike.scene.global.Urls;
import com.taldator.weike.scene.model.CommentModel;
import com.taldator.weike.scene.ui.TextFooterView;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论列表（我的评论和全部评论）
 */
public class MyCommentActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_left;
    private TextView tv_title;
    private LinearLayout ll_mycomment;
    private RecyclerView rv_mycomment;
    private LinearLayout ll_my_nocomment;
    private TextView tv_comment_docomment;
    private TwinklingRefreshLayout tw_refresh;
    private RecyclerView rv_comment;
    private TextView tv_nomoretips;
    private String mTopicId;
    /**
     * myAdapter and myList are only created for buyers and stay null otherwise; every use of them
     * is behind an isBuyed check.
     */
    private CommentAdapter myAdapter;
    private CommentAdapter allAdapter;
    private LinearLayout ll_all_all_none;

    /**
     * One-based page number sent to the server; see the overview for how it moves.
     */
    private int mPageNo = 1;
    /**
     * Rows per page, also the threshold used to decide whether more pages may exist.
     */
    private int mPageSize = 10;
    private List<CommentModel> myList;
    private List<CommentModel> allList;
    private boolean isBuyed;
    /**
     * Created with the activity so initReceiver can register it straight away.
     */
    private CommentBroadcastReceiver mReceiver = new CommentBroadcastReceiver();

    @Override
    public int getRootViewId() {
        return R.layout.activity_comment;
    }

    @Override
    public void initView() {
        iv_left = (ImageView) findViewById(R.id.title_iv_left);
        iv_left.setVisibility(View.VISIBLE);
        iv_left.setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.title_tv_title);
        tw_refresh = (TwinklingRefreshLayout) findViewById(R.id.refresh_comment);
        ll_mycomment = (LinearLayout) findViewById(R.id.ll_mycomment);
        ll_my_nocomment = (LinearLayout) findViewById(R.id.comment_all_my_none);
        tv_comment_docomment = (TextView) findViewById(R.id.tv_comment_docomment);
        tv_comment_docomment.setOnClickListener(this);
        rv_mycomment = (RecyclerView) findViewById(R.id.rv_comment_all_my);
        rv_comment = (RecyclerView) findViewById(R.id.rv_comment_all);
        tv_nomoretips = (TextView) findViewById(R.id.comment_all_nomore);
        ll_all_all_none = (LinearLayout) findViewById(R.id.comment_all_all_none);
    }

    @Override
    public void initData() {
        mTopicId = getIntent().getStringExtra("topicId");
        // Defaults to false, which hides the user's own comment section.
        isBuyed = getIntent().getBooleanExtra("isbuyed", false);
        tv_title.setText(R.string.all_comments);
        tw_refresh.setEnableOverScroll(false);
        tw_refresh.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Pull-down refresh is off, so reloads of the whole list come from the receiver; load-more
        // fetches the next page.
        tw_refresh.setEnableRefresh(false);
        tw_refresh.setEnableLoadmore(true);
        tw_refresh.setHeaderView(new SinaRefreshView(this));
        tw_refresh.setBottomView(new TextFooterView(this, getString(R.string.being_loaded_evaluation)));
        tw_refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Restarting from page 1 and turning load-more back on undoes the state a short
                // last page left behind.
                mPageNo = 1;
                tw_refresh.setEnableLoadmore(true);
                loadAllComment(true);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Raised before the request, e.g. after page 1 the next load asks for pageNo=2.
                mPageNo++;
                loadAllComment(false);
            }
        });

        // myList and myAdapter exist only for buyers. Other users have the whole section hidden.
        if (isBuyed) {
            myList = new ArrayList<>();
            myAdapter = new CommentAdapter(this, myList);
            LinearLayoutManager ll_my = new LinearLayoutManager(this);
            rv_mycomment.setNestedScrollingEnabled(false);
            rv_mycomment.setOverScrollMode(View.OVER_SCROLL_NEVER);
            rv_mycomment.setLayoutManager(ll_my);
            rv_mycomment.setAdapter(myAdapter);
        } else {
            ll_mycomment.setVisibility(View.GONE);
        }

        allList = new ArrayList<>();
        allAdapter = new CommentAdapter(this, allList);
        LinearLayoutManager ll_all = new LinearLayoutManager(this);
        rv_comment.setNestedScrollingEnabled(false);
        rv_comment.setOverScrollMode(View.OVER_SCROLL_NEVER);
        rv_comment.setLayoutManager(ll_all);
        rv_comment.setAdapter(allAdapter);

        loadData();
        initReceiver();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.title_iv_left:
                finish();
                break;
            case R.id.tv_comment_docomment:
                Intent intent = new Intent();
                intent.setClass(this, DoCommentActivity.class);
                // The write screen posts for this same topic, so the broadcast it sends afterwards
                // matches what this screen reloads.
                intent.putExtra("topicId", mTopicId);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void loadData() {
        if (isBuyed) {
            loadMyComment();
        }
        // The first page is loaded in append mode, which on the still-empty list simply fills it.
        loadAllComment(false);
    }

    private void loadMyComment() {
        // E.g. topic id 12 gives ".../topic/comment/my/?topicId=12".
        String url = String.format(Urls.SERVER_ADDR + "/topic/comment/my/?topicId=%s", mTopicId);
        HttpRequest.get2(this, url, Urls.NET_ID_COMMENT_MY, new HttpRequest.HttpRequestListener() {
            @Override
            public void onFailed(int id, Exception e) {

            }

            @Override
            public void onSuccess(int id, final String result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MyCommentBean bean = new Gson().fromJson(result, MyCommentBean.class);
                        // A returned comment counts only when usefulStars is non-zero; zero is
                        // read as no comment yet.
                        if (bean.getCode() == 200 && bean.getData() != null && bean.getData().getUsefulStars() != 0) {
                            //刷新评论列表
                            ll_my_nocomment.setVisibility(View.GONE);
                            rv_mycomment.setVisibility(View.VISIBLE);
                            // Clearing first keeps exactly one entry, the latest own comment, when
                            // this runs again after the broadcast.
                            myList.clear();
                            myList.add(new CommentModel(bean.getData().getNickName(), bean.getData().getAvatarUrl(), bean.getData().getCreatedTime(), bean.getData().getContent(), bean.getData().getReply(), bean.getData().getUsefulStars()));
                            myAdapter.setData(myList);
                        } else {
                            // The no-comment layout stays as laid out and the write-comment link
                            // becomes visible.
                            tv_comment_docomment.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
    }

    /**
     * bRemove true replaces the list and ends a refresh (refresh and receiver); false appends the
     * page and ends a load-more (first load and load-more).
     */
    private void loadAllComment(final boolean bRemove) {
        // E.g. page 2 with the default size asks for pageNo=2&pageSize=10.
        String url = String.format(Urls.SERVER_ADDR + "/topic/comment/page?topicId=%s&pageNo=%s&pageSize=%s", mTopicId, mPageNo, mPageSize);
        HttpRequest.get2(this, url, Urls.NET_ID_COMMENT_ALL, new HttpRequest.HttpRequestListener() {
            @Override
            public void onFailed(int id, Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //结束刷新或加载更多
                        if (bRemove) {
                            tw_refresh.finishRefreshing();
                        } else {
                            tw_refresh.finishLoadmore();
                            // the next pull asks for the failed page again
                            mPageNo--;
                        }
                    }
                });
            }

            @Override
            public void onSuccess(int id, final String result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //结束刷新或加载更多
                                if (bRemove) {
                                    tw_refresh.finishRefreshing();
                                } else {
                                    tw_refresh.finishLoadmore();
                                }
                                CommentListBean commentListBean = new Gson().fromJson(result, CommentListBean.class);
                                // A 200 code with totalNum above zero fills the list; anything
                                // else shows the empty placeholder and stops load-more.
                                if (commentListBean.getCode() == 200 && commentListBean.getData() != null && commentListBean.getData().getTotalNum() > 0) {
                                    ll_all_all_none.setVisibility(View.GONE);
                                    if (bRemove) {
                                        // Appending without clearing keeps earlier pages above the
                                        // new one.
                                        allList.clear();
                                    }
                                    for (CommentListBean.DataBean.DataResultBean data : commentListBean.getData().getDataResult()) {
                                        allList.add(new CommentModel(data.getNickName(), data.getAvatarUrl(), data.getCreatedTime(), data.getContent(), data.getReply(), data.getUsefulStars()));
                                    }
                                    allAdapter.setData(allList);
                                    // More pages are assumed only when a full page came back and
                                    // the total is at least one page; e.g. totalNum 25, page 3
                                    // returns 5 rows, 5 < 10, so load-more is turned off and the
                                    // "no more" tip shows.
                                    if (commentListBean.getData().getTotalNum() >= mPageSize && commentListBean.getData().getDataResult().size() >= mPageSize) {
                                        tv_nomoretips.setVisibility(View.GONE);
                                    } else {
                                        tw_refresh.setEnableLoadmore(false);
                                        tv_nomoretips.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    //显示没有评论
                                    ll_all_all_none.setVisibility(View.VISIBLE);
                                    tw_refresh.setEnableLoadmore(false);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    private void initReceiver() {
        // Makes sure a receiver exists before registering it for the comment-success action.
        if (mReceiver == null) {
            mReceiver = new CommentBroadcastReceiver();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.talderix.comment.success");
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here keeps the receiver from reloading lists after the activity is gone.
        if (mReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        }
    }

    /**
     * Inner class so it can reach the activity's fields and loaders directly.
     */
    class CommentBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs after DoCommentActivity broadcasts a successful comment. Both sections are
            // requested again; the own one, as in loadData, only for buyers.
            LogUtil.d("CommentBroadcastReceiver");
            if (isBuyed) {
                loadMyComment();
            }
            // the list is cleared and reloaded, so start again from the first page, with
            // load-more on again as in onRefresh
            mPageNo = 1;
            tw_refresh.setEnableLoadmore(true);
            loadAllComment(true);
        }
    }
}
