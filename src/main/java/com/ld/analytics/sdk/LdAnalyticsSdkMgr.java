/*
 * Wraps the SensorsDataAPI tracker behind a lazily created singleton. initSdk configures and
 * starts that tracker, asks LdApiManager to fetch the event configuration for the given ids,
 * records the package name and debuggable flag, and may then send a one-time app_active event.
 * onReportedActive needs initSdk to have set mPackageName first, because the system property it
 * writes is built from that name. Both onReportedData overloads skip events whose name is null or
 * empty, and they swallow exceptions thrown while tracking.
 */
package com.ld.analytics.sdk;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ld.analytics.sdk.util.DeviceUtils;

import org.json.JSONObject;

public class LdAnalyticsSdkMgr {
    private static final String SA_SERVER_URL = "https://www.analytics.example";
    private static LdAnalyticsSdkMgr instance;
    private String mPackageName;
    private boolean isShowLog;
    private boolean isDebug;
    private boolean isReportActive = false;
    private String mAppVersion = null;

    /**
     * Synchronized so that concurrent first calls still create only one manager.
     */
    public static synchronized LdAnalyticsSdkMgr getInstance() {
        if (instance == null) {
            instance = new LdAnalyticsSdkMgr();
        }
        return instance;
    }

    public void initSdk(Application context, AnalyticsInitInfo initInfo) {
        SAConfigOptions saConfigOptions = new SAConfigOptions(SA_SERVER_URL);
        //设置自动追踪的事件类型
        saConfigOptions.setAutoTrackEventType(3);
        saConfigOptions.enableTrackAppCrash();
        //post上传数据时间间隔
        saConfigOptions.setFlushInterval(3000);
        //设置触发 flush() 方法的本地缓存数据量
        saConfigOptions.setFlushBulkSize(5);
        //初始化 SDK
        SensorsDataAPI.startWithConfigOptions(context, saConfigOptions);
        // The fetch runs on a background thread, so the event-key map in LdApiManager fills later
        // and may still be empty when the first events are tracked.
        LdApiManager.getInstance().
                getServerConfig(initInfo.gameId, initInfo.channelId, initInfo.sunChannelId);
        this.mPackageName = context.getPackageName();
        try {
            // Reads the debuggable bit from ApplicationInfo.flags; if that read throws, the catch
            // leaves isDebug false.
            isDebug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // For every other package, init reports activation itself with this source. For the named
        // package, nothing is sent until onReportedActive is called explicitly.
        if (!mPackageName.equals("com.android.flysilkworm")) {
            onReportedActive("桌面图标启动");
        }
    }

    public void onReportedActive(String activeType) {
        // Set on the first call, so later calls return at once.
        if (isReportActive) {
            return;
        }
        // The flag is set before any work below, so a second call returns without sending again,
        // even while the delayed post is still pending.
        isReportActive = true;
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("active_source", activeType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When the device check passes, a system property naming this package's receiver component
        // is set, and the event is posted to the main looper with a 1500 ms delay; otherwise it is
        // tracked at once.
        if (DeviceUtils.isFileExists()) {
            DeviceUtils.setSystemProperties("com.ld.get_current_multi_count",
                    mPackageName + "/com.ld.analytics.sdk.MnqCommReceiver");
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                onReportedData("app_active", jsonObject);
            }, 1500);
        } else {
            onReportedData("app_active", jsonObject);
        }
    }

    public void onReportedData(String key, JSONObject jsonObject) {
        try {
            if (checkEventName(key)) {
                SensorsDataAPI.sharedInstance().track(key, jsonObject);
            } else {
                Log.d("LdAnalyticsSDK", "KEY IS NULL");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onReportedData(String key) {
        try {
            if (checkEventName(key)) {
                // Same path as the overload above, but the event carries null properties.
                SensorsDataAPI.sharedInstance().track(key, null);
            } else {
                Log.d("LdAnalyticsSDK", "KEY IS NULL");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean checkEventName(String key) {
        // Example: null and "" both return false and lead to the KEY IS NULL log, while " "
        // returns true and is tracked.
        return key != null && !key.isEmpty();
    }

    public void setAppVersion(String appVersion) {
        this.mAppVersion = appVersion;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    /**
     * The id is forwarded rather than kept here, so LdApiManager holds the only copy.
     */
    public void setUserId(String userId) {
        LdApiManager.getInstance().setUserId(userId);
    }

    /**
     * This setter shares its name with the getter below; only the parameter tells them apart.
     */
    public void isShowLog(boolean isShowLog) {
        this.isShowLog = isShowLog;
    }

    public boolean isShowLog() {
        return isShowLog;
    }

    public boolean isDebug() {
        return isDebug;
    }
}
