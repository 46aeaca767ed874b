/*
 * Answers the page's bridge calls and keeps one pending order in static fields shared by all
 * instances. pay records the page's callback and clears any old result on the UI thread, then
 * calls the channel's buy. The channel's answer goes through finishPay, which stores the order and
 * state and calls checkPay. checkPay delivers the result only when it can find the review web view
 * in the activity it is given. Otherwise the result stays stored until a later checkPay call.
 */
package com.zk.chameleon.ts;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.zk.chameleon.channel.ZKChannelInterface;
import com.zk.chameleon.channel.ZKChannelUnionCallBack;
import com.zk.chameleon.channel.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JS bridge of the review H5 game, added by ts.H5GameWebview under INTERFACE_NAME (the H5 shell's
 * name). sdkInit and login answer from H5TsServerGameActivity's init state and login result; pay
 * goes through ZKChannelInterface.buy, and the finished order is reported to the page by checkPay.
 * Every answer is javascript:callback({"state":1|0,"msg":"success"|"fail","data":...}).
 */
public class TsJsInterface {
    /**
     * Same name as the shell's bridge, so the page calls these methods the same way.
     */
    public static final String INTERFACE_NAME = "ZKh5game";

    // The order the page waits for: its callback, and its result once the channel has answered.
    private static String sPayCallback;
    /**
     * null while the channel has not answered the pending order.
     */
    private static JSONObject sPayOrder;
    /**
     * 1 when the channel reported success, 0 on failure.
     */
    private static int sPayState;

    private final WebView mWebView;

    public TsJsInterface(WebView webView) {
        mWebView = webView;
    }

    /**
     * JavascriptInterface methods run on a WebView background thread, not the UI thread.
     */
    @JavascriptInterface
    public void sdkInit(String params) {
        LogUtil.d("ts sdkInit " + H5TsServerGameActivity.isInit);
        // Any init value other than INIT_SUCCESS reports state 0.
        int state = H5TsServerGameActivity.isInit == H5TsServerGameActivity.INIT_SUCCESS ? 1 : 0;
        callback(mWebView, getCallback(params), state, null);
    }

    @JavascriptInterface
    public void login(String params) {
        JSONObject login = H5TsServerGameActivity.loginJSONObject;
        LogUtil.d("ts login " + login);
        // state is 1 only when a login result exists. That result becomes data; otherwise data is
        // "{}".
        callback(mWebView, getCallback(params), login != null ? 1 : 0, login);
    }

    /** Params as the H5 shell's pay: out_trade_no, total_charge, product_*, role_*, server_id, extend, callback. */
    @JavascriptInterface
    public void pay(String params) {
        LogUtil.d("ts pay params = " + params);
        final JSONObject json;
        try {
            // When params are not valid JSON the page gets no answer at all, because no callback
            // name can be read.
            json = new JSONObject(params);
        } catch (JSONException e) {
            LogUtil.e("ts pay params error " + e.getMessage());
            return;
        }
        // Requires the web view to have been created with an Activity context; the cast throws
        // otherwise.
        final Activity activity = (Activity) mWebView.getContext();
        final String outTradeNo = json.optString("out_trade_no");
        // buy is started on the UI thread because this bridge method runs on the WebView's
        // background thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Replaces any earlier pending callback. Clearing sPayOrder makes checkPay wait
                // for this order's answer.
                sPayCallback = json.optString("callback");
                sPayOrder = null;
                // Missing numbers arrive as 0 and missing texts as "", via optInt and optString.
                ZKChannelInterface.buy(activity, outTradeNo, json.optInt("total_charge"),
                        json.optString("product_id"), json.optString("product_name"),
                        json.optInt("product_amount"), json.optString("product_desc"),
                        json.optString("role_id"), json.optString("role_name"),
                        json.optString("server_id"), json.optString("server_name"),
                        json.optString("extend"), new ZKChannelUnionCallBack<Integer>() {
                            @Override
                            public void onSuccess(Integer code) {
                                // The channel's code is dropped; only 1 reaches the page.
                                finishPay(activity, outTradeNo, 1);
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                // The failure code and message are dropped; only 0 reaches the
                                // page.
                                finishPay(activity, outTradeNo, 0);
                            }
                        });
            }
        });
    }

    /**
     * Posts to the UI thread so the static pay state is written only there, whatever thread the
     * channel answers on.
     */
    private static void finishPay(final Activity activity, final String outTradeNo, final int state) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject order = new JSONObject();
                try {
                    // fxOder is read when the answer arrives, not when pay starts.
                    order.put("order_no", ZKChannelInterface.fxOder);
                    order.put("out_trade_no", outTradeNo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Stored before checkPay, so if the web view cannot be found the result waits for
                // a later checkPay call.
                sPayOrder = order;
                sPayState = state;
                checkPay(activity);
            }
        });
    }

    /**
     * Reports a finished order to the review page of this activity and forgets it. Does nothing
     * while no order is pending or the channel has not answered yet.
     */
    public static void checkPay(Activity activity) {
        // Both fields must be set: a null callback means no order is pending or it was already
        // reported, and a null order means the channel has not answered yet.
        if (sPayCallback == null || sPayOrder == null) {
            return;
        }
        // Finds the view by the resource name "ts_wv_h5" in the given activity. An activity
        // without that view gives null, and the order stays pending.
        WebView webView = activity.findViewById(H5TsServerGameActivity.getID(activity, "ts_wv_h5"));
        if (webView == null) {
            return;
        }
        callback(webView, sPayCallback, sPayState, sPayOrder);
        // Cleared only after delivery, so each result reaches the page once.
        sPayCallback = null;
        sPayOrder = null;
    }

    /** The page's callback name in a bridge call's JSON (also read by AccountJsInterface). */
    public static String getCallback(String params) {
        try {
            // optString gives "" when the key is missing. Invalid JSON returns null instead.
            return new JSONObject(params).optString("callback");
        } catch (JSONException e) {
            LogUtil.e("page callback params error " + e.getMessage());
            return null;
        }
    }

    /**
     * Answers the page: javascript:method({"state":1|0,"msg":"success"|"fail","data":...}) on the
     * web view's thread (also used by AccountJsInterface).
     */
    public static void callback(final WebView webView, String method, int state, JSONObject data) {
        JSONObject params = new JSONObject();
        try {
            params.put("state", state);
            // Any nonzero state counts as success.
            params.put("msg", state != 0 ? "success" : "fail");
            // Without data the string "{}" is stored, so it serializes as a quoted string.
            // Example: state 0 with no data gives {"state":0,"msg":"fail","data":"{}"}.
            params.put("data", data == null ? "{}" : data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The method name is inserted into the script exactly as given. The JSON's own toString
        // escapes the values.
        final String js = "javascript:" + method + "(" + params + ")";
        LogUtil.d(js);
        // loadUrl has to run on the view's thread, and sdkInit and login call this from the bridge
        // thread.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(js);
            }
        });
    }
}
