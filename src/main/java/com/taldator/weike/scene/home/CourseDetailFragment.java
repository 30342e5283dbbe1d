/*
 * Shows one course's detail page inside a pager. The page has expandable description entries, an
 * outline thumbnail, the fit-people and notices text, a lecturer list, and a preview of the first
 * comments. initView binds the views and registers the root with a static pager. initData then
 * attaches three RecyclerView adapters and fires three independent GET requests built from
 * Constants.TOPICID. Each callback parses JSON with Gson, switches to the UI thread and fills only
 * its own section. Global Constants fields (TOPICID, ISBUYED, ISCOMMENTED, DETAIL_FROM_COMMENT,
 * TOPIC_DETAIL) are shared with other screens and steer what is shown, and updateUI lets outside
 * code re-render from TOPIC_DETAIL.
 */
package com.taldator.weike.scene.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.taldator.weike.R;
import com.taldator.weike.base.BaseActivity;
import com.taldator.weike.base.BaseFragment;
import com.taldator.weike.http.HttpRequest;
import com.taldator.weike.log.LogUtil;
import com.taldator.weike.mvp.activity.ZoomImageActivity;
import com.taldator.weike.scene.MyApplication;
import com.taldator.weike.scene.bean.LecturerBean;
import com.taldator.weike.scene.bean.TopicCommentBean;
import com.taldator.weike.scene.bean.TopicDetailBean;
import com.taldator.weike.scene.global.Constants;
import com.taldator.weike.scene.global.Urls;
import com.taldator.weike.scene.model.CommentModel;
import com.taldator.weike.scene.personalcenter.LoginDialog;
import com.taldator.weike.scene.ui.CustomViewPager2;
import com.taldator.weike.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles clicks for the outline thumbnail, the expand toggle, the all-comments link and the
 * write-comment entry, all registered in initView.
 */
