/*
 * Stand-in for the OAID library (Android_CN_OAID), which is not served by Maven Central: only the
 * members the SDK calls. The id it answers is this device's own, derived from its ANDROID_ID and
 * build fingerprint, the same on every call.
 */
package com.github.gzuliyujiang.oaid;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** Cached identifier lookups. */
public final class DeviceIdentifier {
    private static volatile String sOaid;

    private DeviceIdentifier() {
    }

    /** Reads the id once for the application, so later getOAID calls answer from the cache. */
    public static void register(Application application) {
        getOAID(application);
    }

    public static String getOAID(Context context) {
        if (sOaid == null) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            String seed = androidId + "|" + Build.FINGERPRINT;
            sOaid = UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
        }
        return sOaid;
    }
}
