/*
 * Scores the device on six independent emulator signs and keeps the count in a shared singleton.
 * readSysProperty collects each sign that is present into a semicolon-separated list and stores
 * how many there are. It passes the list to the callback only when the threshold is reached.
 * getSuspectCount then returns the score of the last check.
 */
package com.zk.chameleon.channel.common.bean;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;

/**
 * Counts the signs that the app runs in an emulator: the qemu kernel flag, an emulator's
 * hardware, fingerprint or model, and no light sensor or camera. Three or more signs count as an
 * emulator.
 */
public class EmulatorCheckUtil {
    private static final EmulatorCheckUtil sInstance = new EmulatorCheckUtil();
    /**
     * Written by each readSysProperty and read by getSuspectCount; 0 before the first check.
     */
    private int suspectCount;

    /** Hears which signs were found when the check calls the device an emulator. */
    public interface EmulatorCallback {
        void findEmulator(String emulatorInfo);
    }

    public static EmulatorCheckUtil getSingleInstance() {
        return sInstance;
    }

    public synchronized boolean readSysProperty(Context context, EmulatorCallback callback) {
        StringBuilder found = new StringBuilder();
        String hardware = Build.HARDWARE.toLowerCase();
        String fingerprint = Build.FINGERPRINT.toLowerCase();
        String model = Build.MODEL.toLowerCase();
        sign(found, "1".equals(AdbCMD.prop("ro.kernel.qemu")), "qemu");
        sign(found, hardware.contains("goldfish") || hardware.contains("ranchu") || hardware.contains("vbox")
                || hardware.contains("nox") || hardware.contains("ttvm"), "hardware=" + hardware);
        sign(found, fingerprint.startsWith("generic") || fingerprint.contains("emulator") || fingerprint.contains("vbox"),
                "fingerprint");
        sign(found, model.contains("emulator") || model.contains("android sdk built for"), "model=" + model);
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // A missing sensor service counts the same as a missing light sensor.
        sign(found, sensors == null || sensors.getDefaultSensor(Sensor.TYPE_LIGHT) == null, "no light sensor");
        sign(found, !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY), "no camera");
        // The list is counted by splitting; the trailing semicolon leaves no empty piece, so
        // "qemu;no light sensor;no camera;" counts 3 and is reported as an emulator.
        suspectCount = found.length() == 0 ? 0 : found.toString().split(";").length;
        boolean emulator = suspectCount >= 3;
        if (emulator && callback != null) {
            callback.findEmulator(found.toString());
        }
        return emulator;
    }

    /** How many signs the last check found; 0 = none. */
    public int getSuspectCount() {
        return suspectCount;
    }

    private static void sign(StringBuilder found, boolean present, String what) {
        if (present) {
            found.append(what).append(';');
        }
    }
}
