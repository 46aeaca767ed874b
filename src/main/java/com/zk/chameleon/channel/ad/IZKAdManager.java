/*
 * Keeps one lazily created ad implementation, chosen by class name. setChannel records the name
 * and drops the cached instance when it belongs to a different class, so the next getInstance
 * builds the new one. Both methods are synchronized on the class, so a switch and a creation never
 * interleave.
 */
package com.zk.chameleon.channel.ad;

import android.app.Activity;
import android.content.Context;

/**
 * Base of the ad implementations. setChannel names the implementation class (the meta-data
 * ZKFX_AD_CHANNEL_CLASS); getInstance creates it once through its public no-argument constructor
 * and hands back the same instance after that.
 */
public abstract class IZKAdManager {
    private static String sChannel;
    private static IZKAdManager sInstance;

    public static synchronized void setChannel(String className) {
        if (sInstance != null && !sInstance.getClass().getName().equals(className)) {
            sInstance = null;
        }
        sChannel = className;
    }

    /**
     * Throws when the named class is missing or is no IZKAdManager.
     */
    public static synchronized IZKAdManager getInstance() throws ReflectiveOperationException {
        if (sInstance == null) {
            // setChannel must run first: with a null name, Class.forName throws a
            // NullPointerException.
            sInstance = (IZKAdManager) Class.forName(sChannel).newInstance();
        }
        return sInstance;
    }

    public abstract void initAd(Context context, ZKAdListener listener);

    public abstract void adShow(Activity activity, String placeId);

    public abstract void adShow(Activity activity);

    public abstract boolean isReady(Activity activity);

    public abstract void releaseAd();
}
