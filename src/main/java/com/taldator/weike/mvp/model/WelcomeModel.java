/*
 * Makes the startup screen's requests for the ad image and for a guest login token. Both use this
 * model as listener, so the callback tells them apart by id, NET_ID_AD_STARTUP or
 * NET_ID_APP_LOGIN. Failures are only printed.
 */
package com.taldator.weike.mvp.model;

import com.google.gson.JsonObject;
import com.taldator.weike.http.HttpRequest2;
import com.taldator.weike.log.LogUtil;
import com.taldator.weike.mvp.bean.StartupBannerBean;
import com.taldator.weike.scene.bean.AppLoginBean;
import com.taldator.weike.scene.global.Urls;

public class WelcomeModel extends BaseModel implements HttpRequest2.HttpRequestListener {

    public WelcomeModel(Callback callback) {
        super(callback);
    }

    /**
     * 启动页图片
     */
    public void getAdInfo() {
        HttpRequest2.get2(Urls.SERVER_ADDR + "/ad/startup", Urls.NET_ID_AD_STARTUP, StartupBannerBean.class, this);
    }

    @Override
    public void onFailed(int id, int type, Exception e) {
        e.printStackTrace();
    }

    @Override
    public void onSuccess(int id, int type, Object result) {
        callback.onSuccess(id, type, result);
    }

    /*
获取游客token
*/
    public void getVipToken() {
        LogUtil.i("http:getAppToken——WelcomeActivity");
        // The body is a JSON object with a single "appId" property, sent as a POST. The reply is
        // parsed as AppLoginBean.
        JsonObject params = new JsonObject();
        params.addProperty("appId", "YOUR_WECHAT_APP_ID");
        HttpRequest2.post2(Urls.SERVER_ADDR + "/login", params, Urls.NET_ID_APP_LOGIN, AppLoginBean.class, this);
    }

}
