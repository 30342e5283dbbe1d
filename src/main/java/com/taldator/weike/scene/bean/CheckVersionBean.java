/*
 * Maps one version check reply that holds three separate parts under data: update info in
 * CheckVersionInfo, a red packet and an ad. The nested classes have only getters, so their values
 * come from the parsed JSON, where a missing boolean reads false and a missing int reads 0.
 */
package com.taldator.weike.scene.bean;

/**
 * Response of /version/check: the update info plus the home red packet and ad, both of which may
 * be null.
 */
public class CheckVersionBean {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String version;
        private CheckVersionInfo checkVersion;
        private RedPacketBean redPacket;
        private AdBean ad;

        public String getVersion() {
            return version;
        }

        public CheckVersionInfo getCheckVersion() {
            return checkVersion;
        }

        public RedPacketBean getRedPacket() {
            return redPacket;
        }

        public AdBean getAd() {
            return ad;
        }

        public static class CheckVersionInfo {
            /**
             * The getter is called isIsForce because the field name itself begins with "is"; Gson
             * matches the JSON key to the field name, so renaming the field changes the mapping.
             */
            private boolean isForce;
            /**
             * Stays false when the key is absent, so such a reply reads as no update.
             */
            private boolean update;
            private String downloadUrl;

            public boolean isIsForce() {
                return isForce;
            }

            public boolean isUpdate() {
                return update;
            }

            public String getDownloadUrl() {
                return downloadUrl;
            }
        }

        public static class RedPacketBean {
            private String redPacketId;
            private boolean share;

            public String getRedPacketId() {
                return redPacketId;
            }

            public boolean isShare() {
                return share;
            }
        }

        /**
         * The ad uses the same target fields as a banner: contentId for contentType 1 and h5Url
         * for 2, with imgUrl as the picture.
         */
        public static class AdBean {
            private String adId;
            private String imgUrl;
            /**
             * 1 topic, 2 h5.
             */
            private int contentType;
            private String contentId;
            private String h5Url;

            public String getAdId() {
                return adId;
            }

            public String getImgUrl() {
                return imgUrl;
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
}
