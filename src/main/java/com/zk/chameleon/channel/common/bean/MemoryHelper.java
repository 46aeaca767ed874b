/*
 * Turns one ActivityManager snapshot into a MemoryBean. The bean always comes back, even when the
 * service is missing, so callers never get null.
 */
package com.zk.chameleon.channel.common.bean;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Reads the device's RAM from ActivityManager.
 */
public class MemoryHelper {

    public static MemoryBean getMemoryInfo(Context context) {
        MemoryBean bean = new MemoryBean();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Without the activity service the bean keeps its defaults: 0, 0 and false.
        if (am != null) {
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(info);
            bean.total = info.totalMem;
            bean.available = info.availMem;
            bean.low_memory = info.lowMemory;
        }
        return bean;
    }
}
