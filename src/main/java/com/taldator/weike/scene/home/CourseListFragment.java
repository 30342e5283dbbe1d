/*
 * Shows the course list of one topic, with a sort toggle, listening progress per row and a
 * certificate and exam section. The list is fetched from the server by topic id, parsed with Gson
 * on the UI thread and pushed into the adapter. It is also stored in static Constants fields
 * (list, layout manager, adapter), so a later fetch can update rows even after this fragment's
 * activity is gone. newInstance keeps the last fragment and the pager in static fields, and
 * getInstance returns that fragment. initView must run before initData, because initData attaches
 * the adapter to the list view found there and then starts the first load. Returning from a course
 * calls updateCourseList, which reloads the list and asks whether the course is finished; the
 * answer can open the certificate page, the exam prompt (through delayShowDialog) or the share
 * poster.
 */
package com.taldator.weike.scene.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.taldator.weike.R;
import com.taldator.weike.base.BaseFragment;
import com.taldator.weike.base.TransWebviewActivity;
import com.taldator.weike.base.WebviewActivity;
import com.taldator.weike.http.HttpRequest;
import com.taldator.weike.http.okhttp.callback.StringCallback;
import com.taldator.weike.log.LogUtil;
import com.taldator.weike.scene.MyApplication;
import com.taldator.weike.scene.bean.CourseFinishBean;
import com.taldator.weike.scene.bean.CourseListBean;
import com.taldator.weike.scene.bean.TopicDetailBean;
import com.taldator.weike.scene.global.Constants;
import com.taldator.weike.scene.global.Urls;
import com.taldator.weike.scene.personalcenter.LoginDialog;
import com.taldator.weike.scene.ui.CustomViewPager2;
import com.taldator.weike.scene.ui.WkAlertDialog;
import com.taldator.weike.util.MobUtil;
import com.taldator.weike.util.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import okhttp3.Call;

public class CourseListFragment extends BaseFragment implements View.OnClickListener {

    private RecyclerView rv_sort;
    private TextView tv_sort, tv_title_courselist, tv_title_note;
    private CourseListAdapter mAdapter;
    private ImageView iv_sort;
    private List<CourseListBean.DataBean> mDataList;
    private WkAlertDialog mAlertDialog;
    private String mTopicId;
    private LinearLayoutManager linearLayoutManager;
    private View mLine;
    private TextView mNumberOfCertifications;
    private TextView mHintTv;
    private LinearLayout mNumberOfCertificationsLl;
    private ImageView mCertificateIv;
    private RelativeLayout mCertificatesCompletionLl;
    private LinearLayout mTakeTheTestLl;
    private RelativeLayout mUserHeadPortraitLl;
    private TopicDetailBean mTopicDetailBean;
    private CourseListBean mCourseListBean;
    /**
     * Static, so it is shared by every instance; newInstance replaces it and initView registers
     * the root view with it at position 1.
     */
    private static CustomViewPager2 vp;
    /**
     * Starts from the "isbuyed" argument in initView and is set true by updateUI; the adapter only
     * sees it when the adapter is constructed.
     */
    private volatile boolean isBuyed = false;
    /**
     * Retry budget for delayShowDialog while the exam paper id is still missing.
     */
    private int delayCount = 10;
    /**
     * Set when showCertificateDialog opens the certificate page directly; showTopicDetailDataInfo
     * then shows the unlocked certificate even when the certificate status is not 3.
     */
    public boolean issuedCertificate;
    /**
     * Time of the last accepted non-notification call to updateCourseList, used for its one-second
     * throttle.
     */
    private long lastTime = 0;


    /**
     * Returns the fragment made by the latest newInstance call, or null if none was made; nothing
     * here checks that it is still attached.
     */
    public static CourseListFragment getInstance(){
        return fragment;
    }

