/*
 * Static helpers in three groups: string checks, device and package queries, and reads and writes
 * of the preferences from AppApplication.getSettingPreferences(). Each save method opens an
 * editor, puts one or two values under a SysConst key and commits. Each getter returns a fixed
 * default when the key was never saved: "" for strings, false for booleans, and "2" for the upload
 * and read flags. fileToBase64 returns null when the file cannot be read.
 */
package com.bribemex.qzfederation.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import com.bribemex.qzfederation.AppApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SysUtils {

    /**
     * 验证是否为空字符串
     */
    public static boolean isEmpty(String str){
        boolean isEmpty = false;
        // Null, empty, whitespace-only and the text "null" after trimming all count as empty. For
        // example, "  null " gives true and " a " gives false.
        if(str == null || str.length() == 0 || str.trim().length() == 0 || "".equals(str.trim()) || "null".equals(str.trim())){
            isEmpty = true;
        }
        return isEmpty;
    }

    /**
     * 验证是否是合法的标签和别名
     * @param str
     * @return
     */
    public static  boolean isValidTagAndAlias(String str){
        // Allows letters, digits, underscore, hyphen and characters in the CJK range. Because of
        // {0,}, the empty string also matches. The pattern is compiled on every call.
        Pattern p = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_-]{0,}$");
        Matcher m = p.matcher(str);
        return m.matches();
    }
    /**
     * Name of the manifest meta-data entry that getAppKey reads.
     */
    public static final String KEY_APP_KEY = "JPUSH_APPKEY";
    /**
     * 读取AppKey
     * @param context
     * @return
     */
    public static String getAppKey(Context context) {
        Bundle metaData = null;
        String appKey = null;
        try {
            // GET_META_DATA is needed, or ApplicationInfo.metaData is not filled in.
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (null != ai) {
                metaData = ai.metaData;
            }
            if (null != metaData) {
                appKey = metaData.getString(KEY_APP_KEY);
                // Only a value of exactly 24 characters is returned; a missing entry or any other
                // length gives null.
                if ((null == appKey) || appKey.length() != 24) {
                    appKey = null;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {

        }
        // Also null when the package lookup throws, since that exception is ignored.
        return appKey;
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager conn = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conn.getActiveNetworkInfo();
        // False both when there is no active network and when the active one is not connected yet.
        return (info != null && info.isConnected());
    }

    /**
     * 获取设备号
     * @param context
     * @param IMEI
     * @return
     */
    public static String getImei(Context context, String IMEI) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // The argument is a fallback that is returned unchanged only when this lookup throws;
            // the error is logged.
            IMEI = telephonyManager.getDeviceId();
        } catch (Exception e) {
            Log.e(SysUtils.class.getSimpleName(), e.getMessage());
        }
        return IMEI;
    }

    /**
     * 保存营区ID
     * @param userId
     */
    public static void saveUserId(String userId){
        // The preferences come from the application singleton, so these helpers need no Context
        // argument.
        SharedPreferences sharedPreferences = AppApplication.getInstance().getSettingPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SysConst.KEY_USERID,userId);
        // commit writes before returning; its boolean result is not checked here or in the other
        // save methods.
        editor.commit();
    }

    public static String getLoginedUserId(){
        SharedPreferences sharedPreferences = AppApplication.getInstance().getSettingPreferences();
        // Returns "" when no id has been saved.
        String userId = sharedPreferences.getString(SysConst.KEY_USERID, "");
        return userId;
    }

    /**
     * 保存用户名
     * @param userName
     */
    public static void saveUserName(String userName){
        SharedPreferences sharedPreferences = AppApplication.getInstance().getSettingPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SysConst.KEY_USERNAME,userName);
        editor.commit();
    }
    /**
     * 保存是否记住密码
     * @param isRemeber
     */
    public static void saveRemeberPwd(boolean isRemeber){
        SharedPreferences sharedPreferences = AppApplication.getInstance().getSettingPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(SysConst.KEY_REMEBER_PWD,isRemeber);
        editor.commit();
    }
    /**
     * 获取是否记住密码
     * @return
     */
    public static boolean isRemeberPwd(){
        SharedPreferences sharedPreferences = AppApplication.getInstance().getSettingPreferences();
        // Defaults to false, so nothing is remembered until saveRemeberPwd(true) has been stored.
        boolean isRemeber = sharedPreferences.getBoolean(SysConst.KEY_REMEBER_PWD, false);
        return isRemeber;
    }
    /**
     * 获取登录手机号
     */
    public static String getUserPhone(){
        SharedPreferences sharedPreferences = AppApplication.getInstance().getSettingPreferences();
        String phone = sharedPreferences.getString(SysConst.KEY_USERPHONE, "");
        return phone;
    }
    /**
     * 保存是有上传权限,是否已读
     */
    public static void saveIsUploadAndIsRead(String isUpload,String isRead){
        SharedPreferences sharedPreferences = AppApplication.getInstance().getSettingPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Both flags are written in one commit, so they are stored together.
        editor.putString(SysConst.KEY_IS_Upload,isUpload);
        editor.putString(SysConst.KEY_IS_READ,isRead);
        editor.commit();
    }

    /**
     *是否上传信息
     * @return
     */
    public static String isUpload(){
        SharedPreferences sharedPreferences = AppApplication.getInstance().getSettingPreferences();
        // "2" is returned when nothing was saved; the value stays a string and is not parsed.
        String isUpload = sharedPreferences.getString(SysConst.KEY_IS_Upload, "2");
        return isUpload;
    }

    public static String isRead(){
        SharedPreferences sharedPreferences = AppApplication.getInstance().getSettingPreferences();
        String isRead = sharedPreferences.getString(SysConst.KEY_IS_READ, "2");
        return isRead;
    }
    //获取用户名
    public static String getUserName(){
        SharedPreferences sharedPreferences = AppApplication.getInstance().getSettingPreferences();
        String userName = sharedPreferences.getString(SysConst.KEY_USERNAME, "");
        return userName;
    }

    /**
     * 保存密码
     * @param password
     */
    public static void saveUserPassword(String password){
        SharedPreferences sharedPreferences = AppApplication.getInstance().getSettingPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SysConst.KEY_PASSWORD,password);
        editor.commit();
    }
    public static String getLoginedPassword(){
        SharedPreferences sharedPreferences = AppApplication.getInstance().getSettingPreferences();
        String password = sharedPreferences.getString(SysConst.KEY_PASSWORD, "");
        return password;
    }
    public static void saveLoginedFlag(boolean isLogined){
        SharedPreferences sharedPreferences = AppApplication.getInstance().getSettingPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(SysConst.KEY_ISLOGINED,isLogined);
        editor.commit();
    }
    public static boolean isLogined(){
        SharedPreferences sharedPreferences = AppApplication.getInstance().getSettingPreferences();
        // Stays false until saveLoginedFlag(true) has been committed.
        boolean isLogined = sharedPreferences.getBoolean(SysConst.KEY_ISLOGINED, false);
        return isLogined;
    }

    public static void savePicPath(String path){
        SharedPreferences sharedPreferences = AppApplication.getInstance().getSettingPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SysConst.KEY_PIC_PATH,path);
        editor.commit();
    }

    public static String getCachePicPath(){
        SharedPreferences sharedPreferences = AppApplication.getInstance().getSettingPreferences();
        // Gives "" rather than null when no path was saved.
        String picPath = sharedPreferences.getString(SysConst.KEY_PIC_PATH, "");
        return picPath;
    }
    public static void saveRecordPath(String path){
        SharedPreferences sharedPreferences = AppApplication.getInstance().getSettingPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SysConst.KEY_RECORD_PATH,path);
        editor.commit();
    }

    public static String getCacheVideoPath(){
        SharedPreferences sharedPreferences = AppApplication.getInstance().getSettingPreferences();
        // Gives "" rather than null when no path was saved.
        String recordPath = sharedPreferences.getString(SysConst.KEY_RECORD_PATH, "");
        return recordPath;
    }

    public static void savePushAliasAndTagsFlag(String userId){
        SharedPreferences sharedPreferences = AppApplication.getInstance().getSettingPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The user id itself is the key in the same file, so each id gets its own flag, which is
        // set to true.
        editor.putBoolean(userId,true);
        editor.commit();
    }

    public static boolean isSetedAliasAndTags(String userId){
        SharedPreferences sharedPreferences = AppApplication.getInstance().getSettingPreferences();
        // False for any id never passed to savePushAliasAndTagsFlag.
        boolean isSeted = sharedPreferences.getBoolean(userId, false);
        return isSeted;
    }
    /**
     * 是否有可处理拍照的应用
     * @param context
     * @return
     */
    public static boolean hasCamera(Context context){
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE);
        List<ResolveInfo> list = packageManager.queryIntentActivities( intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        // True when at least one activity can handle the image-capture intent.
        return list.size() > 0;
    }
    /**
     * 根据包名启动应用程序
     * @param context
     * @param packagename
     */
    public static void doStartApplicationWithPackageName(Context context, String packagename) {
        Intent resolveIntent = context.getPackageManager().getLaunchIntentForPackage(packagename);
        // 未安装或没有启动入口时不启动
        if (resolveIntent == null) {
            return;
        }
        context.startActivity(resolveIntent);
    }

    /**
     * 文件转Base64字符串
     * @param file
     * @return
     */
    public static String fileToBase64(File file) {
        String base64 = null;
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // The whole file is read in one call into a buffer sized by available(), and only the
            // count actually read is encoded. An empty file gives "".
            byte[] bytes = new byte[in.available()];
            int length = in.read(bytes);
            // With DEFAULT flags the encoder wraps output lines, so the result contains line
            // breaks.
            base64 = Base64.encodeToString(bytes, 0, length, Base64.DEFAULT);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null){
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Null if opening or reading failed; the stream is closed whenever it was opened.
        return base64;
    }

}
