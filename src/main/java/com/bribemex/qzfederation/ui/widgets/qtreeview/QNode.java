/*
 * Node of a tree list. It holds its own id and its parent's id, whether it has children, its
 * depth, its display text, and mobile and post-name fields. All fields are fixed at construction
 * except expanded, which setExpanded changes to record expand or collapse.
 */
package com.bribemex.qzfederation.ui.widgets.qtreeview;

/**
 * 树形列表的节点
 */
public class QNode {

    private String nodeId;
    private String parentId;//顶级节点为"-1"
    /**
     * Fixed at construction, so this flag does not follow children added later.
     */
    private boolean haveChild;
    private boolean expanded;
    private int level;//层级,从0开始
    private String contentText;
    private String mobile;//分组节点为"group"
    private String postName;

    /**
     * Takes eight positional arguments, four of them adjacent Strings, so swapped arguments
     * compile without error.
     */
    public QNode(String nodeId, String parentId, boolean haveChild, boolean expanded, int level,
                 String contentText, String mobile, String postName) {
        this.nodeId = nodeId;
        this.parentId = parentId;
        this.haveChild = haveChild;
        this.expanded = expanded;
        this.level = level;
        this.contentText = contentText;
        this.mobile = mobile;
        this.postName = postName;
    }

    public String getNodeId() {
        return nodeId;
    }

    public String getParentId() {
        return parentId;
    }

    public boolean isHaveChild() {
        return haveChild;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public int getLevel() {
        return level;
    }

    public String getContentText() {
        return contentText;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPostName() {
        return postName;
    }
}
