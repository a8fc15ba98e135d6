/*
 * Public-field record of one comment: short id, text, time and nickname, all strings.
 */
package com.syrovik.happy.model;

public class CommentEntify {
    public String commentShortID;
    public String comment;
    public String commentTime;// 评论时间
    public String commentShortName;//评论的昵称
}
