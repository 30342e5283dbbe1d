/*
 * Shows the signed-in user's courses in three stacked sections (series, premium and
 * internal-test), each previewing a short list fetched from the server, with pull-to-refresh and a
 * floating audio button. initView binds the views, then initData wires adapters and listeners and
 * calls loadNetData, which fires independent requests whose callbacks update the sections on the
 * UI thread. The two main sections share the counters sNum and eNum, so whichever response arrives
 * second can decide whether the whole page falls back to the "no course" view. The test section
 * appears only after a user-info request says the user is an internal tester.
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
import com.taldator.weike.scene.bean.UserInfoBean;
import com.taldator.weike.scene.global.Constants;
import com.taldator.weike.scene.global.MusicService;
import com.taldator.weike.scene.global.Urls;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * Tapping a section's "more" label opens the full list for that type, and tapping an item opens
 * its detail page; both use the type codes 3, 4 and 5 for series, premium and internal test.
 */
public class MyCourseActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_left;
    private TextView tv_title;
    private LinearLayout ll_nocourse;
    private TwinklingRefreshLayout tl_mycourse;
    private RelativeLayout rl_s, rl_e, rl_test;
    private TextView tv_courselist_s, tv_courselist_e, tv_courselist_test;
    private RecyclerView rv_s, rv_e, rv_test;
    private Button btn_pick;
    private RelativeLayout rl_floatbutton;
    private ImageView iv_floatbutton;
    /**
     * Each adapter is created once in initData around one of the lists below and is then refreshed
     * through setData rather than being replaced.
     */
    @Nullable
    private MyTopicListAdapter mCourseListAdapter_s, mCourseListAdapter_e, mCourseListAdapter_test;
    /**
     * These start as empty lists and are replaced with the server's result list when a response
     * reports a positive total.
     */
    private List<TopicListBean.DataBean.DataResultBean> sList, eList,testList;
    /**
     * Each counter is 0 before its section's first response, the server's total when that total is
     * positive, and -99 once a response has reported no courses, so a section's other callback can
     * tell "still loading" (0) from "known empty" (-99).
     */
    private int sNum, eNum,testNum;

    @Override
    public int getRootViewId() {
        return R.layout.activity_my_course_list;
    }

    @Override
    public void onClick(View view) {
        // Clicks are routed by view id, so these ids must match the views given this listener in
        // initData.
        switch (view.getId()) {
            case R.id.title_iv_left:
                finish();
                break;
            // The code and title passed here select which full list TopicListActivity shows.
            case R.id.tv_mycourse_more_s:
                goToCourseList(3, "我的系列课");
                break;
            case R.id.tv_mycourse_more_e:
                goToCourseList(4, "我的精品课");
                break;
            case R.id.tv_mycourse_more_test:
                goToCourseList(5, "我的内测课");
                break;
            // FLAG_ACTIVITY_CLEAR_TOP reuses a HomeActivity already in the task and finishes the
            // activities above it, this one included.
            case R.id.btn_pick:
                Intent intent = new Intent();
                intent.setClass(this, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void initView() {
        // initData dereferences every field set here, so initView has to run first or the
        // listeners and adapters would hit null views.
        iv_left = findViewById(R.id.title_iv_left);
        iv_left.setVisibility(View.VISIBLE);
        tv_title = findViewById(R.id.title_tv_title);
        ll_nocourse = findViewById(R.id.ll_mycourse_pick);
        tl_mycourse = findViewById(R.id.refresh_mycourse);
        rl_s = findViewById(R.id.rl_mycourse_s);
        rl_e = findViewById(R.id.rl_mycourse_e);
        rl_test=findViewById(R.id.rl_mycourse_test);
        tv_courselist_s = findViewById(R.id.tv_mycourse_more_s);
        tv_courselist_e = findViewById(R.id.tv_mycourse_more_e);
        tv_courselist_test=findViewById(R.id.tv_mycourse_more_test);
        rv_s = findViewById(R.id.rv_my_course_s);
        rv_e = findViewById(R.id.rv_my_course_e);
        rv_test=findViewById(R.id.rv_my_course_test);
        btn_pick = findViewById(R.id.btn_pick);
        rl_floatbutton = findViewById(R.id.float_audio);
        iv_floatbutton = findViewById(R.id.float_audio_down);
    }

    @Override
    public void initData() {
        tv_title.setText(R.string.my_course);
        iv_left.setOnClickListener(this);
        btn_pick.setOnClickListener(this);
        tv_courselist_s.setOnClickListener(this);
        tv_courselist_e.setOnClickListener(this);
        tv_courselist_test.setOnClickListener(this);
        // Each RecyclerView gets its own LinearLayoutManager because one manager can be attached
        // to only one RecyclerView.
        LinearLayoutManager ll_s = new LinearLayoutManager(this);
        LinearLayoutManager ll_e = new LinearLayoutManager(this);
        LinearLayoutManager ll_test=new LinearLayoutManager(this);
        rv_s.setLayoutManager(ll_s);
        rv_e.setLayoutManager(ll_e);
        rv_test.setLayoutManager(ll_test);
        // The lists stay empty until a response arrives, so the sections render nothing until
        // then.
        sList = new ArrayList<>(4);
        eList = new ArrayList<>(4);
        testList=new ArrayList<>(4);
        mCourseListAdapter_s = new MyTopicListAdapter(this, sList);
        mCourseListAdapter_e = new MyTopicListAdapter(this, eList);
        mCourseListAdapter_test=new MyTopicListAdapter(this,testList);
        // The section, not the isTest argument, fixes the type code sent to the detail page.
        mCourseListAdapter_s.setOnItemClickListener(new MyTopicListAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position, String id, int isTest) {
                goToCourseDetail(3, id);
            }
        });
        mCourseListAdapter_e.setOnItemClickListener(new MyTopicListAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position, String id, int isTest) {
                goToCourseDetail(4, id);
            }
        });
        mCourseListAdapter_test.setOnItemClickListener(new MyTopicListAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position, String id, int isTest) {
                goToCourseDetail(5, id);
            }
        });
        rv_s.setAdapter(mCourseListAdapter_s);
        rv_e.setAdapter(mCourseListAdapter_e);
        rv_test.setAdapter(mCourseListAdapter_test);
        // The three lists sit together inside one refresh layout, so their own over-scroll glow
        // and nested scrolling are switched off and the outer layout takes the scroll gesture.
        rv_s.setOverScrollMode(View.OVER_SCROLL_NEVER);
        rv_e.setOverScrollMode(View.OVER_SCROLL_NEVER);
        rv_test.setOverScrollMode(View.OVER_SCROLL_NEVER);
        rv_s.setNestedScrollingEnabled(false);
        rv_e.setNestedScrollingEnabled(false);
        rv_test.setNestedScrollingEnabled(false);
        // Only pull-down refresh is used, since each section loads just one fixed page and there
        // is nothing more to load.
        tl_mycourse.setEnableRefresh(true);
        tl_mycourse.setEnableLoadmore(false);
        SinaRefreshView headerView1 = new SinaRefreshView(this);
        tl_mycourse.setHeaderView(headerView1);// 下拉刷新样式
        tl_mycourse.setEnableOverScroll(false);
        // A pull reruns every request in loadNetData; the first callback to finish closes the
        // refresh header.
        tl_mycourse.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                loadNetData();
            }
        });
        // The first load runs here, without a pull, so the page fills as soon as it opens.
        loadNetData();
        // The "float" extra tells ContentActivity that it was opened from the floating button, and
        // the topic and course ids come from the values held in Constants.
        rl_floatbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(MyCourseActivity.this, ContentActivity.class);
                intent.putExtra("key1", "float");  //悬浮进入课程所需参数
                intent.putExtra("topicId", Constants.TOPICID);
                intent.putExtra("courseId", Constants.FLOAT_CURRENT_COURSEID);
                startActivity(intent);
            }
        });
    }

    @Override
    protected String getUmengPageName() {
        return "Mycoursepage";
    }

    /**
     * This runs from onResume, so the button reflects the player's state each time the page comes
     * back into view; a MusicService.state above 0 shows it with the lecture picture cropped to a
     * circle.
     */
    private void showFloatButton() {
        if (MusicService.state > 0) {
            rl_floatbutton.setVisibility(View.VISIBLE);
            Glide.with(this).load(Urls.SERVER_PIC + Constants.FLOAT_CURRENT_LECTURE_PIC).bitmapTransform(new CropCircleTransformation(this)).into(iv_floatbutton);
        } else
            rl_floatbutton.setVisibility(View.GONE);
    }

    /**
     * Three requests are sent at once and their callbacks can arrive in any order, so each branch
     * checks the other section's counter before changing the whole-page views.
     */
    private void loadNetData() {
        int type = 1;
        int isRecommended = 0;
        // With type 1 this builds ".../topic/list/my?type=1&isRecommended=0&pageNo=1&pageSize=3",
        // the first page of three series courses.
        String url_s = String.format(Urls.SERVER_ADDR + "/topic/list/my?type=%d&isRecommended=%d&pageNo=%d&pageSize=%d", type, isRecommended, 1, 3);
        // The callbacks post their work with runOnUiThread because they change views; a failed
        // request only ends the refresh animation and leaves the section as it was.
        HttpRequest.get2(this, url_s, Urls.NET_ID_MY_TOPIC_LIST, new HttpRequest.HttpRequestListener() {
            @Override
            public void onFailed(int id, Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tl_mycourse.finishRefreshing();
                    }
                });
            }

            @Override
            public void onSuccess(int id, String result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tl_mycourse.finishRefreshing();
                        TopicListBean topicListBean = new Gson().fromJson(result, TopicListBean.class);
                        // A reply whose code is not 200 changes nothing, so the section keeps
                        // whatever it showed before.
                        if (topicListBean.getCode() == 200) {
                            sNum = topicListBean.getData().getTotalNum();
                            if (sNum > 0) {
                                ll_nocourse.setVisibility(View.GONE);
                                tl_mycourse.setVisibility(View.VISIBLE);
                                rl_s.setVisibility(View.VISIBLE);
                                tv_courselist_s.setText(R.string.look_all);
                                sList = topicListBean.getData().getDataResult();
                                mCourseListAdapter_s.setData(sList, true);
                            } else {
                                    // Example: series returns 0 while eNum is still 0, so only the
                                    // series block is hidden; when premium later returns 0, it
                                    // finds sNum == -99 and shows the empty view. If premium had
                                    // already returned 3, eNum > 0 keeps the course list visible.
                                    sNum = -99;
                                    rl_s.setVisibility(View.GONE);
                                if (eNum > 0) {
                                    ll_nocourse.setVisibility(View.GONE);
                                    tl_mycourse.setVisibility(View.VISIBLE);
                                } else if (eNum == -99) {
                                    ll_nocourse.setVisibility(View.VISIBLE);
                                    tl_mycourse.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                });
            }
        });
        int type_e = 2;
        // Same request as above with type 2 for the premium section, which also sets eNum and
        // checks sNum in the same way.
        String url_e = String.format(Urls.SERVER_ADDR + "/topic/list/my?type=%d&isRecommended=%d&pageNo=%d&pageSize=%d", type_e, isRecommended, 1, 3);
        HttpRequest.get2(this, url_e, Urls.NET_ID_MY_TOPIC_LIST, new HttpRequest.HttpRequestListener() {
            @Override
            public void onFailed(int id, Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tl_mycourse.finishRefreshing();
                    }
                });
            }

            @Override
            public void onSuccess(int id, String result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tl_mycourse.finishRefreshing();
                        TopicListBean topicListBean = new Gson().fromJson(result, TopicListBean.class);
                        if (topicListBean.getCode() == 200) {
                            eNum = topicListBean.getData().getTotalNum();
                            if (eNum > 0) {
                                ll_nocourse.setVisibility(View.GONE);
                                tl_mycourse.setVisibility(View.VISIBLE);
                                rl_e.setVisibility(View.VISIBLE);
                                tv_courselist_e.setText(R.string.look_all);
                                eList = topicListBean.getData().getDataResult();
                                mCourseListAdapter_e.setData(eList, true);
                            } else {
                                // Marks premium as known empty so a series response that arrives
                                // later can show the empty view.
                                eNum = -99;
                                rl_e.setVisibility(View.GONE);
                                if (sNum > 0) {
                                    ll_nocourse.setVisibility(View.GONE);
                                    tl_mycourse.setVisibility(View.VISIBLE);
                                } else if (sNum == -99) {
                                    ll_nocourse.setVisibility(View.VISIBLE);
                                    tl_mycourse.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                });
            }
        });
        // The internal-test section depends on the user's profile, so user info is fetched first
        // and the test list is requested only from its success callback.
        HttpRequest.get2(this, Urls.SERVER_ADDR + "/user", Urls.NET_ID_USER_GETUSERINFO, new HttpRequest.HttpRequestListener() {
            @Override
            public void onFailed(int id, Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tl_mycourse.finishRefreshing();
                        rl_test.setVisibility(View.GONE);
                        rv_test.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onSuccess(int id, String result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tl_mycourse.finishRefreshing();
                        UserInfoBean userInfoBean=new Gson().fromJson(result,UserInfoBean.class);
                        if(userInfoBean.getCode()==200){
                            // Only an isInternalTest value of 1 triggers the test request; any
                            // other value hides both the header and the list.
                            if(userInfoBean.getData().getIsInternalTest()==1)
                                loadInternalCourseData(1,3);
                            else {
                                rl_test.setVisibility(View.GONE);
                                rv_test.setVisibility(View.GONE);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * The test section is never counted in the empty-page check; a positive total hides the empty
     * view, but a zero total hides only this section.
     */
    private void loadInternalCourseData(int pageNo,int pageSize){
        //拉取内测课数据
        String url_test= String.format(Urls.SERVER_ADDR+"/topic/internalTest?pageNo=%d&pageSize=%d",pageNo,pageSize);
        HttpRequest.get2(this, url_test, Urls.NET_ID_TOPIC_LIST_TEST, new HttpRequest.HttpRequestListener() {
            @Override
            public void onFailed(int id, Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tl_mycourse.finishRefreshing();
                        rl_test.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onSuccess(int id, String result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tl_mycourse.finishRefreshing();
                        TopicListBean topicListBean=new Gson().fromJson(result,TopicListBean.class);
                        // Any code other than 200 hides the test header but leaves the list view's
                        // visibility as it was.
                        if(topicListBean.getCode()!=200){
                            rl_test.setVisibility(View.GONE);
                        }else {
                            testNum=topicListBean.getData().getTotalNum();
                            if(testNum>0){
                                ll_nocourse.setVisibility(View.GONE);
                                tl_mycourse.setVisibility(View.VISIBLE);
                                rl_test.setVisibility(View.VISIBLE);
                                rv_test.setVisibility(View.VISIBLE);
                                tv_courselist_test.setText(R.string.look_all);
                                rv_test.setVisibility(View.VISIBLE);
                                testList=topicListBean.getData().getDataResult();
                                mCourseListAdapter_test.setData(testList,true);
                            }else {
                                // Sets the same -99 marker used by the other sections, though no
                                // branch here reads testNum.
                                testNum=-99;
                                rl_test.setVisibility(View.GONE);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * The type is sent as "topicType" and the title as "title", matching the codes used in
     * onClick.
     */
    private void goToCourseList(int type, String title) {
        Intent intent = new Intent();
        intent.setClass(this, TopicListActivity.class);
        intent.putExtra("topicType", type);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    /**
     * The id is the one the adapter passes for the tapped item, and topicType tells the detail
     * page which kind of course it shows.
     */
    private void goToCourseDetail(int topicType, String id) {
        Intent intent = new Intent();
        intent.setClass(this, TopicDetailActivity.class);
        intent.putExtra("topicId", id);
        intent.putExtra("topicType", topicType);//3系列课  4精品课  5内测课
        startActivity(intent);
    }

    /**
     * The float button is checked on every resume rather than once, because playback can start or
     * stop while another screen is in front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        showFloatButton();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
