/*
 * Names the SharedPreferences file and the keys that SysUtils reads and writes in it. The keys
 * cover login state, user id, user name, password, the remember-password flag, the upload and read
 * flags, phone, and cached picture and recording paths.
 */
package com.bribemex.qzfederation.util;

public class SysConst {
    //SharedPreferences文件名
    public static final String APP_SHAREDPERFENCES_FILE_NAME = "setting";
    //是否已登录
    public static final String KEY_ISLOGINED = "isLogined";
    //营区id
    public static final String KEY_USERID = "userId";

    public static final String KEY_USERNAME = "userName";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_REMEBER_PWD = "isRemeberPwd";
    public static final String KEY_IS_Upload = "isUpload";
    public static final String KEY_IS_READ = "isRead";
    //手机号
    public static final String KEY_USERPHONE = "userPhone";
    //保存缓存图片的路径
    public static final String KEY_PIC_PATH = "picPath";
    //保存录像的路径
    public static final String KEY_RECORD_PATH = "recordPath";
}
