package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for MMKV: the served library's native part can't load on the JVM. Only the members
 * that MMKVHelper calls, stored for real in a SharedPreferences file named "mmkv".
 */
public class MMKV {
    private static MMKV sDefault;
    private final SharedPreferences mPrefs;

    private MMKV(SharedPreferences prefs) {
        mPrefs = prefs;
    }

    public static String initialize(Context context) {
        sDefault = new MMKV(context.getSharedPreferences("mmkv", Context.MODE_PRIVATE));
        return context.getFilesDir().getAbsolutePath() + "/mmkv";
    }

    public static MMKV defaultMMKV() {
        // Gives null before initialize has run in this stub, unlike MMKV, which throws
        // IllegalStateException.
        return sDefault;
    }

    public String decodeString(String key, String defaultValue) {
        return mPrefs.getString(key, defaultValue);
    }

    public boolean decodeBool(String key, boolean defaultValue) {
        return mPrefs.getBoolean(key, defaultValue);
    }

    public int decodeInt(String key, int defaultValue) {
        return mPrefs.getInt(key, defaultValue);
    }

    public boolean encode(String key, String value) {
        return mPrefs.edit().putString(key, value).commit();
    }

    public boolean encode(String key, boolean value) {
        return mPrefs.edit().putBoolean(key, value).commit();
    }

    public boolean encode(String key, int value) {
        return mPrefs.edit().putInt(key, value).commit();
    }

    public void removeValueForKey(String key) {
        mPrefs.edit().remove(key).commit();
    }
}
