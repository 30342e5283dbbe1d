/*
 * Relays the home fragment's data requests to its model and routes each reply back by request id.
 * The four public request methods only forward to the model, which createModel builds with this
 * presenter as its callback. The model later calls onSuccess, which casts each result to a String
 * and passes it to the view unparsed.
 */
package com.taldator.weike.mvp.presenter;

import com.taldator.weike.mvp.model.Callback;
import com.taldator.weike.mvp.model.HomeFragmentModel;
import com.taldator.weike.mvp.view.HomeFragmentMvpView;
import com.taldator.weike.scene.global.Urls;

public class HomeFragmentPresenter extends BasePresenter<HomeFragmentMvpView, HomeFragmentModel> implements Callback {

    @Override
    public HomeFragmentModel createModel() {
        return new HomeFragmentModel(this);
    }

    public void getBannerList() {
        getMvpModel().getBannerList();
    }

    public void getLessonsInfo(int type) {
        // The type is not stored here, so the view sees the lesson type only if the model passes
        // it back as onSuccess's type argument.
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
        // Replies that arrive after the view is detached are dropped, and request ids with no case
        // are ignored.
        if (getMvpView() == null)
            return;
        switch (requestId) {
            case Urls.NET_ID_APP_BANNER:
                getMvpView().getBannerList((String) results);
                break;
            case Urls.NET_ID_TOPIC_LIST:
                getMvpView().getLessonsInfo((String) results, type);
                break;
            case Urls.NET_ID_TOPIC_LIST_SALE:
                getMvpView().getSaleTopic((String) results);
                break;
            case Urls.NET_ID_MESSAGE_NUM:
                getMvpView().getMessageNum((String) results);
                break;
        }
    }

    @Override
    public void onFailure(String error) {
    }

}
