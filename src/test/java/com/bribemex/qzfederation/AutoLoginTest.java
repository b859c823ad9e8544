/*
 * Tests automatic login from saved credentials when the start screen opens. remember() saves a
 * user id, a password, the remember-password flag and the logged-in flag. startsHome() opens the
 * start screen and expects the main screen whatever the login outcome. A correct password creates
 * a server session, starts the keep-alive service and keeps the flag. A wrong password or an
 * unreachable server shows a toast and clears the flag.
 */
package com.bribemex.qzfederation;

import com.bribemex.qzfederation.ui.InitActivity;
import com.bribemex.qzfederation.ui.MainActivity;
import com.bribemex.qzfederation.util.SysUtils;
import com.bribemex.qzfederation.util.net.SessionHeartService;

import appserver.AppServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A remembered login at start. */
public class AutoLoginTest extends AppHarness {

    private static void remember(String password) {
        SysUtils.saveUserId("13800000001");
        SysUtils.saveUserPassword(password);
        SysUtils.saveRemeberPwd(true);
        SysUtils.saveLoginedFlag(true);
    }

    private static void startsHome() {
        open(InitActivity.class, null);
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void rememberedUserLogsInAndGoesHome() {
        remember("123456");
        startsHome();
        assertTrue(server.sessions.containsValue("13800000001"));
        assertEquals(SessionHeartService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        assertTrue(SysUtils.isLogined());
    }

    @Test
    public void refusedOrFailedLoginClearsTheFlagAndGoesHome() {
        remember("wrong");
        startsHome();
        assertEquals("用户名或密码错误.", toast());
        assertFalse(SysUtils.isLogined());
        // A refused login must start no keep-alive service.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        remember("123456");
        // Stopping the server makes the same valid credentials fail at the connection, which gets
        // a different toast.
        AppServer.stop();
        startsHome();
        assertEquals("链接失败,请稍后重试.", toast());
        assertFalse(SysUtils.isLogined());
    }
}
