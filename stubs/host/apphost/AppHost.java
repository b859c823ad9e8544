/*
 * The app's host here, standing in for a phone: runs the app under Robolectric from InitActivity,
 * follows each screen it opens and prints what the screen shows (texts, toasts, dialogs). Steps of
 * a user are given as -Dsteps="tap:设置;type:13800000001;type:123456;tap:登录;back" (tap a view by
 * its text or, as tap:#NAME, by its id R.id.NAME; type into the screen's next field; press back;
 * wait:SECONDS lets that much time pass on the app's clock; restart opens the app again). As the phone,
 * it answers permission prompts as a user who allows them, runs the services the app starts, writes a
 * clip when the camera stops recording, and with -Dlocation=LAT,LNG,ADDRESS holds that position and
 * answers Geocoder with that address for it. The tests use its helpers to drive screens.
 */
package apphost;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.bribemex.qzfederation.ui.InitActivity;
import com.bribemex.qzfederation.util.net.NetRequestClient;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Camcorder.class, AppHost.Geocoding.class})
public class AppHost {

    private static final List<ActivityController<? extends Activity>> history = new ArrayList<ActivityController<? extends Activity>>();
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
    private static int toastsSeen;
    private static Dialog dialogShown;
    private static String dialogTexts;
    /** What this phone's Geocoder answers for its position, or null when it has none. */
    private static String address;

    /** The camera: when recording stops, the clip is in the file that the app gave the recorder. */
    @Implements(MediaRecorder.class)
    public static class Camcorder extends ShadowMediaRecorder {
        @Implementation
        protected void stop() {
            super.stop();
            // The file always gets the same fixed bytes here, whatever was recorded, where a real
            // MediaRecorder writes the captured clip.
            try {
                // the smallest MP4: its file-type box
                Files.write(Paths.get(getOutputPath()), new byte[]{0, 0, 0, 16, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0});
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /** Geocoder: the address of the position the phone holds. */
    @Implements(Geocoder.class)
    public static class Geocoding {
        @Implementation
        protected static boolean isPresent() {
            // Always true in this stub, while the platform's isPresent is false on devices without
            // a geocoding backend.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address found = new Address(Locale.getDefault());
            found.setAddressLine(0, address);
            return address == null ? Collections.<Address>emptyList() : Collections.singletonList(found);
        }
    }

    @Test
    public void run() throws Exception {
        String[] location = System.getProperty("location", "").split(",", 3);
        if (location.length == 3) {
            locate(Double.parseDouble(location[0]), Double.parseDouble(location[1]), location[2]);
        }
        Activity screen = follow(launch(InitActivity.class, null));
        int field = 0;
        for (String step : System.getProperty("steps", "").split(";")) {
            if (step.startsWith("tap:")) {
                tap(screen, step.substring(4));
                field = 0;
            } else if (step.startsWith("type:")) {
                fields(screen.getWindow().getDecorView(), new ArrayList<EditText>()).get(field++).setText(step.substring(5));
                continue;
            } else if (step.equals("back")) {
                screen.onBackPressed();
            } else if (step.startsWith("wait:")) {
                // ten seconds of the app's clock each second here, while its other threads work
                for (int second = Integer.parseInt(step.substring(5)); second > 0; second--) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                    sleep(100);
                }
            } else if (step.equals("restart")) {
                screen = launch(InitActivity.class, null);
            } else {
                continue;
            }
            System.out.println("> " + step);
            screen = follow(screen);
        }
    }

    /** Starts a screen as the system would, and lets it settle. */
    public static Activity launch(Class<? extends Activity> screen, Intent intent) {
        ActivityController<? extends Activity> activity = Robolectric.buildActivity(screen, intent).setup();
        history.add(activity);
        settle();
        return activity.get();
    }

    /** Puts the phone at this position, whose address is given. */
    public static void locate(double latitude, double longitude, String where) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        address = where;
    }

    /**
     * Opens every screen that was started, in turn, answers permission requests as a user who
     * allows them, runs the services, prints the screen on top and returns it.
     */
    public static Activity follow(Activity screen) throws Exception {
        settle();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent next;
        while ((next = serve(app).getNextStartedActivity()) != null) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                // the answer comes back as the system gives it, through the activity's results
                PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
                app.grantPermissions(request.requestedPermissions);
                shadowOf(screen).receiveResult(next, Activity.RESULT_OK, new Intent()
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[request.requestedPermissions.length]));
                settle();
            } else if (next.getComponent() == null) {
                System.out.println("打开 " + next.getAction() + " " + next.getDataString());
            } else {
                screen = open(next);
            }
        }
        // a user looks at the screen for a moment: delayed work (such as a list's first refresh) runs
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        sleep(200);
        settle();
        for (int i = history.size() - 1; i >= 0 && screen.isFinishing(); i--) {
            screen = history.get(i).get();
        }
        print(screen);
        return screen;
    }

    /** A new screen, or with CLEAR_TOP the one below that is of its class, given the intent anew. */
    private static Activity open(Intent next) throws Exception {
        for (int i = history.size() - 1; (next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && i >= 0; i--) {
            Activity below = history.get(i).get();
            if (!below.isFinishing() && below.getClass().getName().equals(next.getComponent().getClassName())) {
                for (ActivityController<? extends Activity> above : history.subList(i + 1, history.size())) {
                    above.get().finish();
                }
                history.get(i).newIntent(next);
                settle();
                return below;
            }
        }
        return launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    /** Creates and starts the services the app started, and destroys those it stopped or that stopped themselves. */
    private static ShadowApplication serve(ShadowApplication app) throws Exception {
        for (String name : new ArrayList<String>(services.keySet())) {
            if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
                services.remove(name).destroy();
            }
        }
        Intent intent;
        while ((intent = app.getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            if (!services.containsKey(name)) {
                services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
            }
            services.get(name).withIntent(intent).startCommand(0, 1);
            settle();
        }
        while ((intent = app.getNextStoppedService()) != null) {
            ServiceController<? extends Service> service = services.remove(intent.getComponent().getClassName());
            if (service != null) {
                service.destroy();
            }
        }
        return app;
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

    /** Taps what shows this text (a list's row as its item), or with "#NAME" the view R.id.NAME. */
    public static void tap(Activity screen, String text) {
        View view = text.startsWith("#") ? screen.findViewById(screen.getResources().getIdentifier(text.substring(1), "id", screen.getPackageName()))
                : find(screen, text);
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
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
            // what a finger on the text presses: the text, its clickable parent or its list row
            for (View pressed = view; pressed.getParent() instanceof View; pressed = (View) pressed.getParent()) {
                if (pressed.isClickable() || pressed.getParent() instanceof AdapterView) {
                    return pressed;
                }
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
        // the dialog on top, when it is new or shows something new (a download's percentage)
        Dialog dialog = ShadowDialog.getLatestDialog();
        String shown = dialog();
        if (!shown.isEmpty() && (dialog != dialogShown || !shown.equals(dialogTexts))) {
            dialogShown = dialog;
            dialogTexts = shown;
            System.out.println("  对话框:" + shown);
        }
    }

    /** The texts of the dialog showing on top, or "" when none shows. */
    public static String dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? texts(dialog.getWindow().getDecorView()) : "";
    }

    /** The texts of the visible views, each after " | ". */
    public static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof WebView) {
            return " | " + ((WebView) view).getUrl();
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
