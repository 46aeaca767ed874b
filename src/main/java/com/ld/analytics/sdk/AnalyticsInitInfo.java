/*
 * Plain holder of three ids, set field by field by the caller.
 */
package com.ld.analytics.sdk;

/**
 * The ids LdAnalyticsSdkMgr.initSdk reports under: game, channel and sub-channel.
 */
public class AnalyticsInitInfo {
    public String gameId;
    public String channelId;
    public String sunChannelId;
}
