// Stand-in for the LD analytics engine core, which cannot be had: its plugin filter.
package com.ld.analytics.sdk.plugin.property.beans;

/**
 * Tells a property plugin which kind of event is being built.
 */
public class SAPropertyFilter {
    private final EventType mType;

    public SAPropertyFilter(EventType type) {
        this.mType = type;
    }

    public EventType getType() {
        return mType;
    }

    /** Kinds of event; the engine here only builds track events. */
    public enum EventType {
        TRACK;

        public boolean isTrack() {
            return this == TRACK;
        }
    }
}
