/*
 * Tests the video list for column 25: the refresh on open, loading the next page by dragging up at
 * the end, an empty column, opening a row's detail, and the login gate on the upload button.
 * openList opens the screen, checks that nothing is listed yet, then lets 100 ms pass so the
 * delayed refresh runs. drag() sends one touch gesture to the pull frame. scrollToEnd selects the
 * last row so it is laid out and included in shown().
 */
package com.bribemex.qzfederation;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.bribemex.qzfederation.ui.AddRecordActivity;
import com.bribemex.qzfederation.ui.GarbageDetailActivity;
import com.bribemex.qzfederation.ui.GarbageListActivity;
import com.bribemex.qzfederation.ui.LoginActivity;

import apphost.AppHost;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The video list (auto refresh, load-more by a drag up, empty column, detail, upload entry). */
public class GarbageListTest extends AppHarness {

    private static GarbageListActivity openList() {
        GarbageListActivity list = open(GarbageListActivity.class, new Intent().putExtra("parentId", "25").putExtra("title", "随手拍"));
        // Before any time passes the list is still empty, which shows the first load waits for a
        // delayed post.
        assertFalse(shown(list).contains("美丽庭院"));
        passTime(Duration.ofMillis(100));
        return list;
    }

    private static void drag(View frame, float... ys) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < ys.length; i++) {
            // The first point is the down, the last the up, and the points between are moves.
            // Events are 20 ms apart at x 100, and falling y values move the finger upward.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            frame.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, 100, ys[i], 0));
        }
    }

    private static void scrollToEnd(ListView view) {
        view.setSelection(view.getCount() - 1);
        passTime(Duration.ofMillis(20));
    }

    @Test
    public void refreshListsTheColumnsVideosAndDragUpLoadsTheNextPage() throws Exception {
        JSONArray news = server.data.getJSONArray("news");
        // Eighteen copies of the last seeded item are added to column 25 with state 1 and titles
        // 视频1 to 视频18, giving the column several pages of items.
        for (int i = 1; i <= 18; i++) {
            news.put(new JSONObject(news.getJSONObject(news.length() - 1).toString()).put("id", "90" + i).put("columnId", "25").put("state", "1").put("title", "视频" + i));
        }
        GarbageListActivity list = openList();
        assertTrue(shown(list), shown(list).contains("随手拍") && shown(list).contains("垃圾分类随手拍 | 2017-06-03 16:20:00 | 张丽"));
        ListView view = (ListView) list.findViewById(R.id.newsList);
        scrollToEnd(view);
        // The first page must end at 视频7; the second at 视频17, leaving 视频18 for a later page.
        assertTrue(shown(list), shown(list).contains("视频7") && !shown(list).contains("视频8"));
        drag(list.findViewById(R.id.rotate_header_list_view_frame), 400, 300, 200, 100);
        // a second pull while that page is loading starts nothing
        drag(list.findViewById(R.id.rotate_header_list_view_frame), 400, 300, 200, 100);
        // Settle lets the page request that the first drag started finish before the list is
        // checked again.
        AppHost.settle();
        scrollToEnd(view);
        assertTrue(shown(list), shown(list).contains("视频17") && !shown(list).contains("视频18"));
    }

    @Test
    public void emptyColumnSaysSo() throws Exception {
        server.data.put("news", new JSONArray());
        openList();
        // An empty news array makes the refresh return nothing, which is reported by this toast.
        assertEquals("暂无相关信息.", toast());
    }

    @Test
    public void rowTapOpensItsDetail() throws Exception {
        ListView view = (ListView) openList().findViewById(R.id.newsList);
        // Row 1 must be the seeded item whose detail title is 美丽庭院.
        view.performItemClick(view.getChildAt(1), 1, 1);
        assertTrue(shown(open(GarbageDetailActivity.class, started())).contains("视频标题:美丽庭院"));
    }

    @Test
    public void uploadLogsInFirstThenOpensAddRecord() {
        GarbageListActivity list = openList();
        // When logged out, the upload button opens login with a flag and the column id. After
        // loginAs, the same tap opens the add screen directly with the column id.
        tap(list, "上传");
        Intent login = started();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(LoginActivity.KEY_LJ_ADD_RECORD, login.getIntExtra("flag", -1));
        assertEquals("25", login.getStringExtra("columnId"));
        loginAs("13800000001");
        tap(list, "上传");
        Intent add = started();
        assertEquals(AddRecordActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("25", add.getStringExtra("columnId"));
    }
}