    /**
     * Marks the topic as bought, rebinds the adapter with the last fetched list and the bought
     * flag, then edits the rows that are on screen right away. If initData has not run yet, the
     * adapter is created here.
     */
    public void updateUI() {
        LogUtil.d("CourseListFragment list after share");
        isBuyed = true;
        if (mTopicDetailBean != null) {
            mTopicDetailBean.getData().setBuyed(true);
        }
        if (mCourseListBean != null) {
            // Only a successful fetch sets mCourseListBean, so before the first fetch the current
            // mDataList is kept.
            mDataList = mCourseListBean.getData();
        }

        if (null == mAdapter) {
            mAdapter = new CourseListAdapter(mActivity, mDataList, isBuyed);
        }
        if (mDataList != null) {
            mAdapter.setData(mDataList, true);

            LogUtil.d("CourseListFragment update list");
            for (int i = 0; i < mDataList.size(); i++) {
                // Needs linearLayoutManager from initData, and the cast assumes each row's root
                // view is a RelativeLayout.
                RelativeLayout rl = (RelativeLayout) linearLayoutManager.findViewByPosition(i);
                // rows that are not laid out have no view
                if (rl == null) {
                    continue;
                }
                ImageView iv_pic = rl.findViewById(R.id.iv_course_detail_play);
                TextView tv_tips = rl.findViewById(R.id.tv_course_detail_audit);
                // Hiding the audit tip and the play icon directly makes the visible rows match the
                // bought state without waiting for a rebind.
                tv_tips.setVisibility(View.GONE);
                iv_pic.setImageResource(R.drawable.ic_play_on);
                iv_pic.setVisibility(View.GONE);
            }
        }
    }


    private static CourseListFragment fragment;
    /**
     * Notification calls always reload in full. Other calls are throttled: with calls at 0 ms, 600
     * ms and 1200 ms, the second is dropped because 600 is not over 1000, and the third runs.
     */
    public void updateCourseList(boolean isFromNotification, boolean isFromContent) {
        if (isFromNotification) {
            // refreshCourseList false makes the success handler redraw the header and certificate
            // section as well.
            loadNetData(false, false);
        } else {
            long nowTime = System.currentTimeMillis();
            if (nowTime - lastTime > 1000) {
                lastTime = nowTime;
                // refreshCourseList true skips the header redraw; the finish check that follows
                // only acts when the call came from the content screen.
                loadNetData(true, isFromContent);
                showSharePoster(isFromContent);
            }

        }

    }

