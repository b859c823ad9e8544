/*
 * Fragment that shows the first page of news for one column, whose id it expects as a "columnId"
 * string in its arguments. onCreateView builds the list with a VideoListAdapter and starts the
 * request. On success the parsed list is stored in datas and handed to the adapter as the same
 * object. Item clicks look up the clicked position in datas and open NewsDetailActivity with that
 * item's id.
 */
package com.bribemex.qzfederation.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.bribemex.qzfederation.R;
import com.bribemex.qzfederation.adapter.VideoListAdapter;
import com.bribemex.qzfederation.model.NewsModel;
import com.bribemex.qzfederation.util.net.JsonParseUtil;
import com.bribemex.qzfederation.util.net.NetRequestClient;

import cz.msebera.android.httpclient.Header;

import java.util.List;

/**
 * @Description: 栏目新闻列表, 参数columnId
 */
public class NewsListFragment extends BaseFragment {

    private VideoListAdapter mAdapter;
    /**
     * This is the same list object the adapter displays, which is why click positions index into
     * it correctly. It is null before the first successful response, but the adapter is empty
     * then, so no click can arrive.
     */
    private List datas;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.layout_news_list, container, false);
        mAdapter = new VideoListAdapter(getActivity());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
                intent.putExtra("newsId", ((NewsModel) datas.get(position)).getId());
                startActivity(intent);
            }
        });
        requestData();
        return listView;
    }

    private void requestData() {
        RequestParams requestParams = new RequestParams();
        // The request asks for items from offset 0 with a limit of 10, and no further pages are
        // ever requested.
        requestParams.add("start", "0");
        requestParams.add("limit", "10");
        // getArguments must be non-null and carry columnId, or this line throws.
        requestParams.add("columnId", getArguments().getString("columnId"));
        NetRequestClient.post(NetRequestClient.GET_NEWS_LIST, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String result = new String(responseBody, "UTF-8");
                    if (JsonParseUtil.isSuccessResponse(result)) {
                        datas = JsonParseUtil.parseNewsList(result);
                        mAdapter.setDatas(datas);
                    } else {
                        showToast(JsonParseUtil.parseServerMsg(result));
                    }
                } catch (Exception e) {
                    // Parsing errors are only printed; the list keeps whatever it showed before.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showToast("链接失败,请稍后重试.");
            }
        });
    }
}
