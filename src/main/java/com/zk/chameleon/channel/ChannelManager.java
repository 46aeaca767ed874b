/*
 * Singleton that creates channel objects by reflection and fetches the ad manager for a channel.
 * Both loaders return null instead of throwing when loading fails.
 */
package com.zk.chameleon.channel;

import android.util.Log;

import com.zk.chameleon.channel.ad.IZKAdManager;
import com.zk.chameleon.channel.utils.LogUtil;

/**
 * 渠道对接管理器，
 */
public class ChannelManager {
    private static ChannelManager _manager;

    private ChannelManager() {
    }

    public static ChannelManager getInstance() {
        // The lock is taken only while no instance exists. The inner check stops two threads that
        // passed the outer check from each creating one.
        if (_manager == null) {
            synchronized (ChannelManager.class) {
                if (_manager == null) {
                    _manager = new ChannelManager();
                }
            }
        }
        return _manager;
    }

    public ChannelAPI loadChannelAPI(String classPath) {
        Log.e("ChannelManager", classPath);
        try {
            // The class needs a public no-argument constructor and must extend ChannelAPI. Any
            // failure, including a wrong type, ends in the catch and returns null.
            Class<?> clazz = Class.forName(classPath);
            return (ChannelAPI) clazz.newInstance();
        } catch (Exception e) {
            LogUtil.e("ChannelManager", "寻找渠道对接类失败,如果不是母包请忽略这个错误");
            return null;
        }

    }

    IZKAdManager loadAdManager(String channel) {
        try {
            // The channel is set on IZKAdManager before its shared instance is fetched.
            IZKAdManager.setChannel(channel);
            return IZKAdManager.getInstance();
        } catch (Exception e) {
            Log.e("ChannelManager", "寻找渠道对接类失败,如果不是母包请忽略这个错误");
            return null;
        }
    }

}
