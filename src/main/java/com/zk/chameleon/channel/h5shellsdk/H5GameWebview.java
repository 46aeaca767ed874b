/*
 * WebView that installs an H5GameJsImpl bridge bound to itself from either constructor, under the
 * name in H5GameJsInterface.INTERFACE_NAME, and configures the settings the H5 game runs with.
 */
package com.zk.chameleon.channel.h5shellsdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zk.chameleon.channel.utils.LogUtil;

public class H5GameWebview extends WebView {

    public H5GameWebview(final Context context, AttributeSet attrs) {
        super(context, attrs);
        // getX5WebViewExtension always returns null here, so only "webview" is logged.
        if (getX5WebViewExtension() != null) {
            LogUtil.d("X5");
        } else {
            LogUtil.d("webview");
        }
        initSetting();
    }

    public H5GameWebview(Context context) {
        super(context);
        if (getX5WebViewExtension() != null) {
            LogUtil.d("X5");
        } else {
            LogUtil.d("webview");
        }
        initSetting();
    }

    /**
     * The bridge is registered before any page loads, so scripts can reach it at once. The method
     * enables JavaScript, DOM storage, cookies and a database under the app's files directory, and
     * lets scripts open windows. The default WebViewClient keeps link navigation inside this view.
     */
    private void initSetting() {
        H5GameJsInterface jsInterface = new H5GameJsImpl();
        jsInterface.setWebView(this);
        addJavascriptInterface(jsInterface, H5GameJsInterface.INTERFACE_NAME);

        WebSettings webSetting = getSettings();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setDatabasePath(getContext().getFilesDir().getAbsolutePath() + "/db/");
        webSetting.setDatabaseEnabled(true);

        setWebViewClient(new WebViewClient());
        setWebChromeClient(new WebChromeClient());
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setScrollContainer(false);
        setOverScrollMode(OVER_SCROLL_NEVER);

        // Remote debugging of page contents is turned on only when the app is built debuggable.
        ApplicationInfo appInfo = getContext().getApplicationInfo();
        if ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            setWebContentsDebuggingEnabled(true);
        }
        
        // HTTPS pages are not allowed to load HTTP subresources.
        webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
    }

    public String getX5WebViewExtension() {
        return null;
    }
}
