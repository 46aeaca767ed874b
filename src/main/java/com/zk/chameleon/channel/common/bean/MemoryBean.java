/*
 * Plain holder of RAM figures that MemoryHelper fills in one call; total and available are bytes,
 * so they need long rather than int.
 */
package com.zk.chameleon.channel.common.bean;

/**
 * The device's RAM in bytes (total and available) and whether the system counts it as low.
 * Sent as "memory" in the extra data.
 */
public class MemoryBean {
    public long total;
    public long available;
    public boolean low_memory;
}
