// Stand-in for the LD channel SDK (sign-in and billing), which cannot be had: the app's ids given to init.
package com.ld.sdk;

/**
 * The app's LD ids, handed to {@link LdSdkManger#init}.
 */
public class LdInfo {
    public String gameId;
    public String channel;
    public String sunChannel;
    public String appSecret;
}
