// Stand-in for the LD analytics engine core, which cannot be had: its property plugin base.
package com.ld.analytics.sdk.plugin.property;

import com.ld.analytics.sdk.plugin.property.beans.SAPropertiesFetcher;
import com.ld.analytics.sdk.plugin.property.beans.SAPropertyFilter;

/**
 * Base of the property plugins: for each event the engine asks whether a plugin applies and lets it
 * add to the event's properties.
 */
public abstract class SAPropertyPlugin {

    public abstract boolean isMatchedWithFilter(SAPropertyFilter filter);

    public abstract void properties(SAPropertiesFetcher fetcher);
}
