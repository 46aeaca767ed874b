package com.galratro.core.utils;

/**
 * The same log as com.zk.chameleon.channel.utils.LogUtil, under the name the core package uses.
 */
public class LogUtil extends com.zk.chameleon.channel.utils.LogUtil {
}
