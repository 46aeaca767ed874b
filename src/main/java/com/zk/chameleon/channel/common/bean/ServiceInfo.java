/*
 * Builds request maps in three steps: getServerPublicParams starts a sorted map, the caller adds
 * its own entries, then putSign adds "sign" computed over everything else. getSign reads SdkInfo's
 * app key on each call, and the public parameters read its app id and channel, so SdkInfo must be
 * initialised first; the V2 variant does that with a context. Nested values go through sorted() so
 * their JSON text, and so the sign, does not depend on insertion order.
 */
package com.zk.chameleon.channel.common.bean;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zk.chameleon.channel.utils.EncryptUtil;
import com.zk.chameleon.channel.utils.TimeUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The public parameters and the sign of the SDK's server requests.
 * <p/>
 * Public parameters: app_id (ZK_APPID), ad_id (the union channel) and time (Unix seconds).
 * Sign: every entry but "sign", sorted by key, written "key=value" and joined by "&", with
 * ZK_APPKEY appended, then MD5 in lower-case hex. A nested map or list is written as JSON with
 * its map keys sorted, so the same content always gives the same sign.
 */
public class ServiceInfo {
    /** A channel id handed out at run time; -1 = unset (SdkInfo then reads ZK_Channel). */
    public static int DYNAMIC_ID = -1;

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /**
     * A fresh, mutable map of the public parameters.
     */
    public static Map<String, Object> getServerPublicParams() {
        // A TreeMap keeps keys sorted, and each call gets its own map, so callers may add entries
        // without touching other requests.
        Map<String, Object> params = new TreeMap<>();
        params.put("app_id", SdkInfo.getInstance().getAppId());
        params.put("ad_id", SdkInfo.getInstance().getUnionChannel());
        // Whole seconds as text, taken at build time, so the map should be signed and sent soon
        // after it is made.
        params.put("time", TimeUtil.unixTimeString());
        return params;
    }

    /**
     * The public parameters for requests that carry nested maps; the context makes sure the
     * meta-data can be read.
     */
    public static Map<String, Object> getServerPublicParamsV2(Context context) {
        SdkInfo.getInstance().init(context);
        return getServerPublicParams();
    }

    public static String getSign(Map<String, Object> params) {
        StringBuilder text = new StringBuilder();
        // Copying into a TreeMap sorts the keys however the caller's map is ordered, and skipping
        // "sign" lets a map that was already signed be signed again; {time=100, app_id=7, sign=x}
        // gives "app_id=7&time=100" followed by the app key.
        for (Map.Entry<String, Object> entry : new TreeMap<>(params).entrySet()) {
            if ("sign".equals(entry.getKey())) {
                continue;
            }
            if (text.length() > 0) {
                text.append('&');
            }
            Object value = entry.getValue();
            // Scalars go through StringBuilder.append(Object), so a null value becomes the text
            // "null". Maps and lists become compact JSON: {b=1, a=2} is written
            // "{\"a\":2,\"b\":1}".
            text.append(entry.getKey()).append('=')
                    .append(value instanceof Map || value instanceof Collection ? GSON.toJson(sorted(value)) : value);
        }
        // The app key is appended with no separator, straight after the last value.
        text.append(SdkInfo.getInstance().getUnionAppKey());
        return EncryptUtil.md5(text.toString());
    }

    /**
     * Puts "sign" into the given map and returns that same map.
     */
    public static Map<String, Object> putSign(Map<String, Object> params) {
        params.put("sign", getSign(params));
        return params;
    }

    /**
     * putSign for maps holding nested maps (auth_info, client_info, pay_info).
     */
    public static Map<String, Object> putSignV2(Map<String, Object> params) {
        // Same result as putSign, because getSign already serialises nested maps.
        return putSign(params);
    }

    /**
     * Copies recursively: every map becomes a TreeMap with String keys and every collection
     * becomes a list in its own iteration order. Two keys whose String.valueOf is equal collapse
     * into one, and the later one wins.
     */
    private static Object sorted(Object value) {
        if (value instanceof Map) {
            Map<String, Object> map = new TreeMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put(String.valueOf(entry.getKey()), sorted(entry.getValue()));
            }
            return map;
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object item : (Collection<?>) value) {
                list.add(sorted(item));
            }
            return list;
        }
        return value;
    }
}
