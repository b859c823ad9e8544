/*
 * Shows a paged list of news items for one column, whose id arrives as the "parentId" extra,
 * inside a pull-to-refresh frame that can also be pulled up to load more. A pull down, or the
 * automatic refresh 100 ms after creation, calls requestData with the refresh flag, which resets
 * the page counter; a pull up calls it with the load-more flag, which advances it. Each successful
 * response is parsed and appended to the shared datas list, which is handed to the adapter and
 * indexed by position when an item is tapped to open the detail screen. The add button opens the
 * record form, or the login screen first when no user is logged in.
 */
package com.bribemex.qzfederation.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.bribemex.qzfederation.R;
import com.bribemex.qzfederation.adapter.VideoListAdapter;
import com.bribemex.qzfederation.util.SysUtils;
import com.bribemex.qzfederation.util.net.JsonParseUtil;
import com.bribemex.qzfederation.util.net.NetRequestClient;
import com.zhy.autolayout.AutoRelativeLayout;

import cz.msebera.android.httpclient.Header;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GarbageListActivity extends BaseActivity{
	private PtrClassicFrameLayout mPtrFrame;
	private ListView mListView;
	private VideoListAdapter mAdapter;
	/**
	 * Items from every page fetched since the last refresh; item clicks look up their entry here
	 * by list position.
	 */
	private List datas = new ArrayList();
	/**
	 * Zero-based page counter sent as "start": reset to 0 on refresh, incremented before a
	 * load-more request and decremented again when that request fails.
	 */
	private int currentPage = 0;
	private final int LIMIT = 10;
	private AutoRelativeLayout rl_back;
	private AutoRelativeLayout rl_add;
	private final int REQUEST_CODE_ADD_RECORD = 10;
	
	private String columnId;
	
	/**
	 * Passed to requestData; they decide how currentPage moves and whether datas is cleared before
	 * the new page is added.
	 */
	private final int FLAG_REFRESH = 0;
	private final int FLAG_LOADMORE = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_garbage_list);
		rl_back = (AutoRelativeLayout) findViewById(R.id.rl_back);
		rl_add = (AutoRelativeLayout) findViewById(R.id.rl_add);
		
		TextView titleView = (TextView) findViewById(R.id.title);
		String titleStr = getIntent().getStringExtra("title");
		titleView.setText(titleStr);
		
		rl_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Sent with every list request and with both the login and the add-record launches below.
		columnId = getIntent().getStringExtra("parentId");
		
		mListView = (ListView) findViewById(R.id.newsList);
		mAdapter = new VideoListAdapter(GarbageListActivity.this);
		mListView.setAdapter(mAdapter);
		
		// 新增记录, 未登录时先跳转登录
		rl_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!SysUtils.isLogined()){
					
					// The garbage-record flag plus the column id let the login screen open
					// AddRecordActivity for this same column once login succeeds.
					Intent intent = new Intent(GarbageListActivity.this, LoginActivity.class);
					intent.putExtra(LoginActivity.INTENT_DATA_KEY_FLAG, LoginActivity.KEY_LJ_ADD_RECORD);
					intent.putExtra("columnId", columnId);
					startActivity(intent);
					return;
				}
				
				Intent intent = new Intent(GarbageListActivity.this, AddRecordActivity.class);
				intent.putExtra(AddRecordActivity.INTENT_DATA_COLUMNID, columnId);
				startActivity(intent);
			}
		});
		
		
		mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setPtrHandler(new PtrDefaultHandler2() {
			@Override
			public void onLoadMoreBegin(PtrFrameLayout frame) {
				requestData(FLAG_LOADMORE);
			}
			
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				requestData(FLAG_REFRESH);
			}
			
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}

			@Override
			public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                return PtrDefaultHandler2.checkContentCanBePulledUp(frame, content, footer);
            }
		});
		// With pull-to-refresh off, the library starts the refresh when the finger is released
		// past the threshold set by the header-height ratio, not as soon as the threshold is
		// crossed.
		mPtrFrame.setResistance(1.7f);
		mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		mPtrFrame.setDurationToClose(200);
		mPtrFrame.setDurationToCloseHeader(1000);
		mPtrFrame.setPullToRefresh(false);
		mPtrFrame.setKeepHeaderWhenRefresh(true);
		
		// Posted with a 100 ms delay; autoRefresh goes through onRefreshBegin, so the first page
		// loads by the same path as a manual pull, with the header shown.
		mPtrFrame.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPtrFrame.autoRefresh();
			}
		}, 100);
		
		// 点击具体的详情
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(GarbageListActivity.this, GarbageDetailActivity.class);
				// Passes the datas entry at the tapped position; the cast needs the items parsed
				// by JsonParseUtil to be Serializable.
				intent.putExtra(GarbageDetailActivity.INTENT_DATA_NEWSMODEL, (Serializable) datas.get(position));
                startActivity(intent);
			}
		});
	}

	/**
	 * flag==0 表示下拉刷新 flag=1表示加载更多
	 * @param flag
	 */
	private void requestData(final int flag) {
		
		// Moves the counter before the request is built, e.g. after pages 0 and 1 have loaded, a
		// pull up sends start=2 and a pull down sends start=0.
		switch (flag) {
		case FLAG_REFRESH:
			currentPage = 0;
			break;
		case FLAG_LOADMORE:
			currentPage ++;
			break;
			default:break;
		}
		
		// start carries the page counter itself, not an item offset computed from LIMIT.
		RequestParams requestParams = new RequestParams();
		requestParams.add("start", "" + currentPage);
		requestParams.add("limit", LIMIT+"");
		requestParams.add("columnId", columnId);
		
		NetRequestClient.post(NetRequestClient.GET_NEWS_LIST, requestParams, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if(statusCode == 200){
					try {
						String result = new String(responseBody, "UTF-8");
						// On refresh the old items are cleared only after a successful reply
						// arrives, so a failed refresh leaves the previous list on screen.
						if(JsonParseUtil.isSuccessResponse(result)){
							if(flag == FLAG_REFRESH){
								datas.clear();
							}
							List page = JsonParseUtil.parseNewsList(result);
							datas.addAll(page);
							mAdapter.setDatas(datas);
							// An empty page shows a "nothing yet" toast after a refresh, or a "no
							// more" toast after a load-more.
							if(page.size() == 0){
								if(flag == FLAG_REFRESH){
									showToast("暂无相关信息.");
								}else{
									showToast("没有更多信息了.");
								}
							}
						}else{
							if(flag == FLAG_LOADMORE){
								currentPage --;// 失败的页下次重新请求
							}
							// A server-side error reply rolls back a load-more page the same way a
							// network failure does, then shows the server's message.
							showToast(JsonParseUtil.parseServerMsg(result));
						}
					} catch (Exception e) {
						// Decoding or parsing errors are only printed with no toast; onFinish
						// below still closes the header.
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if(flag == FLAG_LOADMORE){
					currentPage --;
				}
				showToast("链接失败,请稍后重试.");
			}

			@Override
			public void onFinish() {
				// The library calls onFinish after either success or failure, so the refresh
				// header or load-more footer is released in both cases.
				mPtrFrame.refreshComplete();
			}
		});
		
		
	}
}
