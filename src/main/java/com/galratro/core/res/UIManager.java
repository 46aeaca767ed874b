package com.galratro.core.res;

/**
 * The same resource lookups as com.zk.chameleon.channel.res.UIManager, under the name the core
 * package uses.
 */
public class UIManager extends com.zk.chameleon.channel.res.UIManager {
}
