/*
 * Thin wrapper over the Sensors Data analytics SDK. init starts the SDK with options built from
 * SERVER_URL. Every other method goes through the SDK's shared instance to record a named event,
 * bind a login name or read the anonymous id.
 */
package com.elnora.yxc.util;

import android.content.Context;

import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

/**
 * 神策埋点
 */
public class SensorsDataUtil {
    // 数据接收地址，未配置时只在本地记录
    private static final String SERVER_URL = "";

    /**
     * Call this before the tracking methods so the shared instance is built from these options.
     */
    public static void init(Context context) {
        SensorsDataAPI.startWithConfigOptions(context, new SAConfigOptions(SERVER_URL));
    }

    public static void trackInstallEvent() {
        SensorsDataAPI.sharedInstance().track("AppInstall");
    }

    public static void trackLoginAccountInputEvent() {
        SensorsDataAPI.sharedInstance().track("LoginAccountInput");
    }

    public static void trackLoginPasswordInputEvent() {
        SensorsDataAPI.sharedInstance().track("LoginPasswordInput");
    }

    public static void trackLoginEvent(String userName) {
        // Ties the events that follow to userName instead of to the anonymous id.
        SensorsDataAPI.sharedInstance().login(userName);
    }

    public static String getAnonymousId() {
        return SensorsDataAPI.sharedInstance().getAnonymousId();
    }
}
