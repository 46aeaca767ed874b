/*
 * Clock value the request signs carry as "time".
 */
package com.zk.chameleon.channel.utils;

/**
 * Time values sent to the server.
 */
public class TimeUtil {

    /**
     * The current Unix time in seconds, as text.
     */
    public static String unixTimeString() {
        // Integer division truncates: 1999 ms gives "1".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }
}