    /**
     * Packs topic id, bought flag and topic bean into the arguments, and stores the pager and the
     * new fragment in the static fields.
     */
    public static CourseListFragment newInstance(TopicDetailBean bean, String topicId, boolean isBuyed, CustomViewPager2 vpr) {
        LogUtil.i("CourseListFragment newInstance");
        vp = vpr;
        fragment = new CourseListFragment();
        Bundle args = new Bundle();
        args.putString("topicId", topicId);
        args.putBoolean("isbuyed", isBuyed);
        args.putSerializable("bean", bean);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initView(View rootView, @Nullable Bundle savedInstanceState) {
        // The bean read here is not used by the header or certificate code, which read
        // Constants.TOPIC_DETAIL instead.
        mTopicDetailBean = (TopicDetailBean) getArguments().getSerializable("bean");
        if(vp != null) {
            vp.setObjectForPosition(rootView, 1);
        }

        tv_title_courselist = rootView.findViewById(R.id.tv_course_detail_list_sort);
        tv_title_note = rootView.findViewById(R.id.tv_course_detail_list_note);
        tv_sort = rootView.findViewById(R.id.tv_course_list_sort);
        rv_sort = rootView.findViewById(R.id.rv_course_detail_courselist);
        tv_sort.setOnClickListener(this);
        iv_sort = rootView.findViewById(R.id.iv_course_sort);
        iv_sort.setOnClickListener(this);
        mLine = rootView.findViewById(R.id.line);
        mHintTv = rootView.findViewById(R.id.tv_hint);
        mCertificateIv = rootView.findViewById(R.id.iv_certificate);
        mTakeTheTestLl = rootView.findViewById(R.id.ll_take_the_test);
        mUserHeadPortraitLl = rootView.findViewById(R.id.ll_user_head_portrait);
        mNumberOfCertifications = rootView.findViewById(R.id.number_of_certifications);
        mNumberOfCertificationsLl = rootView.findViewById(R.id.ll_number_of_certifications);
        mCertificatesCompletionLl = rootView.findViewById(R.id.ll_certificates_of_completion);
        mCertificateIv.setOnClickListener(this);
        mTakeTheTestLl.setOnClickListener(this);

        // Topic id and bought flag are read here, before initData builds the adapter with isBuyed.
        mTopicId = getArguments().getString("topicId");
        isBuyed = getArguments().getBoolean("isbuyed");

    }


    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        LogUtil.d("courselist initData1:" + Constants.SHARE_SUCCESS + " buy:" + isBuyed );
        // An empty list lets the adapter bind before the first response arrives.
        mDataList = new ArrayList<>();
        mAdapter = new CourseListAdapter(mActivity, mDataList, isBuyed);

        mAdapter.setOnItemClickListener(new CourseListAdapter.OnItemClickListener() {
            @Override
            public void OnClick(int position, CourseListBean.DataBean course) {
                LogUtil.d("courselist onClick position=" + position);
                String userToken = Utility.getUserToken(mActivity.getApplicationContext());
                // With no token, only the login dialog is shown and no course is opened.
                if (userToken.isEmpty()) {
                    LoginDialog mLoginDialog = new LoginDialog(mActivity);
                    mLoginDialog.show();
                } else {
                    // The course id is stored globally before leaving; showSharePoster reads it
                    // when the user comes back.
                    Constants.COURSEID = course.getCourseId();
                    Constants.COURSE_NAME = course.getCourseName();
                    // The click report does not wait for a reply; the course screen opens at once.
                    saveCurrentCourseInfo(course.getCourseId());
                    goCourseContent(course.getCourseId());
                }
            }
        });
        rv_sort.setAdapter(mAdapter);
        linearLayoutManager = new LinearLayoutManager(mActivity);
        rv_sort.setLayoutManager(linearLayoutManager);
        rv_sort.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The list does not take part in nested scrolling with its parent.
        rv_sort.setNestedScrollingEnabled(false);
        // The first load passes refreshCourseList false, so the header and certificate section are
        // drawn once data arrives.
        loadNetData(false, false);
    }


    @Override
    public int getRootViewId() {
        return R.layout.fragment_course_list;
    }

    @Override
    public void onFragmentResume() {

    }

