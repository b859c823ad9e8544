/*
 * Drives the login screen by typing a phone and password and tapping login. With a good account it
 * saves the user and starts the heartbeat service, then opens the screen the intent's flag names
 * and finishes itself. Empty fields and bad passwords stop at a toast without a session. For
 * KEY_ADD_RECORD the account also needs the upload right, and the columnId extra is passed on.
 */
package com.bribemex.qzfederation;

import android.content.Intent;
import android.view.View;

import com.bribemex.qzfederation.ui.AddRecordActivity;
import com.bribemex.qzfederation.ui.LoginActivity;
import com.bribemex.qzfederation.ui.SettingActivity;
import com.bribemex.qzfederation.util.SysUtils;
import com.bribemex.qzfederation.util.net.SessionHeartService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login screen. */
public class LoginTest extends AppHarness {

    /**
     * The flag is put as a boxed Integer, and columnId "25" rides along so the add-record path can
     * forward it.
     */
    private static LoginActivity login(int flag, String phone, String password) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra(LoginActivity.INTENT_DATA_KEY_FLAG, Integer.valueOf(flag)).putExtra("columnId", "25");
        LoginActivity screen = open(LoginActivity.class, intent);
        type(screen, R.id.phoneEdit, phone);
        type(screen, R.id.passwordEdit, password);
        tap(screen, "登录");
        return screen;
    }

    @Test
    public void successSavesTheUserAndGoesWhereTheFlagSays() {
        LoginActivity screen = login(LoginActivity.KEY_SETTING, "13800000001", "123456");
        // With KEY_SETTING the back button shows, unlike after logout.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_back).getVisibility());
        assertEquals(SettingActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        assertEquals(SessionHeartService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        assertTrue(server.sessions.containsValue("13800000001"));
        assertEquals("13800000001", SysUtils.getLoginedUserId());
        assertTrue(SysUtils.isLogined() && SysUtils.isRemeberPwd());
        // This account carries the upload right "1", where the saved default is "2".
        assertEquals("1", SysUtils.isUpload());
    }

    @Test
    public void emptyFieldsAndRefusalAreShown() {
        // The phone is checked before the password, so an empty phone gives its toast even with a
        // password typed.
        LoginActivity screen = login(LoginActivity.KEY_SETTING, "", "123456");
        assertEquals("手机号码不能为空.", toast());
        type(screen, R.id.phoneEdit, "13800000001");
        type(screen, R.id.passwordEdit, "");
        tap(screen, "登录");
        assertEquals("密码不能为空.", toast());
        // Neither empty-field case reached the server.
        assertTrue(server.sessions.isEmpty());

        type(screen, R.id.passwordEdit, "000000");
        tap(screen, "登录");
        // A wrong password is refused by the server: no screen opens and nothing is saved as
        // logged in.
        assertEquals("用户名或密码错误.", toast());
        assertNull(started());
        assertFalse(SysUtils.isLogined());
    }

    @Test
    public void addRecordNeedsUploadRight() {
        // Account 13800000002 logs in but lacks the upload right, so the screen shows the toast
        // and closes without opening add-record.
        LoginActivity screen = login(LoginActivity.KEY_ADD_RECORD, "13800000002", "654321");
        assertEquals("当前账号没有上传视频权限.", toast());
        assertTrue(screen.isFinishing());
        assertNull(started());

        // Reopening with the same intent keeps the KEY_ADD_RECORD flag and columnId "25".
        screen = open(LoginActivity.class, screen.getIntent());
        // Remember-password starts on after a login, so this tap turns it off, as the last
        // assertion checks.
        tap(screen, "记住密码");
        type(screen, R.id.phoneEdit, "13800000001");
        type(screen, R.id.passwordEdit, "123456");
        tap(screen, "登录");
        Intent next = started();
        assertEquals(AddRecordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("25", next.getStringExtra("columnId"));
        assertFalse(SysUtils.isRemeberPwd());
    }
}
