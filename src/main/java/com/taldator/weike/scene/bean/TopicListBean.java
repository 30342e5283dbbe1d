/*
 * Holds a page of topic rows shared by the general, personal and internal-test lists: a status
 * code, paging totals and, for each topic, its price, purchase state, course counts and progress.
 * Every value is read-only after parsing.
 */
package com.taldator.weike.scene.bean;

import java.util.List;

/**
 * Response of /topic/page, /topic/list/my and /topic/internalTest.
 */
public class TopicListBean {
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
        private int totalPage;
        private List<DataResultBean> dataResult;

        public int getTotalNum() {
            return totalNum;
        }

        public int getTotalPage() {
            return totalPage;
        }

        public List<DataResultBean> getDataResult() {
            return dataResult;
        }

        public static class DataResultBean {
            private String topicId;
            private String name;
            private String coverImgUrl;
            private String lecturerName;
            private String lecturerTitle;
            private int price;
            private boolean buyed;
            /**
             * yyyy-MM-dd HH:mm:ss, or null.
             */
            private String coursesUpdateTime;
            /**
             * Nullable and of any JSON type; callers test toString().contains("1").
             */
            private Object isInternalTest;
            /**
             * courseNum and planCourseNum are separate counts, and finishPercent is sent as its
             * own value rather than being computed from them here.
             */
            private int courseNum;
            private int planCourseNum;
            private int finishPercent;

            public String getTopicId() {
                return topicId;
            }

            public String getName() {
                return name;
            }

            public String getCoverImgUrl() {
                return coverImgUrl;
            }

            public String getLecturerName() {
                return lecturerName;
            }

            public String getLecturerTitle() {
                return lecturerTitle;
            }

            public int getPrice() {
                return price;
            }

            public boolean isBuyed() {
                return buyed;
            }

            /**
             * The text is returned as sent, so a caller comparing dates must parse the yyyy-MM-dd
             * HH:mm:ss form and handle null.
             */
            public String getCoursesUpdateTime() {
                return coursesUpdateTime;
            }

            /**
             * The declared type is Object, so the parser keeps whatever JSON type arrives, such as
             * a number or a string. A null value has no toString, so callers must check for null
             * before calling it.
             */
            public Object getIsInternalTest() {
                return isInternalTest;
            }

            public int getCourseNum() {
                return courseNum;
            }

            public int getPlanCourseNum() {
                return planCourseNum;
            }

            public int getFinishPercent() {
                return finishPercent;
            }
        }
    }
}
