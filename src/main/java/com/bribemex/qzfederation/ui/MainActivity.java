/*
 * Home screen that shows the top-level columns. onCreate wires the settings tab and then fetches
 * the column list with a GET request. A successful response is parsed and stored in the
 * ColumnDataUtil singleton, then rendered into the scroll view through refreshFuncUI with an empty
 * parent id. A server error shows the server's message as a toast, and a connection failure shows
 * a generic one. Pressing back asks for confirmation instead of closing the screen.
 */
package com.bribemex.qzfederation.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.bribemex.qzfederation.R;
import com.bribemex.qzfederation.ui.widgets.TabItemWidget;
import com.bribemex.qzfederation.util.ColumnDataUtil;
import com.bribemex.qzfederation.util.SysUtils;
import com.bribemex.qzfederation.util.net.JsonParseUtil;
import com.bribemex.qzfederation.util.net.NetRequestClient;

import cz.msebera.android.httpclient.Header;

/**
 * @Description: 主界面, 显示一级栏目
 */
public class MainActivity extends BaseActivity {

    /**
     * The columns are rendered into this view. It is assigned before requestColumns runs, so the
     * response handler always finds it set.
     */
    private ScrollView columnScroll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_main);
        columnScroll = (ScrollView) findViewById(R.id.columnScroll);

        TabItemWidget settingTab = (TabItemWidget) findViewById(R.id.settingTab);
        settingTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 未登录时先登录, 登录后进入设置
                if (SysUtils.isLogined()) {
                    startActivity(new Intent(MainActivity.this, SettingActivity.class));
                } else {
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    // KEY_SETTING is sent under INTENT_DATA_KEY_FLAG so LoginActivity can tell the
                    // login was started from the settings tab.
                    intent.putExtra(LoginActivity.INTENT_DATA_KEY_FLAG, LoginActivity.KEY_SETTING);
                    startActivity(intent);
                }
            }
        });
        requestColumns();
    }

    /**
     * 获取栏目数据, 一级栏目的parentId为空
     */
    private void requestColumns() {
        // No parameters are sent. The handler is created on the main thread, so by the library's
        // default the callbacks run there and can update views.
        NetRequestClient.get(NetRequestClient.GET_FUNC_INFO, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Any decoding or parsing exception is only printed: no toast appears and the
                // screen stays without columns.
                try {
                    String result = new String(responseBody, "UTF-8");
                    if (JsonParseUtil.isSuccessResponse(result)) {
                        // The list is stored first so it is already in place when refreshFuncUI
                        // runs on the next line.
                        ColumnDataUtil.getInstance().setColumnDataList(JsonParseUtil.parseFuncList(result));
                        // The empty string selects the top-level columns, whose parentId is empty.
                        refreshFuncUI(columnScroll, "");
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

    @Override
    public void onBackPressed() {
        // Replaces the default finish; the dialog decides whether the app exits.
        showQuitAppDialog();
    }
}
