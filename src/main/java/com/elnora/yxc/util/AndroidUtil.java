/*
 * Location and settings shortcuts: isLocationEnable reports whether GPS or network location is on,
 * treating a missing location service as off; the other two open the system location settings or
 * this app's details page through startActivityForResult, so the caller's onActivityResult gets
 * the given request code when the user returns.
 */
package com.elnora.yxc.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;

public class AndroidUtil {

    /**
     * 位置服务（GPS 或网络定位）是否打开
     */
    public static boolean isLocationEnable(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either provider is enough; with both off the result is false.
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * 打开位置服务设置页
     */
    public static void toLocationSetting(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode);
    }

    /**
     * 打开本应用的详情页（权限设置）；requestCode 小于 0 时不等待结果
     */
    public static void toApplicationDetail(Activity activity, int requestCode) {
        // The package Uri selects this app's own page rather than the general app list.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, requestCode);
    }
}
