/*
 * Supplies preset device, app and emulator properties that are merged into the properties of
 * track-type events. getPreset gathers the slow-changing values once, getPresetProperties caches
 * that snapshot in presetProperty on its first call, and every call then overwrites user_id and
 * mnq_current_multi_count on the cache before returning a separate copy. The properties hook runs
 * this for each matching event and logs any failure rather than throwing it.
 */
package com.ld.analytics.sdk.plugin.property.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ld.analytics.sdk.LdAnalyticsSdkMgr;
import com.ld.analytics.sdk.LdApiManager;
import com.ld.analytics.sdk.SALog;
import com.ld.analytics.sdk.core.SAContextManager;
import com.ld.analytics.sdk.plugin.property.SAPropertyPlugin;
import com.ld.analytics.sdk.plugin.property.beans.SAPropertiesFetcher;
import com.ld.analytics.sdk.plugin.property.beans.SAPropertyFilter;
import com.ld.analytics.sdk.util.DeviceUtils;
import com.ld.analytics.sdk.util.JSONUtils;
import com.ld.analytics.sdk.util.NetworkUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class SAPresetPropertyPlugin extends SAPropertyPlugin {
    private final Context mContext;
    private final boolean mDisableAndroidId;
    private final boolean mDisableTrackDeviceId;
    /**
     * Null until the first getPresetProperties call, then holds the cached snapshot that later
     * calls update in place.
     */
    private JSONObject presetProperty;

    public SAPresetPropertyPlugin(SAContextManager mContextManager) {
        this.mContext = mContextManager.getContext();
        this.mDisableTrackDeviceId = mContextManager.getInternalConfigs().isTrackDeviceId;
        // When isDisableDeviceId is true, getPreset leaves android_id out entirely.
        this.mDisableAndroidId = mContextManager.getInternalConfigs().saConfigOptions.isDisableDeviceId();
    }

    public boolean isMatchedWithFilter(SAPropertyFilter saPropertyFilter) {
        // Only track-type events get these presets; every other filter type is skipped.
        return saPropertyFilter.getType().isTrack();
    }

    public void properties(SAPropertiesFetcher saPropertiesFetcher) {
        try {
            // Any exception from building or merging is logged and swallowed, so the caller never
            // sees it.
            JSONUtils.mergeJSONObject(getPresetProperties(), saPropertiesFetcher.getProperties());
        } catch (Exception e) {
            SALog.printStackTrace(e);
        }
    }

    /**
     * A JSONException stops filling part way, but the keys already put are still returned.
     */
    private JSONObject getPreset() {
        JSONObject json = new JSONObject();
        try {
            //手机类型
            if (!TextUtils.isEmpty(DeviceUtils.getHarmonyOSVersion())) {
                json.put("system", "HarmonyOS");
            } else {
                json.put("system", "Android");
            }
            //oaid
            SharedPreferences mPreferences = mContext.getSharedPreferences("SpUtil", Context.MODE_PRIVATE);
            // Reads the oaid stored in the "SpUtil" preferences, giving an empty string when it
            // has never been saved.
            json.put("oaid", mPreferences.getString("oaid", ""));
            //imei
            Map<String, String> imeis = DeviceUtils.getImeiAndMeid(mContext);
            String imei1 = imeis.get("imei1");
            String imei2 = imeis.get("imei2");
            // Whichever of imei1 and imei2 is non-empty comes first, and the other is added after
            // a comma when present. For example, "A" and "B" give "A,B", an empty imei1 with "B"
            // gives "B", and two empty values leave out the imei key.
            if (imei1 != null && !imei1.isEmpty()) {
                String imei = imei1 + ((imei2 == null || imei2.equals("")) ? "" : "," + imei2);
                json.put("imei", imei);
            } else if (imei2 != null && !imei2.isEmpty()) {
                String imei = imei2 + ((imei1 == null || imei1.equals("")) ? "" : "," + imei1);
                json.put("imei", imei);
            }
            //mac
            json.put("mac", DeviceUtils.getMac(mContext));

            if (!mDisableAndroidId) {
                json.put("android_id", DeviceUtils.getAndroidId(mContext));
            }
            //ua
            json.put("ua", System.getProperty("http.agent"));
            //设备id
            json.put("device_id", DeviceUtils.getDeviceId(mContext));

            // A version set on LdAnalyticsSdkMgr wins over the installed package version read
            // through DeviceUtils.
            if (LdAnalyticsSdkMgr.getInstance().getAppVersion() != null) {
                json.put("app_version", LdAnalyticsSdkMgr.getInstance().getAppVersion());
            } else {
                json.put("app_version", DeviceUtils.getAppVersion(mContext));
            }
            json.put("sdk_version", "1");
            json.put("system_version", DeviceUtils.getOsVersion());
            json.put("model_brand", DeviceUtils.getBrand() + "_" + DeviceUtils.getModel());

            Map<String, String> location = NetworkUtils.getLocation(mContext);
            // Without a location the key is left out. Otherwise the value is longitude then
            // latitude, so longitude 116.4 and latitude 39.9 give "116.4,39.9".
            if (location != null) {
                json.put("ing_lat", location.get("longitude") + "," + location.get("latitude"));
            }
            json.put("channel_id", LdApiManager.getInstance().getChannelId());
            json.put("sub_channel_id", LdApiManager.getInstance().getSunChannelId());

            json.put("path", "");

            // 添加模拟器mac、openid、多开和版本信息
            String mnqMacId = DeviceUtils.getMnqMacId(mContext);
            String version = DeviceUtils.getMnqVersion(mContext);
            json.put("mnq_mac", mnqMacId);
            json.put("openid", DeviceUtils.getMnqOpenId(mContext));
            json.put("mnq_multi_num", DeviceUtils.getMnqMultiNum(mContext));
            json.put("mnq_multi_index", DeviceUtils.getMnqMultiIndex(mContext));
            json.put("mnq_version", version);
            // The earlier device_id is replaced only when version is non-empty, not "0", and
            // mnqMacId is empty. Version "9" with no emulator MAC uses imei1, or the MAC if imei1
            // is empty, while version "0" keeps the earlier value.
            if (!(TextUtils.isEmpty(version) || version.equals("0") || !TextUtils.isEmpty(mnqMacId))) {
                //模拟器没有mac id时，device_id使用imei，没有imei则使用mac
                Map<String, String> imeiMap = DeviceUtils.getImei(mContext);
                if (!TextUtils.isEmpty(imeiMap.get("imei1"))) {
                    json.put("device_id", imeiMap.get("imei1"));
                } else {
                    json.put("device_id", DeviceUtils.getMac(mContext));
                }
            }
        } catch (JSONException e) {
            SALog.printStackTrace(e);
        }
        return json;
    }

    public JSONObject getPresetProperties() {
        try {
            JSONObject cached = this.presetProperty;
            if (cached == null) {
                JSONObject preset = getPreset();
                // Re-parsing the string gives the cache its own object, separate from the one
                // getPreset built.
                cached = this.presetProperty = new JSONObject(preset.toString());
            }
            //动态更改的属性，每次事件都实时拿；
            cached.put("user_id", LdApiManager.getInstance().getUserId());
            cached.put("mnq_current_multi_count", LdApiManager.getInstance().getCurrentMultiCount());
            // Returns a fresh copy, so merging into event properties cannot change the cache.
            return new JSONObject(cached.toString());
        } catch (JSONException e) {
            SALog.printStackTrace(e);
            // A JSONException produces an empty object, so the event gets no preset properties at
            // all.
            return new JSONObject();
        }
    }
}
