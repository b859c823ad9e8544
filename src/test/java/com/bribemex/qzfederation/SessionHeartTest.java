/*
 * Logs in so that LoginActivity starts the heartbeat service, runs that service from its start
 * intent, and advances the app's clock. One heartbeat reaches the server per five-minute interval
 * even after a second start command, and none reach it once the service is destroyed.
 */
package com.bribemex.qzfederation;

import android.content.Intent;

import com.bribemex.qzfederation.ui.LoginActivity;
import com.bribemex.qzfederation.util.net.SessionHeartService;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** After login the heartbeat keeps the session, every interval, until the service ends. */
public class SessionHeartTest extends AppHarness {

    @Test
    public void heartbeatsEachIntervalUntilDestroyed() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra(LoginActivity.INTENT_DATA_KEY_FLAG, Integer.valueOf(LoginActivity.KEY_SETTING));
        LoginActivity login = open(LoginActivity.class, intent);
        type(login, R.id.phoneEdit, "13800000001");
        type(login, R.id.passwordEdit, "123456");
        tap(login, "登录");
        // The service intent the login started is used as-is to build the service.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceController<SessionHeartService> service =
                Robolectric.buildService(SessionHeartService.class, start).create().startCommand(0, 1);
        // A second start must not add a second timer: the counts below stay at one beat per
        // interval.
        service.startCommand(0, 2);
        // No beat is sent on start; the first comes after the first interval.
        assertEquals(0, server.heartbeats);
        passTime(Duration.ofMinutes(5));
        assertEquals(1, server.heartbeats);
        passTime(Duration.ofMinutes(5));
        assertEquals(2, server.heartbeats);
        service.destroy();
        // Fifteen minutes after destroy, the count is unchanged.
        passTime(Duration.ofMinutes(15));
        assertEquals(2, server.heartbeats);
    }
}
