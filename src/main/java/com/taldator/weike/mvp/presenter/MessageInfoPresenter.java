/*
 * Loads a paged message list and chooses between showing rows, the empty view and the list footer.
 * loadDatas records the requested page in pageNo, and onSuccess and onFailure read it to tell a
 * first page from a later one.
 */
package com.taldator.weike.mvp.presenter;

import com.taldator.weike.mvp.bean.MessageInfoBean;
import com.taldator.weike.mvp.model.Callback;
import com.taldator.weike.mvp.model.MessageInfoModel;
import com.taldator.weike.mvp.view.MessageInfoMvpView;

public class MessageInfoPresenter extends BasePresenter<MessageInfoMvpView, MessageInfoModel> implements Callback{

    private int pageNo;

    @Override
    public MessageInfoModel createModel() {
        return new MessageInfoModel(this);
    }

    public void loadDatas(int pageNo) {
        getMvpModel().getDatas(pageNo);
        this.pageNo = pageNo;
    }

    @Override
    public void onSuccess(int requestId, int type, Object results) {
        MessageInfoBean bean = (MessageInfoBean)results;
        if(bean.getCode() == 200 && bean.getData().getList() != null && bean.getData().getList().size() > 0){
            getMvpView().setDatas(bean.getData().getList());
            // With pageNo 3 and totalPage 3 this is the last page, so the footer is shown; with
            // pageNo 2 of 3 it is hidden so more pages can load.
            if(pageNo >= bean.getData().getTotalPage()){
                getMvpView().showFooterView();
            }else{
                getMvpView().hintFooterView();
            }
        }else{
            // A non-200 reply or an empty list shows the empty view on page 1 and only the footer
            // on later pages.
            if(pageNo == 1){
                getMvpView().showEmptyView();
            }else{
                getMvpView().showFooterView();
            }
        }
    }

    @Override
    public void onFailure(String error) {
        if(pageNo == 1){
            getMvpView().showEmptyView();
        }else{
            getMvpView().showFooterView();
        }
    }
}
