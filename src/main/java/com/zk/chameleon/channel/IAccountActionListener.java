/*
 * Single-method hook the channel layer calls on account logout.
 */
package com.zk.chameleon.channel;

/**
 * Told when the channel's account logs out.
 */
@FunctionalInterface
public interface IAccountActionListener {
    void onAccountLogout();
}
