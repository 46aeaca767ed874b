/*
 * Both constructors register a TsJsInterface bound to this view, so the review bridge is present
 * whether the view is inflated from XML or built in code.
 */
package com.zk.chameleon.ts;

import android.content.Context;
import android.util.AttributeSet;

/**
 * WebView of the review H5 game (layout zk_activity_h5_wv_ts): the H5 shell's web view with the
 * review page's bridge TsJsInterface added under TsJsInterface.INTERFACE_NAME, where it takes the
 * shell's bridge's place.
 */
public class H5GameWebview extends com.zk.chameleon.channel.h5shellsdk.H5GameWebview {

    public H5GameWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registered after the shell's constructor has run. An interface added with
        // addJavascriptInterface becomes visible to JavaScript only from the next page load.
        addJavascriptInterface(new TsJsInterface(this), TsJsInterface.INTERFACE_NAME);
    }

    public H5GameWebview(Context context) {
        super(context);
        addJavascriptInterface(new TsJsInterface(this), TsJsInterface.INTERFACE_NAME);
    }
}
