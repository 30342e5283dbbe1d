/*
 * Shows the paged message list in a pull-to-refresh RecyclerView, fed by MessageInfoPresenter
 * through the MessageInfoMvpView callbacks. initData shows a loading dialog and requests page 1.
 * Each later page is requested from the refresh layout's listener. The shared pageNo counter
 * decides what setDatas does: on page 1 it replaces the list and ends a refresh, on later pages it
 * appends and ends a load-more, then it moves to the next page. The presenter answers with
 * setDatas, showEmptyView or showFooterView, and each of these dismisses the dialog.
 */
package com.taldator.weike.mvp.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;
import com.luck.custom.dialog.SweetAlertDialog;
import com.taldator.weike.R;
import com.taldator.weike.base.BaseTitleActivity;
import com.taldator.weike.mvp.adapter.MessageInfoAdapter;
import com.taldator.weike.mvp.bean.MessageInfoBean;
import com.taldator.weike.mvp.model.MessageInfoModel;
import com.taldator.weike.mvp.presenter.MessageInfoPresenter;
import com.taldator.weike.mvp.view.MessageInfoMvpView;
import com.taldator.weike.scene.ui.TextFooterView;
import com.taldator.weike.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class MessageInfoActivity extends BaseTitleActivity<MessageInfoMvpView, MessageInfoModel, MessageInfoPresenter> implements MessageInfoMvpView {
   private RecyclerView mRecyclerView;
   private TwinklingRefreshLayout mRefreshLayout;
   private MessageInfoAdapter mAdapter;
   /**
    * Backing list handed to the adapter in initData; setDatas clears it when page 1 arrives again.
    */
   private List<MessageInfoBean.DataBean.ListBean> mDataBeanList;
   private SweetAlertDialog mSweetAlertDialog;
   /**
    * Next page to request, not the last page loaded. It is 1 before the first response, 2 after
    * it, and is reset to 1 by a pull-to-refresh.
    */
   private int pageNo = 1;
   @Override
   protected void initView() {
      mTitleText.setText(R.string.weike_message);
      mRecyclerView = (RecyclerView) findViewById(R.id.rv);

      mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
      mRefreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refresh_home);
      mRefreshLayout.setEnableOverScroll(false);
      mRefreshLayout.setHeaderView(new SinaRefreshView(this));
      mRefreshLayout.setBottomView(new TextFooterView(this));
      // Refresh and load-more lock each other out: each disables the other on start, and the
      // matching finish callback enables it again, so two requests never race on pageNo.
      mRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
         @Override
         public void onFinishRefresh() {
            super.onFinishRefresh();
            mRefreshLayout.setEnableLoadmore(true);
         }

         @Override
         public void onFinishLoadMore() {
            super.onFinishLoadMore();
            mRefreshLayout.setEnableRefresh(true);
         }

         @Override
         public void onRefresh(TwinklingRefreshLayout refreshLayout) {
            super.onRefresh(refreshLayout);
            mRefreshLayout.setEnableLoadmore(false);
            pageNo = 1;
            mPresenter.loadDatas(pageNo);
            // Drops the "no more" footer so paging can resume after the list reloads from page 1.
            mAdapter.removeAllFooterView();
         }

         @Override
         public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
            super.onLoadMore(refreshLayout);
            mRefreshLayout.setEnableRefresh(false);
            mPresenter.loadDatas(pageNo);
         }
      });

   }

   @Override
   protected void initData() {
      mSweetAlertDialog = new SweetAlertDialog(this);
      mSweetAlertDialog.show();
      mDataBeanList = new ArrayList<>();
      mAdapter = new MessageInfoAdapter(mDataBeanList);
      mRecyclerView.setAdapter(mAdapter);
      mPresenter.loadDatas(pageNo);
      // Header is a 15dp blank spacer above the first message.
      addHeader();
   }
   @Override
   protected int getLayoutId() {
      return R.layout.activity_message_info;
   }

   @Override
   protected MessageInfoPresenter createPresenter() {
      return new MessageInfoPresenter();
   }

   @Override
   public void setDatas(List<MessageInfoBean.DataBean.ListBean> result) {
      if (mSweetAlertDialog!=null&&mSweetAlertDialog.isShowing()){
         mSweetAlertDialog.dismissWithAnimation();
      }
      // pageNo is still 1 only for the first load or a refresh, so stale items are cleared before
      // the new page replaces them.
      if (pageNo==1&&mDataBeanList!=null){
         mDataBeanList.clear();
      }
      mAdapter.addAll(result);
      // Page 1 always ends a refresh, including the first load, and later pages end a load-more.
      if (pageNo==1) {
         mRefreshLayout.finishRefreshing();
      } else {
         mRefreshLayout.finishLoadmore();
      }
      // Example: page 1 arrives and pageNo becomes 2, so the next onLoadMore asks for page 2 and
      // then pageNo becomes 3.
      pageNo++;
   }

   @Override
   public void showEmptyView() {
      if (mSweetAlertDialog.isShowing()) {
         mSweetAlertDialog.dismissWithAnimation();
      }
      mRefreshLayout.finishRefreshing();
      showErrorView();
      mTitleText.setText(R.string.weike_message);
      findViewById(R.id.net_error_title).setVisibility(View.GONE);
      mErrorImg.setImageDrawable(getResources().getDrawable(R.drawable.message_empty));
      mErrorContent.setText(R.string.message_empty);
      mErrorRl.setEnabled(false);
   }

   @Override
   public void showFooterView() {
      if (mSweetAlertDialog.isShowing()) {
         mSweetAlertDialog.dismissWithAnimation();
      }
      TextView view = new TextView(this);
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utility.dp2px(this, 30));
      view.setLayoutParams(params);
      view.setText(R.string.message_no_more);
      view.setTextColor(getResources().getColor(R.color.tab_unchecked));
      view.setTextSize(12);
      view.setGravity(Gravity.CENTER_HORIZONTAL);
      mAdapter.addFooterView(view);
      mRefreshLayout.finishLoadmore();
      mRefreshLayout.setEnableLoadmore(false);
   }

   private void addHeader() {
      View view = new View(this);
      view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utility.dp2px(this, 15)));
      mAdapter.addHeaderView(view);
   }

   @Override
   public void hintFooterView() {
      mAdapter.removeAllFooterView();
   }
}
