/*
 * Gson target for the server's config: a list of events, each pairing an event key with its
 * allowed attribute names.
 */
package com.ld.analytics.sdk.bean;

import java.util.List;

/**
 * The analytics server's config (Gson): the events it accepts, each with the attributes it keeps.
 */
public class ConfigBean {
    public List<DataBean> data;

    public static class DataBean {
        public String eventKey;
        public List<String> eventAttributes;
    }
}
