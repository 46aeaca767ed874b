package com.galratro.core.common.bean;

/**
 * The same user bean as com.zk.chameleon.channel.common.bean.UnionUserInfo, under the name the
 * core package uses.
 */
public class UnionUserInfo extends com.zk.chameleon.channel.common.bean.UnionUserInfo {
}
