/*
 * Static logging shortcuts over android.util.Log.
 */
package com.ckr.logger.log;

import android.util.Log;

/**
 * 日志工具，输出到 android.util.Log
 */
public class CommonLogger {

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into the text null.
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
