// Stand-in for the LD analytics engine core, which cannot be had: its JSON helper.
package com.ld.analytics.sdk.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * JSON helpers of the engine.
 */
public class JSONUtils {

    /** Copies every key of source into dest; a key present in both takes source's value. */
    public static void mergeJSONObject(JSONObject source, JSONObject dest) throws JSONException {
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            dest.put(key, source.get(key));
        }
    }
}
