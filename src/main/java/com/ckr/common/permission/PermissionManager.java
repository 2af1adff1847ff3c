/*
 * Thin wrappers over the support library's runtime permission check and request.
 */
package com.ckr.common.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * 运行时权限
 */
public class PermissionManager {

    /**
     * 所有权限都已授予时为 true
     */
    public static boolean hasPermissionGranted(Context context, String... permissions) {
        // Stops at the first permission not granted; an empty list returns true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermission(Activity activity, int requestCode, String... permissions) {
        // The result arrives later in the activity's onRequestPermissionsResult under the same
        // requestCode.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
