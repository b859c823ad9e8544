/*
 * Holds one project record as Strings: column, name, description, creator, state, start and end
 * times, winner and modification time. The class has setters only. Unlike the news and cover
 * models it is not Serializable, so it cannot be put into an Intent as a Serializable extra.
 */
package com.bribemex.qzfederation.model;

/**
 * 项目信息
 */
public class ProjectModel {

    private String id;
    private String columnId;
    private String columnName;
    private String name;
    private String des;//简介
    private String createDate;
    private String userId;
    private String state;
    /**
     * The start and end times are raw strings; comparing them as text only orders them correctly
     * if every value uses the same fixed-width format.
     */
    private String startTime;
    private String endTime;
    /**
     * Only the winner's id is kept, not a user object.
     */
    private String prizewinnerId;
    private String modifyTime;

    public void setId(String id) {
        this.id = id;
    }

    public void setColumnId(String columnId) {
        this.columnId = columnId;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setPrizewinnerId(String prizewinnerId) {
        this.prizewinnerId = prizewinnerId;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }
}
