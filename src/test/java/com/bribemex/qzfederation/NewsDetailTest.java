/*
 * Opens the news detail for an id, shows the stored item and counts the read on the server; an
 * unknown id shows the server's message instead.
 */
package com.bribemex.qzfederation;

import android.content.Intent;

import com.bribemex.qzfederation.ui.NewsDetailActivity;

import org.json.JSONArray;
import org.junit.Test;

import static org.junit.Assert.*;

/** The news detail, read through ADD_NEWS_WATCH. */
public class NewsDetailTest extends AppHarness {

    private static NewsDetailActivity detail(String id) {
        return open(NewsDetailActivity.class, new Intent().putExtra("newsId", id));
    }

    @Test
    public void showsTheNewsAndCountsTheRead() throws Exception {
        String shown = shown(detail("101"));
        assertTrue(shown, shown.contains(" | 市妇联召开2017年度工作会议 | 2017-06-01 09:00:00 | 市妇联办公室 | 会议总结了上年度工作,部署了本年度重点任务."));
        JSONArray news = server.data.getJSONArray("news");
        // The read count changes on the first stored item only; the second stays at 5.
        assertEquals(13, news.getJSONObject(0).getInt("readCnt"));
        assertEquals(5, news.getJSONObject(1).getInt("readCnt"));
    }

    @Test
    public void unknownNewsShowsServerMessage() {
        String shown = shown(detail("999"));
        assertEquals("该新闻不存在.", toast());
        // No item fields are shown when the server refuses the id.
        assertFalse(shown, shown.contains("2017"));
    }
}
