/*
 * Network reading filled by SignalHelper; the defaults are what a device with no connected network
 * reports.
 */
package com.zk.chameleon.channel.common.bean;

/**
 * The device's current network and its signal: type "wifi", "mobile" or "none", the strength in
 * dBm (0 when unknown) and the level 0-4. Sent as "wifi_info" in the extra data.
 */
public class SignalBean {
    public String net_type = "none";
    public int rssi;
    public int level;
}
