/*
 * Reads a position for the analytics module from whatever the location providers last cached,
 * without starting any new fix.
 */
package com.ld.analytics.sdk.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.ld.analytics.sdk.LdLogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Network-side data of the LD analytics module.
 */
public class NetworkUtils {

    /**
     * The last known location of any enabled provider as {"longitude", "latitude"}, or null when
     * there is none or location permission is missing.
     */
    public static Map<String, String> getLocation(Context context) {
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // getProviders(true) lists only enabled providers; the first one with a cached fix
            // wins, so an older fix from an earlier provider beats a newer fix from a later one.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    Map<String, String> map = new HashMap<>();
                    map.put("longitude", String.valueOf(location.getLongitude()));
                    map.put("latitude", String.valueOf(location.getLatitude()));
                    return map;
                }
            }
        } catch (SecurityException e) {
            LdLogUtils.d("no location permission");
        }
        return null;
    }
}
