/*
 * Carries one page of flash-sale topics: a status code, paging totals and a list of topic rows.
 * The rows are the only mutable part. Duration has a setter so a list can count the remaining
 * seconds down in place between fetches, while all other fields stay as parsed.
 */
package com.taldator.weike.scene.bean;

import java.util.List;

/**
 * Response of /topic/limitPurchase: the flash-sale topics.
 */
public class SaleTopicBean {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * These totals count across all pages and are not the size of dataResult; a caller that
         * pages the list can stop once its page index reaches totalPage.
         */
        private int totalNum;
        private int totalPage;
        private List<DataResultBean> dataResult;

        public int getTotalNum() {
            return totalNum;
        }

        public int getTotalPage() {
            return totalPage;
        }

        public List<DataResultBean> getDataResult() {
            return dataResult;
        }

        public static class DataResultBean {
            private String topicId;
            private String name;
            private String coverImgUrl;
            private String lecturerName;
            private String lecturerTitle;
            private int price;
            /**
             * Here preferentialPrice is an int, unlike the String one in RePayBean, so it can be
             * used in arithmetic directly.
             */
            private int preferentialPrice;
            private boolean buyed;
            /**
             * Seconds left of the sale; the lists count it down with setDuration.
             */
            private int duration;

            public String getTopicId() {
                return topicId;
            }

            public String getName() {
                return name;
            }

            public String getCoverImgUrl() {
                return coverImgUrl;
            }

            public String getLecturerName() {
                return lecturerName;
            }

            public String getLecturerTitle() {
                return lecturerTitle;
            }

            public int getPrice() {
                return price;
            }

            public int getPreferentialPrice() {
                return preferentialPrice;
            }

            public boolean isBuyed() {
                return buyed;
            }

            public int getDuration() {
                return duration;
            }

            public void setDuration(int duration) {
                this.duration = duration;
            }
        }
    }
}
