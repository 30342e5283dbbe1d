package com.taldator.weike.scene.bean;

import java.util.List;

/**
 * Response of /topic/course/{topicId}: the courses of a topic with the user's progress.
 */
public class CourseListBean {
    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String courseId;
        private String courseName;
        /**
         * 0 to 100.
         */
        private int listenedRate;
        /**
         * Milliseconds.
         */
        private int totalDuration;
        /**
         * The course the user opened last.
         */
        private boolean lastCourse;
        /**
         * 1 for a free trial course.
         */
        private int isAudition;

        public String getCourseId() {
            return courseId;
        }

        public String getCourseName() {
            return courseName;
        }

        public int getListenedRate() {
            return listenedRate;
        }

        public int getTotalDuration() {
            return totalDuration;
        }

        public boolean isLastCourse() {
            return lastCourse;
        }

        public int getIsAudition() {
            return isAudition;
        }
    }
}
