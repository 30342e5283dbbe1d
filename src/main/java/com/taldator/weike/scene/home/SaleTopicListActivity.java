/*
 * Shows a paged list of limited-time sale topics, each row with a live countdown. Pull-to-refresh
 * and onResume reload page 1, and auto load-more fetches the next page. Each response is parsed
 * with Gson on the UI thread and handed to SaleTopicListAdapter, while the same bean objects also
 * build up in mTotalData. A Timer started in onResume posts to a main-thread Handler once a
 * second, and refreshSaleTime then counts down every stored duration and rewrites the countdown
 * text of rows that are currently laid out. Local broadcasts trigger a reload, and onPause and
 * onDestroy cancel the timer.
 */
package com.taldator.weike.scene.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;
import com.taldator.weike.R;
import com.taldator.weike.base.BaseActivity;
import com.taldator.weike.http.HttpRequest;
import com.taldator.weike.log.LogUtil;
import com.taldator.weike.scene.bean.SaleTopicBean;
import com.taldator.weike.scene.global.Urls;
import com.taldator.weike.scene.ui.TextFooterView;
import com.taldator.weike.util.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SaleTopicListActivity extends BaseActivity implements View.OnClickListener {

	private TwinklingRefreshLayout mRefreshLayout;
	/**
	 * Passed to the adapter when it is built; onSuccess later points this field at each response's
	 * page list and copies that list into the adapter with setData.
	 */
	private List<SaleTopicBean.DataBean.DataResultBean> mDataList = new ArrayList<>();
	/**
	 * Every row loaded since the last page-1 reload, in adapter order; it shares its bean objects
	 * with the adapter's list, so durations counted down here show up when off-screen rows are
	 * bound again.
	 */
	private List<SaleTopicBean.DataBean.DataResultBean> mTotalData = new ArrayList<>();
	private RecyclerView mRecyclerView;
	private LinearLayoutManager mLinearLayoutManager;
	@Nullable
	private SaleTopicListAdapter mAdapter;
	private String mTitle;
	private TextView tv_title;
	private ImageView iv_back;
	private TopicListBroadcastReceiver mReceiver;
	/**
	 * Set from the "topicType" intent extra when that extra is nonzero; it picks the page name and
	 * is passed on to the detail screen, but the request URL does not include it.
	 */
	private int topicType = 0;
	private int isRecommended = 0;
	/**
	 * One-based page requested next; load-more raises it before the request, and a failed
	 * load-more lowers it again so the same page is retried.
	 */
	private int pageNo = 1;
	private int pageSize = 10;
	/**
	 * Page count from the last successful response; it is compared with pageNo only when the
	 * server returns a non-200 code.
	 */
	private int totalPage = 0;
	private Timer mTimer;
	private TimerTask mTimerTask;
	/**
	 * Gates refreshSaleTime. It is cleared before every request and set again once the response or
	 * the failure arrives, so the countdown does not tick while a load is pending.
	 */
	private volatile boolean isReady = false;
	/**
	 * Bound to the main looper so the countdown, started from the Timer's background thread,
	 * touches views on the UI thread; the message's what value is not inspected.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			refreshSaleTime();
		}
	};

	@Override
	public int getRootViewId() {
		return R.layout.activity_topic_list;
	}

	@Override
	public void initView() {
		mRefreshLayout = findViewById(R.id.refresh_course_list);
		iv_back = findViewById(R.id.title_iv_left);
		tv_title = findViewById(R.id.title_tv_title);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		mRecyclerView = findViewById(R.id.rv_course_list);
	}

	@Override
	public void initData() {
		mTitle = TextUtils.isEmpty(mTitle) ? getIntent().getStringExtra("title") : mTitle;
		tv_title.setText(mTitle);
		tv_title.setTextColor(Color.parseColor("#FD5E02"));

		// setCompoundDrawables draws with the drawable's own bounds, so the icon is sized to 20 dp
		// square here before it is attached left of the title.
		Drawable drawable = getResources().getDrawable(R.drawable.ic_time);
		drawable.setBounds(0, 0, Utility.dp2px(getApplicationContext(), 20), Utility.dp2px(getApplicationContext(), 20));
		tv_title.setCompoundDrawables(drawable, null, null, null);
		tv_title.setCompoundDrawablePadding(Utility.dp2px(getApplicationContext(),5));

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
				// An earlier page may have turned load-more off on reaching the end; a fresh
				// refresh turns it back on.
				mRefreshLayout.setEnableLoadmore(true);
				pageNo = 1;
				mTotalData.clear();
				isReady = false;
				getData(true);
			}

			@Override
			public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
				super.onLoadMore(refreshLayout);
				pageNo ++;
				isReady = false;
				getData(false);
			}
		});

		mAdapter = new SaleTopicListAdapter(this, mDataList);
		mAdapter.setOnItemClickListener(new SaleTopicListAdapter.OnItemClickListener() {
			@Override
			public void onClick(int position, String id) {
				goToCourseDetail(id);
			}
		});

		mLinearLayoutManager = new LinearLayoutManager(this);
		mRecyclerView.setLayoutManager(mLinearLayoutManager);
		mRecyclerView.setAdapter(mAdapter);

		getData(true);

		initBroadcastReceiver();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
			case R.id.title_iv_left:
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	protected String getUmengPageName() {
		String s = "";
		// Types 1 and 2 return a fixed page name; any other type falls back to the base class's
		// name.
		switch (topicType)
		{
			case 1:
				s = "seriespage";
				break;
			case 2:
				s = "Excellentpage";
				break;
			default:
				s = super.getUmengPageName();
				break;
		}
		return s;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// onResume always runs before onPause, so both timer objects exist here; mTimer is nulled
		// so onDestroy skips it.
		mTimerTask.cancel();
		mTimer.cancel();
		mTimer.purge();
		mTimer = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mTimer = new Timer();
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(100);
			}
		};
		// Runs at once and then every 1000 ms, which matches the seconds arithmetic in
		// refreshSaleTime.
		mTimer.schedule(mTimerTask,0,1000);
		// Every resume reloads the list from page 1 with bRemove set, replacing both the adapter
		// contents and the countdown data.
		mRefreshLayout.setEnableLoadmore(true);
		pageNo = 1;
		mTotalData.clear();
		isReady = false;
		getData(true);
	}

	private void getData(final boolean bRemove) {
		// Only a nonzero extra overwrites topicType, so a missing extra leaves the previous value
		// in place.
		if (getIntent() != null && getIntent().getIntExtra("topicType", 0) != 0) {
			topicType = getIntent().getIntExtra("topicType", 0);
		}

		// For example, pageNo 2 and pageSize 10 give SERVER_ADDR +
		// "/topic/limitPurchase?pageNo=2&pageSize=10".
		String url = String.format("%s%s?pageNo=%d&pageSize=%d", Urls.SERVER_ADDR, "/topic/limitPurchase",
				pageNo, pageSize);
		loadTopicList(url, Urls.NET_ID_TOPIC_LIST_SALE, bRemove);
	}

	/**
	 * bRemove picks which refresh indicator to finish and whether the adapter's contents are
	 * replaced or appended to; both callbacks switch to the UI thread before touching views or
	 * state.
	 */
	private void loadTopicList(String url, int id, final boolean bRemove) {
		HttpRequest.get2(this, url, id, new HttpRequest.HttpRequestListener() {

			@Override
			public void onFailed(int id, Exception e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (bRemove) {
							mRefreshLayout.finishRefreshing();
						} else {
							mRefreshLayout.finishLoadmore();
							// Undoes the increment from onLoadMore so the next load-more asks for
							// the same page.
							pageNo--;
						}
						// The countdown starts again even after a failure, so rows already loaded
						// keep ticking.
						isReady = true;
						showErrorView();
					}
				});
			}

			@Override
			public void onSuccess(int id, final String result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (bRemove) {
							mRefreshLayout.finishRefreshing();
						} else {
							mRefreshLayout.finishLoadmore();
						}
						SaleTopicBean topicListBean = new Gson().fromJson(result, SaleTopicBean.class);
						// A non-200 code loads nothing; if the requested page is past the last
						// known page count, the end footer is shown and load-more stops.
						if (topicListBean.getCode() != 200) {
							if (pageNo > totalPage) {
								mAdapter.showFooter(true);
								mRefreshLayout.setEnableLoadmore(false);
							}
						} else {
							totalPage = topicListBean.getData().getTotalPage();
							mDataList = topicListBean.getData().getDataResult();
							// onRefresh and onResume clear this list already, but the broadcast
							// receiver reloads without clearing it, so this clear stops page-1
							// reloads from duplicating rows.
							if (bRemove) mTotalData.clear();
							mTotalData.addAll(mDataList);
							mAdapter.setData(mDataList, bRemove);
							//这里判断课程数量小于一页的大小
							if (topicListBean.getData().getTotalNum() < 10 ||
									topicListBean.getData().getDataResult().size() < 10) {
								mAdapter.showFooter(true);
								mRefreshLayout.setEnableLoadmore(false);
							}

							isReady = true;
						}
					}
				});
			}
		});
	}

	/**
	 * Index i into mTotalData is used as the adapter position. Every entry's duration drops by 1 per
	 * tick; only rows currently laid out return a view and get their text set.
	 */
	private void refreshSaleTime() {
		if (isReady && mLinearLayoutManager !=null) {
			int size = mTotalData.size();
			for (int i = 0; i < size; i ++)
			{
				// The text below is built from dTime, read before this tick's decrement, so a row
				// shows 5 while 4 is stored; zero and negative values are left as they are and
				// shown as 00:00:00.
				int dTime = mTotalData.get(i).getDuration();
				if (dTime > 0) {
					mTotalData.get(i).setDuration(dTime - 1);
				}
				// Rows off screen return null and only get their stored value counted down.
				RelativeLayout relativeLayout = (RelativeLayout) mLinearLayoutManager.findViewByPosition(i);
				if (relativeLayout != null)
				{
					TextView tv_time = relativeLayout.findViewById(R.id.tv_topic_list_saletime);

					tv_time.setVisibility(View.VISIBLE);

					if (dTime <= 0) {
						tv_time.setText(getString(R.string.distance_end) + "00:00:00");
						continue;
					}

					// For example, dTime 3725 gives hour 1, min 2, sec 5 and the text "01:02:05";
					// dTime 93784 gives hour 26, so day is 1 and only the day count with the day
					// suffix is shown.
					int hour = dTime / 3600;
					int min = dTime % 3600 / 60;
					int sec = dTime % 60;
					int day = hour / 24;
					StringBuffer sb = new StringBuffer(getString(R.string.distance_end));
					if (day > 0) {
						sb.append(day).append(getString(R.string.day));
					} else {
						sb.append(hour < 10 ? "0" + hour : hour).append(":")
								.append(min < 10 ? "0" + min : min).append(":")
								.append(sec < 10 ? "0" + sec : sec);
					}
					tv_time.setText(sb.toString());
				}
			}
		}
	}

	private void goToCourseDetail(String id) {
		Intent intent = new Intent();
		intent.setClass(this, TopicDetailActivity.class);
		intent.putExtra("topicId", id);
		intent.putExtra("topicType", topicType);
		startActivity(intent);
	}

	class TopicListBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.d("TopicListBroadcastReceiver");
			// Reloads with bRemove set, only while topicType is below 3; it keeps the current
			// pageNo.
			if (topicType < 3) {
				getData(true);
			}
		}
	}

	private void initBroadcastReceiver() {
		mReceiver = new TopicListBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		// Share, login, logout and pay success all lead to a reload; the receiver is registered
		// with the local broadcast manager and unregistered in onDestroy.
		intentFilter.addAction("cn.talderix.wk.share.success");// 分享成功广播
		intentFilter.addAction("cn.talderix.login.success");
		intentFilter.addAction("cn.talderix.logout.success");

		intentFilter.addAction("cn.talderix.wk.pay.success"); // 支付成功
		//注册本地广播监听器
		LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
		}

		//关闭计时器
		if (mTimer != null)
		{
			mTimer.cancel();
			mTimer = null;
		}

		if (mTimerTask != null)
		{
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}
}
