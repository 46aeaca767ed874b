/*
 * Reads the advertising id through reflection, so the app builds and runs without the identifier
 * library. It caches a found id in preferences, where later requests such as TsServerManager's
 * client_id read it.
 */
package com.zk.chameleon.oaid;

import android.content.Context;
import android.text.TextUtils;

import com.zk.chameleon.channel.utils.LogUtil;
import com.zk.chameleon.channel.utils.PreferenceUtil;

/**
 * Huawei's OAID. Asks Huawei's identifier client (com.huawei.hms.ads.identifier.AdvertisingIdClient)
 * by reflection and stores a non-empty id under "zkOaid"; when that client is not in the app, does
 * nothing and returns "". Blocking: call it off the main thread.
 */
public class HwOaid {

    public static String getHwOaid(Context context) {
        try {
            Class<?> client = Class.forName("com.huawei.hms.ads.identifier.AdvertisingIdClient");
            // getAdvertisingIdInfo is static, so it is invoked with a null receiver. getId is then
            // looked up on the runtime class of the returned object.
            Object info = client.getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
            String oaid = (String) info.getClass().getMethod("getId").invoke(info);
            // An empty id is neither stored nor returned, and the method falls through to "".
            if (!TextUtils.isEmpty(oaid)) {
                PreferenceUtil.putString(context.getApplicationContext(), "zkOaid", oaid);
                return oaid;
            }
        } catch (ClassNotFoundException e) {
            LogUtil.d("no Huawei identifier client");
        } catch (Exception e) {
            LogUtil.e("Huawei oaid error " + e);
        }
        return "";
    }
}
