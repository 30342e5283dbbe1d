/*
 * Maps a banner list reply to a code and a list of DataBean, each holding an image URL, a target
 * type and the fields for that target.
 */
package com.taldator.weike.scene.bean;

import java.util.List;

/**
 * Response of /banner/list. HomeFragment also makes empty DataBeans as default banners.
 */
public class BannerListBean {
    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String bannerImgUrl;
        private int seqNo;
        /**
         * 1 topic, 2 h5.
         */
        private int contentType;
        /**
         * Read for contentType 1, while h5Url serves type 2; an empty DataBean has both null and
         * contentType 0, so it matches neither.
         */
        private String contentId;
        private String h5Url;

        public String getBannerImgUrl() {
            return bannerImgUrl;
        }

        public int getSeqNo() {
            return seqNo;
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
    }
}
