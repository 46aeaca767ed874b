package com.galratro.core.utils;

/**
 * The same client as com.zk.chameleon.channel.utils.HttpUtil, under the name the core package uses.
 */
public class HttpUtil extends com.zk.chameleon.channel.utils.HttpUtil {
}
