/*
 * Holds the current user's profile as parsed: a status code plus avatar, name, gender, location,
 * birthday, mobile number and an internal-test flag, all read-only.
 */
package com.taldator.weike.scene.bean;

/**
 * Response of GET /user: the current user's profile.
 */
public class UserInfoBean {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String avatarUrl;
        private String nickName;
        /**
         * 0 unset, 1 male, else female.
         */
        private int gender;
        private String country;
        private String province;
        private String city;
        /**
         * yyyy-MM-dd HH:mm:ss, or empty.
         */
        private String birthday;
        private String mobile;
        /**
         * Here the internal-test flag is a plain int, unlike the untyped one in TopicListBean.
         */
        private int isInternalTest;

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public String getNickName() {
            return nickName;
        }

        /**
         * Any value other than 0 and 1, for example 2, counts as female under the field's rule.
         */
        public int getGender() {
            return gender;
        }

        public String getCountry() {
            return country;
        }

        public String getProvince() {
            return province;
        }

        public String getCity() {
            return city;
        }

        public String getBirthday() {
            return birthday;
        }

        public String getMobile() {
            return mobile;
        }

        public int getIsInternalTest() {
            return isInternalTest;
        }
    }
}
