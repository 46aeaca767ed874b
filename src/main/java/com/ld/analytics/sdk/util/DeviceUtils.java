/*
 * Gathers device and emulator identifiers for the analytics module. Emulator values are system
 * properties, read by reflection on the hidden SystemProperties class. Every reader turns a
 * failure into an empty string instead of throwing. getDeviceId joins the two sources: it prefers
 * the emulator's mac property and falls back to the Android id, so callers get a single id both
 * inside and outside the emulator.
 */
package com.ld.analytics.sdk.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ld.analytics.sdk.LdLogUtils;

import java.io.File;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Device data of the LD analytics module: ids, versions, and the LD emulator's own values, which
 * the emulator publishes as system properties named after the preset keys (com.ld.mnq_mac,
 * com.ld.mnq_version, com.ld.mnq_openid, com.ld.mnq_multi_num, com.ld.mnq_multi_index).
 * Values that cannot be read are "".
 */
public class DeviceUtils {
    /** Present only inside the LD emulator. */
    private static final String MNQ_MARKER_FILE = "/system/bin/ldinit";

    /**
     * Only the marker file's existence is tested; a path that is missing or cannot be checked
     * gives false.
     */
    public static boolean isFileExists() {
        return new File(MNQ_MARKER_FILE).exists();
    }

    /** Writes a system property through the hidden SystemProperties.set; a failure is only logged. */
    public static void setSystemProperties(String key, String value) {
        // Any reflective or runtime failure lands in the catch and is only logged, so the caller
        // never learns whether the write took effect.
        try {
            Class.forName("android.os.SystemProperties")
                    .getMethod("set", String.class, String.class).invoke(null, key, value);
        } catch (Exception e) {
            LdLogUtils.d("setSystemProperties " + key + " failed: " + e);
        }
    }

    /**
     * Calls the two-argument get with "" as the default, so an unset property and any reflection
     * failure both come back as "".
     */
    private static String getSystemProperty(String key) {
        try {
            return (String) Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class, String.class).invoke(null, key, "");
        } catch (Exception e) {
            return "";
        }
    }

    /** The HarmonyOS version; "" on other systems. */
    public static String getHarmonyOSVersion() {
        return getSystemProperty("hw_sc.build.platform.version");
    }

    /** "imei1" and "imei2" of the two SIM slots. */
    public static Map<String, String> getImei(Context context) {
        // Slots 0 and 1 are always both queried; a missing slot or a failed read gives "" for that
        // key, never a missing key.
        Map<String, String> map = new HashMap<>();
        map.put("imei1", getPhoneId(context, 0, false));
        map.put("imei2", getPhoneId(context, 1, false));
        return map;
    }

    /** getImei plus "meid". */
    public static Map<String, String> getImeiAndMeid(Context context) {
        Map<String, String> map = getImei(context);
        // MEID is read only for slot 0; its key differs from the IMEI keys, so nothing is
        // overwritten.
        map.put("meid", getPhoneId(context, 0, true));
        return map;
    }

    /** Needs READ_PHONE_STATE and, from Android 10 on, privileges the app does not have. */
    private static String getPhoneId(Context context, int slot, boolean meid) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id;
            // The API level picks the call. From Android 8 there are separate per-slot getImei and
            // getMeid. On 6 and 7 only getDeviceId(slot) exists, so the meid flag has no effect
            // and meid repeats the slot 0 id. Below 6 only slot 0 can be read, and slot 1 is null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                id = meid ? tm.getMeid(slot) : tm.getImei(slot);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                id = tm.getDeviceId(slot);
            } else {
                id = slot == 0 ? tm.getDeviceId() : null;
            }
            // A null id becomes "", and so does any exception, such as the SecurityException
            // thrown when the permission is missing.
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    /** The wlan0 hardware address as "AA:BB:CC:DD:EE:FF". */
    public static String getMac(Context context) {
        try {
            // Only the interface named wlan0, in any letter case, is used; when none exists the
            // loop ends and "" is returned after the try.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }
                byte[] bytes = nif.getHardwareAddress();
                if (bytes == null) {
                    return "";
                }
                StringBuilder mac = new StringBuilder();
                for (byte b : bytes) {
                    // Each byte becomes two upper-case hex digits, with a colon before every byte
                    // but the first; a negative byte such as -1 prints as FF, so six bytes give 17
                    // characters.
                    mac.append(mac.length() > 0 ? ":" : "").append(String.format("%02X", b));
                }
                return mac.toString();
            }
        } catch (Exception e) {
            LdLogUtils.d("getMac failed: " + e);
        }
        return "";
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Settings can return null; it is mapped to "" to keep the module's empty-string rule.
        return id == null ? "" : id;
    }

    /** The emulator's mac id inside the LD emulator, otherwise the Android id. */
    public static String getDeviceId(Context context) {
        String mnqMacId = getMnqMacId(context);
        // Outside the emulator the mac property is unset and reads as "", which selects the
        // Android id.
        return TextUtils.isEmpty(mnqMacId) ? getAndroidId(context) : mnqMacId;
    }

    /** The app's versionName. */
    public static String getAppVersion(Context context) {
        try {
            // versionName itself may be null and is passed through as is; only a failed package
            // lookup gives "".
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getMnqMacId(Context context) {
        return getSystemProperty("com.ld.mnq_mac");
    }

    public static String getMnqVersion(Context context) {
        return getSystemProperty("com.ld.mnq_version");
    }

    public static String getMnqOpenId(Context context) {
        return getSystemProperty("com.ld.mnq_openid");
    }

    public static String getMnqMultiNum(Context context) {
        return getSystemProperty("com.ld.mnq_multi_num");
    }

    public static String getMnqMultiIndex(Context context) {
        return getSystemProperty("com.ld.mnq_multi_index");
    }
}
