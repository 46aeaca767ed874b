/*
 * Base class that each channel integration extends. Abstract methods cover init, login, logout,
 * exit, full payment and the activity lifecycle events, while optional hooks default to doing
 * nothing. The two shorter buy overloads fill in default role and server values and forward to the
 * full abstract buy, so a channel implements payment only once. onLoginRsp keeps the part of the
 * user id after its first underscore in mUserId. The remaining helpers read the ZK_APPID manifest
 * meta-data and open URLs in the H5 game activity.
 */
package com.zk.chameleon.channel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.zk.chameleon.channel.h5shellsdk.H5GameActivity;
import com.zk.chameleon.channel.h5shellsdk.H5GameJsInterface;
import com.zk.chameleon.channel.utils.LogUtil;

import java.util.Map;

import org.json.JSONObject;

public abstract class ChannelAPI {
    public String launchOptions = "";
    protected String mUserId;
    public Map<String, Object> loginExtra;//登陆接口参数
    public Map<String, Object> payExtra;//支付接口参数
    public abstract void init(Activity context, IDispatcherCb cb);

    public abstract void login(Activity context, IDispatcherCb cb, IAccountActionListener accountListener);

    public abstract void logout(Activity context, IDispatcherCb cb);

    public abstract void exit(Activity context, IDispatcherCb cb);

    public void callAppRate(Activity context) {

    }

    /**
     * 获取订单信息
     *
     * @return the order info
     */
    public Map<String, Object> getOrderInfo(Activity activity) {
        // Returns null unless a channel overrides it with its own order details.
        return null;
    }


    /**
     * This overload has no serverName. It forwards an empty server name along with defaults: role
     * level "0", balance 0, VIP level "0" and union name "无".
     */
    public void buy(Activity activity, String outTradeNo, int totalCharge, String callbackUrl, String productId,
                    String productName, int productAmount, String productDesc, String roleId, String roleName,
                    String serverId, String extend, IDispatcherCb cb) {
        //默认直接走下层的wall，如果渠道需要做一些参数转换，则重写这个buy
        buy(activity, outTradeNo, totalCharge, callbackUrl, productId, productName, productAmount, productDesc, roleId, roleName, "0", 0, "0", "无", "", serverId, extend, cb);
    }

    /**
     * Uses the same defaults as the overload above but passes the caller's serverName through.
     */
    public void buy(Activity activity, String outTradeNo, int totalCharge, String callbackUrl, String productId,
                    String productName, int productAmount, String productDesc, String roleId, String roleName, String serverName,
                    String serverId, String extend, IDispatcherCb cb) {
        //默认直接走下层的wall，如果渠道需要做一些参数转换，则重写这个buy
        buy(activity, outTradeNo, totalCharge, callbackUrl, productId, productName, productAmount, productDesc, roleId, roleName, "0", 0, "0", "无", serverName, serverId, extend, cb);
    }

    /**
     * The full payment entry that every channel must implement; both shorter overloads end here.
     */
    public abstract void buy(Activity activity, String outTradeNo, int totalCharge, String callbackUrl, String productId,
                             String productName, int productAmount, String productDesc, String roleId, String roleName,
                             String roleLevel, int balance, String vipLevel, String unionName,
                             String serverName, String serverId, String extend,
                             IDispatcherCb cb);

    public abstract void onNewIntent(Activity context, Intent intent);

    public abstract void onCreate(Activity context, Bundle savedInstanceState);

    public abstract void onStart(Activity context);

    public abstract void onResume(Activity context);

    public void onApplicationCreate(Application application) {
    }

    /**
     * A default no-op hook without an Activity argument, separate from the abstract
     * onRequestPermissionsResult that every channel must implement.
     */
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    public abstract void onSaveInstanceState(Activity context, Bundle outState);

    public abstract void onStop(Activity context);

    public abstract void onPause(Activity context);

    public abstract void onRestart(Activity activity);

    public abstract void onBackPressed(Activity context);

    public abstract void onConfigurationChanged(Activity context, Configuration newConfig);

    public abstract void onDestroy(Activity context);

    public abstract void onActivityResult(Activity context, int requestCode, int resultCode,
                                          Intent data);

    public abstract void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    public abstract boolean logReport(Activity activity, InfomationType type, JSONObject param);


    //收集页面信息：参数为游戏收集页面的信息
    public void uploadViewContent(Activity activity, String viewName, JSONObject info) {
    }

    //渠道自己有退款的面板的如Q点
    public void refund(Activity activity) {

    }

    //处理登陆login后得到的结果：如果渠道需要对这个结果做一些处理（如根据token发成userid）则重写这个接口
    public boolean onLoginRsp(ZKChannelUserInfo userInfo) {
        if (!TextUtils.isEmpty(userInfo.getUserId())) {
            // The id is split on "_" and element 1 is kept, so it needs at least one underscore.
            // "ch_10086" gives "10086", and "a_b_c" gives "b".
            mUserId = userInfo.getUserId().split("_")[1];
            userInfo.getAccesstoken();

            LogUtil.i("mUserId:" + mUserId);
        }
        // The base version always returns false, whether or not an id was set.
        return false;
    }

    public String getZKAPPID(Context context) {
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // A failed package lookup returns null, the same as when there is no meta-data.
            return null;
        }
        if (appInfo != null && appInfo.metaData != null) {
            // Numeric meta-data is stored as a number, not a string. String.valueOf turns either
            // form into text, so 10086 becomes "10086".
            return String.valueOf(appInfo.metaData.get("ZK_APPID")); // 注意不是getInt
        }

        return null;
    }

    public void openUrl(Activity activity, String url) {
        Intent intent = new Intent(activity, H5GameActivity.class);
        intent.putExtra("extra_url", url);
        intent.putExtra("extra_need_init", false);
        // The H5 activity receives the caller's requested orientation and is told not to run its
        // own init.
        intent.putExtra("extra_orientation", activity.getRequestedOrientation());
        // This static name is set before the launch so the H5 activity starts with "ZKNSDK".
        // Because it is static, it stays set for any later launches.
        H5GameJsInterface.INTERFACE_NAME = "ZKNSDK";
        activity.startActivity(intent);
    }
}
