/*
 * Wraps the channel device singleton: init forwards the context to it, and getUUIDDRM reads the
 * DRM device id, falling back to the channel's Android id.
 */
package com.galratro.core.common.bean;

import android.content.Context;
import android.media.MediaDrm;

import java.util.UUID;

/**
 * The core package's device facade: init hands the context to
 * com.zk.chameleon.channel.common.bean.DeviceInfo, and getUUIDDRM gives the device's DRM id.
 */
public class DeviceInfo {
    /** The Widevine DRM scheme. */
    private static final UUID WIDEVINE = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);
    private static DeviceInfo sInstance;

    /**
     * synchronized so two first calls cannot create two instances.
     */
    public static synchronized DeviceInfo getInstance() {
        if (sInstance == null) {
            sInstance = new DeviceInfo();
        }
        return sInstance;
    }

    /**
     * The channel DeviceInfo stores the context only once its instance exists, so it is created
     * first.
     */
    public DeviceInfo init(Context context) {
        com.zk.chameleon.channel.common.bean.DeviceInfo.getInstance().init(context);
        return this;
    }

    /**
     * The Widevine device unique id in lower-case hex; the Android id where the device has no
     * Widevine.
     */
    public String getUUIDDRM() {
        // Stays null if the constructor throws, so finally releases only a MediaDrm that was
        // actually opened.
        MediaDrm drm = null;
        try {
            drm = new MediaDrm(WIDEVINE);
            StringBuilder hex = new StringBuilder();
            for (byte b : drm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID)) {
                // Two hex digits per byte, negative bytes included: bytes {0x0a, -1} give "0aff".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // Any failure, such as an unsupported scheme or a missing property, returns the
            // Android id instead.
            return com.zk.chameleon.channel.common.bean.DeviceInfo.getInstance().getAndroidID();
        } finally {
            if (drm != null) {
                drm.release();
            }
        }
    }
}
