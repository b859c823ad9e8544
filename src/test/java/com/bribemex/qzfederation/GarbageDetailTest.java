/*
 * Tests the video detail screen against seeded server data. The seventh seeded news entry is
 * parsed with the app's own JsonParseUtil and passed in the intent, so the screen shows what that
 * parser produced. The test checks the labelled fields. It then checks that tapping the cover
 * starts the player with the attachment URL, built from the item id plus ".mp4", and that the
 * player's web view loads that URL.
 */
package com.bribemex.qzfederation;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bribemex.qzfederation.model.NewsModel;
import com.bribemex.qzfederation.ui.GarbageDetailActivity;
import com.bribemex.qzfederation.ui.WebViewPlayerActivity;
import com.bribemex.qzfederation.util.net.JsonParseUtil;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The video detail shows its fields and plays the attachment. */
public class GarbageDetailTest extends AppHarness {

    @Test
    public void showsTheVideoAndTheCoverPlaysItsAttachment() throws Exception {
        JSONObject seeded = server.data.getJSONArray("news").getJSONObject(6);
        // Checking the id first makes the test fail early if the seed order changes.
        assertEquals("251", seeded.getString("id"));
        NewsModel video = JsonParseUtil.parseNewsModel(seeded.toString());
        GarbageDetailActivity detail = open(GarbageDetailActivity.class, new Intent().putExtra("newsModel", video));
        assertTrue(shown(detail), shown(detail).contains("视频标题:垃圾分类随手拍 | 上传时间:2017-06-03 16:20:00 | 上传人:张丽(甲区)"
                + " | 上传位置:示例省示例市甲区戊街 | 视频简介:路边垃圾已分类投放."));
        detail.findViewById(R.id.videoCover).performClick();
        Intent play = started();
        String url = "http://m.app-server.example:13210/QZWN/files/251.mp4";
        assertEquals(url, play.getStringExtra("videoUrl"));
        WebViewPlayerActivity player = open(WebViewPlayerActivity.class, play);
        // The player's web view is the first child of the content frame.
        WebView web = (WebView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }
}
