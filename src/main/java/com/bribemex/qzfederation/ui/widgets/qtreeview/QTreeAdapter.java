/*
 * Shows a flat list of QNode rows as a tree in a RecyclerView. Each row is indented by its level
 * and shows a rotating arrow only when the node has children. Its label is built from post name,
 * content text and mobile. Clicks pass the row position to the registered OnTreeItemClickListener,
 * which edits the list and hands it back through setDatas.
 */
package com.bribemex.qzfederation.ui.widgets.qtreeview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribemex.qzfederation.R;
import com.bribemex.qzfederation.util.SysUtils;
import com.zhy.autolayout.AutoRelativeLayout;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 树形结构列表适配器
 */
public class QTreeAdapter extends RecyclerView.Adapter{

    /**
     * Starts empty, so getItemCount is 0 until setDatas is called.
     */
    private List dataList = new ArrayList();
    private Context context;
    /**
     * Indent step per level, before AutoUtils scaling.
     */
    private int indentionBase = 24;

    public QTreeAdapter(Context context){
        this.context = context;
    }

    /**
     * 设置数据
     * @param dataList
     */
    public void setDatas(List dataList){
        // Keeps the caller's list itself, not a copy, and redraws every row. Later edits to that
        // list show after the next notify.
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    /**
     * 设置点击事件
     * @param onTreeItemClickListener
     */
    public void setOnItemClickListener(OnTreeItemClickListener onTreeItemClickListener){
        this.onTreeItemClickListener = onTreeItemClickListener;
    }

    private OnTreeItemClickListener onTreeItemClickListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_tree,parent,false);
        return new TreeItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        QNode node = (QNode) dataList.get(position);
        final TreeItemViewHolder treeHolder = (TreeItemViewHolder) holder;
        //判断是否有子节点，根据是否有子节点决定图标的显示
        if(node.isHaveChild()){
            // The arrow is at 0 degrees when collapsed and turned 90 degrees when expanded.
            treeHolder.icon.setVisibility(View.VISIBLE);
            //根据该节点的展开状态
            int rotateDegree = 0;
            if(node.isExpanded()){
                rotateDegree = 90 ;
            }
            treeHolder.icon.setRotation(rotateDegree);
        }else{
            // INVISIBLE rather than GONE keeps the icon's space, so leaf text lines up with branch
            // rows at the same level.
            treeHolder.icon.setVisibility(View.INVISIBLE);
        }
        //对该View设置缩进
        int level = node.getLevel();
        AutoRelativeLayout.LayoutParams linearLayoutParams = (AutoRelativeLayout.LayoutParams) treeHolder.icon.getLayoutParams();
        // The indent grows with level. If the scaled step is 24 px, level 0 gives 24 and level 2
        // gives 72.
        int left = AutoUtils.getPercentWidthSize( indentionBase) * (level + 1);
        linearLayoutParams.leftMargin = left;
        treeHolder.icon.setLayoutParams(linearLayoutParams);

        String postName = node.getPostName();
        String contentStr = node.getContentText();
        // SysUtils.isEmpty also treats blank and "null" post names as missing. For example, post
        // "Head", text "Office" and mobile "100" give "Head Office(100)"; with mobile "group" the
        // label is "Head Office".
        if(!SysUtils.isEmpty(postName)) {
            contentStr = node.getPostName() + " " + contentStr;
        }
        if(!"group".equals(node.getMobile())){
            contentStr =  contentStr + "(" + node.getMobile() + ")";
        }
        //设置文本
        treeHolder.contentTextView.setText(contentStr);
        //给该item设置点击事件
        treeHolder.itemView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(onTreeItemClickListener != null){
                    onTreeItemClickListener.onItemClick(treeHolder.itemView,position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * The callback receives the adapter index of the clicked row.
     */
    public interface OnTreeItemClickListener {
        void onItemClick(View v, int position);
    }

    /**
     * 自定义ViewHolder，同时查找相关的控件
     */
    class TreeItemViewHolder extends RecyclerView.ViewHolder{
        public ImageView icon;
        public TextView contentTextView;
        public ImageView rightArrow;
        public TreeItemViewHolder(View itemView) {
            super(itemView);
            // Applies AutoUtils scaling to the inflated row before its child views are looked up.
            AutoUtils.auto(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            contentTextView = (TextView) itemView.findViewById(R.id.contentText);
            rightArrow = (ImageView) itemView.findViewById(R.id.rightArrow);
        }
    }
}
