/*
 * Drives the home screen through the harness helpers. It checks which columns the screen lists
 * after its fetch and what tapping one starts, and that tab text sizes are scaled by AutoUtils. It
 * also covers the toast shown when the server is down, the login that guards settings, and the
 * back-press dialog that finishes every open screen.
 */
package com.bribemex.qzfederation;

import android.content.Intent;
import android.widget.TextView;

import com.bribemex.qzfederation.model.FuncModel;
import com.bribemex.qzfederation.ui.*;
import com.bribemex.qzfederation.util.ColumnDataUtil;

import apphost.AppHost;
import appserver.AppServer;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.*;

/** The home screen. */
public class HomeTest extends AppHarness {

    @Test
    public void showsTopLevelColumnsAndOpensOne() {
        // The singleton keeps its list between uses, so emptying it first makes the count of 9
        // below come from what opening the home screen loaded.
        ColumnDataUtil.getInstance().setColumnDataList(new ArrayList());
        MainActivity home = open(MainActivity.class, null);
        assertEquals(9, ColumnDataUtil.getInstance().getColumnDataList().size());
        String shown = shown(home);
        assertTrue(shown, shown.contains("新闻动态") && shown.contains("妇联服务"));
        // Sub-column names must stay off the home screen even though all 9 columns were loaded.
        assertFalse(shown, shown.contains("妇联要闻") || shown.contains("家风家训"));
        tap(home, "新闻动态");
        Intent next = started();
        assertEquals(ChildNewsActivity.class.getName(), next.getComponent().getClassName());
        // The tapped column's id goes along as parentId, with its covers carried as a serializable
        // FuncModel holding 2 entries.
        assertEquals("1", next.getStringExtra("parentId"));
        assertEquals("新闻动态", next.getStringExtra("title"));
        assertEquals(2, ((FuncModel) next.getSerializableExtra("coversList")).getCovers().size());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void tabTextsAreDesignPixelsScaledToTheScreen() {
        MainActivity home = open(MainActivity.class, null);
        TextView setting = (TextView) home.findViewById(R.id.settingTab).findViewById(R.id.itemText);
        TextView column = (TextView) AppHost.find(home, "新闻动态").findViewById(R.id.itemText);
        // Sizes are design pixels run through AutoUtils for the xhdpi screen: 18 for the setting
        // tab and 28 for a column label, matched with delta 0.
        assertEquals(AutoUtils.getPercentWidthSize(18), setting.getTextSize(), 0);
        assertEquals(AutoUtils.getPercentWidthSize(28), column.getTextSize(), 0);
    }

    @Test
    public void failedColumnRequestShowsToast() {
        // With the server stopped before the screen opens, the column request fails and only the
        // connection toast remains.
        AppServer.stop();
        open(MainActivity.class, null);
        assertEquals("链接失败,请稍后重试.", toast());
    }

    @Test
    public void settingsNeedLogin() {
        MainActivity home = open(MainActivity.class, null);
        tap(home, "设置");
        Intent next = started();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(LoginActivity.KEY_SETTING, next.getIntExtra(LoginActivity.INTENT_DATA_KEY_FLAG, -1));
        // The same tap that led to login before now goes straight to settings.
        loginAs("13800000001");
        tap(home, "设置");
        assertEquals(SettingActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void backAsksAndQuitClosesEveryScreen() {
        MainActivity home = open(MainActivity.class, null);
        // A second screen is opened so the check below proves that quitting finishes it too, not
        // only home.
        NewsDetailActivity other = open(NewsDetailActivity.class, new Intent().putExtra("newsId", "101"));
        home.onBackPressed();
        assertTrue(dialog(), dialog().contains("您确定要退出应用吗?"));
        // Back only asks, and home stays alive until the user confirms.
        assertFalse(home.isFinishing());
        tap(home, "确定");
        assertTrue(home.isFinishing() && other.isFinishing());
    }
}
