package com.galratro.core.utils;

/**
 * The same preferences file as com.zk.chameleon.channel.utils.PreferenceUtil, under the name the
 * core package uses.
 */
public class PreferenceUtil extends com.zk.chameleon.channel.utils.PreferenceUtil {
}
