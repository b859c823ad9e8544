/*
 * Robolectric tests for the screen that adds a video record, run through the AppHarness helpers
 * against the local server replacement. Each test starts logged in. recorded() drives the real
 * recorder screen and delivers the intent it returns to the same add screen. submit() writes known
 * bytes to the recorded path, fills the form and submits it. The tests cover validation order, the
 * recorder hand-back, the address from a location fix, the stored upload, and two failing uploads.
 */
package com.bribemex.qzfederation;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.Button;

import com.bribemex.qzfederation.ui.AddRecordActivity;
import com.bribemex.qzfederation.ui.RecorderVideoActivity;

import apphost.AppHost;
import appserver.AppServer;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding a video (checks, recorder hand-back, one location fix, upload). */
public class AddRecordTest extends AppHarness {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by recorded() and read by submit(), so submit needs a prior recording.
     */
    private String recordPath;

    @Before
    public void logIn() {
        // Saves the user id and the logged-in flag directly, without going through the login
        // screen.
        loginAs("13800000001");
    }

    private static ActivityController<AddRecordActivity> openAdd() {
        // Column 25 is the column the uploaded item is later expected to carry; settle lets the
        // screen's first requests finish.
        ActivityController<AddRecordActivity> add = Robolectric.buildActivity(AddRecordActivity.class, new Intent().putExtra("columnId", "25")).setup();
        AppHost.settle();
        return add;
    }

    /** Records through RecorderVideoActivity and hands the path back as the system would. */
    private ActivityController<AddRecordActivity> recorded() {
        // The grants come before the screen opens, so its permission checks already find them
        // granted.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<AddRecordActivity> add = openAdd();
        tap(add.get(), "录制视频");
        RecorderVideoActivity recorder = open(RecorderVideoActivity.class, started());
        tap(recorder, "开始录制");
        tap(recorder, "停止录制");
        // Stopping must close the recorder and relaunch the add screen with the recorded path.
        assertTrue(recorder.isFinishing());
        Intent back = started();
        assertEquals(AddRecordActivity.class.getName(), back.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        // Masking checks that both flags are set while allowing any other flags.
        assertEquals(flags, back.getFlags() & flags);
        recordPath = back.getStringExtra(AddRecordActivity.INTENT_DATA_KEY_RECORDPATH);
        // newIntent delivers the returned intent to the running add screen, as the system does for
        // a single-top activity.
        add.newIntent(back);
        AppHost.settle();
        return add;
    }

    private void submit(AddRecordActivity add) throws Exception {
        // The recorded file is overwritten with known bytes, so the stored upload can be compared
        // byte for byte.
        Files.write(Paths.get(recordPath), "视频".getBytes(StandardCharsets.UTF_8));
        type(add, R.id.videoTitle, "路口积水");
        type(add, R.id.videoSummary, "雨后路口积水严重.");
        tap(add, "提交");
    }

    @Test
    public void titleSummaryAndFileAreCheckedInOrder() {
        AddRecordActivity add = openAdd().get();
        tap(add, "提交");
        assertEquals("视频标题不能为空.", toast());
        type(add, R.id.videoTitle, "路口积水");
        tap(add, "提交");
        assertEquals("视频简介不能为空.", toast());
        type(add, R.id.videoSummary, "雨后路口积水严重.");
        tap(add, "提交");
        assertEquals("视频文件已被删除,请重新录制.", toast());
    }

    @Test
    public void recorderHandsBackTheFile() {
        AddRecordActivity add = recorded().get();
        // The path is the assertion message. Recordings must be .mp4 files in a video folder under
        // the app's external files directory.
        assertTrue(recordPath, recordPath.startsWith(app.getExternalFilesDir(null) + "/video/") && recordPath.endsWith(".mp4"));
        assertEquals("视频文件已保存.", toast());
        assertEquals("重新录制", ((Button) add.findViewById(R.id.goRecord)).getText().toString());
    }

    @Test
    @Config(shadows = AppHost.Geocoding.class)
    public void oneFixFillsTheAddressAndNoFixSaysSo() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        AddRecordActivity blind = openAdd().get();
        waitFor(() -> shown(blind).contains("暂无相关定位信息."));
        AppHost.locate(1.5, 2.5, "示例省示例市甲区丙街道");
        AddRecordActivity located = openAdd().get();
        waitFor(() -> shown(located).contains("示例省示例市甲区丙街道"));
    }

    @Test
    public void uploadStoresTheFileAndANewsItemAwaitingReview() throws Exception {
        submit(recorded().get());
        waitFor(() -> dialog().contains("视频已上传到后台进行审核,待审核通过后将会发布."));
        // The new item is the last entry of the server's news array, and its state must be 0 while
        // it awaits review.
        JSONArray news = server.data.getJSONArray("news");
        JSONObject added = news.getJSONObject(news.length() - 1);
        assertEquals("0", added.getString("state"));
        assertEquals("路口积水 25 13800000001 雨后路口积水严重.", added.getString("title") + " " + added.getString("columnId")
                + " " + added.getString("author") + " " + added.getString("summary"));
        // The server stores the upload under the item's id plus ".mp4".
        assertArrayEquals("视频".getBytes(StandardCharsets.UTF_8), server.files.get(added.getString("id") + ".mp4"));
    }

    @Test
    public void unreadableAnswerFailsTheUploadAndClosesItsDialog() throws Exception {
        ActivityController<AddRecordActivity> add = recorded();
        // A plain server on the same host and port answers every path with 200 and the body "ok",
        // which the app cannot use as a reply.
        AppServer.stop();
        HttpServer other = HttpServer.create(new InetSocketAddress(AppServer.HOST, AppServer.PORT), 0);
        other.createContext("/", ex -> {
            ex.sendResponseHeaders(200, 2);
            ex.getResponseBody().write("ok".getBytes(StandardCharsets.UTF_8));
            ex.close();
        });
        other.start();
        try {
            submit(add.get());
            waitFor(() -> "上传失败.".equals(toast()));
            // An empty dialog text means the upload's dialog was dismissed.
            assertEquals("", dialog());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            other.stop(0);
        }
    }

    @Test
    public void refusedUploadShowsTheServersMessageAndFails() throws Exception {
        ActivityController<AddRecordActivity> add = recorded();
        // Clearing the user id after recording makes the server refuse the upload. Its message
        // must appear as a toast, the latest toast must be the failure, and no file may be stored.
        loginAs("");
        submit(add.get());
        waitFor(() -> "上传失败.".equals(toast()));
        assertTrue(ShadowToast.showedToast("请先登录后再上传."));
        assertTrue(server.files.isEmpty());
    }
}
