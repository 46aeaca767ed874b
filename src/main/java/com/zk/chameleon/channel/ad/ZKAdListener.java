/*
 * Callback set that an ad implementation drives; IZKAdManager.initAd receives it, and onAdRewarded
 * carries the reward amount as a double.
 */
package com.zk.chameleon.channel.ad;

/**
 * What an ad implementation reports back to the game: init, load, show, click, reward and close,
 * and the errors of loading and showing.
 */
public interface ZKAdListener {

    void onAdInited();

    void onAdShow();

    void onAdClick();

    void onAdLoaded();

    void onAdShowError(String msg);

    void onAdClose();

    void onAdLoadFailed(String msg);

    void onAdRewarded(double reward);
}
