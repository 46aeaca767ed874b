/*
 * Runs the shared channel setup when the application is created. SdkInfo and DeviceInfo are
 * initialised first, and then UnionSDK loads the channel implementation, all against the
 * Application passed in.
 */
package com.welrilio.channel.unionchannel;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.zk.chameleon.channel.common.bean.DeviceInfo;
import com.zk.chameleon.channel.common.bean.SdkInfo;
import com.welrilio.channel.unionchannel.union.UnionSDK;

/**
 * 联运渠道的Application，创建时初始化 SdkInfo、DeviceInfo 并加载渠道实现。
 */
public class GalratroUnionApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        doChannelCreate(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    /**
     * Lets another Application run the same setup through doChannelCreate.
     */
    public void doUnionCreate(Application application) {
        doChannelCreate(application);
    }

    /**
     * Empty hook. The attach and configuration-change overrides above only call super.
     */
    public void doUnionAttachBaseContext(Application application, Context base) {

    }

    public void doUnionConfigurationChanged(Application application, Configuration newConfig) {

    }

    public void doChannelCreate(Application application) {
        SdkInfo.getInstance().init(application);
        DeviceInfo.getInstance().init(application);
        UnionSDK.getInstance().loadChannelImp(application);
    }

}
