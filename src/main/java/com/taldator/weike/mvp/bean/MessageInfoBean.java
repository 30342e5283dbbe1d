/*
 * Holds the parsed reply of the message list request: a code and msg, then one page of messages
 * with its paging counts. Each list entry carries its push time and a nested message, and the
 * message's content block tells the adapter where a tap should lead. Fields are exposed only
 * through getters, and nothing in these classes writes them, so their values come from whatever
 * builds the object from the reply.
 */
package com.taldator.weike.mvp.bean;

import java.util.List;

public class MessageInfoBean {

    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }


    /**
     * One page of results. totalNum, totalPage and currentPage are read as delivered and never
     * computed here.
     */
    public static class DataBean {

        private int totalNum;
        private int totalPage;
        private int currentPage;
        private List<ListBean> list;

        public int getTotalNum() {
            return totalNum;
        }

        public int getTotalPage() {
            return totalPage;
        }

        public int getCurrentPage() {
            return currentPage;
        }

        public List<ListBean> getList() {
            return list;
        }


        public static class ListBean {

            private long id;
            private long userId;
            /**
             * Passed to new Date in the adapter, so it holds milliseconds since the epoch.
             */
            private long pushTime;
            private MessageBean message;

            public long getId() {
                return id;
            }


            public MessageBean getMessage() {
                return message;
            }

            public long getPushTime() {
                return pushTime;
            }

            public long getUserId() {
                return userId;
            }

            /**
             * Title and text fill the row. Content decides the tap target, and a null content
             * makes the tap do nothing.
             */
            public static class MessageBean {

                private String ticker;
                private String title;
                private String text;
                private ContentBean content;

                public String getTicker() {
                    return ticker;
                }

                public String getText() {
                    return text;
                }

                public String getTitle() {
                    return title;
                }

                public ContentBean getContent() {
                    return content;
                }


                public static class ContentBean {

                    private String type;
                    /**
                     * The page value is a URL or path when h5Jump is "1". Otherwise it is
                     * forwarded to the native screen as "topicId".
                     */
                    private String page;
                    /**
                     * A code string compared with equals against "1" to "6". Any other value
                     * routes to the home screen.
                     */
                    private String domain;
                    /**
                     * Only the exact string "1" counts as a web jump.
                     */
                    private String h5Jump;

                    public String getDomain() {
                        return domain;
                    }

                    public String getPage() {
                        return page;
                    }


                    public String getType() {
                        return type;
                    }

                    public String getH5Jump() {
                        return h5Jump;
                    }
                }
            }
        }
    }
}
