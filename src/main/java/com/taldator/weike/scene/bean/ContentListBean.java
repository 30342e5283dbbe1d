package com.taldator.weike.scene.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Response of /course/content/list/{topicId}/{courseId}. The items travel in Bundles, so they are
 * Serializable.
 */
public class ContentListBean {
    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private String contentId;
        /**
         * 1 text, 2 image, 3 audio, 4 video.
         */
        private int contentType;
        /**
         * The text, or the media path or URL.
         */
        private String content;
        /**
         * Milliseconds, as is listened.
         */
        private int duration;
        private int listened;

        public String getContentId() {
            return contentId;
        }

        public int getContentType() {
            return contentType;
        }

        public String getContent() {
            return content;
        }

        public int getDuration() {
            return duration;
        }

        public int getListened() {
            return listened;
        }
    }
}
