/*
 * Process-wide setup plus a registry of open activities. onCreate stores the instance for
 * getContext(), initializes MMKV storage, toasts and the analytics helper, then creates the WeChat
 * API and registers the app id with it. Activities are added and removed through the package-level
 * methods in the order they open, and finishActivity finishes the most recently added ones.
 */
package com.elnora.yxc;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.ckr.common.util.ToastUtil;
import com.elnora.yxc.util.SensorsDataUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {
    public static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * Shared WeChat API, null until onCreate has run.
     */
    public static IWXAPI mWxApi;
    private static MyApplication sInstance;
    // 打开中的页面，最后打开的在最后
    private static final List<Activity> sActivities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        MMKV.initialize(this);
        ToastUtil.init(this);
        SensorsDataUtil.init(this);
        mWxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        mWxApi.registerApp(WX_APP_ID);
    }

    public static Context getContext() {
        return sInstance;
    }

    static void addActivity(Activity activity) {
        sActivities.add(activity);
    }

    static void removeActivity(Activity activity) {
        sActivities.remove(activity);
    }

    /**
     * 关闭所有页面
     */
    public static void finishAllActivity() {
        // Passing the full size makes the start index zero, so every tracked activity is finished.
        finishActivity(sActivities.size());
    }

    /**
     * 关闭最上面的 hierarchy 个页面
     */
    public static void finishActivity(int hierarchy) {
        int size = sActivities.size();
        // Iterates over a copy so the loop is unaffected if the list changes while activities
        // finish; Math.max clamps the start, so with 3 open and hierarchy 5 all 3 are finished,
        // and hierarchy 0 finishes none.
        for (Activity activity : new ArrayList<>(sActivities.subList(Math.max(0, size - hierarchy), size))) {
            activity.finish();
        }
    }
}
