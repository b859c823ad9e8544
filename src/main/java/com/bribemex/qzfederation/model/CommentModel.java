/*
 * Holds one comment record as plain Strings: the news it belongs to, the commenting user, its
 * state, approval time, text and creation date. The class has only setters, so values can be
 * written to it but nothing in it reads them back.
 */
package com.bribemex.qzfederation.model;

/**
 * 评论信息
 */
public class CommentModel {

    private String id;
    private String newsId;
    private String newsName;
    private String userId;
    private String userName;
    private String state;
    /**
     * The approval time is stored as an unparsed string, so any date comparison needs parsing
     * first.
     */
    private String approveTime;
    private String commentContent;
    /**
     * The creation date is likewise raw text and is not validated.
     */
    private String createDate;

    public void setId(String id) {
        this.id = id;
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    public void setNewsName(String newsName) {
        this.newsName = newsName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setApproveTime(String approveTime) {
        this.approveTime = approveTime;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }
}
