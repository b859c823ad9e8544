/*
 * Shows the logged-in account on settings, then logs out. Logout clears the login flag, stops the
 * heartbeat service and finishes settings. It then starts LoginActivity with KEY_QUIT, which hides
 * the back button so the login screen cannot simply be closed.
 */
package com.bribemex.qzfederation;

import android.content.Intent;
import android.view.View;

import com.bribemex.qzfederation.ui.LoginActivity;
import com.bribemex.qzfederation.ui.SettingActivity;
import com.bribemex.qzfederation.util.SysUtils;
import com.bribemex.qzfederation.util.net.SessionHeartService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings show the account; logout leads to a login screen without a close button. */
public class SettingTest extends AppHarness {

    @Test
    public void logoutOpensLoginWithoutClose() {
        loginAs("13800000001");
        SettingActivity setting = open(SettingActivity.class, null);
        // The account line shows the logged-in phone.
        assertTrue(shown(setting), shown(setting).contains("当前账号:13800000001"));
        tap(setting, "退出登录");
        assertFalse(SysUtils.isLogined());
        assertEquals(SessionHeartService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        Intent next = started();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The flag is read back as the extra object and compared with KEY_QUIT.
        assertEquals(LoginActivity.KEY_QUIT, next.getSerializableExtra(LoginActivity.INTENT_DATA_KEY_FLAG));
        LoginActivity login = open(LoginActivity.class, next);
        // With KEY_QUIT the back button is hidden, unlike KEY_SETTING in the login tests.
        assertNotEquals(View.VISIBLE, login.findViewById(R.id.rl_back).getVisibility());
        assertTrue(setting.isFinishing());
    }
}
