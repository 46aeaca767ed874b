/*
 * Sorting helper that answers empty maps itself and hands everything else to
 * H5TsServerGameActivity.
 */
package com.zk.chameleon.channel.utils;

import com.zk.chameleon.ts.H5TsServerGameActivity;

import java.util.Map;
import java.util.TreeMap;

/**
 * Map helpers for building signed requests.
 */
public class MapUtil {

    /**
     * A copy sorted by key (H5TsServerGameActivity.sortMapByKey); an empty map gives an empty copy,
     * null gives null.
     */
    public static Map<String, Object> sortMapByKey(Map<String, Object> map) {
        // Empty input gets a fresh TreeMap here and never reaches H5TsServerGameActivity.
        if (map != null && map.isEmpty()) {
            return new TreeMap<>();
        }
        return H5TsServerGameActivity.sortMapByKey(map);
    }
}
