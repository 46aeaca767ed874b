package com.zk.chameleon.channel;

/**
 * Constants shared by the channel layer.
 */
public class Constants {
    /** Log tag of the SDK. */
    public static final String TAG = "ZKChannel";
}
