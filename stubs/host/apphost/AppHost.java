/*
 * The app's host here, standing in for a phone: runs the app under Robolectric from InitActivity,
 * follows each screen it opens and prints what the screen shows (texts, toasts, dialogs). Steps of
 * a user are given as -Dsteps="tap:设置;type:13800000001;type:123456;tap:登录;back" (tap a view by
 * its text, type into the screen's next field, press back). The tests use its helpers to drive screens.
 */
package apphost;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bribemex.qzfederation.ui.InitActivity;
import com.bribemex.qzfederation.util.net.NetRequestClient;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    private static final List<Activity> history = new ArrayList<Activity>();
    private static int toastsSeen;
    private static int dialogsSeen;

    @Test
    public void run() throws Exception {
        Activity screen = follow(launch(InitActivity.class, null));
        int field = 0;
        for (String step : System.getProperty("steps", "").split(";")) {
            if (step.startsWith("tap:")) {
                find(screen, step.substring(4)).performClick();
                field = 0;
            } else if (step.startsWith("type:")) {
                fields(screen.getWindow().getDecorView(), new ArrayList<EditText>()).get(field++).setText(step.substring(5));
                continue;
            } else if (step.equals("back")) {
                screen.onBackPressed();
            } else {
                continue;
            }
            System.out.println("> " + step);
            screen = follow(screen);
        }
    }

    /** Starts a screen as the system would, and lets it settle. */
    public static Activity launch(Class<? extends Activity> screen, Intent intent) {
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        history.add(activity);
        settle();
        return activity;
    }

    /**
     * Opens every screen that was started, in turn, answers permission requests as a user who
     * allows them, prints the screen on top and returns it.
     */
    public static Activity follow(Activity screen) {
        settle();
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
                int[] results = new int[request.requestedPermissions.length];
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
                screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                settle();
                continue;
            }
            try {
                screen = launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            } catch (Exception e) {
                System.out.println("打开 " + next + ": " + e);
            }
        }
        // a user looks at the screen for a moment: delayed work (such as a list's first refresh) runs
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        sleep(200);
        settle();
        for (int i = history.size() - 1; i >= 0 && screen.isFinishing(); i--) {
            screen = history.get(i);
        }
        print(screen);
        return screen;
    }

    /** Runs the main looper until the app's requests are answered and nothing is left to do. */
    public static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) NetRequestClient.getNetClientInstance().getThreadPool();
        int quiet = 0;
        // quiet for 10 looks in a row: a request just handed to the pool may not show as active yet
        for (int i = 0; i < 500 && quiet < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
            sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            System.out.println("提示: " + ShadowToast.getTextOfLatestToast());
        }
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** The view showing this text, in the showing dialog first, then on the screen. */
    public static View find(Activity screen, String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View found = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), text) : null;
        return found != null ? found : find(screen.getWindow().getDecorView(), text);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            if (view.isClickable()) {
                return view;
            }
            if (((View) view.getParent()).isClickable()) {
                return (View) view.getParent();
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<EditText> fields(View view, List<EditText> found) {
        if (view instanceof EditText) {
            found.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                fields(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    private static void print(Activity screen) {
        if (screen.isFinishing()) {
            System.out.println("[应用已退出]");
            return;
        }
        System.out.println("[" + screen.getClass().getSimpleName() + "]" + texts(screen.getWindow().getDecorView()));
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (; dialogsSeen < dialogs.size(); dialogsSeen++) {
            if (dialogs.get(dialogsSeen).isShowing()) {
                System.out.println("  对话框:" + texts(dialogs.get(dialogsSeen).getWindow().getDecorView()));
            }
        }
    }

    /** The texts of the visible views, each after " | ". */
    public static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            return text.length() > 0 ? " | " + text : "";
        }
        StringBuilder builder = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                builder.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return builder.toString();
    }
}
