// Stand-in for the LD analytics engine core, which cannot be had: its context holder.
package com.ld.analytics.sdk.core;

import android.content.Context;

import com.ld.analytics.sdk.SAConfigOptions;

/**
 * The application context and the configuration the property plugins read.
 */
public class SAContextManager {
    private final Context mContext;
    private final InternalConfigs mInternalConfigs;

    public SAContextManager(Context context, InternalConfigs internalConfigs) {
        this.mContext = context;
        this.mInternalConfigs = internalConfigs;
    }

    public Context getContext() {
        return mContext;
    }

    public InternalConfigs getInternalConfigs() {
        return mInternalConfigs;
    }

    /** The options the engine was started with. */
    public static class InternalConfigs {
        public boolean isTrackDeviceId;
        public SAConfigOptions saConfigOptions;
    }
}
