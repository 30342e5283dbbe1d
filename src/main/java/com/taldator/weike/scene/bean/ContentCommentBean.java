/*
 * Maps a course comment reply to a code and a plain list of comments, each with a nickname, an
 * avatar, the creation time as text and the content.
 */
package com.taldator.weike.scene.bean;

import java.util.List;

/**
 * Response of /course/comment/list/{courseId}.
 */
public class ContentCommentBean {
    private int code;
    /**
     * Null when the reply has no data, so check it before iterating; an empty array gives an empty
     * list.
     */
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String nickName;
        private String avatarUrl;
        private String createdTime;
        private String content;

        public String getNickName() {
            return nickName;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public String getCreatedTime() {
            return createdTime;
        }

        public String getContent() {
            return content;
        }
    }
}
