/*
 * Application class that ties the channel SDK into process startup. attachBaseContext hands the
 * base context to the plugin manager first. onCreate runs the parent setup, then initializes
 * plugins, both device-info singletons, SDK info and permissions, and finally loads the channel
 * implementation. The public do* methods take the application as a parameter, so the same steps
 * can run against another UnionLDApplication.
 */
package com.zk.chameleon.channel;

import android.content.Context;
import android.content.res.Configuration;

import com.zk.chameleon.channel.common.bean.DeviceInfo;
import com.zk.chameleon.channel.common.bean.SdkInfo;
import com.zk.chameleon.channel.utils.LogUtil;
import com.zk.chameleon.permission.ZKPermissionManager;
import com.zk.chameleon.plugin.ThirdPluginManager;
import com.zk.xg.leidian.UnionLDApplication;

public class ChannelProxyApplication extends UnionLDApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs after super.onCreate, so the parent's setup is complete before the channel setup
        // starts.
        doCreate(this);
    }

    public void doCreate(UnionLDApplication unionLDApplication) {
        LogUtil.d("ChannelProxyApplication doCreate");
        ThirdPluginManager.getInstance().appCreate(unionLDApplication);
		DeviceInfo.getInstance().init(unionLDApplication);
		com.galratro.core.common.bean.DeviceInfo.getInstance().init(unionLDApplication);
		SdkInfo.getInstance().init(unionLDApplication);
		ZKPermissionManager.getSingleInstance().createPermission("application", unionLDApplication, null);
        // The channel implementation is loaded last, after every info singleton above has received
        // the application.
        ZKChannelInterface.loadChannelImp(unionLDApplication);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Plugins receive the base context before super.attachBaseContext attaches it to this
        // application.
        doAttachBaseContext(this, base);
        super.attachBaseContext(base);
    }

    public void doAttachBaseContext(UnionLDApplication unionLDApplication, Context base) {

        ThirdPluginManager.getInstance().appAttachBaseContext(base);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        doConfigurationChanged(this, newConfig);
    }

    public void doConfigurationChanged(UnionLDApplication unionLDApplication, Configuration newConfig) {

    }
}
