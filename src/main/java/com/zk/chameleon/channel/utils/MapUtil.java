package com.zk.chameleon.channel.utils;

import com.zk.chameleon.ts.H5TsServerGameActivity;

import java.util.Map;

/**
 * Map helpers for building signed requests.
 */
public class MapUtil {

    /**
     * A copy sorted by key; null for a null or empty map (H5TsServerGameActivity.sortMapByKey).
     */
    public static Map<String, Object> sortMapByKey(Map<String, Object> map) {
        return H5TsServerGameActivity.sortMapByKey(map);
    }
}
