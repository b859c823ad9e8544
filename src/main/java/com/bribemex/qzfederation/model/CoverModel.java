/*
 * Serializable record of one carousel cover in a column: it links a column to a news item with
 * that item's picture and title. Only newsId, newsPic and newsTitle have getters; the other fields
 * are write-only. Because it is Serializable, it can go into a Bundle or Intent, including inside
 * the covers list of a FuncModel.
 */
package com.bribemex.qzfederation.model;

import java.io.Serializable;

/**
 * 栏目封面(轮播新闻)
 */
public class CoverModel implements Serializable {

    private String id;
    private String columnId;
    private String columnName;
    private String createTime;
    private String newsId;
    private String newsPic;
    private String newsTitle;
    /**
     * The order number is kept as text, so sorting on it directly compares strings: "10" would
     * come before "9".
     */
    private String orderNum;
    private String state;
    private String userId;

    public void setId(String id) {
        this.id = id;
    }

    public void setColumnId(String columnId) {
        this.columnId = columnId;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * The news id is exposed so that tapping a cover can open the matching news item.
     */
    public String getNewsId() {
        return newsId;
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    public String getNewsPic() {
        return newsPic;
    }

    public void setNewsPic(String newsPic) {
        this.newsPic = newsPic;
    }

    public String getNewsTitle() {
        return newsTitle;
    }

    public void setNewsTitle(String newsTitle) {
        this.newsTitle = newsTitle;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
