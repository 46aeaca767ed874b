/*
 * Re-exports the channel ServiceInfo under the core package; getServerPublicParamsV3 returns the
 * same map as getServerPublicParams, for callers written against the V3 name.
 */
package com.galratro.core.common.bean;

import java.util.Map;

/**
 * com.zk.chameleon.channel.common.bean.ServiceInfo under the core package's name, plus the public
 * parameters of the update check.
 */
public class ServiceInfo extends com.zk.chameleon.channel.common.bean.ServiceInfo {

    /**
     * The update check's public parameters: the same app_id, ad_id and time; the caller adds the
     * device fields.
     */
    public static Map<String, Object> getServerPublicParamsV3() {
        return getServerPublicParams();
    }
}