public class CourseDetailFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Static and overwritten by every newInstance call, so it holds only the most recently created
     * instance.
     */
    private static CourseDetailFragment fragment = null;
    private static final String TAG = "CourseDetailFragment";
    private String mTopicId;
    /**
     * Shared by all instances; each instance's initView registers its root view with whichever
     * pager was passed last.
     */
    private static CustomViewPager2 vp;

    private RecyclerView rv_jianjie;
    private RecyclerView rv_jiangshi;
    private RecyclerView rv_pinglun;
    private DetailDescAdapter mBriefAdapter;
    /**
     * Full brief list from the latest detail response, shown when the description is expanded.
     */
    private List<TopicDetailBean.DataBean.BriefsBean> mBriefList;
    private LectureAdapter mLectureAdapter;
    private List<LecturerBean.DataBean> mLectureList;
    private CommentAdapter mPinglunAdapter;
    private List<CommentModel> mPinglunList;
    private TopicDetailBean mTopicDetailBean;
    private RelativeLayout ll_dagang;
    private ImageView iv_dagang_small;
    /**
     * Image paths for the zoom viewer. addPicList first collects the brief entries of content type
     * 2 in order, then addOutlinePic appends the outline path, so the outline is always last. Null
     * until the first detail response arrives.
     */
    private List<String> mPicList;
    private LinearLayout ll_pinglun;
    private TextView tv_jianjie_amount; //订阅人数
    private TextView tv_jianjie_more;   //展开更多介绍
    private TextView tv_pinglun_mine;   //我的学习心得
    private TextView tv_pinglun_all;    //查看全部评论
    private RelativeLayout rl_login_pinglun;    //查看更多评论
    private RelativeLayout rl_unlogin_pinglun;
    private LinearLayout ll_range;      //适合人群
    private TextView tv_range;
    private LinearLayout ll_note;       //注意事项
    private TextView tv_note;
    private ImageView iv_pinglun_none;
    private View mLine;

    Bitmap mBitmap = null;

    //折叠时只展示第一条简略介绍数据
    private List<TopicDetailBean.DataBean.BriefsBean> tempBriefList = new ArrayList<>();

    /**
     * Returns null if newInstance has never run.
     */
    public static CourseDetailFragment getInstance(){
        return fragment;
    }

    public void onDestroyView() {
        // Recycles the held bitmap and clears the field so a later teardown cannot recycle it
        // twice.
        if(mBitmap!=null){
            mBitmap.recycle();
            mBitmap=null;
        }
        super.onDestroyView();
    }

    /**
     * Makes a new instance for every pager, with its own arguments; getInstance() returns the
     * latest. The static pager reference is replaced on every call.
     */
    public static CourseDetailFragment newInstance(String topicId, TopicDetailBean bean, CustomViewPager2 vpr){
        LogUtil.i("CourseDetailFragment newInstance");
        vp = vpr;
        // A fragment can sit in one activity only: a reused one left the next detail page blank.
        fragment  = new CourseDetailFragment();
        // A freshly constructed fragment has no arguments yet, so the bundle below is built and
        // attached.
        if(fragment.getArguments() != null) {
            return fragment;
        }else {
            Bundle args = new Bundle();
            // Stored under "topicId", but initView takes the topic id from Constants.TOPICID
            // instead of this argument.
            args.putString("topicId", topicId);
            // The bean travels as a Serializable and is read back in initView.
            args.putSerializable("bean", bean);
            fragment.setArguments(args);
            return fragment;
        }
    }

    @Override
    public void initView(View rootView, @Nullable Bundle savedInstanceState) {
        LogUtil.i(TAG , "initView");
        if(vp!=null){
            vp.setObjectForPosition(rootView,0);
        }
        // The click intents send this id, which matches the id the load methods use in their URLs.
        mTopicId = Constants.TOPICID;
        // The argument bean is kept but not rendered here. Rendering waits for loadCourseDesc to
        // succeed or for updateUI to be called.
        mTopicDetailBean = (TopicDetailBean) getArguments().getSerializable("bean");
        tv_jianjie_amount = (TextView) rootView.findViewById(R.id.tv_jianjie_amount);
        rv_jianjie = (RecyclerView) rootView.findViewById(R.id.rv_jianjie);
        mLine = rootView.findViewById(R.id.line);
        tv_jianjie_more = (TextView) rootView.findViewById(R.id.tv_jianjie_more);
        tv_jianjie_more.setOnClickListener(this);
        ll_dagang = (RelativeLayout) rootView.findViewById(R.id.ll_dagang);
        iv_dagang_small = (ImageView) rootView.findViewById(R.id.iv_dagang_small);
        iv_dagang_small.setOnClickListener(this);
        rv_jiangshi  = (RecyclerView) rootView.findViewById(R.id.rv_jiangshi);
        ll_pinglun = (LinearLayout) rootView.findViewById(R.id.ll_pinglun);
        tv_pinglun_mine = (TextView) rootView.findViewById(R.id.tv_pinglun_mine);
        tv_pinglun_mine.setOnClickListener(this);
        rv_pinglun = (RecyclerView) rootView.findViewById(R.id.rv_pinglun);
        iv_pinglun_none = (ImageView) rootView.findViewById(R.id.iv_pinglun_none);
        // loadCourseComment shows this logged-in block and hides the unlogged tips block next to
        // it.
        rl_login_pinglun = (RelativeLayout) rootView.findViewById(R.id.course_detail_pinglun_more);
        tv_pinglun_all = (TextView) rootView.findViewById(R.id.tv_course_detail_pinglun_more);
        tv_pinglun_all.setOnClickListener(this);
        rl_unlogin_pinglun = (RelativeLayout) rootView.findViewById(R.id.course_detail_pinglun_tips);
        ll_range = (LinearLayout) rootView.findViewById(R.id.ll_range);
        tv_range = (TextView) rootView.findViewById(R.id.tv_range);
        ll_note = (LinearLayout) rootView.findViewById(R.id.ll_note);
        tv_note = (TextView) rootView.findViewById(R.id.tv_note);
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        LogUtil.i(TAG , "initData mTopicId=" + mTopicId );
        mBriefList = new ArrayList<>();
        // Starts on the collapsed list. mPicList is still null here and is only filled by the
        // first detail response.
        mBriefAdapter = new DetailDescAdapter(mActivity, tempBriefList, mPicList);
        LinearLayoutManager ll_jianjie = new LinearLayoutManager(mActivity);
        // Nested scrolling is off so these lists move with the enclosing page instead of scrolling
        // on their own.
        rv_jianjie.setNestedScrollingEnabled(false);
        rv_jianjie.setHasFixedSize(true);
        rv_jianjie.setLayoutManager(ll_jianjie);
        rv_jianjie.setAdapter(mBriefAdapter);

        mLectureList = new ArrayList<>();
        mLectureAdapter = new LectureAdapter(mActivity, mLectureList);
        LinearLayoutManager ll_lec = new LinearLayoutManager(mActivity);
        rv_jiangshi.setNestedScrollingEnabled(false);
        rv_jiangshi.setHasFixedSize(true);
        rv_jiangshi.setLayoutManager(ll_lec);
        rv_jiangshi.setAdapter(mLectureAdapter);

        mPinglunList = new ArrayList<>();
        mPinglunAdapter = new CommentAdapter(mActivity, mPinglunList);
        LinearLayoutManager ll = new LinearLayoutManager(mActivity);
        rv_pinglun.setNestedScrollingEnabled(false);
        rv_pinglun.setHasFixedSize(true);
        rv_pinglun.setLayoutManager(ll);
        rv_pinglun.setAdapter(mPinglunAdapter);

        // The three requests finish in no fixed order. Each callback writes only its own views, so
        // their order does not matter.
        loadCourseDesc(Constants.TOPICID);
        loadCourseLecture();
        loadCourseComment();
    }

    @Override
    public int getRootViewId() {
        return R.layout.fragment_course_detail;
    }

    @Override
    public void onFragmentResume() {
        LogUtil.i("onFragmentResume");
    }
    @Override
    public void onFragmentPause() {
        LogUtil.i("onFragmentPause");
    }

    /**
     * 外界如果需要更新UI,调用updateUI
     */
    public void updateUI(){
        LogUtil.i("courseDetailFragment updateUI");
        // Replaces the current bean with the global one. If that is null, loadTopicDetailData does
        // nothing.
        mTopicDetailBean = Constants.TOPIC_DETAIL;
        // Shows the write-comment entry unconditionally, unlike loadCourseComment, which checks
        // ISBUYED and ISCOMMENTED.
        tv_pinglun_mine.setVisibility(View.VISIBLE);
        loadTopicDetailData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_dagang_small:
                // Opens the viewer on the last image, which is the outline. For example, briefs
                // with two type-2 entries give [img1, img2, outline], so the viewer starts at
                // index 2.
                ZoomImageActivity.start((BaseActivity)mActivity, mPicList.size() - 1, mPicList);
                break;

            //查看全部评论
            case R.id.tv_course_detail_pinglun_more:
                // Without a stored user token, a login dialog is shown instead of the comment
                // list. The isBuyed extra requires mTopicDetailBean to be loaded.
                if(TextUtils.isEmpty(Utility.getUserToken(mActivity))){
                    LoginDialog mLoginDialog = new LoginDialog(mActivity);
                    mLoginDialog.show();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(mActivity, MyCommentActivity.class);
                    intent.putExtra("topicId", mTopicId);
                    intent.putExtra("isbuyed", mTopicDetailBean.getData().isBuyed());
                    mActivity.startActivity(intent);
                }
                break;
            //介绍展开
            case R.id.tv_jianjie_more:
                // The state is read from the button label. A label containing R.string.all counts
                // as collapsed, so the full list is shown and the label becomes fold_up. Any other
                // label collapses back to the first entry.
                if (tv_jianjie_more.getText().toString().contains(getString(R.string.all))) {
                    mBriefAdapter.setData(mBriefList, mPicList);
                    Drawable drawable= getResources().getDrawable(R.drawable.ic_up);
                    tv_jianjie_more.setCompoundDrawablesWithIntrinsicBounds(null,null, drawable, null);
                    tv_jianjie_more.setText(R.string.fold_up);
                }
                else {
                    mBriefAdapter.setData(tempBriefList, mPicList);
                    Drawable drawable= getResources().getDrawable(R.drawable.ic_down);
                    tv_jianjie_more.setCompoundDrawablesWithIntrinsicBounds(null,null, drawable, null);
                    tv_jianjie_more.setText(getString(R.string.expand_all));
                }
                break;

            //完成评论
            case R.id.tv_pinglun_mine:
                // Reachable only while this entry is visible, which loadCourseComment and updateUI
                // decide.
                Intent intent = new Intent();
                intent.setClass(mActivity, DoCommentActivity.class);
                intent.putExtra("topicId", mTopicId);
                mActivity.startActivity(intent);
                break;
        }
    }

    //课程描述UI加载
    private void loadTopicDetailData() {
        // Does nothing without a bean.
        if(mTopicDetailBean!=null) {
            TopicDetailBean.DataBean data = mTopicDetailBean.getData();
            if (mActivity != null) {
                // buyTimes is formatted into people_subscribe. This is skipped while no activity
                // is attached.
                String subscribeTv = String.format(mActivity.getString(R.string.people_subscribe), data.getBuyTimes());
                tv_jianjie_amount.setText(subscribeTv);
            }

            // A null or empty brief list leaves the previous briefs, toggle and picture list
            // untouched.
            if (data.getBriefs() != null && data.getBriefs().size() > 0) {
                mBriefList = data.getBriefs();
                // With one entry the collapsed and full lists are the same, so the toggle and
                // divider are hidden. With three entries the toggle shows and the collapsed view
                // shows only the first.
                if (mBriefList.size() > 1) {
                    mLine.setVisibility(View.VISIBLE);
                    tv_jianjie_more.setVisibility(View.VISIBLE);
                }else{
                    mLine.setVisibility(View.GONE);
                    tv_jianjie_more.setVisibility(View.GONE);
                }
                // tempBriefList is the object handed to the adapter in initData, so it is refilled
                // in place rather than replaced.
                tempBriefList.clear();
                TopicDetailBean.DataBean.BriefsBean briefsBean = data.getBriefs().get(0);
                tempBriefList.add(briefsBean);
                addPicList(mBriefList);
                // Every reload shows the collapsed list again, and the button reads expand again.
                mBriefAdapter.setData(tempBriefList, mPicList);
                tv_jianjie_more.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
                tv_jianjie_more.setText(R.string.expand_all);
            }
            if(TextUtils.isEmpty(data.getOutlineUrl())){
                ll_dagang.setVisibility(View.GONE);
            }else{
                ll_dagang.setVisibility(View.VISIBLE);
                // This early return also skips addOutlinePic and the fit-people and notices
                // sections below.
                if (mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed()) {
                    return;
                }
                // Loads with the application context, so the request is not tied to this activity.
                // The URL is the server picture prefix followed by the outline path.
                Glide.with(MyApplication.appContext).load(Urls.SERVER_PIC + data.getOutlineUrl()).into(iv_dagang_small);
                addOutlinePic(data.getOutlineUrl());
            }
            // Blank or whitespace-only text hides the fit-people section.
            if(TextUtils.isEmpty(data.getFitPeople().trim())){
                ll_range.setVisibility(View.GONE);
            }
            else{
                ll_range.setVisibility(View.VISIBLE);
                tv_range.setText(data.getFitPeople());
            }
            // Blank or whitespace-only text hides the notices section.
            if(TextUtils.isEmpty(data.getNotices().trim())){
                ll_note.setVisibility(View.GONE);
            }
            else{
                ll_note.setVisibility(View.VISIBLE);
                tv_note.setText(data.getNotices());
            }
        }
    }

    //讲师数据加载
    private void loadCourseLecture() {
        // Requests the lecturers of the global topic id, for example SERVER_ADDR +
        // "/topic/lecturers/42".
        String url = Urls.SERVER_ADDR + "/topic/lecturers/" + Constants.TOPICID;
        // NET_ID_TOPIC_LECTURE is passed back as the id in the listener callbacks. The descriptions
        // request uses NET_ID_TOPIC_DETAIL and the comments request uses NET_ID_TOPIC_COMMENT_LIST.
        HttpRequest.get2(mActivity, url, Urls.NET_ID_TOPIC_LECTURE, new HttpRequest.HttpRequestListener() {
            @Override
            public void onFailed(int id, Exception e) {
                LogUtil.w(TAG, e.getMessage());
            }

            @Override
            public void onSuccess(int id, final String result) {
                LogUtil.i(TAG, result);
                // The response is dropped when the host activity is missing, finishing or
                // destroyed. Otherwise parsing and adapter updates are posted to the UI thread.
                if (mActivity != null && !mActivity.isFinishing()&& !mActivity.isDestroyed()) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LecturerBean lecturerBean = new Gson().fromJson(result, LecturerBean.class);
                            // A non-200 code or null data leaves the previously shown lecturers in
                            // place.
                            if (lecturerBean.getCode() == 200) {
                                if(lecturerBean.getData()==null) return;
                                // Cleared before copying so that a repeated load does not
                                // duplicate entries. This is the same list bound to the adapter.
                                mLectureList.clear();
                                int size = lecturerBean.getData().size();
                                for (int i = 0; i < size; i++) {
                                    mLectureList.add(lecturerBean.getData().get(i));
                                    LogUtil.i(lecturerBean.getData().get(i).getLecturerProfile());
                                }
                                mLectureAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
        });
    }

    //课程评论加载
    public void loadCourseComment(){
        // Public, so other code can call it again to refresh the comment preview.
        LogUtil.i("loadCourseComment buyed:"+  Constants.ISBUYED);

        LogUtil.i("loadCourseComment ISCOMMENTED:"+  Constants.ISCOMMENTED);

        // The entry shows only when the course is bought and not yet commented. Any other
        // combination hides it.
        if(Constants.ISCOMMENTED || !Constants.ISBUYED)
            tv_pinglun_mine.setVisibility(View.GONE);
        else
            tv_pinglun_mine.setVisibility(View.VISIBLE);

        rl_unlogin_pinglun.setVisibility(View.GONE);
        rl_login_pinglun.setVisibility(View.VISIBLE);

        // Only the first two comments are fetched; the full list lives in MyCommentActivity.
        int pageNo = 1;
        int pageSize = 2;
        // For topic id 42 this gives SERVER_ADDR +
        // "/topic/comment/page?topicId=42&pageNo=1&pageSize=2".
        String url = String.format(Urls.SERVER_ADDR + "/topic/comment/page?topicId="
                + "%s&pageNo=%d&pageSize=%d", Constants.TOPICID, pageNo, pageSize);
        HttpRequest.get2(mActivity, url, Urls.NET_ID_TOPIC_COMMENT_LIST, new HttpRequest.HttpRequestListener() {
            @Override
            public void onFailed(int id, Exception e) {
                LogUtil.w(TAG, e.getMessage());
                // A failed request hides the whole comment block.
                if (mActivity != null && !mActivity.isFinishing()&& !mActivity.isDestroyed()) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ll_pinglun.setVisibility(View.GONE);

                        }
                    });
                }
            }

            @Override
            public void onSuccess(int id, final String result) {
                LogUtil.i(TAG, "comment"+result);
                if (mActivity != null && !mActivity.isFinishing()&& !mActivity.isDestroyed()) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TopicCommentBean topicCommentBean = new Gson().fromJson(result, TopicCommentBean.class);

                            // A non-200 code shows the empty image, switches the all-comments link
                            // to no_comments, makes it unclickable and removes its arrow.
                            if(topicCommentBean.getCode()!=200){
                                rv_pinglun.setVisibility(View.GONE);
                                iv_pinglun_none.setVisibility(View.VISIBLE);
                                tv_pinglun_all.setText(R.string.no_comments);
                                tv_pinglun_all.setClickable(false);
                                tv_pinglun_all.setCompoundDrawablesWithIntrinsicBounds(null,null, null, null);
                            }
                            else {
                                LogUtil.d(TAG, "totalnum comment:"+topicCommentBean.getData().getTotalNum());
                                // Only a positive total fills the list and makes the link active.
                                if(topicCommentBean.getData().getTotalNum()>0) {
                                    iv_pinglun_none.setVisibility(View.GONE);
                                    rv_pinglun.setVisibility(View.VISIBLE);
                                    tv_pinglun_all.setVisibility(View.VISIBLE);
                                    tv_pinglun_all.setClickable(true);
                                    tv_pinglun_all.setText(R.string.see_all_evaluation);
                                    // getResources needs an attached fragment, so the arrow is set
                                    // only while an activity is present.
                                    if(getActivity()!=null){
                                        Drawable drawable= getResources().getDrawable(R.drawable.ic_down);
                                        tv_pinglun_all.setCompoundDrawablesWithIntrinsicBounds(null,null, drawable, null);
                                    }

                                    // Same list the adapter holds. It is cleared, refilled from
                                    // dataResult and handed back through setData.
                                    mPinglunList.clear();
                                    List<TopicCommentBean.DataBean.DataResultBean> list = topicCommentBean.getData().getDataResult();
                                    for (TopicCommentBean.DataBean.DataResultBean bean : list) {
                                        CommentModel cm = new CommentModel(bean.getNickName(), bean.getAvatarUrl(),
                                                bean.getCreatedTime(), bean.getContent(), bean.getReply(), bean.getUsefulStars());
                                        mPinglunList.add(cm);
                                    }
                                    mPinglunAdapter.setData(mPinglunList);
                                }else{
                                    // If the flag is set, a zero total only resets the flag and
                                    // leaves the section as it was. The next zero result then
                                    // shows the empty state.
                                    if(Constants.DETAIL_FROM_COMMENT) {
                                        Constants.DETAIL_FROM_COMMENT=false;
                                    }
                                    else{
                                        rv_pinglun.setVisibility(View.GONE);
                                        iv_pinglun_none.setVisibility(View.VISIBLE);
                                        tv_pinglun_all.setText(R.string.no_comments);
                                        tv_pinglun_all.setClickable(false);
                                        tv_pinglun_all.setCompoundDrawablesWithIntrinsicBounds(null,null, null, null);
                                    }
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    //获取课程描述
    private void loadCourseDesc(String id){
        // Requests the detail of the given id, which initData passes as Constants.TOPICID.
        String url = Urls.SERVER_ADDR + "/topic/detail/" + id;
        HttpRequest.get2(mActivity, url, Urls.NET_ID_TOPIC_DETAIL, new HttpRequest.HttpRequestListener() {
            // Failures are ignored, so the page keeps whatever it already shows.
            @Override
            public void onFailed(int id, Exception e) {

            }

            @Override
            public void onSuccess(int id, final String result) {
                if (mActivity != null && !mActivity.isFinishing()&& !mActivity.isDestroyed()) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TopicDetailBean topicDetailBean = new Gson().fromJson(result, TopicDetailBean.class);
                            // Only a 200 response with data and a non-null brief list replaces
                            // mTopicDetailBean and triggers rendering. Anything else keeps the
                            // previous bean.
                            if (topicDetailBean.getCode() == 200 && topicDetailBean.getData() != null
                                    && topicDetailBean.getData().getBriefs() != null) {
                                LogUtil.w("course brief:" + result);
                                mTopicDetailBean = topicDetailBean;
                                loadTopicDetailData();
                            }
                        }
                    });
                }
            }
        });
    }

    //页面图片展示数据加载
    private void addPicList(List<TopicDetailBean.DataBean.BriefsBean> list){
        // Created lazily and cleared, so each reload holds only the current brief images.
        if(mPicList==null)
            mPicList=new ArrayList<>();
        mPicList.clear();
        for(TopicDetailBean.DataBean.BriefsBean briefsBean : list){
            // Entries of content type 2 contribute their content string as an image path; other
            // types are skipped.
            if(2 == briefsBean.getContentType()){
                mPicList.add(briefsBean.getContent());
            }
        }
    }
    /**
     * Appends without clearing. loadTopicDetailData calls it after addPicList, which makes the
     * outline the final element.
     */
    public void addOutlinePic(String url){
        if(mPicList==null)
            mPicList=new ArrayList<>();
        mPicList.add(url);
    }
}
