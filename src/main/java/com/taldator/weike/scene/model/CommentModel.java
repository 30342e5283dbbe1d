/*
 * Holds one comment for display. It takes its six values in the constructor and exposes them
 * read-only, so comment responses of different shapes can feed one list.
 */
package com.taldator.weike.scene.model;

/**
 * One comment row of CommentAdapter, built from the various comment beans.
 */
public class CommentModel {
    private String nickName;
    private String avatarUrl;
    /**
     * yyyy-MM-dd HH:mm:ss
     */
    private String createdTime;
    private String content;
    /**
     * The staff reply, may be empty.
     */
    private String reply;
    private int usefulStars;

    /**
     * Arguments are stored as given and none are checked, so a null reply or avatar passes
     * straight through to the getters.
     */
    public CommentModel(String nickName, String avatarUrl, String createdTime, String content,
                        String reply, int usefulStars) {
        this.nickName = nickName;
        this.avatarUrl = avatarUrl;
        this.createdTime = createdTime;
        this.content = content;
        this.reply = reply;
        this.usefulStars = usefulStars;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public String getContent() {
        return content;
    }

    public String getReply() {
        return reply;
    }

    public int getUsefulStars() {
        return usefulStars;
    }
}
