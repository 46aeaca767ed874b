/*
 * A plugin implements three groups of methods. Application hooks take a Context, activity hooks
 * take the Activity, and SDK actions such as init, login, logout, pay and exit answer through a
 * ZKChannelUnionCallBack. Only login's callback is typed: it delivers a JSONObject. The others are
 * raw. onLoginRsp has no callback; it only passes in the user info.
 */
package com.zk.chameleon.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.zk.chameleon.channel.ZKAgentPayInfo;
import com.zk.chameleon.channel.ZKChannelUnionCallBack;
import com.zk.chameleon.channel.ZKChannelUserInfo;

import org.json.JSONObject;

/**
 * A third-party plugin (named in zkChannelSdk.json's enableFunc, created by ThirdPluginManager):
 * it receives the application and activity lifecycle and the SDK's init, login, logout, pay and
 * exit events.
 */
public interface ThirdPluginInterface {

    /**
     * The two application hooks receive a Context rather than an Activity.
     */
    void appAttachBaseContext(Context context);

    void appCreate(Context context);

    void onCreate(Activity act, Bundle savedInstanceState);

    void onStart(Activity act);

    void onPause(Activity act);

    void onResume(Activity act);

    void onStop(Activity act);

    void onDestroy(Activity act);

    void onRestart(Activity act);

    /**
     * onActivityResult, onRequestPermissionsResult and onConfigurationChanged carry no Activity.
     * An implementation that needs one must keep the Activity passed to an earlier hook.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onNewIntent(Activity act, Intent intent);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onConfigurationChanged(Configuration newConfig);

    void init(Context context, ZKChannelUnionCallBack callBack);

    void login(Context context, ZKChannelUnionCallBack<JSONObject> callBack);

    void logout(Context context, ZKChannelUnionCallBack callBack);

    /**
     * No callback: the plugin only receives the channel user info and has nothing to answer.
     */
    void onLoginRsp(Context context, ZKChannelUserInfo zKChannelUserInfo);

    /**
     * Receives the order details as ZKAgentPayInfo and reports the result through the callback.
     */
    void pay(Context context, ZKAgentPayInfo zkAgentPayInfo, ZKChannelUnionCallBack callBack);

    void exit(Context context, ZKChannelUnionCallBack callBack);
}
