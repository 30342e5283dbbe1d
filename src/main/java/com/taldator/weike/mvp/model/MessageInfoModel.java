/*
 * Loads one page of the message list, ten entries per page, parsed into MessageInfoBean. Both
 * outcomes reach the callback: success carries the id and type, and failure carries only the
 * exception's message.
 */
package com.taldator.weike.mvp.model;

import com.taldator.weike.http.HttpRequest2;
import com.taldator.weike.mvp.bean.MessageInfoBean;
import com.taldator.weike.scene.global.Urls;

public class MessageInfoModel extends BaseModel implements HttpRequest2.HttpRequestListener {
    private static final String PAGE_SIZE = "10";

    public MessageInfoModel(Callback callback) {
        super(callback);
    }

    public void getDatas(int pageNo) {
        // For pageNo 2 this requests "/message/list?pageNo=2&pageSize=10". The caller chooses the
        // page number.
        HttpRequest2.get2(Urls.SERVER_ADDR + "/message/list?pageNo=" + pageNo + "&pageSize=" + PAGE_SIZE, Urls.NET_ID_MESSAGE_LIST, MessageInfoBean.class, this);
    }

    @Override
    public void onFailed(int id, int type, Exception e) {
        callback.onFailure(e.getMessage());
    }

    @Override
    public void onSuccess(int id, int type, Object result) {
        callback.onSuccess(id, type, result);
    }
}
