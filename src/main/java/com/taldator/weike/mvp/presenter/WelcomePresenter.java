/*
 * Fetches the startup ad, caches its image and fields in preferences, and decides whether later
 * launches show it. getAdInfo starts the request, and handleAd compares the returned adId with the
 * stored one. A new ad is only downloaded and saved; a known ad is shown from the cached bitmap
 * unless a click earlier that day stored an end-of-day time. jumpToAd routes a click by content
 * type, reports it and records that time, and handleToken stores the login token.
 */
package com.taldator.weike.mvp.presenter;

import android.graphics.Bitmap;

import com.google.gson.JsonObject;
import com.taldator.weike.http.HttpRequest2;
import com.taldator.weike.log.LogUtil;
import com.taldator.weike.mvp.bean.StartupBannerBean;
import com.taldator.weike.mvp.model.Callback;
import com.taldator.weike.mvp.model.WelcomeModel;
import com.taldator.weike.mvp.view.WelcomeMvpView;
import com.taldator.weike.mvp.widget.DownloadImageUtil;
import com.taldator.weike.scene.bean.AppLoginBean;
import com.taldator.weike.scene.global.Urls;
import com.taldator.weike.util.Utility;

import java.util.Calendar;

/*
* 资讯信息的更新, 以下信息会缓存, 以备有新的更新的用
* 缓存内容:
*           startup_ad_adId, 原因: 根据adId 来确定，数据信息的去除, 是否更新 最低缓存一个较好
*           startup_ad_showDuration, 原因: 展现的时间长短
*           startup_ad_contentType, 原因: 回调的不同区别
*           startup_ad_contentId, 原因: 课程详情的调用
*           startup_ad_h5Url 加载的 h5 链接
 * */

public class WelcomePresenter extends BasePresenter<WelcomeMvpView, WelcomeModel> implements Callback {


    /*结果的回调*/
    private StartupBannerBean.DataBean mData;

    /*加载图片的工具类*/
    private DownloadImageUtil mDownloadImageUtil;

    /**
     * Set by getAdInfo and read only to log how long the ad request took.
     */
    private long mStartTime;

    public void getAdInfo() {
        mStartTime = System.currentTimeMillis();
        getMvpModel().getAdInfo();
    }

    /**
     * Needs handleAd to have set mData and mDownloadImageUtil first; the saved adId is what lets a
     * later launch show this image from cache.
     */
    private void saveBannerInfo() {

        mDownloadImageUtil.downloadBitmap2Cache(Urls.SERVER_PIC + mData.getImgUrl());
        Utility.setPreference(mContext, "startup_ad_adId", mData.getAdId());
        Utility.setPreference(mContext, "startup_ad_h5Url", mData.getH5Url());
        Utility.setPreference(mContext, "startup_ad_contentId", mData.getContentId());

        Utility.setPreference(mContext, "startup_ad_contentType", mData.getContentType() + "");
        Utility.setPreference(mContext, "startup_ad_showDuration", mData.getShowDuration() + "");
    }

    public WelcomePresenter() {

    }

    @Override
    public WelcomeModel createModel() {
        return new WelcomeModel(this);
    }

    @Override
    public void onSuccess(int requestId, int type, Object results) {
        if (requestId == Urls.NET_ID_APP_LOGIN) {
            handleToken(results);
        } else if (requestId == Urls.NET_ID_AD_STARTUP) {
            handleAd(results);
        }
    }

    @Override
    public void onFailure(String error) {

    }

    private void handleToken(Object results) {

        LogUtil.i("http:getAppToken result: ----->" + results);
        AppLoginBean appLoginBean = (AppLoginBean) results;
        if (appLoginBean.getCode() == 200) {
            String token = appLoginBean.getData().getToken();
            // A non-200 reply leaves any previously stored token as it was.
            Utility.setPreference(mContext.getApplicationContext(), "app_login_token", token);
        }
    }

    private void handleAd(Object results) {
        StartupBannerBean bean = (StartupBannerBean) results;

        LogUtil.e("ad/startup", " --------> ad/startup 请求耗时：" + (System.currentTimeMillis() - mStartTime) + "毫秒");

        if (bean.getCode() == 200) {
            mData = bean.getData();

            if (mData != null) {
                mDownloadImageUtil = new DownloadImageUtil(mContext);
                // Only an ad saved by an earlier launch reaches the show-from-cache branch; a
                // different adId is saved for next time instead.
                String oldAdId = Utility.getPreference(mContext, "startup_ad_adId", "");
                if (oldAdId.equals(mData.getAdId())) {

                    /*获取是否点击过*/
                    long overtime = Utility.getLongValue(mContext, "startup_ad_click_24_oclock");

                    // overtime is the end of the day of the last click. A click at 10:00 stores
                    // 23:59:59 that day, so a launch at 15:00 skips the ad and a launch the next
                    // day shows it again.
                    if (System.currentTimeMillis() > overtime) {

                        /*进行下时长的判断, 有没有到达过零点*/
                        if (0 >= overtime) {
                            Utility.saveLongValue(mContext, "startup_ad_click_24_oclock", 0);
                        }

                        // If the bitmap is missing from cache, nothing is shown this time and the
                        // image is fetched again for a later launch.
                        Bitmap adBitmap = mDownloadImageUtil.getBitmapFromCache();
                        if (adBitmap != null) {
                            if (getMvpView() != null) {
                                getMvpView().showAdFromCache(adBitmap, mData.getShowDuration());
                            }
                        } else {
                            mDownloadImageUtil.downloadBitmap2Cache(Urls.SERVER_PIC + mData.getImgUrl());
                        }
                    }
                } else {
                    /*新的图片, 需要重新的加载*/
                    saveBannerInfo();
                }
            }
        }
    }

    /**
     * Content type 1 opens course detail and type 2 opens the H5 page. A missing id or URL, or a
     * detached view, returns before the click is reported or recorded. Any other type skips
     * navigation but is still reported and recorded, and nothing happens before ad data has
     * arrived.
     */
    public void jumpToAd() {
        if (mData != null) {
            if (1 == mData.getContentType()) {
                if (mData.getContentId() == null || getMvpView() == null) {
                    return;
                }

                getMvpView().goToCourseDetail(mData.getContentId(), false);
            } else if (2 == mData.getContentType()) {
                if (mData.getH5Url() == null || getMvpView() == null) {
                    return;
                }

                getMvpView().goToH5(mData.getH5Url());
            }

            /*广告点击信息上报*/
            statAdClickEvent(mData.getAdId());

            /*记录点击, 当天结束前不再展示*/
            Utility.saveLongValue(mContext, "startup_ad_click_24_oclock", getTimesnight());
        }
    }


    public void getVipToken() {
        getMvpModel().getVipToken();
    }

    /**
     * Statistics post carrying the clicked ad id; its reply is not handled.
     */
    private void statAdClickEvent(String adId){
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("appNo",3);
        jsonObject.addProperty("splashScreenAdId",adId);
        HttpRequest2.post2NoCallback(Urls.SERVER_ADDR + "/statistics/ad", jsonObject);
    }

    /*
     * 获取当天的截止时间
     * */
    public long getTimesnight() {
        // Gives 23:59:59.000 of the current day in the default time zone, the moment until which a
        // clicked ad stays hidden.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }
}
