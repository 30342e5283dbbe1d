/*
 * Maps a topic's lecturer list reply to a code and one DataBean per lecturer, with avatar URL,
 * name, title and profile text.
 */
package com.taldator.weike.scene.bean;

import java.util.List;

/**
 * Response of /topic/lecturers/{topicId}.
 */
public class LecturerBean {
    private int code;
    /**
     * Null when data is absent; an empty array gives an empty list.
     */
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String lecturerAvatarUrl;
        private String lecturerName;
        private String lecturerTitle;
        private String lecturerProfile;

        public String getLecturerAvatarUrl() {
            return lecturerAvatarUrl;
        }

        public String getLecturerName() {
            return lecturerName;
        }

        public String getLecturerTitle() {
            return lecturerTitle;
        }

        public String getLecturerProfile() {
            return lecturerProfile;
        }
    }
}
