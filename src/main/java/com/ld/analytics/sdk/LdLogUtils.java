/*
 * Writes the module's debug messages to logcat under one fixed tag, but only while the manager's
 * log switch is on or the app is debuggable.
 */
package com.ld.analytics.sdk;

import android.util.Log;

/**
 * Debug log of the LD analytics module; prints only when logging was switched on with
 * LdAnalyticsSdkMgr.isShowLog(true) or the app is debuggable.
 */
public class LdLogUtils {
    private static final String TAG = "LdAnalyticsSDK";

    public static void d(String msg) {
        LdAnalyticsSdkMgr mgr = LdAnalyticsSdkMgr.getInstance();
        if (mgr.isShowLog() || mgr.isDebug()) {
            Log.d(TAG, msg);
        }
    }
}
