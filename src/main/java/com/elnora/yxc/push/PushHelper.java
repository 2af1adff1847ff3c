/*
 * For logout, cancels every notification this app is showing and clears the stored push id under
 * key cid; it uses the context stored by MyApplication.onCreate, so it works without an activity
 * once that has run.
 */
package com.elnora.yxc.push;

import android.app.NotificationManager;
import android.content.Context;

import com.ckr.common.util.MMKVHelper;
import com.elnora.yxc.MyApplication;

public class PushHelper {

    /**
     * 退出登录时清除推送：移除已显示的通知和本机推送 id
     */
    public static void clearPush() {
        Context context = MyApplication.getContext();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        MMKVHelper.putString("cid", null);
    }
}
