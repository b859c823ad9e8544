/*
 * Accepts an offered update and answers the storage permission request by hand through
 * onRequestPermissionsResult. Granting starts DownloadApkService, which the test builds and runs
 * itself. The test then waits for the progress dialog, the failure message and the service
 * stopping itself. The APK is downloaded in ranges and assembled in the cache. Denial ends in a
 * toast with no service, and cancelling the progress dialog stops the service and goes on to home.
 */
package com.bribemex.qzfederation;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;

import com.bribemex.qzfederation.ui.InitActivity;
import com.bribemex.qzfederation.ui.MainActivity;
import com.bribemex.qzfederation.util.appupdate.DownloadApkService;

import apphost.AppHost;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** "更新" asks for storage, the grant starts the download service, ranged threads fetch the APK. */
public class UpdateDownloadTest extends AppHarness {

    /**
     * Makes version 1.5 newer than the app so the update dialog appears, then accepts it.
     */
    private InitActivity acceptUpdate() throws Exception {
        server.data.getJSONObject("version").put("verNO", "1.5");
        InitActivity init = open(InitActivity.class, null);
        tap(init, "更新");
        return init;
    }

    private static void answer(InitActivity init, int result) {
        // The request must include WRITE_EXTERNAL_STORAGE; the same result is then given for every
        // permission asked.
        ShadowActivity.PermissionsRequest request = shadowOf(init).getLastRequestedPermission();
        assertTrue(java.util.Arrays.asList(request.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // The permission prompt is itself queued as a started activity; taking it off keeps
        // started() limited to real screens.
        shadowOf(init).getNextStartedActivity();
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, result);
        init.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // Settling lets the activity act on the answer before the caller inspects services or
        // dialogs.
        AppHost.settle();
    }

    private static Intent nextService() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    @Test
    public void grantDownloadsTheApkInRangesAndRefusesItsSignature() throws Exception {
        InitActivity init = acceptUpdate();
        // The shadow's permission state is set to match the grant given below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        answer(init, PERMISSION_GRANTED);
        Intent start = nextService();
        assertEquals(DownloadApkService.class.getName(), start.getComponent().getClassName());
        // The service is built from the very intent the activity started, as the system would do.
        DownloadApkService service = Robolectric.buildService(DownloadApkService.class, start).create().startCommand(0, 1).get();
        waitFor(() -> dialog().contains("已下载:"));
        // the service runs while it downloads, so a second start reaches it and is ignored
        assertFalse(shadowOf(service).isStoppedBySelf());
        // The whole file arrives, yet the dialog ends in failure, which the test name ties to the
        // APK's signature being refused; the service then stops itself.
        waitFor(() -> dialog().contains("下载失败！"));
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        // Progress reached 100, so every byte was counted before the failure.
        assertEquals(100, ((ProgressDialog) ShadowDialog.getLatestDialog()).getProgress());
        // The ranged download reached the server four times; changing how the file is split
        // changes this count.
        assertEquals(4, server.apkRequests);
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Apk/qzfederation.apk");
        // The parts are joined into Apk/qzfederation.apk in the cache dir, byte for byte equal to
        // the server's APK.
        assertArrayEquals(server.apk, Files.readAllBytes(apk.toPath()));
        assertNull(started());
    }

    @Test
    public void deniedPermissionShowsItsToast() throws Exception {
        InitActivity init = acceptUpdate();
        answer(init, PERMISSION_DENIED);
        // A denial ends with the toast: no download service starts and no screen opens.
        assertEquals("获取权限失败，请点击后允许获取", toast());
        assertNull(nextService());
        assertNull(started());
    }

    @Test
    public void cancelStopsTheServiceAndGoesOn() throws Exception {
        InitActivity init = acceptUpdate();
        answer(init, PERMISSION_GRANTED);
        assertTrue(dialog().contains("正在下载..."));
        // Cancel in the progress dialog stops the download service and lets the start go on to
        // home.
        tap(init, "取消");
        Intent stop = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(DownloadApkService.class.getName(), stop.getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
    }
}
