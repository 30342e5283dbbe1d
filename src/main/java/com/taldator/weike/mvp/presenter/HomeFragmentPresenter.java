package com.taldator.weike.mvp.presenter;

import com.taldator.weike.mvp.model.Callback;
import com.taldator.weike.mvp.model.HomeFragmentModel;
import com.taldator.weike.mvp.view.HomeFragmentMvpView;

public class HomeFragmentPresenter extends BasePresenter<HomeFragmentMvpView, HomeFragmentModel> implements Callback {

    @Override
    public HomeFragmentModel createModel() {
        return new HomeFragmentModel(this);
    }

    public void getBannerList() {
        getMvpModel().getBannerList();
    }

    public void getLessonsInfo(int type) {
        getMvpModel().getSeriesLessons(type);
    }

    public void getSaleTopic() {
        getMvpModel().getSaleTopic();
    }

    public void getMessageNum() {
        getMvpModel().getMessageNum();
    }

    /**
     * The second argument is forwarded only with request 111, as the topic type of the lessons.
     */
    @Override
    public void onSuccess(int requestId, int type, Object results) {
        // Responses that arrive after the view is detached are ignored.
        if (getMvpView() == null)
            return;
        // Every handled id expects a String result; any other id is dropped silently.
        switch (requestId) {
            case 110:
                getMvpView().getBannerList((String) results);
                break;
            case 111:
                getMvpView().getLessonsInfo((String) results, type);
                break;
            case 128:
                getMvpView().getSaleTopic((String) results);
                break;
            case 166:
                getMvpView().getMessageNum((String) results);
                break;
        }
    }

    @Override
    public void onFailure(String error) {
    }

}
