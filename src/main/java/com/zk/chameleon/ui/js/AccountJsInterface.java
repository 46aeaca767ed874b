/*
 * Bridges page script to the channel SDK. setWebView must run first: it stores the view that every
 * method later reads for its Activity and its answers. Page calls arrive on the WebView's script
 * thread. login hands both outcomes back through TsJsInterface.callback to the callback name read
 * from the page's params. Work that touches the host screen is posted to the UI thread.
 */
package com.zk.chameleon.ui.js;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.galratro.core.notice.BaseWebView;
import com.zk.chameleon.channel.ZKChannelAccountActionListener;
import com.zk.chameleon.channel.ZKChannelInterface;
import com.zk.chameleon.channel.ZKChannelUnionCallBack;
import com.zk.chameleon.channel.utils.LogUtil;
import com.zk.chameleon.ts.TsJsInterface;
import com.zk.chameleon.ui.h5.H5GameActivity;

import org.json.JSONObject;

/**
 * Account bridge of the launch page (ui.h5.H5GameActivity), added under INTERFACE_NAME by
 * setWebView: login through ZKChannelInterface (answered with ZKChannelInterface.mJSONObject),
 * logout, and the host activity's doOutAction. Answers are
 * javascript:callback({"state":1|0,"msg":"success"|"fail","data":...}); an account logout from the
 * channel reloads the page.
 */
public class AccountJsInterface {
    public static final String INTERFACE_NAME = "ZKNSDK";

    private BaseWebView mWebView;

    public void setWebView(BaseWebView webView) {
        mWebView = webView;
        // Only methods marked @JavascriptInterface become visible to the page, as window.ZKNSDK.
        webView.addJavascriptInterface(this, INTERFACE_NAME);
    }

    @JavascriptInterface
    public void login(String params) {
        LogUtil.d("account login params = " + params);
        final String callback = TsJsInterface.getCallback(params);
        // The WebView's context must be an Activity, or this cast throws.
        final Activity activity = (Activity) mWebView.getContext();
        ZKChannelInterface.login(activity, new ZKChannelUnionCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                // The result argument is ignored; the page receives ZKChannelInterface.mJSONObject
                // as its data.
                TsJsInterface.callback(mWebView, callback, 1, ZKChannelInterface.mJSONObject);
            }

            @Override
            public void onFailure(int code, String msg) {
                // The channel's failure code and message are not passed on. The page only sees
                // state 0 with null data.
                TsJsInterface.callback(mWebView, callback, 0, null);
            }
        }, new ZKChannelAccountActionListener() {
            @Override
            public void onAccountLogout() {
                // Reloading brings the page back to its starting state after the channel reports a
                // logout.
                mWebView.reload();
            }
        });
    }

    @JavascriptInterface
    public void logout(String params) {
        LogUtil.d("account logout params = " + params);
        ZKChannelInterface.logout((Activity) mWebView.getContext());
    }

    @JavascriptInterface
    public void doOutAction() {
        final Activity activity = (Activity) mWebView.getContext();
        // Only an H5GameActivity host has doOutAction. For any other host the call does nothing.
        if (activity instanceof H5GameActivity) {
            // Bridge methods run off the main thread, so the activity call is posted to the UI
            // thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((H5GameActivity) activity).doOutAction();
                }
            });
        }
    }
}
