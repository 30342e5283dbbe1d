/*
 * Lets the home activity request a version check: checkVersion goes to the model, which
 * createModel builds with this presenter as its callback, and onSuccess hands the CheckVersionBean
 * to the view.
 */
package com.taldator.weike.mvp.presenter;

import com.taldator.weike.mvp.model.Callback;
import com.taldator.weike.mvp.model.HomeActivityModel;
import com.taldator.weike.mvp.view.HomeActivityMvpView;
import com.taldator.weike.scene.bean.CheckVersionBean;
import com.taldator.weike.scene.global.Urls;

public class HomeActivityPresenter extends BasePresenter<HomeActivityMvpView, HomeActivityModel> implements Callback{

    @Override
    public void onSuccess(int requestId, int type, Object result) {
        // The view may already be detached when the reply arrives, so the result is dropped
        // instead of calling through null.
        if (getMvpView() == null) {
            return;
        }
        switch (requestId) {
            case Urls.NET_ID_GET_VERSION:
                getMvpView().checkVersion((CheckVersionBean) result);
                break;

            default:
                break;
        }
    }

    @Override
    public void onFailure(String error) {

    }

    @Override
    public HomeActivityModel createModel() {
        return new HomeActivityModel(this);
    }


    public void checkVersion() {
        getMvpModel().checkVersion();
    }
}
