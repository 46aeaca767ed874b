/*
 * Counts per key in a static map, so limits last until the process dies.
 */
package com.zk.chameleon.channel.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Limits how often a sensitive call (device ids, OAID) may run in this process.
 */
public class MultiMethodLimiter {
    /**
     * Plain HashMap, safe here only because every access goes through the synchronized method.
     */
    private static final Map<String, Integer> COUNTS = new HashMap<>();

    /**
     * True, and counted, while the key has been allowed fewer than maxTimes times; false after.
     */
    public static synchronized boolean checkInvocation(String methodKey, int maxTimes) {
        Integer count = COUNTS.get(methodKey);
        int times = count == null ? 0 : count;
        // A maxTimes of 0 or less always refuses. With maxTimes 2 the calls answer true, true,
        // false, false…
        if (times >= maxTimes) {
            return false;
        }
        // Only allowed calls are counted, so refusals never push the count past maxTimes.
        COUNTS.put(methodKey, times + 1);
        return true;
    }
}
