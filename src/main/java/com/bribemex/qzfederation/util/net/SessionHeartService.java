/*
 * Keeps the server session alive by requesting the session-heart URL every five minutes for as
 * long as the service exists. onStartCommand schedules the first beat one interval after start.
 * heartRunnable sends a request and then reposts itself, so the loop runs on the main looper until
 * onDestroy removes the pending post. isRunning stops a repeated start from opening a second
 * chain, and it is cleared on destroy.
 */
package com.bribemex.qzfederation.util.net;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * 登录后定时请求服务器, 保持session不过期
 */
public class SessionHeartService extends Service {

    private static final String TAG = "SessionHeartService";
    //心跳间隔5分钟
    private static final long HEART_INTERVAL = 5 * 60 * 1000;

    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean isRunning = false;

    private Runnable heartRunnable = new Runnable() {
        @Override
        public void run() {
            // The request is asynchronous, and its result is only logged. The next beat is
            // scheduled whether or not this one succeeds.
            NetRequestClient.get(NetRequestClient.URL_SESSION_HEART, null, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    Log.d(TAG, "session refreshed, status:" + statusCode);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    Log.w(TAG, "session refresh failed, status:" + statusCode, error);
                }
            });
            handler.postDelayed(this, HEART_INTERVAL);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //重复启动时不再开启新的循环
        if (!isRunning) {
            isRunning = true;
            handler.postDelayed(heartRunnable, HEART_INTERVAL);
        }
        // START_STICKY asks the system to recreate the service if it is killed. A recreated
        // instance begins with isRunning false and starts a new chain.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(heartRunnable);
        isRunning = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is used only by starting it, so binding returns null.
        return null;
    }
}
