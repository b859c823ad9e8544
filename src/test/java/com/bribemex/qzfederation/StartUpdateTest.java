/*
 * Opens InitActivity against the server's version record. An equal version goes straight to
 * MainActivity. A newer optional one asks first and goes on when declined. A forced one ends the
 * app when declined. A missing record or a stopped server each shows its own toast and still
 * reaches the home screen.
 */
package com.bribemex.qzfederation;

import com.bribemex.qzfederation.ui.InitActivity;
import com.bribemex.qzfederation.ui.MainActivity;

import appserver.AppServer;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The start and its update check. */
public class StartUpdateTest extends AppHarness {

    @Test
    public void noNewerVersionGoesHome() {
        open(InitActivity.class, null);
        // The server's default version is not newer, so home opens with no toast.
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        assertNull(toast());
    }

    @Test
    public void optionalUpdateDeclinedGoesOn() throws Exception {
        server.data.getJSONObject("version").put("verNO", "1.5");
        InitActivity init = open(InitActivity.class, null);
        assertTrue(dialog(), dialog().contains("发现新版本:1.5"));
        // While the update dialog waits, no screen is started.
        assertNull(started());
        tap(init, "暂不");
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void versionsCompareByTheirNumberedParts() throws Exception {
        // A three-part version must also count as newer, so versions are compared part by part.
        server.data.getJSONObject("version").put("verNO", "1.0.1");
        open(InitActivity.class, null);
        assertTrue(dialog(), dialog().contains("发现新版本:1.0.1"));
    }

    @Test
    public void forcedUpdateDeclinedLeavesTheApp() throws Exception {
        // enForceFlag "1" turns declining into leaving: the start screen finishes and home never
        // opens.
        server.data.getJSONObject("version").put("verNO", "2.0").put("enForceFlag", "1");
        InitActivity init = open(InitActivity.class, null);
        assertTrue(dialog().contains("强制更新"));
        tap(init, "暂不");
        assertTrue(init.isFinishing());
        assertNull(started());
    }

    @Test
    public void failedOrRefusedCheckShowsItsToastAndGoesOn() {
        // With the record gone the server still answers, and the toast differs from the connection
        // failure below.
        server.data.remove("version");
        open(InitActivity.class, null);
        assertEquals("获取更新信息失败.", toast());
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());

        AppServer.stop();
        open(InitActivity.class, null);
        assertEquals("获取最新版本失败.", toast());
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
    }
}
