// Stand-in for the LD analytics engine core, which cannot be had: its logger.
package com.ld.analytics.sdk;

import android.util.Log;

/**
 * The engine's error log.
 */
public class SALog {
    private static final String TAG = "SA";

    public static void printStackTrace(Throwable throwable) {
        Log.e(TAG, Log.getStackTraceString(throwable));
    }
}
