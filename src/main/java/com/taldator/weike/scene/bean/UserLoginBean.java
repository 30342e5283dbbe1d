/*
 * Holds the login result: a status code and the user's token, avatar, nickname, share id and user
 * id. There are no setters, so the values stay as received.
 */
package com.taldator.weike.scene.bean;

/**
 * Response of POST /user/login: the user token and profile basics.
 */
public class UserLoginBean {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String token;
        private String avatarUrl;
        private String nickName;
        /**
         * All ids here are Strings, so ids that look numeric are compared as text.
         */
        private String shareId;
        private String userId;

        public String getToken() {
            return token;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public String getNickName() {
            return nickName;
        }

        public String getShareId() {
            return shareId;
        }

        public String getUserId() {
            return userId;
        }
    }
}
