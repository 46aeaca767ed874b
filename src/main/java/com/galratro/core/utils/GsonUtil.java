/*
 * Parses JSON text with a new Gson instance on each call.
 */
package com.galratro.core.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * JSON helpers over Gson.
 */
public class GsonUtil {

    /**
     * A flat JSON object as a map of texts; throws on text that is no JSON object.
     */
    public static Map<String, String> getJsonMap(String json) {
        // The anonymous TypeToken subclass keeps Map<String, String> past erasure; a nested object
        // or array as a value throws.
        return new Gson().fromJson(json, new TypeToken<Map<String, String>>() {
        }.getType());
    }
}
