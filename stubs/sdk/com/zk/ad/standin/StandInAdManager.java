package com.zk.ad.standin;

import android.app.Activity;
import android.content.Context;

import com.zk.chameleon.channel.ad.IZKAdManager;
import com.zk.chameleon.channel.ad.ZKAdListener;

/**
 * Stand-in for a channel's ad SDK (named by the meta-data ZKFX_AD_CHANNEL_CLASS). initAd reports
 * init and a loaded ad; showing a loaded ad reports show, a reward of 1 and close, then loads the
 * next one. Showing with nothing loaded reports a show error.
 */
public class StandInAdManager extends IZKAdManager {
    private ZKAdListener mListener;
    private boolean mLoaded;
    /** The place id of the latest show, so a test can see which id reached the ad SDK. */
    public String lastPlaceId;

    @Override
    public void initAd(Context context, ZKAdListener listener) {
        mListener = listener;
        listener.onAdInited();
        load();
    }

    @Override
    public void adShow(Activity activity, String placeId) {
        lastPlaceId = placeId;
        if (mListener == null) {
            return;
        }
        if (!mLoaded) {
            mListener.onAdShowError("ad not loaded: " + placeId);
            return;
        }
        mLoaded = false;
        mListener.onAdShow();
        mListener.onAdRewarded(1);
        mListener.onAdClose();
        load();
    }

    @Override
    public void adShow(Activity activity) {
        adShow(activity, "default");
    }

    @Override
    public boolean isReady(Activity activity) {
        return mLoaded;
    }

    @Override
    public void releaseAd() {
        mLoaded = false;
        mListener = null;
    }

    private void load() {
        mLoaded = true;
        mListener.onAdLoaded();
    }
}
