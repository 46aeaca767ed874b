/*
 * Builds a BatteryBean from the last battery broadcast, without registering a real receiver.
 */
package com.zk.chameleon.channel.common.bean;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Reads the battery from the sticky ACTION_BATTERY_CHANGED broadcast.
 */
public class BatteryHelper {

    public static BatteryBean getBattery(Context context) {
        BatteryBean bean = new BatteryBean();
        // A null receiver only returns the sticky intent, so there is nothing to unregister; a
        // null intent leaves the bean at its defaults.
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (intent != null) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // Integer percent: level 45 on scale 50 gives 90, and 199 on 200 truncates to 99; a
            // missing extra or a zero scale gives -1.
            bean.level = level >= 0 && scale > 0 ? level * 100 / scale : -1;
            bean.status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
            bean.plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            bean.temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        }
        return bean;
    }
}
