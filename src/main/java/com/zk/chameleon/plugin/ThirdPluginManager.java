/*
 * Loads the plugin classes that the SDK config enables, keeps one instance of each in a shared
 * list, and passes every lifecycle and SDK call on to each plugin in the order it was loaded. The
 * config's "enableFunc" object maps fully qualified class names to flags, and only classes flagged
 * 1 are created by reflection. appAttachBaseContext has to run first, because it is the only place
 * the list is filled; before that, every other method loops over an empty list and does nothing.
 * Calling it again adds another instance of each enabled plugin.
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
import com.zk.chameleon.channel.common.bean.SdkInfo;
import com.zk.chameleon.channel.utils.LogUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 插件的统一管理
 */
public class ThirdPluginManager implements ThirdPluginInterface {

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * reference to an object that is not fully built.
     */
    private static volatile ThirdPluginManager manager;
    /**
     * Copy-on-write, so the forwarding loops can run while plugins are being added without a
     * ConcurrentModificationException. Each loop reads size() again on every pass, so a plugin
     * added during a loop is still reached.
     */
    private static final List<ThirdPluginInterface> pluginsList = new CopyOnWriteArrayList<>();

    public static ThirdPluginManager getInstance() {
        if (manager == null) {
            synchronized (ThirdPluginManager.class) {
                if (manager == null) {
                    manager = new ThirdPluginManager();
                }


            }
        }
        return manager;
    }

    @Override
    public void appAttachBaseContext(Context context) {
        try {
            // With no config, nothing is loaded and all forwarded calls become no-ops.
            JSONObject root = SdkInfo.getInstance().getZKConfigJson(context);
            if (root != null) {
                //创建实例，添加到集合
                JSONObject enableFunc = root.optJSONObject("enableFunc");//是否启用功能的对象
                if (enableFunc != null) {
                    // names() gives null for an object with no keys, which is why the null check
                    // comes before the length check.
                    JSONArray classNames = enableFunc.names();
                    if (classNames != null && classNames.length() != 0) {
                        for (int i = 0; i < classNames.length(); i++) {
                            try {
                                String className = classNames.optString(i);
                                // optInt gives 0 for a missing or non-numeric value, so only an
                                // exact 1 enables a class. For example, {"a.b.P": 1, "a.b.Q": 0}
                                // loads P and skips Q.
                                if (enableFunc.optInt(className) == 1) {
                                    LogUtil.d("===ThirdPluginManager", "目前支持的插件有：" + className);
                                    Class<?> clazz = Class.forName(className);
                                    // The class needs a no-argument constructor it can reach. A
                                    // class that does not implement ThirdPluginInterface throws
                                    // ClassCastException, which none of the catches here handle.
                                    ThirdPluginInterface pluginInterface = (ThirdPluginInterface) clazz.newInstance();
                                    // The plugin is added before its own attach runs, so it stays
                                    // in the list even if that attach throws.
                                    pluginsList.add(pluginInterface);
                                    pluginInterface.appAttachBaseContext(context);
                                }
                            } catch (ClassNotFoundException e) {
                                // A class name that cannot be found ends the whole load. Names
                                // after it are not tried, while plugins already added stay loaded.
                                throw new RuntimeException(e);
                            }

                        }
                    }
                }
            }
        } catch (IllegalAccessException e) {
            // These catches sit outside the loop, so an access or instantiation failure also skips
            // every class name that comes after it.
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void appCreate(Context context) {
        // Every forwarding method below follows this pattern: plugins are called in load order,
        // and an exception from one stops the call from reaching the plugins after it.
        for (int i = 0; i < pluginsList.size(); i++) {
            pluginsList.get(i).appCreate(context);
        }
    }

    @Override
    public void onCreate(Activity act, Bundle savedInstanceState) {
        for (int i = 0; i < pluginsList.size(); i++) {
            pluginsList.get(i).onCreate(act, savedInstanceState);
        }
    }

    @Override
    public void onStart(Activity act) {
        for (int i = 0; i < pluginsList.size(); i++) {
            pluginsList.get(i).onStart(act);
        }
    }

    @Override
    public void onPause(Activity act) {
        for (int i = 0; i < pluginsList.size(); i++) {
            pluginsList.get(i).onPause(act);
        }

    }

    @Override
    public void onResume(Activity act) {
        for (int i = 0; i < pluginsList.size(); i++) {
            pluginsList.get(i).onResume(act);
        }

    }

    @Override
    public void onStop(Activity act) {
        for (int i = 0; i < pluginsList.size(); i++) {
            pluginsList.get(i).onStop(act);
        }

    }

    @Override
    public void onDestroy(Activity act) {
        for (int i = 0; i < pluginsList.size(); i++) {
            pluginsList.get(i).onDestroy(act);
        }
    }

    @Override
    public void onRestart(Activity act) {
        for (int i = 0; i < pluginsList.size(); i++) {
            pluginsList.get(i).onRestart(act);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (int i = 0; i < pluginsList.size(); i++) {
            pluginsList.get(i).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onNewIntent(Activity act, Intent intent) {
        for (int i = 0; i < pluginsList.size(); i++) {
            pluginsList.get(i).onNewIntent(act, intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (int i = 0; i < pluginsList.size(); i++) {
            pluginsList.get(i).onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        for (int i = 0; i < pluginsList.size(); i++) {
            pluginsList.get(i).onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void init(Context context, ZKChannelUnionCallBack callBack) {
        // The same callback object is handed to every plugin. With no plugins loaded, it is never
        // called.
        for (int i = 0; i < pluginsList.size(); i++) {
            pluginsList.get(i).init(context, callBack);
        }
    }

    @Override
    public void login(Context context, ZKChannelUnionCallBack<JSONObject> callBack) {
        for (int i = 0; i < pluginsList.size(); i++) {
            pluginsList.get(i).login(context, callBack);
        }
    }

    @Override
    public void logout(Context context, ZKChannelUnionCallBack callBack) {
        for (int i = 0; i < pluginsList.size(); i++) {
            pluginsList.get(i).logout(context, callBack);
        }
    }

    @Override
    public void onLoginRsp(Context context, ZKChannelUserInfo zKChannelUserInfo) {
        for (int i = 0; i < pluginsList.size(); i++) {
            pluginsList.get(i).onLoginRsp(context, zKChannelUserInfo);
        }
    }

    @Override
    public void pay(Context context, ZKAgentPayInfo zkAgentPayInfo, ZKChannelUnionCallBack callBack) {
        // Each loaded plugin receives the same pay info and callback, so with several plugins the
        // pay call runs once per plugin.
        for (int i = 0; i < pluginsList.size(); i++) {
            pluginsList.get(i).pay(context, zkAgentPayInfo, callBack);
        }
    }

    @Override
    public void exit(Context context, ZKChannelUnionCallBack callBack) {
        for (int i = 0; i < pluginsList.size(); i++) {
            pluginsList.get(i).exit(context, callBack);
        }
    }
}
