/*
 * Lets WelcomePresenter show a cached ad for showDuration and open its course or H5 target.
 */
package com.taldator.weike.mvp.view;

import android.graphics.Bitmap;

public interface WelcomeMvpView extends IView {
    public void showAdFromCache(Bitmap adBitmap, int showDuration);


    public void goToCourseDetail(String contentId, boolean isNewTask) ;

    public void goToH5(String h5Url);
}
