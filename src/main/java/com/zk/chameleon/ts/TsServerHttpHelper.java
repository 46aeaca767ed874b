/*
 * Posts caller-supplied parameters to a fixed audit-configuration endpoint through HttpUtil and
 * turns the reply into a UnionCallBack result. A lazily created singleton carries no per-request
 * state, and each call sends one request.
 */
package com.zk.chameleon.ts;

import com.zk.chameleon.channel.utils.HttpUtil;
import com.zk.chameleon.channel.utils.LogUtil;
import com.zk.chameleon.interfaces.UnionCallBack;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class TsServerHttpHelper {
    private static TsServerHttpHelper sInstance;

    public static int pre_level;

    private TsServerHttpHelper() {
    }

    /**
     * Created on first call, with no locking.
     */
    public static TsServerHttpHelper getInstance() {
        if (sInstance == null) {
            sInstance = new TsServerHttpHelper();
        }
        return sInstance;
    }

    //请求服务端审核配置
    public void tsServerControl(Map<String, Object> paramsMap, UnionCallBack unionCallBack) {
        HttpUtil.getInstance().post("https://api.example/api/v1/game/audit/get", paramsMap, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.e(e.toString());
                unionCallBack.onFailure("网络错误～");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read into a string once, before the status check, because an OkHttp
                // response body can only be consumed once.
                String body = response.body().string();
                LogUtil.d("ZKTemp", "response body = " + body);
                // HTTP 200 with ret 1 passes the data object (null if absent or not an object) to
                // onSuccess. Any other ret passes the server's msg to onFailure. Unparseable JSON
                // or a missing ret or msg reports a parse error, and any other HTTP status reports
                // a busy message.
                if (response.code() == 200) {
                    try {
                        JSONObject resultJsonObject = new JSONObject(body);
                        int code = resultJsonObject.getInt("ret");
                        if (code == 1) {
                            JSONObject dataJsonObject = resultJsonObject.optJSONObject("data");
                            unionCallBack.onSuccess(dataJsonObject);
                        } else {
                            String msg = resultJsonObject.getString("msg");
                            LogUtil.e("server response msg : " + msg);
                            unionCallBack.onFailure(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        unionCallBack.onFailure("数据解释错误");
                    }
                } else {
                    LogUtil.e("server response message : " + response.message());
                    LogUtil.d("ts当前游戏过于火爆，请稍后尝试或联系我们的在线客服~");
                    unionCallBack.onFailure("当前游戏过于火爆，请稍后尝试或联系我们的在线客服~");
                }
            }
        });
    }

}
