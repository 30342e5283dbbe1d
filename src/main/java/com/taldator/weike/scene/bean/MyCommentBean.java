/*
 * Maps the reply for the user's own topic comment: a code and one DataBean with the star count,
 * nickname, avatar, creation time, content and reply.
 */
package com.taldator.weike.scene.bean;

/**
 * Response of /topic/comment/my/: the user's own comment on a topic. usefulStars 0 means none yet.
 */
public class MyCommentBean {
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
         * An int, so an absent value also reads 0, the same as no rating.
         */
        private int usefulStars;
        private String nickName;
        private String avatarUrl;
        private String createdTime;
        private String content;
        /**
         * Null when the JSON leaves it out, so test it before showing it.
         */
        private String reply;

        public int getUsefulStars() {
            return usefulStars;
        }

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

        public String getReply() {
            return reply;
        }
    }
}
