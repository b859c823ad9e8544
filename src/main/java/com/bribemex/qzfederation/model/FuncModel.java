/*
 * Serializable description of one function column: its id, name, picture, parent id, a class name
 * held in url, and a raw list of covers. isLogin and isSend have setters but no getters.
 */
package com.bribemex.qzfederation.model;

import java.io.Serializable;
import java.util.List;

/**
 * 功能栏目
 */
public class FuncModel implements Serializable {

    private String id;
    private String isLogin;
    private String isSend;
    private String name;
    /**
     * An empty parentId marks a top-level column, which is what MainActivity requests when it
     * renders with "".
     */
    private String parentId;
    private String pic;
    private String url;//要启动的Activity类名
    /**
     * For the whole object to serialize, every element in this list must be Serializable too;
     * CoverModel is.
     */
    private List covers;//CoverModel列表

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsLogin(String isLogin) {
        this.isLogin = isLogin;
    }

    public void setIsSend(String isSend) {
        this.isSend = isSend;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List getCovers() {
        return covers;
    }

    public void setCovers(List covers) {
        this.covers = covers;
    }
}
