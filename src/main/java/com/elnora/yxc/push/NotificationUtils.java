/*
 * Notification helpers: one reports whether this app's notifications are allowed, the other opens
 * the system notification settings page for this package so the user can turn them on; nothing
 * here waits for or reports the user's choice.
 */
package com.elnora.yxc.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;

public class NotificationUtils {

    public static boolean areNotificationsEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * 打开本应用的通知设置，由用户开启通知
     */
    public static void requestNotificationPermission(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        // The package extra selects this app's page in the settings screen.
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        activity.startActivity(intent);
    }
}
