/*
 * Submits the suggestion and women's BBS forms as a logged-in user. Each posts its text under its
 * own state, 1 for a suggestion and 3 for the BBS, in the order submitted, and empty content is
 * refused before anything is posted.
 */
package com.bribemex.qzfederation;

import com.bribemex.qzfederation.ui.MySuggestActivity;
import com.bribemex.qzfederation.ui.WomanBBSActivity;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** My suggestion and the women's BBS forms. */
public class SuggestTest extends AppHarness {

    @Test
    public void eachFormPostsTheTextWithItsState() throws Exception {
        loginAs("13800000001");
        MySuggestActivity suggest = open(MySuggestActivity.class, null);
        // WomanBBSActivity is held as a MySuggestActivity, so it shares that form with its own
        // title.
        MySuggestActivity bbs = open(WomanBBSActivity.class, null);
        assertTrue(shown(suggest).contains("我的提议") && shown(bbs).contains("妇女论坛"));
        type(suggest, R.id.contentEt, "多办亲子活动.");
        tap(suggest, "提交");
        assertTrue(dialog().contains("信息已成功提交,谢谢参与."));
        type(bbs, R.id.contentEt, "谈谈家庭教育.");
        tap(bbs, "提交");
        for (int i = 0; i < 2; i++) {
            JSONObject apply = server.data.getJSONArray("applies").getJSONObject(i);
            // Applies are stored in submit order: index 0 is the suggestion with state 1 and index
            // 1 the BBS post with state 3.
            assertEquals(i == 0 ? "1 多办亲子活动." : "3 谈谈家庭教育.", apply.getString("state") + " " + apply.getString("manifesto"));
            assertEquals("13800000001", apply.getString("userId"));
        }
    }

    @Test
    public void emptyContentIsRefused() throws Exception {
        loginAs("13800000001");
        // Empty content stops at the toast, and the applies list stays empty.
        tap(open(MySuggestActivity.class, null), "提交");
        assertEquals("内容不能为空.", toast());
        assertEquals(0, server.data.getJSONArray("applies").length());
    }
}
