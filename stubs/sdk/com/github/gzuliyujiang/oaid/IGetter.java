/*
 * Stand-in for the OAID library (Android_CN_OAID), which is not served by Maven Central: only the
 * members the SDK calls. The id it answers is this device's own (see DeviceIdentifier).
 */
package com.github.gzuliyujiang.oaid;

/** Receives the result of DeviceID.getOAID. */
public interface IGetter {
    void onOAIDGetComplete(String result);

    void onOAIDGetError(Exception error);
}
