package com.taldator.weike.scene.bean;

import java.util.List;

/**
 * Response of /topic/comment/page for MyCommentActivity (same shape as TopicCommentBean).
 */
public class CommentListBean {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int totalNum;
        private List<DataResultBean> dataResult;

        public int getTotalNum() {
            return totalNum;
        }

        public List<DataResultBean> getDataResult() {
            return dataResult;
        }

        public static class DataResultBean {
            private String nickName;
            private String avatarUrl;
            /**
             * yyyy-MM-dd HH:mm:ss
             */
            private String createdTime;
            private String content;
            /**
             * The staff reply, may be empty.
             */
            private String reply;
            /**
             * 1 to 5.
             */
            private int usefulStars;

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

            public int getUsefulStars() {
                return usefulStars;
            }
        }
    }
}
