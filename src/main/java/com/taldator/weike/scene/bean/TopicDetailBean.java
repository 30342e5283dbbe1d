/*
 * Describes one topic for its detail screen: prices and flash-sale timing, the user's purchase,
 * comment, red-packet, progress and certificate state, the lecturer, and brief blocks of text or
 * images. Nearly all values are read-only after parsing. isActivity and buyed have setters so a
 * screen can update the sale flag and purchase state locally without fetching again. Because the
 * whole tree is Serializable, any field added must also be of a Serializable type, or writing it
 * into a Bundle will fail.
 */
package com.taldator.weike.scene.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Response of /topic/detail/{topicId}: the topic plus the user's state. It travels in Bundles, so
 * it and its nested classes are Serializable.
 */
public class TopicDetailBean implements Serializable {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * No serialVersionUID is declared in these classes, so Java derives one from each class's
     * shape, and a serialized copy can only be read back by the same class layout.
     */
    public static class DataBean implements Serializable {
        private String topicId;
        private String topicName;
        private String skuId;
        /**
         * Fen, as is preferentialPrice.
         */
        private int price;
        /**
         * This price is in the same unit as price, so the discount is price minus
         * preferentialPrice; for example 9900 and 4900 fen show as 99.00 and 49.00 yuan.
         */
        private int preferentialPrice;
        /**
         * 1 during a flash sale.
         */
        private int isActivity;
        private String limitPurchaseId;
        /**
         * Seconds left of the sale.
         */
        private int duration;
        private boolean buyed;
        private boolean commented;
        private boolean showRedPocket;
        private int redPocketNum;
        /**
         * The unpaid order as a decimal text, or empty.
         */
        private String orderId;
        private int status;
        private int finishPercent;
        /**
         * 0 none, 1-2 progress only, 3 certificate issued, 4 exam available.
         */
        private int certificateStatus;
        private String certificateUrl;
        private int certificateFinishNum;
        private List<String> finishAvatarUrl;
        private String examPaperId;
        private int planCourseNum;
        private String headImgUrl;
        private String coverImgUrl;
        private String posterUrl;
        private String outlineUrl;
        private String lecturerName;
        private String lecturerTitle;
        private String lecturerAvatar;
        private String description;
        private int buyTimes;
        private String fitPeople;
        private String notices;
        /**
         * The content of each block is read as text or as an image according to its contentType.
         */
        private List<BriefsBean> briefs;

        public String getTopicId() {
            return topicId;
        }

        public String getTopicName() {
            return topicName;
        }

        public String getSkuId() {
            return skuId;
        }

        public int getPrice() {
            return price;
        }

        public int getPreferentialPrice() {
            return preferentialPrice;
        }

        public int getIsActivity() {
            return isActivity;
        }

        /**
         * This lets a caller change the flag after parsing, so getIsActivity may no longer match
         * what the server sent.
         */
        public void setIsActivity(int isActivity) {
            this.isActivity = isActivity;
        }

        public String getLimitPurchaseId() {
            return limitPurchaseId;
        }

        /**
         * The value is a snapshot in seconds taken when the response was made; nothing here counts
         * it down, so a caller showing a timer has to do that itself.
         */
        public int getDuration() {
            return duration;
        }

        public boolean isBuyed() {
            return buyed;
        }

        /**
         * This lets a caller record a purchase locally, and the changed value goes along whenever
         * this object is later serialized into a Bundle.
         */
        public void setBuyed(boolean buyed) {
            this.buyed = buyed;
        }

        public boolean isCommented() {
            return commented;
        }

        public boolean isShowRedPocket() {
            return showRedPocket;
        }

        public int getRedPocketNum() {
            return redPocketNum;
        }

        /**
         * The id is returned as text, so a caller that needs the number, such as a long order id,
         * must handle the empty case before parsing it.
         */
        public String getOrderId() {
            return orderId;
        }

        public int getStatus() {
            return status;
        }

        public int getFinishPercent() {
            return finishPercent;
        }

        public int getCertificateStatus() {
            return certificateStatus;
        }

        public String getCertificateUrl() {
            return certificateUrl;
        }

        public int getCertificateFinishNum() {
            return certificateFinishNum;
        }

        /**
         * The parsed list itself is returned, so changes a caller makes to it show in this bean.
         */
        public List<String> getFinishAvatarUrl() {
            return finishAvatarUrl;
        }

        public String getExamPaperId() {
            return examPaperId;
        }

        public int getPlanCourseNum() {
            return planCourseNum;
        }

        public String getHeadImgUrl() {
            return headImgUrl;
        }

        public String getCoverImgUrl() {
            return coverImgUrl;
        }

        public String getPosterUrl() {
            return posterUrl;
        }

        public String getOutlineUrl() {
            return outlineUrl;
        }

        public String getLecturerName() {
            return lecturerName;
        }

        public String getLecturerTitle() {
            return lecturerTitle;
        }

        public String getLecturerAvatar() {
            return lecturerAvatar;
        }

        public String getDescription() {
            return description;
        }

        public int getBuyTimes() {
            return buyTimes;
        }

        public String getFitPeople() {
            return fitPeople;
        }

        public String getNotices() {
            return notices;
        }

        public List<BriefsBean> getBriefs() {
            return briefs;
        }

        public static class BriefsBean implements Serializable {
            /**
             * 1 text, 2 image.
             */
            private int contentType;
            /**
             * Holds the text itself when contentType is 1, and the image's address when it is 2.
             */
            private String content;

            public int getContentType() {
                return contentType;
            }

            public String getContent() {
                return content;
            }
        }
    }
}
