/* Stand-in for PermissionChecker (com.werb.permissionschecker), not served here: finds the missing
 * runtime permissions, asks for them with request code 0, reads the results, and offers the app's
 * settings page when some were refused. */
package com.werb.permissionschecker;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

public class PermissionChecker {

    private static final int REQUEST_CODE = 0;

    private final Activity activity;
    private String[] lackPermissions = new String[0];

    public PermissionChecker(Activity activity) {
        this.activity = activity;
    }

    /** True when any of the permissions is not granted; remembers the missing ones. */
    public boolean isLackPermissions(String[] permissions) {
        List<String> lack = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                lack.add(permission);
            }
        }
        lackPermissions = lack.toArray(new String[lack.size()]);
        return lackPermissions.length > 0;
    }

    /** Asks for the permissions the last isLackPermissions found missing. */
    public void requestPermissions() {
        if (lackPermissions.length > 0) {
            ActivityCompat.requestPermissions(activity, lackPermissions, REQUEST_CODE);
        }
    }

    /** An empty result (request interrupted) counts as not granted. */
    public boolean hasAllPermissionsGranted(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void showDialog() {
        new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("当前应用缺少必要权限,请点击\"设置\"-\"权限\"打开所需权限.")
                .setNegativeButton("取消", null)
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivity(intent);
                    }
                })
                .show();
    }
}
