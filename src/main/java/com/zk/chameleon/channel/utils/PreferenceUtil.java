/*
 * Static reads and writes on one private SharedPreferences file. Every call fetches the file
 * through the context, and the platform caches it after the first load.
 */
package com.zk.chameleon.channel.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's one SharedPreferences file (both PreferenceUtil names read and write it). Missing keys
 * read as false, "" and 0.
 */
public class PreferenceUtil {
    private static final String FILE = "zk_sdk_prefs";

    protected PreferenceUtil() {
    }

    private static SharedPreferences prefs(Context context) {
        // MODE_PRIVATE: only this app's uid can read the file.
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // sees the new value.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        // Putting null removes the key, and the next getString then returns "".
        prefs(context).edit().putString(key, value).apply();
    }

    public static long getLong(Context context, String key) {
        return prefs(context).getLong(key, 0);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }
}
