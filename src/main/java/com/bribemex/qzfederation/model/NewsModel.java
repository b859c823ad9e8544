/*
 * Serializable record for one news item, which may carry a video in its attachment field, stored
 * entirely as Strings. VideoListAdapter reads title, createTime and authorName for the list rows.
 * NewsDetailActivity additionally reads summary. NewsListFragment reads id to open the detail
 * screen. pic, columnId, columnName, modifyTime, readCnt and state have setters only.
 */
package com.bribemex.qzfederation.model;

import java.io.Serializable;

/**
 * 新闻(视频)信息
 */
public class NewsModel implements Serializable {

    /**
     * This id is what NewsListFragment passes as the newsId extra to NewsDetailActivity.
     */
    private String id;
    private String pic;
    private String attachment;//附件地址(视频)
    private String author;
    /**
     * authorName, not author, is the value both screens display.
     */
    private String authorName;
    private String areaname;
    private String address;
    private String columnId;
    private String columnName;
    private String createTime;
    private String modifyTime;
    /**
     * The read count is text, so it must be parsed before any arithmetic.
     */
    private String readCnt;
    private String state;
    private String summary;
    private String title;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getAreaname() {
        return areaname;
    }

    public void setAreaname(String areaname) {
        this.areaname = areaname;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setColumnId(String columnId) {
        this.columnId = columnId;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setReadCnt(String readCnt) {
        this.readCnt = readCnt;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
