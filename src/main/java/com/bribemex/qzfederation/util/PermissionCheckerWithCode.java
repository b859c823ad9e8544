/*
 * Adds to PermissionChecker a request method that takes a caller-chosen request code, so the
 * activity's permission-result callback receives that code. The activity passed to the method is
 * used rather than the constructor's.
 */
package com.bribemex.qzfederation.util;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;

import com.werb.permissionschecker.PermissionChecker;

public class PermissionCheckerWithCode extends PermissionChecker {

    public PermissionCheckerWithCode(Activity activity) {
        super(activity);
    }

    public  void requestPermissions( int code, Activity activity, String[] permission){
        ActivityCompat.requestPermissions(activity, permission
                , code);
    }
}
