/*
 * Shows short toasts with the application context, from any thread.
 */
package com.ckr.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toast 工具，任意线程可调用
 */
public class ToastUtil {
    private static Context sContext;
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void init(Context context) {
        // Stores the application context; init must run before any toast call.
        sContext = context.getApplicationContext();
    }

    public static void toast(final String text) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(sContext, text, Toast.LENGTH_SHORT).show();
        } else {
            // Posts the same call to the main thread, where it takes the first branch.
            sHandler.post(() -> toast(text));
        }
    }

    public static void toast(int resId) {
        toast(sContext.getString(resId));
    }
}
