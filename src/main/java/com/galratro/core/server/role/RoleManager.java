package com.galratro.core.server.role;

import com.galratro.core.common.bean.RoleInfo;
import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.utils.HttpUtil;
import com.galratro.core.utils.LogUtil;
import com.zk.chameleon.channel.common.bean.ServiceInfo;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports the player's role to the union server: role login (create or enter) and level-up. The
 * request is the signed public params plus access_token and ogame_id, with the role attached
 * unsigned as "role"; HTTP 200 and ret == 1 answer onSuccess(true).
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
        Map<String, Object> params = ServiceInfo.getServerPublicParams();
        params.put("access_token", accessToken);
        params.put("ogame_id", ogameId);
        ServiceInfo.putSign(params);
        params.put("role", roleInfo);
        HttpUtil.getInstance().post(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.w(e.toString());
                unionCallBack.onFailure("网络错误～");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                LogUtil.d("role report response body = " + body);
                if (response.code() != 200) {
                    unionCallBack.onFailure("服务器出错了～");
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    if (jsonObject.getInt("ret") == 1) {
                        unionCallBack.onSuccess(true);
                    } else {
                        unionCallBack.onFailure(jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    unionCallBack.onFailure("数据解释错误");
                }
            }
        });
    }
}
