package com.taldator.weike.scene.bean;

import java.util.List;

/**
 * Qiniu's "?avinfo" answer for a video; only the stream sizes are read.
 */
public class MediaInfoBean {
    private List<StreamsBean> streams;

    public List<StreamsBean> getStreams() {
        return streams;
    }

    public static class StreamsBean {
        private int width;
        private int height;

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
