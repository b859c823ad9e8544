/*
 * List adapter that shows each NewsModel as one row with its title, creation time and author name.
 * setDatas replaces the whole backing list and notifies the attached list view so it redraws.
 */
package com.bribemex.qzfederation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bribemex.qzfederation.R;
import com.bribemex.qzfederation.model.NewsModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频(新闻)列表适配器: 标题、时间、上传人
 */
public class VideoListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Starts as an empty list so getCount returns 0 before any data arrives. setDatas stores the
     * caller's list object itself, so later changes the caller makes to it are visible here.
     */
    private List dataList = new ArrayList();

    public VideoListAdapter(Context context) {
        this.context = context;
    }

    /**
     * The list must not be null, because getCount calls size on it.
     */
    public void setDatas(List dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across setDatas calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when one is offered; a new row is inflated only when
        // convertView is null.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_news, parent, false);
        }
        // Every element must be a NewsModel, or this cast throws.
        NewsModel model = (NewsModel) dataList.get(position);
        ((TextView) convertView.findViewById(R.id.itemTitle)).setText(model.getTitle());
        ((TextView) convertView.findViewById(R.id.itemTime)).setText(model.getCreateTime());
        ((TextView) convertView.findViewById(R.id.itemAuthor)).setText(model.getAuthorName());
        return convertView;
    }
}
