// Stand-in for the LD analytics engine core, which cannot be had: its property holder.
package com.ld.analytics.sdk.plugin.property.beans;

import org.json.JSONObject;

/**
 * The properties of the event being built, which plugins add to.
 */
public class SAPropertiesFetcher {
    private final JSONObject mProperties;

    public SAPropertiesFetcher(JSONObject properties) {
        this.mProperties = properties;
    }

    public JSONObject getProperties() {
        return mProperties;
    }
}
