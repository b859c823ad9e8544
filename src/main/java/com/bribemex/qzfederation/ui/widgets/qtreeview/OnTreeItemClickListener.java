/*
 * Expands and collapses a tree shown as a flat list. sourceDatas holds every QNode, and treeDatas
 * is the visible subset whose indexes match adapter positions. After each change, treeDatas is
 * handed back to the adapter. Clicking a leaf sends its mobile value to the phone-call listener.
 */
package com.bribemex.qzfederation.ui.widgets.qtreeview;

import android.view.View;

import com.bribemex.qzfederation.ui.AddressBookActivity;

import java.util.ArrayList;
import java.util.List;

public class OnTreeItemClickListener implements QTreeAdapter.OnTreeItemClickListener {
    private List treeDatas;
    private List sourceDatas;
    private QTreeAdapter mAdapter;
    private AddressBookActivity.OnMakePhoneCallListener onMakePhoneCallListener;

    public OnTreeItemClickListener(List sourceDatas,List treeDatas,QTreeAdapter mAdapter,AddressBookActivity.OnMakePhoneCallListener onMakePhoneCallListener){
        this.sourceDatas = sourceDatas;
        this.treeDatas = treeDatas;
        this.mAdapter = mAdapter;
        this.onMakePhoneCallListener = onMakePhoneCallListener;
    }


    @Override
    public void onItemClick(View v, int position) {
        //点击选中的节点
        QNode clickedNode = (QNode) treeDatas.get(position);
        if(!clickedNode.isHaveChild()){
            // Leaves whose mobile is "group" start no call, and neither does any leaf when no
            // listener was given.
            if(!"group".equals(clickedNode.getMobile()) && onMakePhoneCallListener != null){
                onMakePhoneCallListener.onMakePhoneCall(clickedNode.getMobile());
            }
        }else{
            if(!clickedNode.isExpanded()){
                // Direct children are inserted right after the clicked row, in sourceDatas order.
                // For example, with the click at position 3 and two children, they land at 4 and
                // 5.
                int addIndex = 1;
                for(int i = 0; i < sourceDatas.size(); i ++){
                    QNode node = (QNode) sourceDatas.get(i);
                    if(clickedNode.getNodeId().equals(node.getParentId())){
                        treeDatas.add(position + addIndex, node);
                        // Each inserted child starts collapsed, so its own children stay hidden
                        // until it is clicked.
                        node.setExpanded(false);
                        addIndex ++;
                    }
                }
                mAdapter.setDatas(treeDatas);
            }else{
                //关闭该节点的子节点
                closeNode(clickedNode);
                mAdapter.setDatas(treeDatas);
            }
            //设置当前的展开状态
            clickedNode.setExpanded(!clickedNode.isExpanded());
        }
    }


    /**
     * 关闭所有级别的子节点
     * @param clickedNode
     */
    private void closeNode(QNode clickedNode) {
        //将关闭的子节点集合
        List<QNode> closeChildDatas = new ArrayList<QNode>();
        // A node matches only when it has the clicked node as parent and a deeper level.
        // Grandchildren are found by the recursive calls below.
        for(int i = 0; i < sourceDatas.size(); i ++){
            QNode node = (QNode) sourceDatas.get(i);
            if(node.getLevel()>clickedNode.getLevel() && node.getParentId().equals(clickedNode.getNodeId())){
                closeChildDatas.add(node);
            }
        }
        // Children leave the visible list first. Each child that has children of its own is then
        // closed the same way, so the whole subtree disappears.
        treeDatas.removeAll(closeChildDatas);
        for(int i = 0; i < closeChildDatas.size(); i ++){
            QNode node = closeChildDatas.get(i);
            if(node.isHaveChild()){
                closeNode(node);
            }
        }
    }


}
