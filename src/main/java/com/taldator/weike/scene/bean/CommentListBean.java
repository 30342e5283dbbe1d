package com.taldator.weike.scene.bean;

/**
 * Response of /topic/comment/page for MyCommentActivity: the same shape as TopicCommentBean, whose
 * DataBean and DataBean.DataResultBean it shares.
 */
public class CommentListBean extends TopicCommentBean {
}
