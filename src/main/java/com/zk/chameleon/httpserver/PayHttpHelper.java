/*
 * Posts payment-related parameter maps through HttpUtil to remote endpoints and turns each JSON
 * reply into a UnionCallBack call. Every method follows the same path: a network failure goes to
 * onFailure, a non-200 status goes to onFailure, and a 200 body is parsed as a JSON object. The
 * status field is state, or ret in payV2 and payOrderToSign. When it equals 1, a method-specific
 * piece of data goes to onSuccess; otherwise the server's msg goes to onFailure. Any JSONException
 * while parsing becomes onFailure with a fixed message, and the class holds no state besides its
 * single instance.
 */
package com.zk.chameleon.httpserver;

import com.zk.chameleon.channel.utils.HttpUtil;
import com.zk.chameleon.channel.utils.LogUtil;
import com.zk.chameleon.interfaces.UnionCallBack;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PayHttpHelper {
    /**
     * Created lazily by getInstance; it is the only field, so every caller shares one stateless
     * helper.
     */
    private static PayHttpHelper sInstance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static PayHttpHelper getInstance() {
        if (sInstance == null) {
            sInstance = new PayHttpHelper();
        }
        return sInstance;
    }

    private PayHttpHelper() {
    }

    /**
     * Asks the config endpoint whether purchasing is enabled and reports a Boolean:
     * onSuccess(true) only when data.az_purchase is 1, otherwise onSuccess(false).
     */
    public void isPurchase(Map<String, Object> stringObjectMap, UnionCallBack unionCallBack) {
        HttpUtil.getInstance().post("https://payapi.gamesdk.example/config?_action=az_purchase", stringObjectMap, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.e(e.toString());
                // Unlike the other methods, the raw exception text is passed on rather than a
                // fixed network-error message.
                unionCallBack.onFailure(e.toString());
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is stored before the status check and
                // reused for both logging and parsing.
                String json = response.body().string();
                LogUtil.d("response body = " + json);
                if (response.code() == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // getInt throws JSONException when state is absent or not numeric, which
                        // lands in the catch below rather than in the else branch.
                        int state = jsonObject.getInt("state");
                        if(state == 1){
                            JSONObject data = jsonObject.getJSONObject("data");
                            // optInt yields 0 for a missing or non-numeric field, so a data of {}
                            // gives onSuccess(false) while {"az_purchase":1} gives
                            // onSuccess(true).
                            int result = data.optInt("az_purchase");
                            unionCallBack.onSuccess(result == 1);
                        } else {
                            // getString throws when msg is missing, so a failed state without msg
                            // is reported with the parse-error message instead.
                            String msg = jsonObject.getString("msg");
                            LogUtil.d("server response msg : " + msg);
                            unionCallBack.onFailure(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        unionCallBack.onFailure("数据解释错误");
                    }
                } else {
                    // The HTTP reason phrase is passed straight to the caller here, whereas the
                    // other methods show a fixed message.
                    String msg = response.message();
                    LogUtil.e("server response message : " + msg);
                    unionCallBack.onFailure(msg);
                }
            }
        });
    }


    /**
     * Creates a payment order and hands the whole data object to onSuccess; callers read whatever
     * fields they need from it.
     */
    public void pay(Map<String, Object> paramsMap, UnionCallBack unionCallBack) {
        HttpUtil.getInstance().post("https://payapi.gamesdk.example/payments", paramsMap, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.e(e.toString());
                unionCallBack.onFailure("网络错误～");
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json = response.body().string();
                LogUtil.d("response body = " + json);
                if (response.code() == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        int state = jsonObject.getInt("state");
                        if (state == 1) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            unionCallBack.onSuccess(data);
                        } else {
                            String msg = jsonObject.getString("msg");
                            LogUtil.d("server response msg : " + msg);
                            unionCallBack.onFailure(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        unionCallBack.onFailure("数据解释错误");
                    }
                } else {
                    LogUtil.e("server response message : " + response.message());
                    // Non-200 replies reach the caller as a fixed message; the reason phrase only
                    // goes to the log.
                    unionCallBack.onFailure("服务器出错了～");
                }
            }
        });
    }

    /**
     * Same flow as pay against a different order-init service, except that the status field is
     * named ret instead of state.
     */
    public void payV2(Map<String, Object> paramsMap, UnionCallBack unionCallBack) {
        HttpUtil.getInstance().post("https://ares.gamesdk.example/api/v1/order/init", paramsMap, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.e(e.toString());
                unionCallBack.onFailure("网络错误～");
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json = response.body().string();
                LogUtil.d("response body = " + json);
                if (response.code() == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // Reads ret even though the variable is named state; a reply carrying only
                        // state makes getInt throw and is reported as a parse error.
                        int state = jsonObject.getInt("ret");
                        if (state == 1) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            unionCallBack.onSuccess(data);
                        } else {
                            String msg = jsonObject.getString("msg");
                            LogUtil.d("server response msg : " + msg);
                            unionCallBack.onFailure(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        unionCallBack.onFailure("数据解释错误");
                    }
                } else {
                    LogUtil.e("server response message : " + response.message());
                    unionCallBack.onFailure("服务器出错了～");
                }
            }
        });
    }

    /**
     * Requests a signature for an order and delivers only the sign string from data, not the whole
     * data object.
     */
    public void payOrderToSign(Map<String, Object> paramsMap, UnionCallBack unionCallBack) {
        HttpUtil.getInstance().post("https://ares.gamesdk.example/api/v1/order/sign/ksGame", paramsMap, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.e(e.toString());
                unionCallBack.onFailure("网络错误～");
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json = response.body().string();
                LogUtil.d("response body = " + json);
                if (response.code() == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        int state = jsonObject.getInt("ret");
                        if (state == 1) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            // A success reply whose data has no sign makes getString throw, so it
                            // becomes the parse-error failure instead of a success.
                            unionCallBack.onSuccess(data.getString("sign"));
                        } else {
                            String msg = jsonObject.getString("msg");
                            LogUtil.d("server response msg : " + msg);
                            unionCallBack.onFailure(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        unionCallBack.onFailure("数据解释错误");
                    }
                } else {
                    LogUtil.e("server response message : " + response.message());
                    unionCallBack.onFailure("服务器出错了～");
                }
            }
        });
    }

    /**
     * Reports which entries of data are flagged, by returning the keys whose value is the integer
     * 1.
     */
    public void checkOrder(Map<String, Object> paramsMap, UnionCallBack<List<String>> unionCallBack) {
        HttpUtil.getInstance().post("https://admfb-api.gamesdk.example/event/v1.0/pay", paramsMap, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.e(e.toString());
                unionCallBack.onFailure("网络错误～");
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogUtil.d("response = " + response.toString());
                String json = response.body().string();
                LogUtil.d("response body = " + json);
                if (response.code() == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        int state = jsonObject.getInt("state");
                        if (state == 1) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            // With data {"o1":1,"o2":0,"o3":1} the list becomes [o1, o3], in the
                            // order data.keys() yields them; an empty data gives an empty list,
                            // still through onSuccess.
                            Iterator<String> keys = data.keys();
                            List<String> checkedList = new ArrayList<>();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                // getInt throws for a value that is not numeric, which discards
                                // the partial list and reports the parse-error message.
                                int value = data.getInt(key);
                                if (value == 1) {
                                    checkedList.add(key);
                                }
                            }
                            unionCallBack.onSuccess(checkedList);
                        } else {
                            String msg = jsonObject.getString("msg");
                            LogUtil.d("server response msg : " + msg);
                            unionCallBack.onFailure(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        unionCallBack.onFailure("数据解释错误");
                    }
                } else {
                    LogUtil.d("server response message : " + response.message());
                    // Server-side failures get a fixed busy message here, different from the
                    // message used by pay and its siblings.
                    unionCallBack.onFailure("服务器太过火爆，请稍后再试～");
                }
            }
        });
    }

    /**
     * Posts to the same payments endpoint as pay with the same parsing; it differs only in log
     * levels and in also logging the whole Response.
     */
    public void requestOrder(Map<String, Object> paramsMap, UnionCallBack unionCallBack) {
        HttpUtil.getInstance().post("https://payapi.gamesdk.example/payments", paramsMap, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.w(e.toString());
                unionCallBack.onFailure("网络错误～");
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogUtil.d("response = " + response.toString());
                String json = response.body().string();
                LogUtil.d("response body = " + json);
                if (response.code() == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        int state = jsonObject.getInt("state");
                        if (state == 1) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            unionCallBack.onSuccess(data);
                        } else {
                            String msg = jsonObject.getString("msg");
                            LogUtil.d("server response msg : " + msg);
                            unionCallBack.onFailure(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        unionCallBack.onFailure("数据解释错误");
                    }
                } else {
                    LogUtil.d("server response message : " + response.message());
                    unionCallBack.onFailure("服务器出错了～");
                }
            }
        });
    }

    /**
     * Sends to the same endpoint as checkOrder and builds the flagged-key list the same way; only
     * the failure log level differs.
     */
    public void isNeedReport(Map<String, Object> paramsMap, UnionCallBack<List<String>> unionCallBack) {
        HttpUtil.getInstance().post("https://admfb-api.gamesdk.example/event/v1.0/pay", paramsMap, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.w(e.toString());
                unionCallBack.onFailure("网络错误～");
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogUtil.d("response = " + response.toString());
                String json = response.body().string();
                LogUtil.d("response body = " + json);
                if (response.code() == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        int state = jsonObject.getInt("state");
                        if (state == 1) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            Iterator<String> keys = data.keys();
                            List<String> checkedList = new ArrayList<>();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                int value = data.getInt(key);
                                if (value == 1) {
                                    checkedList.add(key);
                                }
                            }
                            // An empty list means the request succeeded but no entry in data was
                            // flagged with 1.
                            unionCallBack.onSuccess(checkedList);
                        } else {
                            String msg = jsonObject.getString("msg");
                            LogUtil.d("server response msg : " + msg);
                            unionCallBack.onFailure(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        unionCallBack.onFailure("数据解释错误");
                    }
                } else {
                    LogUtil.d("server response message : " + response.message());
                    unionCallBack.onFailure("服务器太过火爆，请稍后再试～");
                }
            }
        });
    }

}
