// Stand-in for the LD analytics engine core, which cannot be had: its options.
package com.ld.analytics.sdk;

/**
 * The engine's options as LdAnalyticsSdkMgr sets them. The engine here uses the flush interval and
 * bulk size; the server URL, auto-track types and crash tracking are only kept.
 */
public class SAConfigOptions {
    final String mServerUrl;
    int mAutoTrackEventType;
    boolean mTrackAppCrash;
    int mFlushInterval = 15000;
    int mFlushBulkSize = 100;

    public SAConfigOptions(String serverUrl) {
        this.mServerUrl = serverUrl;
    }

    public SAConfigOptions setAutoTrackEventType(int eventType) {
        this.mAutoTrackEventType = eventType;
        return this;
    }

    public SAConfigOptions enableTrackAppCrash() {
        this.mTrackAppCrash = true;
        return this;
    }

    /** Time between two uploads of the queued events, in ms. */
    public SAConfigOptions setFlushInterval(int flushInterval) {
        this.mFlushInterval = flushInterval;
        return this;
    }

    /** Number of queued events that triggers an upload at once. */
    public SAConfigOptions setFlushBulkSize(int flushBulkSize) {
        this.mFlushBulkSize = flushBulkSize;
        return this;
    }

    /** Nothing here turns the device id off. */
    public boolean isDisableDeviceId() {
        return false;
    }
}
