/*
 * Builds and uploads a video post: a title, a summary, the address from a single device location
 * fix, and a video file recorded by RecorderVideoActivity. The record button checks camera, audio
 * and storage permissions before opening the recorder. The file path comes back through
 * onNewIntent and is stored in recordPath. The submit button validates the fields and then calls
 * submitRecordInfo, which runs FileUploader on a background thread. Upload progress reaches the
 * dialog through runOnUiThread, and the final result goes through uploadFileHandler, which
 * dismisses the dialog. Permission results come back in one callback and are routed by request
 * code: 0 for recording and LOC_PERMISSION_REQUEST_CODE for location.
 */
package com.bribemex.qzfederation.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bribemex.qzfederation.R;
import com.bribemex.qzfederation.util.PermissionCheckerWithCode;
import com.bribemex.qzfederation.util.SysUtils;
import com.bribemex.qzfederation.util.net.FileUploader;
import com.bribemex.qzfederation.util.net.JsonParseUtil;
import com.werb.permissionschecker.PermissionChecker;
import com.zhy.autolayout.AutoRelativeLayout;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class AddRecordActivity extends BaseActivity {

    /**
     * columnId is read once from the launching intent. recordPath stays null until onNewIntent
     * delivers a path, so a submit before that fails the file-existence check.
     */
    private String columnId;
    private String recordPath;
    /**
     * onNewIntent reads the recordPath key and onCreate reads the columnId key.
     */
    public static final String INTENT_DATA_KEY_RECORDPATH = "recordPath";
    public static final String INTENT_DATA_COLUMNID = "columnId";

    private AutoRelativeLayout rl_back;
    private EditText videoTitle, videoSummary;
    private TextView submitTv, locationTv;
    private Button recordBtn;
    private PermissionCheckerWithCode permissionCheckerWithCode;

    public AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;

    /**
     * mlocationStr keeps the full text of the last location result, including failed ones.
     * locationAddress keeps only the address of a successful fix.
     */
    private String mlocationStr = "";
    private String locationAddress;

    /**
     * A successful result puts its address into locationTv and a failed one puts fallback text
     * there; submitRecordInfo later sends whatever locationTv holds as the "address" field. A null
     * result changes nothing.
     */
    AMapLocationListener mAMapLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                mlocationStr = amapLocation.toString();
                if (amapLocation.getErrorCode() == 0) {
                    locationAddress = amapLocation.getAddress();
                    locationTv.setText(locationAddress);
                } else {
                    showToast("定位失败,请在设置中检查是否开启了相关权限.");
                    locationTv.setText("暂无相关定位信息.");
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_add_video);
        // If the extra is absent this is null, and the null is placed in the upload map unchanged.
        columnId = getIntent().getStringExtra(INTENT_DATA_COLUMNID);
        // permissionChecker serves the record button, whose results arrive as request code 0.
        // permissionCheckerWithCode serves the location request with an explicit code.
        permissionChecker = new PermissionChecker(this);
        permissionCheckerWithCode = new PermissionCheckerWithCode(this);

        rl_back = (AutoRelativeLayout) findViewById(R.id.rl_back);
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        videoTitle = (EditText) findViewById(R.id.videoTitle);
        videoSummary = (EditText) findViewById(R.id.videoSummary);
        submitTv = (TextView) findViewById(R.id.submitTv);
        locationTv = (TextView) findViewById(R.id.locationTv);
        recordBtn = (Button) findViewById(R.id.goRecord);
        recordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a permission is missing, the recorder is not opened here; it opens from
                // onRequestPermissionsResult once all three are granted.
                if (permissionChecker.isLackPermissions(PERMISSIONS)) {
                    permissionChecker.requestPermissions();
                } else {
                    launchRecordActivity();
                }

            }
        });
        submitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = videoTitle.getText().toString();
                String summary = videoSummary.getText().toString();
                // The checks run in this order and the first failure shows its toast and stops. A
                // null recordPath, meaning nothing has been recorded yet, fails the third check.
                if (SysUtils.isEmpty(title)) {
                    showToast("视频标题不能为空.");
                } else if (SysUtils.isEmpty(summary)) {
                    showToast("视频简介不能为空.");
                } else if (!isFileExist(recordPath)) {
                    showToast("视频文件已被删除,请重新录制.");
                } else {
                    submitRecordInfo(title, summary);
                }
            }
        });

        // initLocationFunction must run first because startLocation uses the mLocationClient that
        // it creates.
        initLocationFunction();
        beginToLocate();
    }

    /**
     * This code is matched in onRequestPermissionsResult to resume location after the user
     * answers.
     */
    private static final int LOC_PERMISSION_REQUEST_CODE = 1000;
    static final String[] LOC_PERMISSIONS = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * When permission has to be requested, location starts only later, from the grant callback.
     * Otherwise it starts at once.
     */
    private void beginToLocate() {
        if (permissionCheckerWithCode.isLackPermissions(LOC_PERMISSIONS)) {
            permissionCheckerWithCode.requestPermissions(LOC_PERMISSION_REQUEST_CODE, this, LOC_PERMISSIONS);
        } else {
            startLocation();
        }
    }

    private void initLocationFunction() {
        mLocationClient = new AMapLocationClient(getApplicationContext());
        mLocationClient.setLocationListener(mAMapLocationListener);

        mLocationOption = new AMapLocationClientOption();
        // The client is set up for one high-accuracy fix with address lookup and a 20000 ms
        // network timeout, so the listener fires once per startLocation call.
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setOnceLocation(true);
        mLocationOption.setOnceLocationLatest(true);
        mLocationOption.setNeedAddress(true);
        mLocationOption.setHttpTimeOut(20000);
        mLocationClient.setLocationOption(mLocationOption);
    }

    private void startLocation() {
        mLocationClient.startLocation();
    }

    /**
     * The recorder is started without a result callback. The video path reaches this screen only
     * when an intent carrying the recordPath extra is delivered to onNewIntent.
     */
    private void launchRecordActivity() {
        Intent intent = new Intent(this, RecorderVideoActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Each delivery overwrites the path, so re-recording replaces the file that will be
        // uploaded. A missing extra sets it to null.
        recordPath = intent.getStringExtra(INTENT_DATA_KEY_RECORDPATH);
        showToast("视频文件已保存.");
        recordBtn.setText("重新录制");
    }

    /**
     * The codes are only ever sent to uploadFileHandler. The dialog field is shared between the
     * upload callbacks and that handler.
     */
    private ProgressDialog dialog;
    private final int UPLOAD_SUC = 1000;
    private final int UPLOAD_FAILED = 1001;
    private final int UPLOAD_PROGRESS = 1002;

    private void submitRecordInfo(String videoTitle, String videoSummary) {
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The dialog cannot be cancelled, so it stays up until the handler dismisses it on success
        // or failure.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle("提示");
        dialog.setMessage("正在上传...");
        dialog.setProgress(0);
        dialog.setMax(100);
        dialog.show();

        final HashMap<String, String> map = new HashMap<>();
        map.put("columnId", columnId);
        map.put("title", videoTitle);
        map.put("summary", videoSummary);
        // The address is taken from the text shown at submit time: the resolved address, the
        // failure text, or the layout's initial text if no fix has arrived yet.
        map.put("address", locationTv.getText().toString());
        map.put("userId", SysUtils.getLoginedUserId());

        // The network upload runs off the main thread. Its callbacks touch the UI only through
        // runOnUiThread or uploadFileHandler.
        new Thread() {
            public void run() {
                FileUploader.upload("http://upload-host.example:13210/QZWN/columnNews/uploadFile.do", new File(recordPath), map, new FileUploader.FileUploadListener() {
                    @Override
                    public void onProgress(long pro, final double percent) {
                        // percent is scaled onto the dialog's 0–100 range and truncated; for
                        // example, 0.437 × 100 = 43.7 becomes 43.
                        final int p = (int) (percent * 100);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.setProgress(p);
                            }
                        });
                    }

                    @Override
                    public void onFinish(int code, String res, Map<String, List<String>> headers) {
                        // Only HTTP 200 with a success body counts as success. Any other status
                        // or an unreadable body sends UPLOAD_FAILED.
                        if (code == 200) {
                            try {
                                if (JsonParseUtil.isSuccessResponse(res)) {
                                    uploadFileHandler.sendEmptyMessage(UPLOAD_SUC);
                                } else {
                                    // onFinish runs on the upload thread; toasts need the UI thread
                                    final String msg = JsonParseUtil.parseServerMsg(res);
                                    // When the body is readable but reports failure, the server's
                                    // own message is shown, and then the generic failure toast
                                    // follows from the handler.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showToast(msg);
                                        }
                                    });
                                    uploadFileHandler.sendEmptyMessage(UPLOAD_FAILED);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                uploadFileHandler.sendEmptyMessage(UPLOAD_FAILED);
                            }
                        } else {
                            uploadFileHandler.sendEmptyMessage(UPLOAD_FAILED);
                        }
                    }
                });

            }
        }.start();
    }

    /**
     * The handler is built with the no-argument constructor while the activity is being
     * constructed, so it is bound to that thread's looper and runs its toast and dialog work
     * there.
     */
    private Handler uploadFileHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == UPLOAD_PROGRESS) {
            } else if (msg.what == UPLOAD_SUC) {
                showToast("上传成功.");
                // The guard skips dismiss when no dialog exists or it is already closed.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(AddRecordActivity.this);
                builder.setTitle("提示");
                builder.setMessage("视频已上传到后台进行审核,待审核通过后将会发布.");
                builder.setNegativeButton("取消", null);
                // Only the positive button sets RESULT_OK and closes the screen. The negative
                // button just closes the dialog and leaves the user here.
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                });
                builder.create();
                builder.show();
            } else if (msg.what == UPLOAD_FAILED) {
                showToast("上传失败.");
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }
    };

    /**
     * A null path returns false without building a File; any other path is checked for existence
     * on disk.
     */
    private boolean isFileExist(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.exists();
    }

    private PermissionChecker permissionChecker;
    /**
     * These permissions are checked before the recorder opens.
     */
    static final String[] PERMISSIONS = new String[]{Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request codes other than 0 and LOC_PERMISSION_REQUEST_CODE fall through the switch and
        // are ignored.
        switch (requestCode) {
            case 0:
                if (permissionChecker.hasAllPermissionsGranted(grantResults)) {
                    launchRecordActivity();
                } else {
                    // On denial the checker's dialog is shown and the recorder is not opened.
                    permissionChecker.showDialog();
                }
                break;
            case LOC_PERMISSION_REQUEST_CODE:
                if (permissionCheckerWithCode.hasAllPermissionsGranted(grantResults)) {
                    startLocation();
                } else {
                    // On denial no location is started, so locationTv keeps its initial text.
                    permissionCheckerWithCode.showDialog();
                }
                break;
        }
    }
}
