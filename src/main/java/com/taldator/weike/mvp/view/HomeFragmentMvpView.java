/*
 * The home fragment implements this to receive raw string replies from HomeFragmentPresenter.
 */
package com.taldator.weike.mvp.view;

public interface HomeFragmentMvpView extends IView{

    void getBannerList(String banners);

    void getLessonsInfo(String lessons, int type);

    void getSaleTopic(String results);

    void getMessageNum(String results);
}
