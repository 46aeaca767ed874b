/*
 * Static wrappers over android.util.Log; d and e can take a tag, i and w always use Constants.TAG.
 */
package com.zk.chameleon.channel.utils;

import android.util.Log;

import com.zk.chameleon.channel.Constants;

/**
 * The SDK's log: android.util.Log under the SDK tag, or under the tag given.
 */
public class LogUtil {

    /**
     * Protected: static use only, though subclassing stays possible.
     */
    protected LogUtil() {
    }

    public static void d(String msg) {
        d(Constants.TAG, msg);
    }

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into "null", because android.util.Log rejects a null
        // message.
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(Constants.TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(Constants.TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(Constants.TAG, String.valueOf(msg));
    }
}
