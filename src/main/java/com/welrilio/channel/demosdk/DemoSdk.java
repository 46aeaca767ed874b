/*
 * Implements a channel SDK surface with dialogs and logging: each entry point logs under the
 * "ZkSdk" tag and answers through a one-string Callback. Only login talks to a server: it builds
 * the public parameters from manifest meta-data, signs them with an MD5 over sorted key=value
 * pairs plus the app key, and posts them when the user taps the login button. All state is static.
 * The context field is captured by onCreate and read by getMetaData, so onCreate has to run before
 * login or the meta-data values come back null. The lifecycle hooks only set one boolean flag
 * each, and exit reports those flags so the log shows which hooks were ever reached.
 */
package com.welrilio.channel.demosdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.zk.chameleon.channel.InfomationType;
import com.zk.chameleon.channel.ZKChannelUserInfo;
import com.zk.chameleon.channel.utils.EncryptUtil;
import com.zk.chameleon.channel.utils.HttpUtil;
import com.zk.chameleon.channel.utils.MapUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: SDK Demo.
 */
public class DemoSdk {
    /**
     * Set only by onCreate and read only by getMetaData. It stays null until onCreate runs,
     * because init and the other entry points do not store their Activity.
     */
    private static Activity context;

    /**
     * There is one flag per entry point. Each is flipped to true by its own method and never
     * reset, so once set a flag stays true for the life of the class. The only reader is exit.
     */
    private static boolean init = false;
    private static boolean onCreate = false;
    private static boolean onPause = false;
    private static boolean onResume = false;
    private static boolean onStop = false;
    private static boolean onDestroy = false;
    private static boolean onRestart = false;
    private static boolean onStart = false;
    private static boolean onActivityResult = false;
    private static boolean onNewIntent = false;
    private static boolean onRequestPermissionsResult = false;
    private static boolean onConfigurationChanged = false;
    private static boolean onBackPressed = false;
    private static boolean onSaveInstanceState = false;
    private static boolean logReport = false;

    /**
     * SDK 初始化.
     */
    public static void init(Activity context, Callback callback) {
        // Only records that init ran. The callback gets "{}" synchronously, before this method
        // returns.
        DemoSdk.init = true;

        Log.i("ZkSdk", "init");
        callback.callback("{}");
    }

    /**
     * 注销登录.
     */
    public static void logout(Activity context, Callback callback) {
        // Only logs. "{}" goes back at once, and no login state is cleared because this class
        // keeps none.
        Log.i("ZkSdk", "logout");
        callback.callback("{}");
    }

