/*
 * The two public methods differ only in the URL. report builds the signed map, attaches the role,
 * and maps the helper's answer onto the caller's Boolean callback.
 */
package com.galratro.core.server.role;

import com.galratro.core.common.bean.RoleInfo;
import com.galratro.core.interfaces.UnionCallBack;
import com.zk.chameleon.channel.common.bean.ServiceInfo;
import com.zk.chameleon.httpserver.AccountHttpHelper;

import java.util.Map;

import org.json.JSONObject;

/**
 * Reports the player's role to the union server: role login (create or enter) and level-up. The
 * request is the signed public params plus access_token and ogame_id, with the role attached
 * unsigned as "role"; the answer is read as AccountHttpHelper reads its own, ret == 1 giving
 * onSuccess(true).
 */
public class RoleManager {
    private static final String ROLE_LOGIN_URL = "https://ares.gamesdk.example/api/v1/union/role/login";
    private static final String ROLE_LEVEL_UP_URL = "https://ares.gamesdk.example/api/v1/union/role/level";

    public void reportRoleLoginInfo(String accessToken, int ogameId, RoleInfo roleInfo, UnionCallBack<Boolean> unionCallBack) {
        report(ROLE_LOGIN_URL, accessToken, ogameId, roleInfo, unionCallBack);
    }

    public void reportRoleLevelUp(String accessToken, int ogameId, RoleInfo roleInfo, UnionCallBack<Boolean> unionCallBack) {
        report(ROLE_LEVEL_UP_URL, accessToken, ogameId, roleInfo, unionCallBack);
    }

    private void report(String url, String accessToken, int ogameId, RoleInfo roleInfo, final UnionCallBack<Boolean> unionCallBack) {
        // Starts from the shared public parameters, as InvokeUi does.
        Map<String, Object> params = ServiceInfo.getServerPublicParams();
        params.put("access_token", accessToken);
        params.put("ogame_id", ogameId);
        // Signed before "role" is put, so the role object is not part of the map when putSign
        // runs.
        ServiceInfo.putSign(params);
        params.put("role", roleInfo);
        AccountHttpHelper.post(url, params, new com.zk.chameleon.interfaces.UnionCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                // The answer's data is not read; any success reports true.
                unionCallBack.onSuccess(true);
            }

            @Override
            public void onFailure(String msg) {
                // The helper's failure text is passed on unchanged.
                unionCallBack.onFailure(msg);
            }
        });
    }
}
