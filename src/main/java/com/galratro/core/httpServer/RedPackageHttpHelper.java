/*
 * Fetches a record for a given app id over HTTP and reduces the JSON reply to one success or
 * failure string for the caller's UnionCallBack. A lazily created shared instance sends the
 * request through HttpUtil. The reply handler parses the body and passes the data field on state
 * 1, otherwise the msg field. Transport errors and parse errors each map to a fixed message.
 */
package com.galratro.core.httpServer;

import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.utils.HttpUtil;
import com.galratro.core.utils.LogUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class RedPackageHttpHelper {
    private static RedPackageHttpHelper sInstance;

    private RedPackageHttpHelper() {
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * building an instance.
     */
    public static RedPackageHttpHelper getInstance() {
        if(sInstance == null) {
            synchronized (RedPackageHttpHelper.class) {
                if(sInstance == null) {
                    sInstance = new RedPackageHttpHelper();
                }
            }
        }
        return sInstance;
    }

    public void getRedPackageInfo(String appId, final UnionCallBack<String> unionCallBack) {
        // appId is placed into the query string exactly as given, through the %s slot.
        String url = String.format("http://webapi.sdk.example/cms/redact/v2/real/record?app_id=%s", appId);
        HttpUtil.getInstance().get(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.w(e.toString());
                unionCallBack.onFailure("网络错误～");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogUtil.d("getRedPackageInfo response = " + response.toString());
                    // The OkHttp response body can be read only once, so it is kept in a local and
                    // reused for logging and parsing.
                    String body = response.body().string();
                    LogUtil.d("getRedPackageInfo response body = " + body);
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        int state = jsonObject.getInt("state");
                        // Example: {"state":1,"data":"x"} gives onSuccess("x"), and {"state":0}
                        // gives onFailure("") because optString returns an empty string for a
                        // missing key. A reply without "state", or one that is not JSON, makes
                        // getInt or the constructor throw, and that lands in the catch below.
                        if (state == 1) {
                            unionCallBack.onSuccess(jsonObject.optString("data"));
                        } else {
                            unionCallBack.onFailure(jsonObject.optString("msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        unionCallBack.onFailure("数据解释错误");
                    }
            }
        });

    }
}
