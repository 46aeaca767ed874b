/*
 * Defines the methods the H5 page can call on the bridge and the WebView they answer through, with
 * INTERFACE_NAME as the JS global name the bridge is registered under. setWebView must run before
 * any method that touches mWebView.
 */
package com.zk.chameleon.channel.h5shellsdk;

import android.webkit.WebView;

public abstract class H5GameJsInterface {

    public static String INTERFACE_NAME = "ZKh5game";
    protected WebView mWebView;

    public void setWebView(WebView webView) {
        mWebView = webView;
    }
    
    public abstract void sdkInit(String Params);

    public abstract String getSdkInfo();

    public abstract String getSign(String Params);

    public abstract void login(String Params);

    public abstract void logout(String Params);

    public abstract void onLoginRsp(String Params);

    public abstract void pay(String Params);

    public abstract void createRewardedVideoAd(String Params);

    public abstract void uploadBuyData(String Params);

    public abstract void uploadUserData(String Params);
}
