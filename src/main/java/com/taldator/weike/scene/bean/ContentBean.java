/*
 * Maps the course header reply: a code and one DataBean with the head image, the lecturer's
 * avatar, name and title, and a view count.
 */
package com.taldator.weike.scene.bean;

/**
 * Response of /course/detail/{courseId}: the course header.
 */
public class ContentBean {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String headImgUrl;
        private String lecturerAvatar;
        private String lecturerName;
        private String lecturerTitle;
        /**
         * An int, so a missing count reads 0.
         */
        private int views;

        public String getHeadImgUrl() {
            return headImgUrl;
        }

        public String getLecturerAvatar() {
            return lecturerAvatar;
        }

        public String getLecturerName() {
            return lecturerName;
        }

        public String getLecturerTitle() {
            return lecturerTitle;
        }

        public int getViews() {
            return views;
        }
    }
}
