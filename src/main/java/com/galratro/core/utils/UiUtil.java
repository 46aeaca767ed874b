package com.galratro.core.utils;

/**
 * The same UI helpers as com.zk.chameleon.channel.utils.UiUtil, under the name the core package
 * uses.
 */
public class UiUtil extends com.zk.chameleon.channel.utils.UiUtil {
}
