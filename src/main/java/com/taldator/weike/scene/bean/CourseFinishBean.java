/*
 * Maps the reply sent after a course ends: a code and one DataBean with a status, course and topic
 * completion flags, an exam flag and a certificate link.
 */
package com.taldator.weike.scene.bean;

/**
 * Response of /course/class/finish/{topicId}/{courseId}: the completion state after a course.
 */
public class CourseFinishBean {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * status is a String, so compare it with equals("3"), not ==.
     */
    public static class DataBean {
        /**
         * "3" means the result is ignored.
         */
        private String status;
        /**
         * 1 when the course is finished.
         */
        private int finished;
        /**
         * Read as an int, so an absent value gives 0.
         */
        private int topicFinished;
        private int isExam;
        private String certificateUrl;

        public String getStatus() {
            return status;
        }

        public int getFinished() {
            return finished;
        }

        public int getTopicFinished() {
            return topicFinished;
        }

        public int getIsExam() {
            return isExam;
        }

        public String getCertificateUrl() {
            return certificateUrl;
        }
    }
}
