/*
 * Static getters and setters on the default MMKV instance for strings, booleans and ints; each
 * getter returns its default when the key has no value.
 */
package com.ckr.common.util;

import com.tencent.mmkv.MMKV;

/**
 * 本地存储，基于 MMKV（使用前由 Application 调用 MMKV.initialize）
 */
public class MMKVHelper {
    private static final String KEY_REPORT_DATA = "reportData";

    public static String getString(String key, String defValue) {
        // Each call fetches MMKV.defaultMMKV(), so MMKV must be initialized before the first use.
        return MMKV.defaultMMKV().decodeString(key, defValue);
    }

    public static void putString(String key, String value) {
        MMKV.defaultMMKV().encode(key, value);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return MMKV.defaultMMKV().decodeBool(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        MMKV.defaultMMKV().encode(key, value);
    }

    public static int getInt(String key, int defValue) {
        return MMKV.defaultMMKV().decodeInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        MMKV.defaultMMKV().encode(key, value);
    }

    /**
     * 清除待上报的数据
     */
    public static void clearReportData() {
        // Removes only the report data entry and leaves every other key in place.
        MMKV.defaultMMKV().removeValueForKey(KEY_REPORT_DATA);
    }
}
