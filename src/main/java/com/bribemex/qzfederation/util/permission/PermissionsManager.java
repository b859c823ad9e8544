/*
 * Checks runtime permissions for an activity. When any are missing, it requests just those and
 * parks the caller's callback until the result is forwarded. Two parallel lists hold each waiting
 * callback and its set of still-missing permissions at the same index. The request method appends
 * to both lists, and notifyPermissionsChange shrinks each set, removing an entry from both lists
 * once it is settled. Both methods are synchronized on the one shared instance.
 */
package com.bribemex.qzfederation.util.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 运行时权限申请管理, 结果由Activity的onRequestPermissionsResult转交notifyPermissionsChange
 */
public class PermissionsManager {

    /**
     * Every request uses this single code, so results are matched to waiting callbacks by
     * permission name, not by code.
     */
    private static final int REQUEST_CODE = 1;
    private static PermissionsManager instance;

    //等待结果的回调及其尚未授予的权限
    private List<PermissionsResultAction> pendingActions = new ArrayList<PermissionsResultAction>();
    /**
     * This list must keep the same size and order as pendingActions; index k in one belongs to
     * index k in the other.
     */
    private List<Set<String>> pendingPermissions = new ArrayList<Set<String>>();

    public static synchronized PermissionsManager getInstance() {
        if (instance == null) {
            instance = new PermissionsManager();
        }
        return instance;
    }

    /**
     * 权限都已授予时直接回调onGranted, 否则申请缺少的权限
     * @param shouldRequest 调用方传true, 缺少的权限即弹出申请
     */
    public synchronized void requestPermissionsIfNecessaryForResult(Activity activity, String[] permissions,
                                                                    PermissionsResultAction action, boolean shouldRequest) {
        // Duplicate names in the input collapse into one entry in this set.
        Set<String> missing = new HashSet<String>();
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(activity, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permissions[i]);
            }
        }
        // When everything is granted, or the array is empty, the callback fires at once on this
        // thread, and nothing is requested or stored.
        if (missing.isEmpty()) {
            action.onGranted();
            return;
        }
        pendingActions.add(action);
        pendingPermissions.add(missing);
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), REQUEST_CODE);
    }

    /**
     * 处理申请结果: 有权限被拒绝则回调onDenied, 全部授予则回调onGranted
     */
    public synchronized void notifyPermissionsChange(String[] permissions, int[] results) {
        // Walking backwards lets entry k be removed without shifting the entries still to be
        // visited. One result can settle several callbacks that waited on the same permission.
        for (int k = pendingActions.size() - 1; k >= 0; k--) {
            PermissionsResultAction action = pendingActions.get(k);
            Set<String> missing = pendingPermissions.get(k);
            String denied = null;
            // Bounding by both arrays copes with arrays of unequal length; names not in this
            // entry's set are ignored.
            for (int i = 0; i < permissions.length && i < results.length; i++) {
                if (missing.contains(permissions[i])) {
                    if (results[i] == PackageManager.PERMISSION_GRANTED) {
                        missing.remove(permissions[i]);
                    } else if (denied == null) {
                        // Only the first denied name is reported, even if several were denied.
                        denied = permissions[i];
                    }
                }
            }
            // An entry whose permissions were not all answered in this result, and none denied,
            // stays pending for a later result.
            if (denied != null || missing.isEmpty()) {
                pendingActions.remove(k);
                pendingPermissions.remove(k);
                if (denied != null) {
                    action.onDenied(denied);
                } else {
                    action.onGranted();
                }
            }
        }
    }
}
