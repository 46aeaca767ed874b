/*
 * Picks one reading from the active network only: Wi-Fi RSSI with a 5-step level, or the level and
 * dBm of the cell connection. Any other network type keeps net_type "none". A RuntimeException
 * stops the reading part way, and the partly filled bean is still returned.
 */
package com.zk.chameleon.channel.common.bean;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.CellSignalStrength;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import java.util.List;

/**
 * Reads the type and signal strength of the active network: the Wi-Fi RSSI, or the cell signal.
 */
public class SignalHelper {

    public static SignalBean mobGetNetRssi(Context context) {
        SignalBean bean = new SignalBean();
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo active = cm == null ? null : cm.getActiveNetworkInfo();
            // No manager, no active network or a network still connecting all give the default
            // bean.
            if (active == null || !active.isConnected()) {
                return bean;
            }
            if (active.getType() == ConnectivityManager.TYPE_WIFI) {
                WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                bean.net_type = "wifi";
                bean.rssi = wifi.getConnectionInfo().getRssi();
                // Five steps map the RSSI onto levels 0-4, the same range the cell branch reports.
                bean.level = WifiManager.calculateSignalLevel(bean.rssi, 5);
            } else if (active.getType() == ConnectivityManager.TYPE_MOBILE) {
                bean.net_type = "mobile";
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // getSignalStrength exists only from API 28. Below that, level and rssi stay 0
                // while net_type already says "mobile".
                SignalStrength strength = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? tm.getSignalStrength() : null;
                if (strength != null) {
                    bean.level = strength.getLevel();
                    // getCellSignalStrengths exists only from API 29, and the first entry's dBm is
                    // taken. On API 28 only the level is filled.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        List<CellSignalStrength> cells = strength.getCellSignalStrengths();
                        if (!cells.isEmpty()) {
                            bean.rssi = cells.get(0).getDbm();
                        }
                    }
                }
            }
        } catch (RuntimeException e) {
            // No permission or no such service: what was read so far stands.
        }
        return bean;
    }
}
