/*
 * Connects the ChannelAPI callbacks to DemoSdk. Each platform call goes to the DemoSdk method of
 * the same name, and the string DemoSdk returns becomes a result code on the IDispatcherCb, where
 * 0 means success. Login stores the account listener in a field that exit reads later, so exit can
 * only notify a listener once login has run at least once. The activity lifecycle hooks pass
 * straight through, while onLoginRsp and logReport forward their arguments and then return false.
 */
package com.welrilio.channel.demochannel;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Toast;

import com.zk.chameleon.channel.ChannelAPI;
import com.zk.chameleon.channel.IAccountActionListener;
import com.zk.chameleon.channel.IDispatcherCb;
import com.zk.chameleon.channel.InfomationType;
import com.zk.chameleon.channel.JsonMaker;
import com.zk.chameleon.channel.ZKChannelUserInfo;
import com.welrilio.channel.demosdk.DemoSdk;

import org.json.JSONObject;

public class GalratroDemoChannelApi extends ChannelAPI {

    @Override
    public void init(Activity activity, IDispatcherCb cb) {
        // Whatever DemoSdk passes back is ignored, so cb always receives 0 with no payload once
        // DemoSdk calls back.
        DemoSdk.init(activity, r-> cb.onFinished(0, null));
    }
    /**
     * Null until the first login, and each later login replaces it with the newest listener.
     */
    private IAccountActionListener mIAccountActionListener;
    @Override
    public void logout(Activity activity, IDispatcherCb cb) {
        // The toast and the result both wait for DemoSdk's callback, and its value r is not
        // checked, so every completed logout reports 0.
        DemoSdk.logout(activity, r-> {
            Toast.makeText(activity, "sdk登出", Toast.LENGTH_SHORT).show();
            // cb may be null here, so the result is then dropped silently.
            if(null != cb)
                cb.onFinished(0, null);
        });
    }

    @Override
    public void login(Activity activity, IDispatcherCb cb, IAccountActionListener accountActionListener) {

        // exit tells this listener of the logout once login has set it.
        mIAccountActionListener = accountActionListener;
        //调用渠道sdk登录接口
        DemoSdk.login(activity, r-> {
            // Text starting with "error" reports 4, anything else becomes the login uid.
            if(!r.startsWith("error")) {
                // For example, r = "u123" sends 0 with the login response built from "u123", while
                // r = "error:timeout" takes the else branch.
                if (null != cb)
                    cb.onFinished(0, JsonMaker.makeLoginResponse(r));
            }else{
                if (null != cb)
                    cb.onFinished(4, null);
            }
        });

    }

    @Override
    public boolean onLoginRsp(ZKChannelUserInfo info) {
        // Hands the platform's user info to DemoSdk before answering.
        DemoSdk.onLoginRsp(info);

        // Returns false whatever DemoSdk did with the info.
        return false;
    }

    @Override
    public void buy(Activity activity, String orderId, int amount, String callbackUrl, String productId, String productName, int productNum, String productDesc, String roleId, String roleName, String roleLevel, int balance, String vipLevel, String unionName, String serverName, String serverId, String extend, IDispatcherCb cb) {
        // All of the order and role fields are passed to DemoSdk unchanged, in the same order.
        DemoSdk.buy(activity, orderId, amount, callbackUrl, productId, productName, productNum, productDesc, roleId, roleName, roleLevel, balance, vipLevel, unionName, serverName, serverId, extend, r->{
            // Only the exact text "pay" counts as paid, so something like "cancel" or "Pay"
            // reports 11.
            if(r.equals("pay")){
                if(null != cb)
                    cb.onFinished(0, null);
            }else{
                if (null != cb)
                    cb.onFinished(11, null);
            }
        });

    }


    @Override
    public void exit(Activity activity, IDispatcherCb cb) {
        //游戏登出操作
        Toast.makeText(activity, "sdk切换账号", Toast.LENGTH_SHORT).show();
        // The listener, once login has set it, hears the logout before DemoSdk.exit runs, even
        // if exit then reports failure.
        if (null != mIAccountActionListener)
            mIAccountActionListener.onAccountLogout();
        DemoSdk.exit(activity, r->{
            // Only the exact text "exit" gives 0, and any other result gives -1.
            if(r.equals("exit")){
                if(null != cb)
                    cb.onFinished(0, null);
            }else{
                if(null != cb)
                    cb.onFinished(-1, null);
            }
        });

    }



    /**
     * The saved-state Bundle is not passed on, only the activity.
     */
    @Override
    public void onCreate(Activity activity, Bundle instance) {
        DemoSdk.onCreate(activity);
    }

    @Override
    public void onPause(Activity activity) {
        DemoSdk.onPause(activity);
    }

    @Override
    public void onResume(Activity activity) {
        DemoSdk.onResume(activity);
    }

    @Override
    public void onStop(Activity activity) {
        DemoSdk.onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        DemoSdk.onDestroy(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        DemoSdk.onRestart(activity);
    }

    @Override
    public void onStart(Activity activity) {
        DemoSdk.onStart(activity);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        DemoSdk.onActivityResult(activity, requestCode,resultCode, data);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        DemoSdk.onNewIntent(activity,intent);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        DemoSdk.onRequestPermissionsResult(activity, requestCode,permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        DemoSdk.onConfigurationChanged(activity,newConfig);
    }

    @Override
    public void onBackPressed(Activity activity) {
        DemoSdk.onBackPressed(activity);
    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {
        DemoSdk.onSaveInstanceState(activity, outState);
    }

    @Override
    public boolean logReport(Activity activity, InfomationType logType,  JSONObject jsonObject) {
        // The report type and JSON go to DemoSdk unchanged, and the method answers false whatever
        // happens.
        DemoSdk.logReport(activity, logType, jsonObject);
        return false;
    }

    @Override
    public void callAppRate(Activity activity) {
        DemoSdk.callAppRate(activity);
    }

    @Override
    public void buy(Activity activity, String orderId, int amount, String callbackUrl, String productId, String productName, int productNum, String productDesc, String roleId, String roleName, String serverId, String extend, IDispatcherCb cb) {
    }

    @Override
    public void buy(Activity activity, String orderId, int amount, String callbackUrl, String productId, String productName, int productNum, String productDesc, String roleId, String roleName, String serverName, String serverId, String extend, IDispatcherCb cb) {
    }
}
