/*
 * Downloads the APK whose URL arrives in the KEY_APK_URL extra and reports progress to
 * AppUpdateUtils with local ACTION_DOWNLOAD_PROGRESS broadcasts. onStartCommand starts one setup
 * thread that validates the URL, takes the file name from its last path segment, picks the
 * download folder and removes an old copy, then launches DownloadTask with three
 * FileDownloadThread workers. DownloadTask polls the workers once a second, broadcasts the summed
 * byte count with a DOWNLOADING or FINISH flag, and stops the service when it ends. onDestroy sets
 * mStopFlag, which ends that polling loop.
 */
package com.bribemex.qzfederation.util.appupdate;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class DownloadApkService extends Service
{
    public static final String LOG_TAG = DownloadApkService.class.getName();

    public static final String KEY_APK_URL = "APK_URL";

    /**
     * Values sent in the KEY_FILE_DOWNLOAD_FLAG extra; AppUpdateUtils acts on FINISH and FAILED
     * and treats DOWNLOADING as progress only.
     */
    public static final int DOWNLOAD_FLAG_FINISH = 10;
    public static final int DOWNLOAD_FLAG_FAILED = 11;
    public static final int DOWNLOAD_FLAG_DOWNLOADING = 12;

    /**
     * Written by DownloadTask just before each sendDownloadBoardcast call, together with
     * downloadedBytes and totalBytes.
     */
    private int currentDownloadFlag;

    private String mApkUrl;
    private String mApkFile;
    private String mLocalApkFile;
    private Thread mDownloadThread;
    /**
     * volatile so the DownloadTask thread sees the value onDestroy sets on the main thread.
     */
    private volatile boolean mStopFlag;

    private int downloadedBytes;
    private int totalBytes;

    @Override
    public IBinder onBind(Intent intent)
    {
        // Not bindable; the service is driven only through startService and stopService.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Log.d(LOG_TAG, "DownloadApkService onStartCommand");

        // Only the first start with an intent creates the setup thread; later starts while it
        // exists are ignored, and a null intent does nothing.
        if (mDownloadThread == null && intent != null)
        {
            mApkUrl = intent.getStringExtra(KEY_APK_URL);
            mDownloadThread = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Will be stopped after finish
                    // Validate apk url.
                    if (!validateApkUrl())
                    {
                        // Setup failures like this one stop the service without sending any
                        // progress broadcast.
                        DownloadApkService.this.stopSelf();
                        return;
                    }

                    // Check apk name and generate local file for download
                    // action
                    mApkFile = getApkName(mApkUrl);
                    if (mApkFile == null || mApkFile.length() == 0)
                    {
                        DownloadApkService.this.stopSelf();
                        return;
                    }

                    // Generate local file. If download folder not exist, create
                    // a new one.
                    mLocalApkFile = validateLocalFileName();
                    if (mLocalApkFile == null)
                    {
                        DownloadApkService.this.stopSelf();
                        return;
                    }
                    // Delete local file if exist.
                    if (!validateLocalFileNotExist())
                    {
                        DownloadApkService.this.stopSelf();
                        return;
                    }

                    // Start download new version; the task stops the service when it ends, so later
                    // start commands reach this instance and are ignored meanwhile.
                    new DownloadTask(mApkUrl, 3, mLocalApkFile).start();
                }
            });

            mDownloadThread.start();
        }
        // With START_NOT_STICKY the service is not restarted with a null intent if its process is
        // killed.
        return Service.START_NOT_STICKY;
    }

    // Return false when validate failed.
    private boolean validateLocalFileNotExist()
    {
        File file = new File(mLocalApkFile);

        if (file.exists())
        {
            // Returns false when an old file exists but cannot be deleted, which aborts setup.
            return file.delete();
        }

        return true;
    }

    // Return null if validate failed.
    private String validateLocalFileName()
    {
        String downloadPath;
        try
        {
            downloadPath = getDownloadPath();

            // Produces a path such as <Downloads>/app.apk; null when the folder cannot be created
            // or the path lookup throws.
            if (createDir(downloadPath))
            {
                return downloadPath + "/" + mApkFile;
            } else
            {
                return null;
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return null;
    }

    private boolean createDir(String dirPath)
    {
        File dir = new File(dirPath);

        if (!dir.exists())
        {
            return dir.mkdirs();
        }

        return true;
    }

    private String getDownloadPath()
    {
        // Uses the shared Downloads folder when external storage is mounted, otherwise an Apk
        // folder in the app's cache directory.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {// 外部储存可用
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
        } else
        {
            return getApplicationContext().getCacheDir().getPath() + "/Apk";
        }

    }

    // Return false when validate failed.
    private boolean validateApkUrl()
    {
        if (mApkUrl == null)
        {
            return false;
        }

        // Trims the stored field itself, so later steps use the trimmed URL.
        mApkUrl = mApkUrl.trim();

        if (mApkUrl.length() == 0)
        {
            return false;
        }

        return true;
    }

    // Return null if validate failed.
    private String getApkName(String apkInternetFile)
    {
        int clip = apkInternetFile.lastIndexOf("/");

        if (clip < 0)
        {
            return null;
        }

        String apkName = apkInternetFile.substring(clip + 1).trim();

        return apkName;
    }

    @Override
    public void onDestroy()
    {
        Log.d(LOG_TAG, "DownloadApkService onDestroy begin");

        if (mDownloadThread != null)
        {
            // DownloadTask stops polling and reporting at its next pass once mStopFlag is set.
            mStopFlag = true;
            try
            {
                // Blocks the main thread until the setup thread ends; the DownloadTask it started
                // is a separate thread and is not joined here.
                mDownloadThread.join();
            } catch (InterruptedException e)
            {
                e.printStackTrace();
            }

            mDownloadThread = null;
        }

        Log.d(LOG_TAG, "DownloadApkService onDestroy");
        super.onDestroy();
    }

    private void sendDownloadBoardcast()
    {
        // Only receivers registered with LocalBroadcastManager in this process, such as
        // AppUpdateUtils' downloadReceiver, get this intent.
        Intent intent = new Intent(AppUpdateUtils.ACTION_DOWNLOAD_PROGRESS);
        intent.putExtra(AppUpdateUtils.KEY_FILE_NAME, mLocalApkFile);
        intent.putExtra(AppUpdateUtils.KEY_FILE_TOTAL, totalBytes);
        intent.putExtra(AppUpdateUtils.KEY_FILE_DOWNLOAD, downloadedBytes);
        intent.putExtra(AppUpdateUtils.KEY_FILE_DOWNLOAD_FLAG, currentDownloadFlag);

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    class DownloadTask extends Thread
    {
        private int blockSize;

        private String filePath;
        private int threadNum;
        private String downloadUrl;

        public DownloadTask(String downloadUrl, int threadNum, String fileptah)
        {
            this.downloadUrl = downloadUrl;
            this.threadNum = threadNum;
            this.filePath = fileptah;
        }

        public void run()
        {

            FileDownloadThread[] threads = new FileDownloadThread[threadNum];
            try
            {
                URL url = new URL(downloadUrl);
                Log.d("ApkDownload", "download file http path:" + downloadUrl);
                URLConnection conn = url.openConnection();

                // getContentLength returns -1 when the server sends no length; zero or unknown
                // size is reported as failure, with totalBytes still 0 in that broadcast.
                int fileSize = conn.getContentLength();
                if (fileSize <= 0)
                {
                    // Toast must be shown from the main thread
                    new Handler(Looper.getMainLooper()).post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Toast.makeText(DownloadApkService.this, "读取源文件失败!", Toast.LENGTH_LONG).show();
                        }
                    });
                    currentDownloadFlag = DOWNLOAD_FLAG_FAILED;
                    sendDownloadBoardcast();
                    return;
                }

                totalBytes = fileSize;

                // Ceiling division so the blocks cover the whole file: 10 bytes over 3 threads
                // gives 10 / 3 + 1 = 4, so blocks of 4, 4 and 4 span 12 bytes, while 9 bytes gives
                // exactly 3 each.
                blockSize = fileSize % threadNum == 0 ? fileSize / threadNum : fileSize / threadNum + 1;
                Log.d(LOG_TAG, "fileSize:" + fileSize + "  blockSize:" + blockSize);

                File file = new File(filePath);
                for (int i = 0; i < threads.length; i++)
                {
                    // Each worker gets the shared file, the block size and a 1-based index.
                    threads[i] = new FileDownloadThread(url, file, blockSize, (i + 1));
                    threads[i].setName("Thread:" + i);
                    threads[i].start();
                }

                boolean isfinished = false;
                int downloadedAllSize = 0;

                // Each pass recomputes the total from zero and marks the download finished only
                // when every worker reports completion; the FINISH broadcast goes out on that pass
                // before the loop exits.
                while (!isfinished && !mStopFlag)
                {
                    isfinished = true;
                    downloadedAllSize = 0;
                    for (int i = 0; i < threads.length; i++)
                    {
                        downloadedAllSize += threads[i].getDownloadLength();
                        if (!threads[i].isCompleted())
                        {
                            isfinished = false;
                        }
                    }

                    downloadedBytes = downloadedAllSize;

                    if (isfinished)
                    {
                        currentDownloadFlag = DOWNLOAD_FLAG_FINISH;
                    } else
                    {
                        currentDownloadFlag = DOWNLOAD_FLAG_DOWNLOADING;
                    }

                    sendDownloadBoardcast();

                    // Limits broadcasts to about one per second; an interrupt here lands in the
                    // InterruptedException catch, which sends no broadcast.
                    Thread.sleep(1000);

                }
                Log.d(LOG_TAG, " all of downloadSize:" + downloadedAllSize);
            } catch (MalformedURLException e)
            {
                e.printStackTrace();
                currentDownloadFlag = DOWNLOAD_FLAG_FAILED;
                sendDownloadBoardcast();
            } catch (IOException e)
            {
                e.printStackTrace();
                currentDownloadFlag = DOWNLOAD_FLAG_FAILED;
                sendDownloadBoardcast();
            } catch (InterruptedException e)
            {
                e.printStackTrace();
            } finally
            {
                // Runs on every exit path, including stop and errors, so the service and its
                // onDestroy follow the end of the task.
                DownloadApkService.this.stopSelf();
            }

        }
    }

}
