/*
 * Detail screen for one news item. It posts the newsId extra to the ADD_NEWS_WATCH endpoint, which
 * is its only source of data. On success it reads the response's rstData object into a NewsModel
 * and fills the title, time, author and summary views. A server error shows the returned message;
 * a connection failure shows a generic toast; parsing exceptions are only printed.
 */
package com.bribemex.qzfederation.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.bribemex.qzfederation.R;
import com.bribemex.qzfederation.model.NewsModel;
import com.bribemex.qzfederation.util.net.JsonParseUtil;
import com.bribemex.qzfederation.util.net.NetRequestClient;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * @Description: 新闻详情, 通过浏览接口读取新闻
 */
public class NewsDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_news_detail);
        ((TextView) findViewById(R.id.title)).setText("新闻详情");
        findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        RequestParams requestParams = new RequestParams();
        // The id comes from NewsListFragment, which puts the clicked item's id under "newsId".
        requestParams.add("newsId", getIntent().getStringExtra("newsId"));
        NetRequestClient.post(NetRequestClient.ADD_NEWS_WATCH, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String result = new String(responseBody, "UTF-8");
                    if (JsonParseUtil.isSuccessResponse(result)) {
                        // The response is parsed twice: isSuccessResponse checks the full text,
                        // then rstData is extracted and turned back into a string for
                        // parseNewsModel. If rstData is missing, a JSONException is thrown and the
                        // catch only prints it, leaving the views empty.
                        NewsModel news = JsonParseUtil.parseNewsModel(new JSONObject(result).getJSONObject("rstData").toString());
                        ((TextView) findViewById(R.id.newsTitle)).setText(news.getTitle());
                        ((TextView) findViewById(R.id.newsTime)).setText(news.getCreateTime());
                        ((TextView) findViewById(R.id.newsAuthor)).setText(news.getAuthorName());
                        ((TextView) findViewById(R.id.newsSummary)).setText(news.getSummary());
                    } else {
                        showToast(JsonParseUtil.parseServerMsg(result));
                    }
                } catch (Exception e) {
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
