/*
 * Issues the home screen's requests: banners, recommended topics of one type, limited-purchase
 * topics and the message count. It listens as a string listener, and only the String variant of
 * onSuccess forwards to the callback, so results arrive unparsed as text. The Object variant is
 * empty. Failures are printed and never reported, which leaves the caller to tell results apart by
 * request id.
 */
package com.taldator.weike.mvp.model;

import com.taldator.weike.http.HttpRequest2;
import com.taldator.weike.scene.bean.BannerListBean;
import com.taldator.weike.scene.bean.HttpBean;
import com.taldator.weike.scene.bean.SaleTopicBean;
import com.taldator.weike.scene.bean.TopicListBean;
import com.taldator.weike.scene.global.Urls;

public class HomeFragmentModel extends BaseModel implements HttpRequest2.StringHttpRequestListener {
    /**
     * The paging is fixed: only recommended topics, first page, three items. No shown method ever
     * changes these fields.
     */
    private int isRecommended = 1;
    private int pageSize = 3;
    private int pageNo = 1;

    public HomeFragmentModel(Callback callback) {
        super(callback);
    }



    public void getBannerList() {
        HttpRequest2.get2(Urls.SERVER_ADDR + "/banner/list", Urls.NET_ID_APP_BANNER, BannerListBean.class, this);
    }

    /**
     * 首页分类
     */
    public void getSeriesLessons(int type) {
        // For type 2 the query becomes "/topic/page?type=2&isRecommended=1&pageNo=1&pageSize=3".
        String url_s = String.format(Urls.SERVER_ADDR + "/topic/page?type=%d&isRecommended=%d&pageNo=%d&pageSize=%d", type, isRecommended, pageNo, pageSize);
        // Unlike the other requests, this one also hands the type to HttpRequest2 along with the
        // request id.
        HttpRequest2.get2(url_s, Urls.NET_ID_TOPIC_LIST, type, TopicListBean.class, this);
    }

    /**
     * 抢购接口
     */
    public void getSaleTopic() {
        // This always fetches page 1 with two items. For example, it yields SERVER_ADDR +
        // "/topic/limitPurchase?pageNo=1&pageSize=2".
        String url = String.format("%s%s?pageNo=%d&pageSize=%d", Urls.SERVER_ADDR, "/topic/limitPurchase", 1, 2);
        HttpRequest2.get2(url, Urls.NET_ID_TOPIC_LIST_SALE, SaleTopicBean.class, this);
    }

    /**
     * 获取消息更新数目
     */
    public void getMessageNum() {
        String url = String.format("%s%s", Urls.SERVER_ADDR, "/message/number");
        HttpRequest2.get2(url, Urls.NET_ID_MESSAGE_NUM, HttpBean.class, this);
    }

    @Override
    public void onFailed(int id, int type, Exception e) {
        e.printStackTrace();
    }

    @Override
    public void onSuccess(int id, int type, Object result) {

    }

    @Override
    public void onSuccess(int id, int type, String result) {
        callback.onSuccess(id, type, result);
    }
}
