package com.zk.chameleon.ts;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView of the review H5 game (layout zk_activity_h5_wv_ts): the settings of the H5 shell's
 * web view, with the review page's bridge TsJsInterface added under TsJsInterface.INTERFACE_NAME.
 */
public class H5GameWebview extends WebView {

    public H5GameWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSetting();
    }

    public H5GameWebview(Context context) {
        super(context);
        initSetting();
    }

    private void initSetting() {
        addJavascriptInterface(new TsJsInterface(this), TsJsInterface.INTERFACE_NAME);

        WebSettings webSetting = getSettings();
        CookieManager.getInstance().setAcceptCookie(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setDatabasePath(getContext().getFilesDir().getAbsolutePath() + "db/");
        webSetting.setDatabaseEnabled(true);

        setWebViewClient(new WebViewClient());
        setWebChromeClient(new WebChromeClient());
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setScrollContainer(false);
        setOverScrollMode(OVER_SCROLL_NEVER);

        if ((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            setWebContentsDebuggingEnabled(true);
        }
        webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
    }
}
