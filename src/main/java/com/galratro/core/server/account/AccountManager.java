/*
 * Asks the server whether the real-name form is required and turns the answer into a Boolean for
 * the caller's callback.
 */
package com.galratro.core.server.account;

import com.galratro.core.interfaces.UnionCallBack;
import com.zk.chameleon.httpserver.AccountHttpHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Account queries of the core module: whether the real-name certification must be shown to the
 * logged-in user.
 */
public class AccountManager {
    private static final String CERTIFY_CONFIG_URL = "https://ares.gamesdk.example/api/v1/user/certify/config";

    /**
     * Answers true when the server wants the real-name form (data.certify_open == 1); failures
     * pass the helper's failure text.
     */
    public void getUserCertifyOpen(String accessToken, final UnionCallBack<Boolean> unionCallBack) {
        // Only access_token is put here; unlike RoleManager, no public parameters are added.
        Map<String, Object> params = new HashMap<>();
        params.put("access_token", accessToken);
        AccountHttpHelper.post(CERTIFY_CONFIG_URL, params, new com.zk.chameleon.interfaces.UnionCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                // Any missing or other value of certify_open counts as off: 1 gives true, while 0
                // or 2 give false.
                unionCallBack.onSuccess(data.optInt("certify_open") == 1);
            }

            @Override
            public void onFailure(String msg) {
                unionCallBack.onFailure(msg);
            }
        });
    }
}
