/*
 * Implements the JavaScript bridge that an H5 game page calls through the WebView. Each
 * @JavascriptInterface method parses the page's JSON argument and forwards the request to
 * H5ChannelInterface, usually on the UI thread. It answers by running a named JS function:
 * makeCallbackParams builds a {state,msg,data} string and onCallback posts it to mWebView as a
 * javascript: URL. State is shared with H5GameActivity through its static isInit and
 * loginJSONObject fields, and with ZKChannelInterface.originalTotal. sdkInit must run first, since
 * it registers the ad listener that later answers createRewardedVideoAd through adCallback.
 */
package com.zk.chameleon.channel.h5shellsdk;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.zk.chameleon.channel.H5ChannelInterface;
import com.zk.chameleon.channel.IDispatcherCb;
import com.zk.chameleon.channel.InfomationType;
import com.zk.chameleon.channel.ZKChannelInterface;
import com.zk.chameleon.channel.ad.ZKAdListener;
import com.zk.chameleon.channel.common.bean.SdkInfo;
import com.zk.chameleon.channel.h5shellsdk.utils.BrowserUtil;
import com.zk.chameleon.channel.utils.EncryptUtil;
import com.zk.chameleon.channel.utils.LogUtil;
import com.zk.chameleon.channel.utils.MapUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class H5GameJsImpl extends H5GameJsInterface {

    /**
     * Raw argument of the latest createRewardedVideoAd call. onAdRewarded parses it as JSON and
     * reads its "callback" key, so it must be a JSON object, not a bare function name.
     */
    private String adCallback;

    /**
     * Blocks the calling bridge thread until H5GameActivity.isInit leaves IS_NOT_INIT. It then
     * answers the page's "callback" with state 1 on INIT_SUCCESS or 0 on INIT_FAIL; any other
     * value sends no answer. Finally it registers the ad listener on the UI thread, so rewards can
     * only be reported after this call.
     */
    @JavascriptInterface
    @Override
    public void sdkInit(String Params) {

        LogUtil.d("h5 init " + H5GameActivity.isInit);
        LogUtil.d("h5 init Params = " + Params);

        // Wait until the activity has finished SDK initialization
        while (H5GameActivity.isInit == H5GameActivity.IS_NOT_INIT) {
            // Sleeps 100 ms per poll with no timeout; an interrupt is only logged and the loop
            // keeps waiting.
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (H5GameActivity.isInit == H5GameActivity.INIT_SUCCESS) {
            LogUtil.d("h5 init 成功");
            onCallback(getCallback(Params), makeCallbackParams(1, null));
        } else if (H5GameActivity.isInit == H5GameActivity.INIT_FAIL || H5GameActivity.isInit == H5GameActivity.INIT_FAIL) {
            LogUtil.d("h5 init 失败");
            onCallback(getCallback(Params), makeCallbackParams(0, null));
        }

        ((Activity) mWebView.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                H5ChannelInterface.initAd(mWebView.getContext(), new ZKAdListener() {

                    @Override
                    public void onAdInited() {

                    }

                    @Override
                    public void onAdShow() {

                    }

                    @Override
                    public void onAdClick() {

                    }

                    @Override
                    public void onAdLoaded() {

                    }

                    @Override
                    public void onAdShowError(String s) {

                    }

                    @Override
                    public void onAdClose() {

                    }

                    @Override
                    public void onAdLoadFailed(String s) {

                    }

                    // Only the reward event reaches the page, as state 1 to the callback named in
                    // the JSON stored by createRewardedVideoAd.
                    @Override
                    public void onAdRewarded(double v) {
                        onCallback(getCallback(adCallback), makeCallbackParams(1, null));
                    }
                });
            }
        });

    }

    /**
     * Returns a JSON string to JS synchronously, with ad_id taken from the union channel plus
     * app_id and sdk_version from SdkInfo. A put failure is logged and the partial object is still
     * returned.
     */
    @JavascriptInterface
    @Override
    public String getSdkInfo() {
        LogUtil.d("h5 getSdkInfo");

        JSONObject object = new JSONObject();
        try {
            object.put("ad_id", SdkInfo.getInstance().getUnionChannel());
            object.put("app_id", SdkInfo.getInstance().getAppId());
            object.put("sdk_version", SdkInfo.getInstance().getSdkVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogUtil.d("getSdkInfo = " + object.toString());

        return object.toString();
    }

    /**
     * Copies every key of the page's JSON into a map as strings and joins them as key=value pairs
     * with '&', in the order MapUtil.sortMapByKey returns. It appends the union server secret with
     * no separator and returns the MD5 of that text. For {"b":"2","a":"1"} sorted as a then b, the
     * hashed text is "a=1&b=2" followed by the secret; for {} it is the secret alone. Unparseable
     * input returns an empty string.
     */
    @JavascriptInterface
    @Override
    public String getSign(String Params) {

        LogUtil.d("h5 getSign");

        Map<String, Object> map = new HashMap<>();
        try {
            JSONObject json = new JSONObject(Params);
            Iterator<String> iterator = json.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                map.put(key, json.getString(key));
            }
        } catch (JSONException e) {
            LogUtil.e("h5 getSign is error" + e.getMessage());
            e.printStackTrace();
            return "";
        }
        // Sorted key=value pairs joined by '&', followed by the server secret, then MD5
        Map<String, Object> sortedMap = MapUtil.sortMapByKey(map);
        StringBuilder text = new StringBuilder("");
        for (Map.Entry<String, Object> item : sortedMap.entrySet()) {
            text.append(item.getKey() + "=" + item.getValue() + "&");
        }
        // Drops the trailing '&'; the length check keeps an empty map from deleting at index -1.
        if (text.length() > 0) {
            text.deleteCharAt(text.length() - 1);
        }
        text.append(SdkInfo.getInstance().getUnionServerSecret());

        return EncryptUtil.md5(text.toString());
    }

    /**
     * Does not start a login; it reports the result H5GameActivity already stored in
     * loginJSONObject. The page gets state 1 with that object as data, or state 0 while it is
     * still null.
     */
    @JavascriptInterface
    @Override
    public void login(String Params) {

        LogUtil.d("h5 login Params = " + Params);

        ((Activity) mWebView.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (H5GameActivity.loginJSONObject != null) {
                    LogUtil.d("h5 login 成功");
                    onCallback(getCallback(Params), makeCallbackParams(1, H5GameActivity.loginJSONObject));
                } else {
                    LogUtil.d("h5 login 失败");
                    onCallback(getCallback(Params), makeCallbackParams(0, null));
                }
            }
        });
    }

    /**
     * Forwards to H5ChannelInterface.logout on the UI thread; the dispatcher result is ignored and
     * the page receives no callback.
     */
    @JavascriptInterface
    @Override
    public void logout(String Params) {

        LogUtil.d("h5 logout Params = " + Params);

        ((Activity) mWebView.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                H5ChannelInterface.logout((Activity) mWebView.getContext(), new IDispatcherCb() {
                    @Override
                    public void onFinished(int i, JSONObject jsonObject) {

                    }
                });
            }
        });
    }

    /**
     * Finishes the activity hosting the WebView, closing the game screen.
     */
    @JavascriptInterface
    public void CloseWKWindow() {
        ((Activity) mWebView.getContext()).finish();
    }

    /**
     * Passes the page's login response text unchanged to H5ChannelInterface.onLoginRsp on the UI
     * thread.
     */
    @JavascriptInterface
    @Override
    public void onLoginRsp(String data) {
        LogUtil.d("h5 onLoginRsp = " + data);
        ((Activity) mWebView.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                H5ChannelInterface.onLoginRsp(data);
            }
        });
    }

    /**
     * Reads the order fields with opt getters, so missing strings become empty and missing numbers
     * 0. It records total_charge in ZKChannelInterface.originalTotal, then calls
     * H5ChannelInterface.buy on the UI thread. Null or empty input returns with no callback;
     * otherwise the result goes to the "callback" field taken straight from this JSON.
     */
    @JavascriptInterface
    @Override
    public void pay(String Params) {
        LogUtil.d("h5 buy Params = " + Params);

        try {
            if (Params == null || Params.length() == 0) {
                LogUtil.e("h5 buy Params is null ");
                return;
            }
            JSONObject jsonObject = new JSONObject(Params);
            String out_trade_no = jsonObject.optString("out_trade_no");
            final int total_charge = jsonObject.optInt("total_charge");
            final String callback_url = jsonObject.optString("callback_url");
            final String product_id = jsonObject.optString("product_id");
            final String product_name = jsonObject.optString("product_name");
            final String product_desc = jsonObject.optString("product_desc");
            final int product_amount = jsonObject.optInt("product_amount");
            final String server_id = jsonObject.optString("server_id");
            final String role_id = jsonObject.optString("role_id");
            final String role_name = jsonObject.optString("role_name");
            final String extend = jsonObject.optString("extend");
            final String callback = jsonObject.optString("callback");


            ZKChannelInterface.originalTotal = total_charge;

            ((Activity) mWebView.getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    H5ChannelInterface.buy((Activity) mWebView.getContext(),
                            out_trade_no,
                            total_charge,
                            callback_url,
                            product_id,
                            product_name,
                            product_amount,
                            product_desc,
                            role_id,
                            role_name,
                            server_id,
                            extend,
                            new IDispatcherCb() {
                                @Override
                                public void onFinished(int resultCode, JSONObject resultJson) {
                                    // Result code 0 from the channel maps to page state 1; every
                                    // other code maps to state 0.
                                    if (resultCode == 0) {
                                        LogUtil.d("h5 buy 成功");
                                        onCallback(callback, makeCallbackParams(1, null));
                                    } else {
                                        LogUtil.d("h5 buy 失败");
                                        onCallback(callback, makeCallbackParams(0, null));
                                    }
                                }
                            });
                }
            });
        } catch (JSONException e) {
            LogUtil.e("h5 buy get json Params is error");
            e.printStackTrace();
        }
    }

    /**
     * Saves the whole argument before showing the ad, so the value is in place when onAdRewarded
     * fires; showing or closing without a reward sends nothing.
     */
    @JavascriptInterface
    @Override
    public void createRewardedVideoAd(String callback) {
        this.adCallback = callback;
        ((Activity) mWebView.getContext()).runOnUiThread(() -> {
            H5ChannelInterface.adShow((Activity) mWebView.getContext());
        });
    }


    /**
     * Prints the received HTML to standard output only.
     */
    @JavascriptInterface
    public void getHtmlContent(String html) {
        System.out.println("====>html=" + html);
    }

    private String getParams(String Json) {
        String s = null;
        try {
            JSONObject jsonObject = new JSONObject(Json);
            s = jsonObject.getString("");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Returns the "callback" string of the given JSON, or null when the text is not JSON or lacks
     * that key; a null name reaches onCallback as the text null.
     */
    private String getCallback(String Json) {
        String callback = null;
        try {
            JSONObject jsonObject = new JSONObject(Json);
            callback = jsonObject.getString("callback");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return callback;
    }

    /**
     * Any non-zero state counts as success. For example, state 1 with no data gives
     * {"state":1,"msg":"success","data":"{}"}, where data holds the string "{}" rather than a
     * nested object.
     */
    private String makeCallbackParams(int state, JSONObject responseJsonObject) {
        JSONObject responseParams = new JSONObject();
        try {
            responseParams.put("state", state);
            responseParams.put("msg", state != 0 ? "success" : "fail");
            responseParams.put("data", responseJsonObject == null ? "{}" : responseJsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogUtil.d("callbackParams = " + responseParams);

        return responseParams.toString();
    }

    /**
     * Posts to the WebView's thread and runs method(params) by loading a javascript: URL. params
     * is inlined as a JSON literal, so the page function receives an object, not a string.
     */
    private void onCallback(final String method, final String params) {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("js callback method = " + method + ", params = " + params);
                LogUtil.d("javascript:" + method + "(" + params + ")");
                mWebView.loadUrl("javascript:" + method + "(" + params + ")");
            }
        });
    }

    /**
     * Accepted from the page but does nothing.
     */
    @JavascriptInterface
    @Override
    public void uploadBuyData(String Json) {
    }

    /**
     * Accepted from the page but does nothing.
     */
    @JavascriptInterface
    @Override
    public void uploadUserData(String Json) {
    }

    /**
     * Maps the JSON's "event" field to an InfomationType and passes the whole JSON to
     * H5ChannelInterface.logReport: createRole gives ROLE_CREATE, enter gives ENTER_GAME_SERVER
     * and levelUp gives ROLE_LEVEL_UP. Unknown events and bad JSON are only logged, and no
     * callback is sent. It runs on the bridge thread, not the UI thread.
     */
    @JavascriptInterface
    public void reportInfo(String Json) {
        try {
            LogUtil.d("reportInfo type: " + Json);
            if (Json == null || Json.length() == 0) {
                LogUtil.e("h5 reportInfo Params is null ");
                return;
            }

            JSONObject jsonObject = new JSONObject(Json);
            String event = jsonObject.optString("event");
            if (event.equals("createRole")) {
                H5ChannelInterface.logReport((Activity) mWebView.getContext(), InfomationType.ROLE_CREATE, jsonObject);
            } else if (event.equals("enter")) {
                H5ChannelInterface.logReport((Activity) mWebView.getContext(), InfomationType.ENTER_GAME_SERVER, jsonObject);
            } else if (event.equals("levelUp")) {
                H5ChannelInterface.logReport((Activity) mWebView.getContext(), InfomationType.ROLE_LEVEL_UP, jsonObject);
            } else {
                LogUtil.e("h5 reportInfo event type incorrect");
            }

        } catch (JSONException e) {
            LogUtil.e("h5 reportInfo get json Params is error");
            e.printStackTrace();
        }
    }

    /**
     * Expects {"params":{"type":...,"data":...},"callback":...}, where type callUrl opens data
     * with BrowserUtil.openUrl. Any other type still answers state 1, while missing params or type
     * throws JSONException and sends no callback.
     */
    @JavascriptInterface
    public void doExtraAction(String json) {
        LogUtil.e(json);
        try {
            JSONObject jsonObject = new JSONObject(json);
            jsonObject = jsonObject.getJSONObject("params");
            String type = jsonObject.getString("type");
            switch (type) {
                case "callUrl":
                    String data = jsonObject.optString("data");
                    BrowserUtil.openUrl(mWebView.getContext(), data);
                    break;
            }
            onCallback(getCallback(json), makeCallbackParams(1, null));
        } catch (JSONException e) {
            LogUtil.e("h5 doExtraAction get json Params is error");
            e.printStackTrace();
        }
    }
}
