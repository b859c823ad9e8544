/*
 * Process-wide application object that publishes itself through a static instance when it starts.
 * onCreate then sets up the image loader singleton with default configuration and passes this
 * context to NetRequestClient.setCookie. It also creates a "video" directory and hands its
 * absolute path to SysUtils.saveRecordPath. Separately, it keeps a list of open activities:
 * addActivity and removeActivity maintain it, and exitApp finishes every entry and empties it.
 */
package com.bribemex.qzfederation;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.bribemex.qzfederation.util.SysConst;
import com.bribemex.qzfederation.util.SysUtils;
import com.bribemex.qzfederation.util.net.NetRequestClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppApplication extends Application {

    /**
     * Assigned in onCreate, so getInstance returns null to any caller that runs before the
     * application has been created.
     */
    private static AppApplication instance;
    //当前打开的Activity
    private List<Activity> activityList = new ArrayList<Activity>();

    public static AppApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // ImageLoader display calls depend on this init, so it has to run before any screen loads
        // an image.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        //保持登录的session cookie
        NetRequestClient.setCookie(this);
        //录像保存目录
        File dir = getExternalFilesDir(null);
        // getExternalFilesDir returns null when external storage is not available, so internal app
        // storage is used instead.
        if (dir == null) {
            dir = getFilesDir();
        }
        File videoDir = new File(dir, "video");
        // The result is ignored because mkdirs also returns false when the directory already
        // exists.
        videoDir.mkdirs();
        SysUtils.saveRecordPath(videoDir.getAbsolutePath());
    }

    public SharedPreferences getSettingPreferences() {
        return getSharedPreferences(SysConst.APP_SHAREDPERFENCES_FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 图片加载配置: 加载中/空地址/失败时显示默认图
     */
    public DisplayImageOptions initUILImageDisplayConfig(int drawableRes) {
        // Uses the same drawable for the loading, empty-URI and failure states. Caching in both
        // memory and disk means a repeated URL is not fetched again.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(drawableRes)
                .showImageForEmptyUri(drawableRes)
                .showImageOnFail(drawableRes)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    /**
     * 退出应用,关闭所有Activity
     */
    public void exitApp() {
        // Iterates over a copy so that a finishing activity can call removeActivity without
        // changing the list being looped over.
        List<Activity> list = new ArrayList<Activity>(activityList);
        for (int i = 0; i < list.size(); i++) {
            list.get(i).finish();
        }
        // Cleared after the loop so no activity references are left, even ones that did not remove
        // themselves.
        activityList.clear();
    }
}
