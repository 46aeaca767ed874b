/*
 * Plain holder filled by BatteryHelper; level is the only field whose default is not 0.
 */
package com.zk.chameleon.channel.common.bean;

/**
 * The battery: charge in percent (-1 when unknown), BatteryManager's status and plugged values,
 * and the temperature in tenths of a degree. Sent as "battery" in the extra data.
 */
public class BatteryBean {
    public int level = -1;
    public int status;
    public int plugged;
    public int temperature;
}
