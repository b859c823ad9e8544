/*
 * Camera recording screen whose preview surface controls the camera: creating the surface opens
 * the camera and starts the preview, and destroying it releases the camera. One button toggles
 * recording, and a non-null mediaRecorder is the only marker that recording is in progress.
 * Starting builds a MediaRecorder on the unlocked camera that writes an MP4 into the cache video
 * directory. Stopping releases the recorder and camera, passes the file path to AddRecordActivity,
 * and finishes this screen.
 */
package com.bribemex.qzfederation.ui;

import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import com.bribemex.qzfederation.R;
import com.bribemex.qzfederation.util.SysUtils;

import java.io.File;
import java.io.IOException;

/**
 * @Description: 录制视频, 录制完成后把文件路径交回AddRecordActivity
 */
public class RecorderVideoActivity extends BaseActivity implements SurfaceHolder.Callback {

    private SurfaceHolder surfaceHolder;
    private Camera camera;
    private MediaRecorder mediaRecorder;
    private File videoFile;
    private Button recordBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_recorder);
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        recordBtn = (Button) findViewById(R.id.recordBtn);
        recordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null recorder means idle. startRecord sets it back to null when prepare fails,
                // so the next tap tries again.
                if (mediaRecorder == null) {
                    startRecord();
                } else {
                    stopRecord();
                }
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Opens the first back-facing camera. If this throws, camera stays null and
            // startRecord skips setCamera.
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            showToast("无法打开摄像头.");
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    private void startRecord() {
        // The file name uses the current millisecond time, giving names such as VID_<millis>.mp4,
        // so recordings do not overwrite each other.
        videoFile = new File(SysUtils.getCacheVideoPath(), "VID_" + System.currentTimeMillis() + ".mp4");
        mediaRecorder = new MediaRecorder();
        if (camera != null) {
            // The preview camera must be unlocked before MediaRecorder can take it over.
            camera.unlock();
            mediaRecorder.setCamera(camera);
        }
        // MediaRecorder requires this order: sources first, then the output format, then the
        // encoders and the output file. Any other order raises IllegalStateException.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setOutputFile(videoFile.getPath());
        mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
            recordBtn.setText("停止录制");
        } catch (IOException e) {
            e.printStackTrace();
            // Releasing and nulling the recorder puts the button back into start mode.
            mediaRecorder.release();
            mediaRecorder = null;
            showToast("录制失败.");
        }
    }

    private void stopRecord() {
        mediaRecorder.stop();
        mediaRecorder.release();
        mediaRecorder = null;
        // The camera is released here because the activity is finishing. surfaceDestroyed later
        // finds camera null and does nothing.
        releaseCamera();
        Intent intent = new Intent(this, AddRecordActivity.class);
        intent.putExtra(AddRecordActivity.INTENT_DATA_KEY_RECORDPATH, videoFile.getPath());
        // CLEAR_TOP combined with SINGLE_TOP brings an existing AddRecordActivity forward and
        // delivers the path to its onNewIntent instead of creating a second instance; any
        // activities above it are removed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    private void releaseCamera() {
        // The null check lets both stopRecord and surfaceDestroyed call this safely in either
        // order.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
