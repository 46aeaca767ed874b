/*
 * Wraps a channel's login code in the JSON shape that channels return through IDispatcherCb.
 */
package com.zk.chameleon.channel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON results channels report through IDispatcherCb.
 */
public class JsonMaker {

    /**
     * The login result of a channel: {"code": code}, which the SDK exchanges with its server.
     */
    public static JSONObject makeLoginResponse(String code) {
        JSONObject result = new JSONObject();
        // A null code leaves the result as {}, because put with a null value removes the key
        // instead of throwing.
        try {
            result.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