    /**
     * 登录.
     */
    public static void login(Activity context, Callback callback) {
        Log.i("ZkSdk", "login");

        // Starts from the TreeMap holding app_id, ad_id and time, so keys stay in ascending order
        // as entries are added. Those three values are null if onCreate has not set context.
        Map serverPublicParams = getServerPublicParams();
        serverPublicParams.put("login_username", "demo_user_0001");
        serverPublicParams.put("login_password", "PASSWORD_PLACEHOLDER");
        serverPublicParams.put("scope", "base");
        // The sign covers exactly the entries put so far, and the sign entry itself is not yet in
        // the map when getSign runs. The keys ad_id, app_id, login_password, login_username, scope
        // and time are joined in that order before the app key is appended.
        serverPublicParams.put("sign", getSign(serverPublicParams));
        // Put after signing, so extra travels with the request but is not part of the signed
        // string.
        serverPublicParams.put("extra", "{\"application_name\":\"JHSDKdemo\",\"application_version\":\"1\",\"client_id\":\"00000000-0000-0000-0000-000000000000\",\"device_name\":\"HUAWEI LYA-AL00\",\"imei\":\"000000000000000\",\"imsi\":\"000000000000000\",\"os\":\"0\",\"package_name\":\"com.example.sdkdemo\",\"screen_size\":\"1080|2265\",\"sdk_version\":\"4.1.12\",\"system_version\":\"9\"}");
        // The request goes out only when the user taps the login button. The caller learns the
        // outcome solely through callback: the authorize code on success, "no" on cancel, or text
        // starting with "error" on any failure.
        new AlertDialog.Builder(context)
                .setTitle("这是登录界面")
                .setNegativeButton("登录", (dialog, which) -> {
                    Log.i("ZkSdk", "btn login");
                    // HttpUtil performs the post and reports back through one of the two methods
                    // below. A network failure yields a fixed error string and never reaches the
                    // response branch.
                    HttpUtil.getInstance().post("https://userapi.example/authorize", serverPublicParams, new okhttp3.Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            callback.callback("error网络错误～");
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // The body is read once and kept in ret, so the same text serves both
                            // the log and the parse.
                            String ret = response.body().string();
                            Log.d("ZkSdk", ret);
                            // Only HTTP 200 is parsed. Any other status becomes an error string
                            // carrying the status message, and the body is not examined.
                            if (response.code() == 200) {
                                try {
                                    JSONObject jsonObject = new JSONObject(ret);
                                    int state = jsonObject.getInt("state");
                                    // State 1 means success, and the code is read from
                                    // data.authorize_code. Any other state passes the server's msg
                                    // back after the "error" prefix. A missing state, data or msg
                                    // field throws JSONException, which is handled by the catch
                                    // below.
                                    if (state == 1) {
                                        JSONObject data = jsonObject.getJSONObject("data");
                                        String authorize_code = data.getString("authorize_code");
                                        callback.callback(authorize_code);
                                    } else {
                                        String msg = jsonObject.getString("msg");
                                        callback.callback("error" + msg);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    callback.callback("error数据解释错误");
                                }
                            } else {
                                callback.callback("error服务器出错了～" + response.message());
                            }
                        }
                    });

                })
                .setNeutralButton("取消", (dialog, which) -> {
                    // Cancel answers "no" and sends no request.
                    callback.callback("no");
                }).show();
    }

    /**
     * 登录成功通知.
     */
    public static void onLoginRsp(ZKChannelUserInfo zkChannelUserInfo) {
        // Only logs the user info as JSON; nothing from it is stored.
        Log.i("ZkSdk", "onLoginRsp: " + new Gson().toJson(zkChannelUserInfo));
    }

    /**
     * 支付.
     */
    public static void buy(Activity context,
                           String out_trade_no,
                           int total_charge,
                           String async_callback_url,
                           String product_id,
                           String product_name,
                           int product_amount,
                           String product_desc,
                           String role_id,
                           String role_name,
                           String role_level,
                           int balance,
                           String vip_level,
                           String union_name,
                           String server_name,
                           String server_id,
                           String extend,
                           Callback callback) {
        // Parameters are renamed to camelCase keys. A HashMap has no fixed order, so the logged
        // and displayed JSON may list them in any order.
        Map<String, String> query = new HashMap<>();
        query.put("outTradeNo", out_trade_no);
        query.put("totalCharge", String.valueOf(total_charge));
        query.put("asyncCallbackUrl", async_callback_url);
        query.put("productId", product_id);
        query.put("productName", product_name);
        query.put("productAmount", String.valueOf(product_amount));
        query.put("productDesc", product_desc);
        query.put("roleId", role_id);
        query.put("roleName", role_name);
        query.put("roleLevel", role_level);
        query.put("balance", String.valueOf(balance));
        query.put("vipLevel", vip_level);
        query.put("unionName", union_name);
        query.put("serverName", server_name);
        query.put("serverId", server_id);
        query.put("extend", extend);

        Log.i("ZkSdk", "buy: " + new Gson().toJson(query));
        // Nothing is charged. The dialog shows the order JSON, and the button pressed alone
        // decides whether callback gets "pay" or "no".
        new AlertDialog.Builder(context)
                .setTitle("这是支付界面")
                .setMessage(new Gson().toJson(query))
                .setNegativeButton("支付", (dialog, which) -> {
                    callback.callback("pay");
                })
                .setNeutralButton("取消", (dialog, which) -> {
                    callback.callback("no");
                })
                .show();
    }

    /**
     * 退出游戏.
     */
    public static void exit(Activity context, Callback callback) {
        // Snapshots every flag so the log shows which lifecycle hooks were called at least once.
        // No dialog is shown, and the caller is always answered "exit".
        Map<String, Boolean> query = new HashMap<>();
        query.put("init", init);
        query.put("onCreate", onCreate);
        query.put("onPause", onPause);
        query.put("onResume", onResume);
        query.put("onStop", onStop);
        query.put("onDestroy", onDestroy);
        query.put("onRestart", onRestart);
        query.put("onStart", onStart);
        query.put("onActivityResult", onActivityResult);
        query.put("onNewIntent", onNewIntent);
        query.put("onRequestPermissionsResult", onRequestPermissionsResult);
        query.put("onConfigurationChanged", onConfigurationChanged);
        query.put("onBackPressed", onBackPressed);
        query.put("onSaveInstanceState", onSaveInstanceState);
        query.put("logReport", logReport);

        Log.i("ZkSdk", "exit: " + new Gson().toJson(query));
        callback.callback("exit");
    }

    /**
     * Activity.onCreate
     */
    public static void onCreate(Activity context) {
        DemoSdk.onCreate = true;
        // Keeps this Activity for getMetaData. A later onCreate replaces it with the newer
        // Activity.
        DemoSdk.context = context;

        Log.i("ZkSdk", "onCreate");
    }

    /**
     * Activity.onPause
     */
    public static void onPause(Activity context) {
        // Like every lifecycle hook below, this only marks that it was called. The Activity and
        // the other arguments are not used.
        DemoSdk.onPause = true;

        Log.i("ZkSdk", "onPause");
    }

    /**
     * Activity.onResume
     */
    public static void onResume(Activity context) {
        DemoSdk.onResume = true;

        Log.i("ZkSdk", "onResume");
    }

    /**
     * Activity.onStop
     */
    public static void onStop(Activity context) {
        DemoSdk.onStop = true;

        Log.i("ZkSdk", "onStop");
    }

    /**
     * Activity.onDestroy
     */
    public static void onDestroy(Activity context) {
        DemoSdk.onDestroy = true;

        Log.i("ZkSdk", "onDestroy");
    }

    /**
     * Activity.onRestart
     */
    public static void onRestart(Activity context) {
        DemoSdk.onRestart = true;

        Log.i("ZkSdk", "onRestart");
    }

    /**
     * Activity.onStart
     */
    public static void onStart(Activity context) {
        DemoSdk.onStart = true;

        Log.i("ZkSdk", "onStart");
    }

    /**
     * Activity.onActivityResult
     */
    public static void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
        DemoSdk.onActivityResult = true;

        Log.i("ZkSdk", "onActivityResult");
    }

    /**
     * Activity.onNewIntent
     */
    public static void onNewIntent(Activity context, Intent intent) {
        DemoSdk.onNewIntent = true;

        Log.i("ZkSdk", "onNewIntent");
    }

    /**
     * Activity.onRequestPermissionsResult
     */
    public static void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults) {
        DemoSdk.onRequestPermissionsResult = true;

        Log.i("ZkSdk", "onRequestPermissionsResult");
    }

    /**
     * Activity.onConfigurationChanged
     */
    public static void onConfigurationChanged(Activity context, Configuration newConfig) {
        DemoSdk.onConfigurationChanged = true;

        Log.i("ZkSdk", "onConfigurationChanged");
    }

    /**
     * Activity.onBackPressed
     */
    public static void onBackPressed(Activity context) {
        DemoSdk.onBackPressed = true;

        Log.i("ZkSdk", "onBackPressed");
    }

    /**
     * Activity.onSaveInstanceState
     */
    public static void onSaveInstanceState(Activity context, Bundle outState) {
        DemoSdk.onSaveInstanceState = true;

        Log.i("ZkSdk", "onSaveInstanceState");
    }

    /**
     * 上报场景数据.
     */
    public static void logReport(Activity context, InfomationType type, JSONObject arguments) {
        // The flag is set before the dialog. The title joins "Report" and the enum constant's name
        // with no space, so a constant named START would give "ReportSTART".
        DemoSdk.logReport = true;

        new AlertDialog.Builder(context)
                .setTitle("Report" + type.name())
                .setMessage(arguments.toString())
                .show();
        Log.i("ZkSdk", "logReport " + type.name() + " " + arguments.toString());
    }

    /**
     * 调用评价.
     */
    public static void callAppRate(Activity context) {
        // Only shows a dialog. No flag is set, so exit never reflects this call.
        new AlertDialog.Builder(context)
                .setTitle("callAppRate")
                .setMessage("callAppRate")
                .show();
    }


    /**
     * Zk sdk 封装的服务器请求参数.
     */
    public static Map<String, Object> getServerPublicParams() {
        // A TreeMap keeps keys in ascending order, which is the order getSign joins them in. The
        // time value is whole seconds: 1700000123456 ms becomes "1700000123".
        Map<String, Object> params = new TreeMap<>();
        // app_id: 后台生成ID
        params.put("app_id", getMetaData("ZK_APPID"));
        // ad_id: 渠道名字
        params.put("ad_id", getMetaData("ZK_Channel"));
        // time: 时间戳(秒)
        params.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        return params;
    }


    /**
     * Reads one manifest meta-data value for the stored context's own package. It returns null
     * when onCreate has not set context, when the package lookup throws, or when the application
     * has no meta-data bundle. Otherwise the value is converted with String.valueOf, so numeric
     * meta-data comes back as its decimal text.
     */
    private static String getMetaData(String key) {
        Log.d("ZkSdk", "getMetaData");
        if (context != null) {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo applicationInfo;
            try {
                applicationInfo = pm.getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return null;
            }

            if (applicationInfo.metaData != null) {
                return String.valueOf(applicationInfo.metaData.get(key));
            }
            return null;
        } else {
            Log.d("ZkSdk", "context == null");
        }
        return null;
    }

    /**
     * Zk Sdk 封装的服务器请求签名。
     * <p/>
     * 把所有参数通过生成 key1=value1&key2=value2... 字符串，然后将ZK_APPKEY补充到字符串
     * 末尾，然后加密得到sign,并需要传递到服务器。
     *
     * @return String sign
     */
    public static String getSign(Map<String, Object> params) {
        // Entries are joined in the order MapUtil.sortMapByKey returns. Maps built by
        // getServerPublicParams are TreeMaps and already ascend by key.
        params = MapUtil.sortMapByKey(params);
        StringBuilder encode = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            encode.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }
        // Drops the trailing "&" and appends the app key with no separator, so "a=1&b=2" with key
        // K becomes "a=1&b=2K" before hashing. The map needs at least one entry; an empty map
        // leaves no "&" to drop, and deleteCharAt(-1) throws.
        encode.deleteCharAt(encode.length() - 1);
        encode.append(getMetaData("ZK_APPKEY"));
        return EncryptUtil.md5(encode.toString());
    }

    /**
     * A single-string result channel shared by every method here. The meaning of the string
     * depends on the call: "{}", "no", "pay", "exit", an authorize code, or text starting with
     * "error".
     */
    public interface Callback {
        void callback(String ret);
    }
}
