/*
 * Holds the reply of the startup ad request that WelcomeModel.getAdInfo makes. It consists of a
 * code and msg envelope plus a single DataBean describing one ad, not a list. That DataBean
 * carries the ad's image address, what it links to and how long it is shown. Unlike the message
 * beans, its fields can also be set from code through setters.
 */
package com.taldator.weike.mvp.bean;

public class StartupBannerBean {
    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String adId;
        private String name;
        private String imgUrl;
        /**
         * An int field starts at 0. A reply that leaves it out therefore reads as 0 unless
         * something sets it.
         */
        private int contentType;
        private String contentId;
        private String h5Url;
        private int showDuration;
        /**
         * A boolean field starts at false when nothing sets it.
         */
        private boolean activityTopic;

        public void setAdId(String adId) {
            this.adId = adId;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public void setContentType(int contentType) {
            this.contentType = contentType;
        }

        public void setContentId(String contentId) {
            this.contentId = contentId;
        }

        public void setH5Url(String h5Url) {
            this.h5Url = h5Url;
        }

        public void setShowDuration(int showDuration) {
            this.showDuration = showDuration;
        }

        public void setActivityTopic(boolean activityTopic) {
            this.activityTopic = activityTopic;
        }

        public String getAdId() {
            return adId;
        }

        public String getName() {
            return name;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public int getContentType() {
            return contentType;
        }

        public String getContentId() {
            return contentId;
        }

        public String getH5Url() {
            return h5Url;
        }

        public int getShowDuration() {
            return showDuration;
        }

        public boolean isActivityTopic() {
            return activityTopic;
        }
    }
}
