/*
 * A single helper that calls AndroidUtil.toApplicationDetail with the given activity and -1.
 */
package com.elnora.yxc.util;

import android.app.Activity;

public class SystemPermissionUtil {

    /**
     * 打开本应用的权限设置
     */
    public static void goToSetting(Activity activity) {
        AndroidUtil.toApplicationDetail(activity, -1);
    }
}
