/*
 * Maps each account action to an endpoint path under HOST and routes it through the shared static
 * post. Typed methods wrap the caller's callback to turn the JSON "data" into a LoginResponse or
 * an int. The raw methods pass the JSONObject on unchanged. The Context parameters are never used
 * by the code shown here. Callbacks arrive on the network thread, so callers that touch views must
 * post back to the main thread themselves, as CertifyIDTip does.
 */
package com.zk.chameleon.httpserver;

import android.content.Context;

import com.google.gson.Gson;
import com.zk.chameleon.channel.utils.HttpUtil;
import com.zk.chameleon.channel.utils.LogUtil;
import com.zk.chameleon.interfaces.UnionCallBack;
import com.zk.chameleon.server.login.LoginResponse;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the account endpoints (activation, login, update check, phone contact). Like its sibling
 * PayHttpHelper, each call posts the map through HttpUtil and answers only through the
 * UnionCallBack, from the OkHttp thread: HTTP 200 with ret 1 hands on "data", anything else a
 * failure text.
 */
public class AccountHttpHelper {
    /**
     * Base for the endpoint paths below. post itself takes a full URL, so other callers can pass
     * their own.
     */
    private static final String HOST = "https://ares.gamesdk.example/api/v1/";
    private static AccountHttpHelper sInstance;

    /**
     * Creates the instance on the first call. Because the constructor is protected the class can
     * be subclassed, but this method always builds the base class.
     */
    public static AccountHttpHelper getInstance() {
        if (sInstance == null) {
            sInstance = new AccountHttpHelper();
        }
        return sInstance;
    }

    protected AccountHttpHelper() {
    }

    /** Device activation after the channel's init; success hands on "data". */
    public void activate(Map<String, Object> paramsMap, UnionCallBack unionCallBack) {
        // Raw callback: it receives the JSONObject from post without conversion.
        post(HOST + "game/activate", paramsMap, unionCallBack);
    }

    /** Server login with the channel's auth_info; success hands on "data" as a LoginResponse. */
    public void loginSdkV2(Context context, Map<String, Object> paramsMap, final UnionCallBack<LoginResponse> unionCallBack) {
        // Round-trips "data" through its string form into LoginResponse. A key missing from the
        // answer leaves that field null.
        post(HOST + "user/login/v2", paramsMap, new UnionCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                unionCallBack.onSuccess(new Gson().fromJson(data.toString(), LoginResponse.class));
            }

            @Override
            public void onFailure(String msg) {
                unionCallBack.onFailure(msg);
            }
        });
    }

    /** Whether the phone-contact dialog is due: success hands on data.popup (1 = show). */
    public void getContactInfoConfig(Context context, Map<String, Object> paramsMap, final UnionCallBack<Integer> unionCallBack) {
        post(HOST + "user/contact/config", paramsMap, new UnionCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                // optInt gives 0 when popup is missing or not numeric, so a missing flag reads as
                // "don't show".
                unionCallBack.onSuccess(data.optInt("popup"));
            }

            @Override
            public void onFailure(String msg) {
                unionCallBack.onFailure(msg);
            }
        });
    }

    /** Sends a verification code by SMS to the phone in the map. */
    public void getVerifyCode(Context context, Map<String, Object> paramsMap, UnionCallBack unionCallBack) {
        post(HOST + "user/sms/code", paramsMap, unionCallBack);
    }

    /** Links the phone to the account, given the code the SMS brought. */
    public void registerUserContactInfo(Context context, Map<String, Object> paramsMap, UnionCallBack unionCallBack) {
        post(HOST + "user/contact/register", paramsMap, unionCallBack);
    }

    /** Update check: success hands on "data" with tips, url and type (0 none, 1 forced, 2 optional). */
    public void updateApplication(Map<String, Object> paramsMap, UnionCallBack unionCallBack) {
        // Raw callback: the caller reads tips, url and type from the JSONObject itself.
        post(HOST + "game/update/check", paramsMap, unionCallBack);
    }

    /**
     * Posts to an account endpoint and hands "data" (an empty object when absent) to onSuccess, or
     * the server's msg, "网络错误～", "服务器出错了～" or "数据解释错误" to onFailure. Also used by
     * AccountManager, CertifyIDTip and ZKEventAnalysisCenter.
     */
    @SuppressWarnings("unchecked")
    public static void post(String url, Map<String, Object> paramsMap, final UnionCallBack unionCallBack) {
        HttpUtil.getInstance().post(url, paramsMap, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure is only logged. The caller always gets the same fixed text,
                // never the exception.
                LogUtil.e(e.toString());
                unionCallBack.onFailure("网络错误～");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the status check so it gets logged for every status.
                // string() consumes the body, so it can be read only once.
                String json = response.body().string();
                LogUtil.d("response body = " + json);
                // Any status other than 200 fails, even when the body carries ret 1.
                if (response.code() != 200) {
                    LogUtil.e("server response message : " + response.message());
                    unionCallBack.onFailure("服务器出错了～");
                    return;
                }
                JSONObject data;
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // getInt throws when ret is missing or not a number, which lands in the
                    // parse-failure branch. A ret such as 0 passes msg on, or "" when msg is
                    // absent.
                    if (jsonObject.getInt("ret") != 1) {
                        unionCallBack.onFailure(jsonObject.optString("msg"));
                        return;
                    }
                    // optJSONObject returns null when data is missing or is not an object, for
                    // example an array or a string.
                    data = jsonObject.optJSONObject("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                    unionCallBack.onFailure("数据解释错误");
                    return;
                }
                // Never hands on null. Example: {"ret":1} with no data gives onSuccess an empty
                // JSONObject, so wrappers such as getContactInfoConfig can call opt methods
                // without a null check.
                unionCallBack.onSuccess(data == null ? new JSONObject() : data);
            }
        });
    }
}
