/*
 * Receives a page of messages from MessageInfoPresenter, plus signals to show the empty view or to
 * show or hide the list footer.
 */
package com.taldator.weike.mvp.view;

import com.taldator.weike.mvp.bean.MessageInfoBean;

import java.util.List;

public interface MessageInfoMvpView extends IView{

    public void setDatas(List<MessageInfoBean.DataBean.ListBean> datasBean);

    public void showEmptyView();

    public void showFooterView();

    public void hintFooterView();
}
