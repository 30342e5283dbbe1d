/*
 * Asks the server whether a newer app version exists, for the home screen. A parsed
 * CheckVersionBean is forwarded to the callback along with the request id. Failures are only
 * printed, so callback.onFailure is never called from here.
 */
package com.taldator.weike.mvp.model;

import com.taldator.weike.http.HttpRequest2;
import com.taldator.weike.scene.MyApplication;
import com.taldator.weike.scene.bean.CheckVersionBean;
import com.taldator.weike.scene.global.Urls;
import com.taldator.weike.util.GetVersionInfo;

public class HomeActivityModel extends BaseModel implements HttpRequest2.HttpRequestListener {


    public HomeActivityModel(Callback callback) {
        super(callback);
    }


    @Override
    public void onFailed(int id, int type, Exception e) {
        e.printStackTrace();
    }

    @Override
    public void onSuccess(int id, int type, Object result) {
        callback.onSuccess(id, type, result);
    }

    /**
     * 获取版本信息
     */

    public void checkVersion() {
        // SERVER_ADDR is joined into the format string itself, so a '%' inside it would be read as
        // a format specifier. The two %s slots take the app id and the installed version.
        String url = String.format(Urls.SERVER_ADDR + "/version/check?appId=%s&osType=2&version=%s", "YOUR_WECHAT_APP_ID",
                GetVersionInfo.getAppVersion(MyApplication.appContext));
        HttpRequest2.get2(url, Urls.NET_ID_GET_VERSION, CheckVersionBean.class, this);
    }
}
