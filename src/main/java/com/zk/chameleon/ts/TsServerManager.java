/*
 * Builds a signed request and asks the audit endpoint through TsServerHttpHelper. onSuccess
 * reaches the caller only after H5TsServerGameActivity has been started and the launch screen
 * finished. A missing entry_point and a failed request both end in onFailure.
 */
package com.zk.chameleon.ts;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.zk.chameleon.channel.common.bean.SdkInfo;
import com.zk.chameleon.channel.common.bean.ServiceInfo;
import com.zk.chameleon.channel.utils.PreferenceUtil;
import com.zk.chameleon.interfaces.UnionCallBack;

import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Review (提审) switch of the launch screen. Asks the audit endpoint whether this build is under
 * review; when the answer carries an entry_point, opens H5TsServerGameActivity on it and finishes
 * the launch screen, otherwise (and on every failure) calls onFailure so the launch screen goes on.
 */
public class TsServerManager {

    public static void tsControl(final Activity activity, final UnionCallBack unionCallBack) {
        // Same parameters and signing as the agreement request of ProtocolActivity.
        Map<String, Object> params = new TreeMap<>();
        // parseInt throws when the app id or the channel is not numeric. That happens before any
        // request is sent and without calling the callback.
        params.put("game_id", Integer.parseInt(SdkInfo.getInstance().getAppId()));
        params.put("ad_id", Integer.parseInt(SdkInfo.getInstance().getUnionChannel()));
        // The id HwOaid stored, once it has run.
        params.put("client_id", PreferenceUtil.getString(activity, "zkOaid"));
        // A new random id for each request.
        params.put("trace_id", UUID.randomUUID().toString().toLowerCase());
        // Seconds since the epoch, cast to int.
        params.put("ts", (int) (System.currentTimeMillis() / 1000));
        // sign is added after every other key. The TreeMap iterates its keys in alphabetical
        // order.
        params.put("sign", ServiceInfo.getSign(params));

        TsServerHttpHelper.getInstance().tsServerControl(params, new UnionCallBack() {
            @Override
            public void onSuccess(Object data) {
                // Assumes the helper delivers a JSONObject. A null answer is treated like a
                // missing entry_point.
                final JSONObject json = (JSONObject) data;
                final String entryPoint = json == null ? "" : json.optString("entry_point");
                // An empty or missing entry_point means the build is not under review.
                if (TextUtils.isEmpty(entryPoint)) {
                    unionCallBack.onFailure("not in review");
                    return;
                }
                // Starting the activity and finishing the launch screen both happen on the UI
                // thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(activity, H5TsServerGameActivity.class);
                        // screen_mode defaults to 1 when the answer does not contain it.
                        intent.putExtra("screen_mode", json.optInt("screen_mode", 1));
                        intent.putExtra("entry_point", entryPoint);
                        activity.startActivity(intent);
                        // Finished after the start, and the caller's onSuccess comes last, once
                        // the launch screen is already closing.
                        activity.finish();
                        unionCallBack.onSuccess(json);
                    }
                });
            }

            @Override
            public void onFailure(String msg) {
                unionCallBack.onFailure(msg);
            }
        });
    }
}
