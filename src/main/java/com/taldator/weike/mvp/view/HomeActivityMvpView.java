/*
 * The home activity implements this to receive the version-check result from its presenter.
 */
package com.taldator.weike.mvp.view;

import com.taldator.weike.scene.bean.CheckVersionBean;

public interface HomeActivityMvpView extends IView{
    void checkVersion(CheckVersionBean checkVersionBean);
}
