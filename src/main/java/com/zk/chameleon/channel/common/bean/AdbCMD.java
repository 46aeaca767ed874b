/*
 * Answers whether ADB is active by reading two system properties through reflection.
 */
package com.zk.chameleon.channel.common.bean;

import java.lang.reflect.Method;

/**
 * Tells whether ADB is on, from the system properties the adb daemon and USB mode set.
 */
public class AdbCMD {

    public static boolean haveADB() {
        // Either sign is enough: the adbd service is running, or adb is among the USB functions,
        // as in "mtp,adb".
        return "running".equals(prop("init.svc.adbd")) || prop("sys.usb.state").contains("adb");
    }

    /** A system property, "" when unset or unreadable. */
    static String prop(String key) {
        try {
            // Package-private so that EmulatorCheckUtil can reuse it for ro.kernel.qemu.
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            Object value = get.invoke(null, key);
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
