/*
 * Tests the news column screen, which shows one list page per child column in a tabbed pager.
 * pages() reaches the pager's adapter. rows() renders every row of one page through the list
 * adapter, so rows outside the visible area are compared too. A column with two children gives two
 * tabs whose first page lists the expected items, and a row tap opens the detail. A second-level
 * column without children hides the tabs and shows a single page.
 */
package com.bribemex.qzfederation;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.bribemex.qzfederation.adapter.NewsFragmentPagerAdapter;
import com.bribemex.qzfederation.model.FuncModel;
import com.bribemex.qzfederation.ui.*;
import com.bribemex.qzfederation.util.ColumnDataUtil;

import apphost.AppHost;

import org.junit.Test;

import static org.junit.Assert.*;

/** The news column screen, one page per child column. */
public class ChildNewsTest extends AppHarness {

    /**
     * Expected first-page text: title, time and source for each of three items, joined by " | ".
     */
    static final String COLUMN_11 = " | 市妇联召开2017年度工作会议 | 2017-06-01 09:00:00 | 市妇联办公室 | \"最美家庭\"评选活动启动"
            + " | 2017-05-28 10:30:00 | 市妇联宣传部 | 全市妇女干部培训班开班 | 2017-05-20 15:00:00 | 市妇联组织部";

    private static NewsFragmentPagerAdapter pages(ChildNewsActivity screen) {
        return (NewsFragmentPagerAdapter) ((ViewPager) screen.findViewById(R.id.mPager)).getAdapter();
    }

    private static String rows(ChildNewsActivity screen, int page) {
        ListView list = (ListView) pages(screen).getItem(page).getView();
        String rows = "";
        // getView with no recycled view builds each row fresh from the adapter's data.
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows += AppHost.texts(list.getAdapter().getView(i, null, list));
        return rows;
    }

    @Test
    public void tabsPerChildListTheirNews() {
        tap(open(MainActivity.class, null), "新闻动态");
        ChildNewsActivity news = open(ChildNewsActivity.class, started());
        assertEquals(2, pages(news).getCount());
        assertEquals(" | 妇联要闻 | 基层动态", AppHost.texts(news.findViewById(R.id.tabs)));
        // The latest toast is the assertion message, so a failed load explains an empty result.
        assertEquals(toast(), COLUMN_11, rows(news, 0));
        ListView first = (ListView) pages(news).getItem(0).getView();
        // Position 1 is the second row, whose news id must be 102.
        first.performItemClick(first.getChildAt(1), 1, 1);
        Intent detail = started();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("102", detail.getStringExtra("newsId"));
    }

    @Test
    public void columnWithoutChildrenIsOnePage() {
        open(MainActivity.class, null);
        FuncModel column = (FuncModel) ColumnDataUtil.getInstance().getColumnDataList().get(1);
        ChildNewsActivity news = open(ChildNewsActivity.class, new Intent().putExtra("parentId", column.getId())
                .putExtra("title", column.getName()).putExtra("coversList", column)
                .putExtra(ChildColumnActivity.INTENT_DATA_KEY_ISSECONDLEVEL, true));
        // Opened as second level with a column that has no children, the screen hides the tabs and
        // keeps one page of that column's news.
        assertEquals(View.GONE, news.findViewById(R.id.tabs).getVisibility());
        assertEquals(1, pages(news).getCount());
        assertEquals(toast(), COLUMN_11, rows(news, 0));
    }
}