    @Override
    public void onFragmentPause() {
        // Dismissing on pause also drops the dialog reference, so showToExamDialog builds a new
        // one next time.
        dismissWkDialog();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_course_list_sort:
            case R.id.iv_course_sort:
                // Reverses the list in place and flips the label by checking whether it currently
                // contains the ascending text; an empty list leaves both list and label as they
                // are.
                if (mDataList.size() > 0) {
                    Collections.reverse(mDataList);
                    mAdapter.setData(mDataList);
                    if (tv_sort.getText().toString().contains(getString(R.string.positive_sequence))) {
                        tv_sort.setText(R.string.reverse_order);
                    } else {
                        tv_sort.setText(R.string.positive_sequence);
                    }
                }

                break;
            case R.id.iv_certificate:
                // The event carries the topic name from Constants.TOPIC_DETAIL, which must already
                // be set.
                MobUtil.onEvent(mActivity, "checkCertificateclick", Constants.TOPIC_DETAIL.getData().getTopicName());
                Intent intent = new Intent();
                intent.setClass(mActivity, TransWebviewActivity.class);
                intent.putExtra("url", Urls.SERVER_H5  + "/graduate-certificate.html");
                mActivity.startActivity(intent);
                break;
            case R.id.ll_take_the_test:
                MobUtil.onEvent(mActivity, "testButtonClick", Constants.TOPIC_DETAIL.getData().getTopicName());
                // false means that once the paper id is known, the exam opens directly with no
                // prompt.
                delayShowDialog(false);
                break;
        }
    }


    /**
     * Falls back to Constants.TOPICID when no topic id was given; if both are null, no request is
     * sent.
     */
    private void loadNetData(final boolean refreshCourseList, final boolean isFromContent) {
        LogUtil.d("course list: loadNetData " + "PAY_SUCCESS " + Constants.PAY_SUCCESS);
        if (mTopicId == null) {
            mTopicId = Constants.TOPICID;
        }
        if (mTopicId != null) {

            // A failure is only logged, and the list keeps whatever it showed before.
            HttpRequest.get2(MyApplication.appContext, Urls.SERVER_ADDR  + "/topic/course/" + mTopicId, Urls.NET_ID_TOPIC_COURSE_LIST, new HttpRequest.HttpRequestListener() {
                @Override
                public void onFailed(int requestId, Exception e) {
                    LogUtil.d("course list: loadNetData " + "onFailed " + e.getMessage());

                }

                @Override
                public void onSuccess(final int requestId, final String result) {
                    LogUtil.d("course list: loadNetData " + "onSuccess " + result);
                    // With a live activity, the response is parsed and bound on the UI thread;
                    // otherwise it falls through to the row-only update below.
                    if (null != mActivity && !mActivity.isDestroyed() && !mActivity.isFinishing()) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                    CourseListBean courseListBean = new Gson().fromJson(result, CourseListBean.class);
                                // Only code 200 replaces any data; any other code leaves the list,
                                // the adapter and the static fields unchanged.
                                if (courseListBean.getCode() == 200) {
                                    mCourseListBean = courseListBean;
                                    mDataList = courseListBean.getData();
                                    // These static fields let a later load's fallback branch reach
                                    // the rows through the saved layout manager even when this
                                    // activity is gone.
                                    Constants.COURSELIST = courseListBean.getData();
                                    Constants.COURSELIST_LLM = linearLayoutManager;
                                    Constants.COURSELIST_ADAPTER = mAdapter;

                                    // PAY_SUCCESS is used once: it is reset here, so the next load
                                    // falls through to ISBUYED or to the topic's own bought flag.
                                    if (Constants.PAY_SUCCESS) {
                                        Constants.PAY_SUCCESS = false;
                                        mAdapter.setData(mDataList, true);
                                    } else if (Constants.ISBUYED) {
                                        mAdapter.setData(mDataList, true);
                                    } else {
                                        mAdapter.setData(mDataList, Constants.TOPIC_DETAIL.getData().isBuyed());
                                    }

                                    // Refresh loads skip this; it also needs topic detail data to
                                    // be present.
                                    if (!refreshCourseList && Constants.TOPIC_DETAIL != null) {
                                        showTopicDetailDataInfo(Constants.TOPIC_DETAIL.getData());
                                    }
                                }
                            }

                        });
                    } else {
                        // Acts only if an earlier load filled COURSELIST. It then updates the
                        // progress text and the highlight of laid-out rows through the saved
                        // layout manager, posting each change to its row view.
                        if (null != Constants.COURSELIST && Constants.COURSELIST.size() > 0) {

                            LogUtil.d("course list: loadNetData " + "mActivity == null COURSELIST:" + Constants.COURSELIST.size());
                            CourseListBean courseListBean = new Gson().fromJson(result, CourseListBean.class);
                            if (courseListBean.getCode() == 200) {
                                Constants.COURSELIST = courseListBean.getData();
                                for (int i = 0; i < Constants.COURSELIST.size(); i++) {
                                    // Copy of the index for the posted runnable.
                                    final int k = i;
                                    final RelativeLayout rl = (RelativeLayout) Constants.COURSELIST_LLM.findViewByPosition(i);
                                    // rows that are not laid out have no view
                                    if (rl == null) {
                                        continue;
                                    }
                                    rl.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            TextView tv_process = rl.findViewById(R.id.tv_course_detail_date);
                                            final int rate = Constants.COURSELIST.get(k).getListenedRate();
                                            LogUtil.d("course list: loadNetData " + "rate == " + rate);
                                            // A rate of 0 or less reads as not listened, 1 to 99
                                            // as a percentage (45 gives 45%), and 100 or more as
                                            // finished.
                                            if (rate <= 0) {
                                                tv_process.setText(R.string.not_to_listen);
                                            } else if (rate < 100) {
                                                tv_process.setText("已听" + rate + "%");
                                            } else {
                                                tv_process.setText(R.string.have_listened_to_over);
                                            }
                                            final ImageView iv_audio = rl.findViewById(R.id.iv_course_detail_id);
                                            TextView tv_title = rl.findViewById(R.id.tv_course_detail_title);

                                            // The last played course gets the pause icon and
                                            // accent colours; other rows are set back explicitly
                                            // because row views are reused for other positions.
                                            if (Constants.COURSELIST.get(k).isLastCourse()) {
                                                iv_audio.setImageResource(R.drawable.ic_play_pause);
                                                tv_title.setTextColor(Color.parseColor("#6B56C7"));
                                                tv_process.setTextColor(Color.parseColor("#6B56C7"));
                                            } else {
                                                iv_audio.setImageResource(R.drawable.ic_play_on);
                                                tv_title.setTextColor(Color.parseColor("#4A4A4A"));
                                                tv_process.setTextColor(Color.parseColor("#9B9B9B"));
                                            }
                                        }
                                    });

                                }
                            }
                        }
                    }
                }
            });

        }
    }

    /**
     * Draws the update header and the certificate section. It stops early when the activity is
     * unusable or data is null.
     */
    public void showTopicDetailDataInfo(TopicDetailBean.DataBean data) {
        if (null == mActivity || mActivity.isFinishing() || mActivity.isDestroyed() || data == null) {
            return;
        }



        // Compares the fetched row count with the planned count: 8 of 12 shows the expected-update
        // note, and 12 of 12 shows the complete note.
        String title = String.format(getString(R.string.has_updated_s_section), mDataList.size(), data.getPlanCourseNum());
        tv_title_courselist.setText(title);
        if (mDataList.size() >= data.getPlanCourseNum()) {
            tv_title_note.setText(R.string.updated_instructions_updated_to_complete);
        } else {
            tv_title_note.setText(R.string.updated_instructions_expected_to_update);
        }

        //证书
        if(data.getCertificateStatus() <= 1 || (data.getStatus() == 3 && TextUtils.isEmpty(data.getCertificateUrl()))) {
            mCertificatesCompletionLl.setVisibility(View.GONE);
            return;
        }
        if (data.getCertificateStatus() > 1) {
            mCertificatesCompletionLl.setVisibility(View.VISIBLE);
            // The certificate stays locked and unclickable unless issuedCertificate is set or the
            // certificate status is 3.
            if (!issuedCertificate && 3 != data.getCertificateStatus()) {
                mCertificateIv.setEnabled(false);
                mCertificateIv.setImageResource(R.drawable.pic_certificate_lock);
                mHintTv.setText(R.string.hint_no_certificate);
            } else {
                mCertificateIv.setImageResource(R.drawable.pic_certificate_unlock);
                mCertificateIv.setEnabled(true);
                String hint = getString(R.string.hint_certified);
                SpannableStringBuilder tv = new SpannableStringBuilder(hint);
                // The grey span runs from index 11 to the end, so the hint text must be at least
                // 11 characters long or setSpan throws.
                tv.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_gray)), 11, hint.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                mHintTv.setText(tv);
            }
            // The take-the-test button is shown only for certificate status 4.
            if (4 == data.getCertificateStatus()) {
                mTakeTheTestLl.setVisibility(View.VISIBLE);
            } else {
                mTakeTheTestLl.setVisibility(View.GONE);
            }

            // The avatar row appears only from 10 finishes up. The loop adds up to 10 avatars, as
            // many as the avatar list holds, in place of those of the last call.
            if (data.getCertificateFinishNum() >= 10) {
                mLine.setVisibility(View.VISIBLE);
                mNumberOfCertificationsLl.setVisibility(View.VISIBLE);
                mNumberOfCertifications.setText(String.format(getString(R.string.number_of_certifications), data.getCertificateFinishNum()));

                List<String> list = data.getFinishAvatarUrl();
                if(null != list && null != mActivity) {
                    mUserHeadPortraitLl.removeAllViews();
                    for (int i = 0; i < 10 && i < list.size(); i++) {
                        ImageView view = new ImageView(mActivity);
                        // Ids 1 to n let each avatar be placed RIGHT_OF the one before;
                        // getChildAt(i - 1) is that avatar because the container was just emptied.
                        view.setId(i + 1);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Utility.dp2px(mActivity, 22), Utility.dp2px(mActivity, 22));
                        if (i > 0)// 拿到i-1的View的id
                        {
                            params.addRule(RelativeLayout.RIGHT_OF, mUserHeadPortraitLl.getChildAt(i - 1).getId());
                            // With 22 dp avatars and a -11 dp margin, each avatar starts 11 dp
                            // after the previous one, so neighbours overlap by half.
                            params.leftMargin = Utility.dp2px(mActivity, -11);
                        }

                        view.setScaleType(ImageView.ScaleType.FIT_XY);
                        view.setBackground(getResources().getDrawable(R.drawable.white_circle_bg));
                        view.setPadding(Utility.dp2px(mActivity, 1), Utility.dp2px(mActivity, 1), Utility.dp2px(mActivity, 1), Utility.dp2px(mActivity, 1));
                        // The avatar path is appended to SERVER_PIC; a placeholder shows while
                        // loading, and the image is cropped to a circle.
                        Glide.with(mActivity).load(Urls.SERVER_PIC + list.get(i))
                                .placeholder(R.drawable.ic_comment_header)
                                .bitmapTransform(new CropCircleTransformation(getActivity()))
                                .into(view);
                        view.setLayoutParams(params); // 设置LayoutParams (系统会根据此LayoutParams来最终定位View)
                        mUserHeadPortraitLl.addView(view);
                    }
                }
            } else {
                mLine.setVisibility(View.GONE);
                mNumberOfCertificationsLl.setVisibility(View.GONE);
            }
        }
    }


    private void goCourseContent(String courseId) {
        Intent intent = new Intent();
        intent.setClass(mActivity, ContentActivity.class);
        intent.putExtra("courseId", courseId);
        // Started on the activity, so request code 1001 comes back to the activity's result
        // handler, not to this fragment.
        mActivity.startActivityForResult(intent, 1001);
    }

    /**
     * Posts topic and course ids with the VIP token header; both callbacks are empty, so a failure
     * goes unnoticed.
     */
    private void saveCurrentCourseInfo(String courseId) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("topicId", Constants.TOPICID);
        jsonObject.addProperty("courseId", courseId);
        HttpRequest.post(HttpRequest.builder().addHeader("Authentication", "Token " + Utility.getVIPToken(mActivity)), Urls.SERVER_ADDR  + "/course/last/click", jsonObject, Urls.NET_ID_UPLOAD_COURSE_CLICK, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {

            }
        });
    }


    public void showSharePoster(boolean isFromContent) {
        // Only runs after returning from the content screen with a stored course id.
        if(!isFromContent || TextUtils.isEmpty(Constants.COURSEID)) {
            return;
        }
        HttpRequest.get2(mActivity, Urls.SERVER_ADDR  + "/course/class/finish/" + Constants.TOPICID + "/" + Constants.COURSEID, Urls.NET_ID_COURSE_ISFINISH, new HttpRequest.HttpRequestListener() {
            @Override
            public void onFailed(int requestId, Exception e) {

            }

            @Override
            public void onSuccess(int requestId, final String result) {
                if (null == mActivity || mActivity.isFinishing() || mActivity.isDestroyed()) {
                    return;
                }
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CourseFinishBean courseFinishBean = new Gson().fromJson(result, CourseFinishBean.class);
                        // Responses whose status is "3" are ignored; getStatus must not be null,
                        // because equals is called on it.
                        if(courseFinishBean.getCode() == 200 && !courseFinishBean.getData().getStatus().equals("3")) {
                            CourseFinishBean.DataBean data = courseFinishBean.getData();
                            // Topic completion with certificates enabled takes priority; otherwise
                            // a finished course in a paid topic opens the poster page.
                            if(1 == data.getTopicFinished() && Constants.TOPIC_DETAIL.getData().getCertificateStatus() > 1) {//点开查看证书
                                showCertificateDialog(1 ==  data.getIsExam(), data.getCertificateUrl());
                            }  else if(1 ==  data.getFinished() && Constants.TOPIC_DETAIL.getData().getPrice() > 0){
                                Intent intent = new Intent();
                                intent.setClass(mActivity, TransWebviewActivity.class);
                                intent.putExtra("url", Urls.SERVER_H5  + "/course-poster.html");
                                startActivity(intent);
                            }
                        }
                    }
                });

            }
        });

    }

    private void dismissWkDialog() {
        LogUtil.i("dismissWkDialog");
        // Dismisses only a showing dialog, then drops the reference.
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }

    public void showCertificateDialog(boolean isExam, String certificateUrl) {
        // Nothing happens if the certificate already has a URL or the topic status is 3.
        if (!TextUtils.isEmpty(certificateUrl) || Constants.TOPIC_DETAIL.getData().getStatus() == 3) {
            return;
        }

        if (isExam) {//显示考试dialog
            //显示一次
            if (null == Constants.NEED_SHOW_EXAM_DIALOG.get(Constants.TOPICID)
                || Constants.NEED_SHOW_EXAM_DIALOG.get(Constants.TOPICID)) {
                delayShowDialog(true);
            }
        } else {
            //不用写考试，跳转到证书页
            issuedCertificate = true;
            Intent intent = new Intent();
            intent.setClass(mActivity, TransWebviewActivity.class);
            intent.putExtra("url", Urls.SERVER_H5  + "/graduate-certificate.html");
            startActivity(intent);
        }
    }

    /**
     * Retries every 300 ms while the topic has no exam paper id yet. delayCount drops on every
     * call and is set back when the prompt or the exam opens, or when the retries run out, so
     * only about 10 retries in a row are made.
     */
    private void delayShowDialog(boolean showDialog) {
        if (delayCount <= 0 || null == mActivity || mActivity.isDestroyed()) {
            delayCount = 10;
            return;
        }

        if (Constants.TOPIC_DETAIL.getData().getExamPaperId() == null) {//没有考试信息，300毫秒后再次获取
            // Posting on the certificate view runs the retry on the UI thread after 300 ms, with
            // the same showDialog flag.
            mCertificateIv.postDelayed(new Runnable() {
                @Override
                public void run() {
                    delayShowDialog(showDialog);
                }
            }, 300);
        } else {
            delayCount = 10;
            if (showDialog) {
                showToExamDialog();
            } else {
                gotoExam();
            }
        }
        // Trace while the id stays null: the count falls 10, 9, … 1, 0 over ten posted retries
        // (about 3 s), and the eleventh call sees 0, resets it to 10 and stops.
        delayCount--;
    }

    private void showToExamDialog() {
        if (null == mActivity || mActivity.isDestroyed()) {
            return;
        }
        // Reuses the dialog if one exists. The left button has no listener, and the right one
        // opens the exam.
        if (null == mAlertDialog) {
            mAlertDialog = new WkAlertDialog(mActivity);
        }
        mAlertDialog.setTitle(getString(R.string.you_completed_course));
        mAlertDialog.setMessage(getString(R.string.complete_the_course_examination_hint));
        mAlertDialog.setMessageGravity(Gravity.CENTER);
        mAlertDialog.setLeftButton(getString(R.string.again_etc), null);
        mAlertDialog.setRightButton(getString(R.string.immediately_test), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoExam();
            }
        });
        mAlertDialog.show();
        // Stored after show so that showCertificateDialog will not prompt again for this topic.
        Constants.NEED_SHOW_EXAM_DIALOG.put(Constants.TOPICID, false);
    }

    private void gotoExam() {
        // The relative page path with paper and topic ids is built first, then SERVER_H5 is
        // prefixed when the intent is filled.
        String url = String.format("%s?examPaperId=%s&topicId=%s", "/graduate-exam.html", Constants.TOPIC_DETAIL.getData().getExamPaperId(), Constants.TOPICID);
        Intent intent = new Intent();
        intent.setClass(mActivity, WebviewActivity.class);
        intent.putExtra("url", Urls.SERVER_H5 + url);
        startActivity(intent);
    }
}
