/*
 * Tests the second-level column screen reached from the 妇联服务 entry on the main screen. openService
 * taps that entry and opens the screen from the intent it started. One test checks the banner and
 * grid texts, and that the first banner page opens a news detail and the address-book entry opens
 * its screen. The other checks that a gated entry sends a logged-out user to login with a flag
 * naming the target, and opens the target after login.
 */
package com.bribemex.qzfederation;

import android.content.Intent;
import android.view.ViewGroup;

import com.bribemex.qzfederation.ui.*;

import org.junit.Test;

import static org.junit.Assert.*;

/** The second-level column screen of 妇联服务. */
public class ChildColumnTest extends AppHarness {

    private ChildColumnActivity openService() {
        tap(open(MainActivity.class, null), "妇联服务");
        return open(ChildColumnActivity.class, started());
    }

    private static String next() {
        return started().getComponent().getClassName();
    }

    @Test
    public void bannerAndGridOpenTheirScreens() {
        ChildColumnActivity column = openService();
        String shown = shown(column);
        for (String s : new String[] {"妇联服务", "\"最美家庭\"评选活动启动", "家风家训", "我的提议", "妇女论坛", "通讯录", "随手拍"}) {
            assertTrue(s + " in" + shown, shown.contains(s));
        }
        // The banner's first child is the pager, and its first page is clicked directly.
        ViewGroup pager = (ViewGroup) ((ViewGroup) column.findViewById(R.id.banner)).getChildAt(0);
        pager.getChildAt(0).performClick();
        Intent news = started();
        assertEquals(NewsDetailActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("102", news.getStringExtra("newsId"));
        tap(column, "通讯录");
        assertEquals(AddressBookActivity.class.getName(), next());
    }

    @Test
    public void gatedChildNeedsLogin() {
        ChildColumnActivity column = openService();
        tap(column, "家风家训");
        Intent login = started();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // -1 as the default makes a missing flag extra fail the check.
        assertEquals(LoginActivity.KEY_JFJX, login.getIntExtra("flag", -1));
        loginAs("13800000001");
        tap(column, "家风家训");
        assertEquals(JFJXActivity.class.getName(), next());
    }
}
