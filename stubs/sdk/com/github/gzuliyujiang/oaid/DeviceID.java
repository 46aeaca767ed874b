/*
 * Stand-in for the OAID library (Android_CN_OAID), which is not served by Maven Central: only the
 * members the SDK calls. The id it answers is this device's own (see DeviceIdentifier).
 */
package com.github.gzuliyujiang.oaid;

import android.content.Context;

/** One-shot OAID lookup with a result callback. */
public final class DeviceID {

    private DeviceID() {
    }

    /** Answers on the calling thread with this device's id. */
    public static void getOAID(Context context, IGetter getter) {
        // Always answers at once through onOAIDGetComplete; the library looks the id up from the
        // device maker's service and can answer onOAIDGetError instead.
        getter.onOAIDGetComplete(DeviceIdentifier.getOAID(context));
    }
}
