package com.bribemex.qzfederation;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.bribemex.qzfederation.util.SysUtils;

import apphost.AppHost;
import appserver.AppServer;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs each test against a fresh copy of the server replacement's data, and drives screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    protected AppServer server;

    /**
     * Every test gets a freshly reset server, so data changes never leak between tests.
     */
    @Before
    public void startServer() {
        server = AppServer.start();
        server.reset();
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return (T) AppHost.launch(screen, intent);
    }

    /** The next screen the app started, after its requests were answered. */
    protected static Intent started() {
        AppHost.settle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static void tap(Activity screen, String text) {
        AppHost.tap(screen, text);
        AppHost.settle();
    }

    /**
     * Only sets the text and does not settle.
     */
    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    protected static String shown(Activity screen) {
        return AppHost.texts(screen.getWindow().getDecorView());
    }

    protected static String dialog() {
        return AppHost.dialog();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Writes preferences directly and makes no server call. An empty id is used as a user the
     * server refuses.
     */
    protected static void loginAs(String userId) {
        SysUtils.saveUserId(userId);
        SysUtils.saveLoginedFlag(true);
    }

    /** Lets time pass on the main looper (delayed posts, periodic work). */
    protected static void passTime(Duration duration) {
        // Advances the main looper's clock so delayed posts run.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        AppHost.settle();
    }

    /** Waits for work on other threads (downloads, uploads, location) until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls up to 200 times 50 ms apart, about 10 s, then fails on the final check.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            AppHost.sleep(50);
            AppHost.settle();
        }
        assertTrue(condition.call());
    }
}
