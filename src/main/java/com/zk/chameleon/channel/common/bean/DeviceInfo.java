/*
 * Gathers device, app and network facts into key-value maps for an SDK to send. Callers get the
 * shared instance through getInstance(), hand it a context through init(), and may call
 * prepareExtraData() to start background threads that fill the memory, battery, emulator-suspect
 * and Wi-Fi fields. getExtraData(), getExtraDatav2(), getExtraDataOppo() and getClientInfo() then
 * read those fields and the cached identifier getters into a map and log it as JSON. Identifiers
 * such as IMEI, IMSI, MAC and the UUID are cached in static fields after the first successful
 * read, and on Android 10 and above the phone-state identifiers are reported as "UNKNOWN".
 */
package com.zk.chameleon.channel.common.bean;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebSettings;

import com.google.gson.Gson;
import com.zk.chameleon.channel.utils.LogUtil;
import com.zk.chameleon.channel.utils.MultiMethodLimiter;
import com.zk.chameleon.channel.utils.PreferenceUtil;
import com.zk.chameleon.channel.utils.UiUtil;
import com.zk.chameleon.permission.ZKPermissionManager;

import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo
{
    /**
     * Shared instance created lazily by getInstance(); init() only attaches a context once it
     * exists.
     */
    private static DeviceInfo sInstance;
    /**
     * Static caches: a value stored here is reused by every later call for the rest of the
     * process, so each getter reads the system once per non-empty result.
     */
    private static String mImei;
    private static String mIMSI;
    private static String mac;
    private static String mAndroidId;
    private static String uuid;
    /**
     * Application context set by init(); every getter that reaches a system service dereferences
     * it, so init() must run on this instance first.
     */
    private Context mContext;
    private static String app_list_str;
    private static String app_list_str_cn;
    private SignalBean signalBean;
    private MemoryBean memoryBean;
    private BatteryBean batteryBean;
    /**
     * -1 means the emulator check has not finished; getUserType() only starts the check while it
     * is -1.
     */
    private int userType = -1;
    private long firstInstallTime = -1;
    private long packageTime = -1;
    /**
     * SSIDs collected by getWifiList() on a background thread; empty until that thread adds
     * entries.
     */
    List<String> wif_list = new ArrayList<>();


    public long getPackageTime() {
        return packageTime;
    }

    /**
     * Returns null without storing the context when getInstance() has not yet been called, so the
     * usual order is getInstance().init(ctx).
     */
    public DeviceInfo init(Context ctx)
    {
        if (sInstance != null)
        {
            // Stores the application context rather than the passed one.
            mContext = ctx.getApplicationContext();
            return sInstance;

        }
        return null;
    }

    public static DeviceInfo getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new DeviceInfo();
        }

        return sInstance;
    }

    /**
     * Starts the collectors before a getExtraData() call; most run on background threads, so their
     * fields can still be null, -1 or partly filled if the map is built right away.
     */
    public void prepareExtraData()
    {
        getWifiList(mContext);

        getMemory();
        getBattery();
        getAppList();
        getUserType();
        getWifi();
    }

    /**
     * 获取设备名称
     */
    public String getDeviceName()
    {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        String deviceName = "";

        // Avoids repeating the brand, e.g. manufacturer "Google" with model "Google Pixel" gives
        // "Google Pixel", while "samsung" with "SM-G960F" gives "Samsung SM-G960F".
        if (model.startsWith(manufacturer)) {
            deviceName = capitalize(model);
        } else {
            deviceName = capitalize(manufacturer)+" "+model;
        }

        // Names over 40 characters are cut to their first 39, e.g. a 45-character name comes back
        // with 39; a name of exactly 40 is kept whole.
        if(!TextUtils.isEmpty(deviceName) && deviceName.length() > 40) {
            deviceName = deviceName.substring(0, 39);
        }
        return deviceName;
    }

    public String getAppListStrCn() {
        return app_list_str_cn;
    }

    public String getAppListStr() {
        return app_list_str;
    }

    /**
     * 获取设备 uuid
     * @return
     */
    public String getDeviceUUID()
    {
        LogUtil.d("===getDeviceUUID", "uuid: " + uuid);
        // A cached value, including "UNKNOWN" set on Android 10 and above, is returned without any
        // further system calls.
        if( null != uuid && !"".equals(uuid)){
            return uuid;
        }
        String device_id = "";
        String serial = "";
        /**10及以上安卓机器不获取此权限 */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            uuid = "UNKNOWN";
            return "UNKNOWN";
        }

        TelephonyManager tm = (TelephonyManager)mContext.getSystemService(
                Context.TELEPHONY_SERVICE);
        if (!ZKPermissionManager.getSingleInstance().getPermissiom("init_with_imei").
                checkPermissionCompatible(Manifest.permission.READ_PHONE_STATE)) {
            LogUtil.d("getDeviceUUID READ_PHONE_STATE Denied");
        } else {
            LogUtil.d("getDeviceUUID READ_PHONE_STATE Granted");
            // Concatenation with "" turns a null from the telephony manager into the text "null"
            // rather than leaving the string empty.
            device_id = device_id+tm.getDeviceId();
            serial= serial+tm.getSimSerialNumber();
        }
        // The "" prefix likewise turns a null Android ID into "null", so hashCode() below never
        // runs on null.
        String androidId = "" + Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);

        // The UUID packs androidId's hash into the high 64 bits, and device_id's hash shifted left
        // 32 OR'd with serial's unsigned hash into the low 64. When READ_PHONE_STATE is denied,
        // both stay "" and only the android id varies the result.
        uuid = new UUID(androidId.hashCode(),
                ((long)device_id.hashCode() << 32) | (serial.hashCode() & 0xffffffffL)).toString();
        return uuid;
    }

    public String getIMEI() {
        LogUtil.d("===getIMEI", "mImei: " + mImei);
        // Returns whatever was cached, which may be a real IMEI, "UNKNOWN" or "unknown".
        if(null !=  mImei && !"".equals(mImei)){
            return mImei;
        }
        String phoneImei = "UNKNOWN";
        /**10及以上安卓机器不获取此权限 */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Unlike getDeviceUUID(), this result is not cached, so each call on Android 10 and
            // above takes this branch again.
            return "UNKNOWN";
        }
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (!ZKPermissionManager.getSingleInstance().getPermissiom("init_with_imei").
                checkPermissionCompatible(Manifest.permission.READ_PHONE_STATE)) {
            LogUtil.d("getIMEI READ_PHONE_STATE Denied");
        } else {
            LogUtil.d("getIMEI READ_PHONE_STATE Granted");
            phoneImei = tm.getDeviceId();
        }
        // With the permission denied, phoneImei keeps its non-empty default "UNKNOWN" and that is
        // cached; only a granted but null or empty read falls through to the lowercase "unknown".
        if (phoneImei != null && !phoneImei.isEmpty()) {
            mImei = phoneImei;
            return mImei;
        } else {
            mImei = "unknown";
            return mImei;
        }
    }

    public String getIMSI() {
        LogUtil.d("===getIMSI", "mIMSI: " + mIMSI);
        if(null != mIMSI && !"".equals(mIMSI)){
            return mIMSI;
        }
        // Follows the same rules as getIMEI(): denied permission caches "UNKNOWN", an empty or
        // null subscriber ID caches "unknown", and Android 10 and above returns "UNKNOWN"
        // uncached.
        String phoneImsi = "UNKNOWN";
        /**10及以上安卓机器不获取此权限 */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return "UNKNOWN";
        }

        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (!ZKPermissionManager.getSingleInstance().getPermissiom("init_with_imei").
                checkPermissionCompatible(Manifest.permission.READ_PHONE_STATE)) {
            LogUtil.d("getIMSI READ_PHONE_STATE Denied");
        } else {
            LogUtil.d("getIMSI READ_PHONE_STATE Granted");
            phoneImsi = tm.getSubscriberId();
        }
        if(null != phoneImsi && !phoneImsi.isEmpty()){
            mIMSI = phoneImsi;
            return mIMSI;
        }else{
            mIMSI = "unknown";
        }
        return mIMSI;
    }

    /**
     * 获取系统累计版本
     * 格式 ：2.3.4.5
     */
    public String getSystemVersion()
    {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * 获取设备分辨率
     */
    public Point getDisplay()
    {
        // Width and height come from the default display as reported through the window manager,
        // e.g. x=1080, y=2340 in portrait.
        Point p = new Point();

        Display display = ((WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        p.x = display.getWidth();
        p.y = display.getHeight();

        return p;
    }



    /**
     * Returns the app's user-visible label, or null when the package lookup fails.
     */
    public String getAppName()
    {
        try
        {
            PackageManager packageManager = mContext.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
            return packageInfo.applicationInfo.loadLabel(mContext.getPackageManager()).toString();
        } catch (NameNotFoundException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Uppercases only the first character, e.g. "xiaomi" becomes "Xiaomi"; null or empty input
     * gives "".
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Falls back to version code 1 when the app's own package cannot be found.
     */
    public int getVersionCode()
    {
        try
        {
            PackageManager manager = mContext.getPackageManager();
            PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
            return info.versionCode;
        }catch (NameNotFoundException e)
        {
            e.printStackTrace();
            LogUtil.w("getApkVersion exception, return 0.0.0. error= " + e.getMessage());
            return 1;
        }
    }

    /**
     * Returns null on any exception while reading the version name.
     */
    public String getVersionName() {
        try {
            PackageManager manager = mContext.getPackageManager();
            PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The network scan runs only when nothing is cached and the limiter allows a call under the
     * key "getMAC" with argument 1; otherwise the fixed placeholder is returned.
     */
    public String getMAC()
    {
        LogUtil.d("===getMAC", "mac: " + mac);
        if(null == mac || "".equals(mac)){
            if(MultiMethodLimiter.checkInvocation("getMAC", 1)){
                LogUtil.d("===getMAC", "mac:获取mac ");
                try {
                    // Only the interface named wlan0, in any letter case, is read; other
                    // interfaces are skipped.
                    List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
                    for (NetworkInterface nif : interfaces) {
                        if (!nif.getName().equalsIgnoreCase("wlan0")) {
                            continue;
                        }

                        byte[] macBytes = nif.getHardwareAddress();
                        if (macBytes == null) {
                            // A missing hardware address returns "" and leaves the cache empty, so
                            // a later call may scan again.
                            return "";
                        }

                        StringBuilder macText = new StringBuilder();
                        for (byte b : macBytes) {
                            // Each byte becomes two uppercase hex digits plus a colon; Formatter
                            // treats a negative byte as unsigned, so 0xAB prints "AB" and bytes
                            // {0x0A,0xAB} give "0A:AB:" before the trailing colon is removed.
                            macText.append(String.format("%02X:", b));
                        }

                        if (macText.length() > 0) {
                            macText.deleteCharAt(macText.length() - 1);
                        }
                        mac = macText.toString();
                        return mac;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Reached when no wlan0 interface exists, the scan throws, or the limiter refuses;
            // this placeholder is not cached.
            return "02:00:00:00:00:00";

        }
        return mac;
    }

    public String getAndroidID(){
        LogUtil.d("===getAndroidID", "mAndroidId: " + mAndroidId);
        if(null == mAndroidId || "".equals(mAndroidId)){
            // Reads through Settings.System; a null result is not kept, because the empty check
            // above repeats the lookup on the next call.
            mAndroidId =  Settings.System.getString(mContext.getContentResolver(), Settings.System.ANDROID_ID);
        }
        return mAndroidId;
    }

    public void getAppList(){
    }


    /**
     * 获取用户类型（模拟器检测）
     */
    public void getUserType(){
        if(userType == -1) {
            // The check runs on a new thread, so userType stays -1 until it finishes and
            // getExtraData() may send -1.
            new Thread(() -> {
                try {

                    boolean isEmulator = EmulatorCheckUtil.getSingleInstance().readSysProperty(mContext, emu -> {
                    });
                    // The suspect count from EmulatorCheckUtil becomes the user type directly.
                    userType = EmulatorCheckUtil.getSingleInstance().getSuspectCount();

                    // An emulator verdict with zero suspects is given the distinct value 4, so it
                    // is not reported as 0.
                    if(isEmulator && userType == 0) {
                        userType = 4;
                    }

                } catch (Exception e) {
                    LogUtil.d("获取用户类型报错" + e.toString());
                }
            }).start();

        }
    }

    /**
     * 获取网络信号信息
     */
    public void getWifi(){
        if(signalBean == null) {
            // run() executes the lambda on the calling thread, so this call blocks until
            // SignalHelper returns and signalBean is set when the method ends.
            new Thread(() -> {
                try {
                    signalBean =  SignalHelper.mobGetNetRssi(mContext);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).run();
        }
    }

    /**
     * 获取memory
     */
    public void getMemory(){
        if(memoryBean == null) {
            // Filled asynchronously; memoryBean stays null until the helper returns.
            new Thread(() -> memoryBean = MemoryHelper.getMemoryInfo(mContext)).start();
        }
    }


    public int isADB() {
        return  AdbCMD.haveADB()?1:0;
    }
    public long upTime(){
        // Seconds since boot, counting deep sleep, truncated, e.g. 90500 ms gives 90.
        return SystemClock.elapsedRealtime() / 1000;

    }

    /**
     * Returns 1 when an interface named tun0 or ppp0 is up and has at least one address, otherwise
     * 0, including when listing the interfaces throws.
     */
    public int isVpnUsed() {
        try {
            Enumeration<NetworkInterface> niList = NetworkInterface.getNetworkInterfaces();
            if(niList != null) {
                for (NetworkInterface networkInterface : Collections.list(niList)) {
                    if (!networkInterface.isUp() || networkInterface.getInterfaceAddresses().size() == 0) {
                        continue;
                    }
                    if ("tun0".equals(networkInterface.getName()) || "ppp0".equals(networkInterface.getName())) {
                        return 1;
                    }
                }
            }
        }catch (Throwable t){
            t.printStackTrace();
        }
        return  0;
    }
    /**
     * 获取默认的 UA
     * @return
     */
    public String getDefaultUserAgent(){
        String agent = null;
        try {
            // getDefaultUserAgent(Context) is static, so the WebSettings.class receiver passed to
            // invoke() is ignored.
            Method getDefaultUserAgent = WebSettings.class.getDeclaredMethod("getDefaultUserAgent", Context.class);
            if(getDefaultUserAgent!=null) {
                agent = (String) getDefaultUserAgent.invoke(WebSettings.class, mContext);
            }
            if(agent==null) {
                // Falls back to the JVM's http.agent property when the WebView call returns null.
                agent = System.getProperty("http.agent");
            }
        }catch (Exception e){
        }

        // Any failure, null or empty value ends as "UNKNOW".
        if (TextUtils.isEmpty(agent)){
            agent = "UNKNOW";
        }

        return agent;
    }
    /**
     * Has no null guard, so each call starts a new thread and replaces batteryBean when it
     * completes.
     */
    private void getBattery(){
        new Thread(() -> batteryBean = BatteryHelper.getBattery(mContext)).start();
    }
    private void getWifiList(Context context) {
        // Any entry already present skips the scan, so the list is gathered once per instance.
        if (!wif_list.isEmpty()) {
            return;
        }
        new Thread(() -> {
            try {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo active = cm.getActiveNetworkInfo();
                String extra = null;
                if (active != null && active.isConnected()) {
                    extra = active.getExtraInfo();
                    if (extra != null) {
                        // Surrounding double quotes are stripped, e.g. "\"HomeNet\"" becomes
                        // "HomeNet"; an unquoted name is added as is.
                        if (extra.startsWith("\"")) {
                            extra = extra.substring(1, extra.length());
                        }

                        if (extra.endsWith("\"")) {
                            extra = extra.substring(0, extra.length() - 1);
                        }
                        wif_list.add(extra);
                    }

                }
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                // A null configured-network list throws in the loop and is caught below, leaving
                // whatever was added from the active network.
                List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
                for (WifiConfiguration wc : configuredNetworks) {
                    String ssid = wc.SSID;
                    if (ssid != null && !wif_list.contains(ssid)) {
                        if (ssid.startsWith("\"")) {
                            ssid = ssid.substring(1, ssid.length());
                        }

                        if (ssid.endsWith("\"")) {
                            ssid = ssid.substring(0, ssid.length() - 1);
                        }

                        wif_list.add(ssid);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }).start();
    }

    /**
     * Builds the full report; fields filled by prepareExtraData() threads are read as they stand
     * at call time, and the map holds the live wif_list object rather than a copy.
     */
    public HashMap<String,Object> getExtraData()
    {
        HashMap<String,Object>extra_data=new HashMap<String, Object>();
        // Screen size is sent as width and height joined by "|", e.g. "1080|2340".
        extra_data.put("screen_size", getDisplay().x+"|"+getDisplay().y);
        // defeatTarget() returns a non-empty string, so this and the other conditional entries
        // always take the getter branch.
        extra_data.put("device_id", !defeatTarget().equals("")?getDeviceUUID():defeatTarget());
        extra_data.put("device_name", getDeviceName());
        extra_data.put("imsi", !defeatTarget().equals("")?getIMSI():defeatTarget());
        extra_data.put("imei", !defeatTarget().equals("")?getIMEI():defeatTarget());
        extra_data.put("system_version", getSystemVersion());
        String sdkVersion = getSdkVersion(mContext);        /* 第三方sdk信息更新*/
        // An empty result from getSdkVersion() means no config value was found, and SdkInfo's own
        // version is sent instead.
        if ("".equals(sdkVersion)) {
            extra_data.put("sdk_version",SdkInfo.getInstance().getSdkVersion());
        } else {
            extra_data.put("sdk_version",sdkVersion);
        }
        extra_data.put("package_name",SdkInfo.getInstance().getPackageName());
        extra_data.put("application_name",getAppName());
        // The integer version code is sent as a string, e.g. 42 becomes "42".
        extra_data.put("application_version",String.valueOf(getVersionCode()));

        extra_data.put("from","android");

        extra_data.put("app_list",app_list_str);
        extra_data.put("app_listcn",app_list_str_cn);

        extra_data.put("wifi_info",signalBean);
        // Sent as 0 or 1 from isVpnUsed().
        extra_data.put("vpn",isVpnUsed());
        extra_data.put("memory",memoryBean);
        extra_data.put("up_time",upTime());
        extra_data.put("ua",getDefaultUserAgent());
        extra_data.put("battery",batteryBean);
        extra_data.put("w_list",wif_list);
        /****时间          ***/
        extra_data.put("d_time",firstInstallTime);
        extra_data.put("mac",getMAC());

        extra_data.put("android_id",!defeatTarget().equals("")?getAndroidID():defeatTarget());
        // OAID is read from preferences under "zkOaid" rather than computed here.
        extra_data.put("oaid",PreferenceUtil.getString(mContext,"zkOaid"));
        extra_data.put("user_type",userType);


        LogUtil.d("extra_data = " + new Gson().toJson(extra_data));

        return extra_data;
    }
    /* 自定义sdk版本信息sdkVersionName*/
    public String getSdkVersion(Context context) {
        String sdkVersionName = "";
        try {
            JSONObject sdkConfig = SdkInfo.getInstance().getZKConfigJson(context);
            if (null == sdkConfig) {
                return "";
            }
            sdkVersionName = sdkConfig.getString("sdk_version");
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        return sdkVersionName;
    }
    /**
     * Smaller report holding identifiers, device name, OS version, package and SDK version; it
     * uses the key "os" where getExtraData() uses "from" and reads none of the background-filled
     * fields.
     */
    public HashMap<String,Object> getExtraDatav2()
    {
        HashMap<String,Object>extra_data=new HashMap<>();
        //imie
        extra_data.put("imei", !defeatTarget().isEmpty()?getIMEI():defeatTarget());
        //mac
        extra_data.put("mac", getMAC());
        //android_id getAndroidID()
        extra_data.put("android_id", !defeatTarget().isEmpty()?getAndroidID():defeatTarget());
        //oaid
        extra_data.put("oaid",PreferenceUtil.getString(mContext, "zkOaid"));
        //设备名
        extra_data.put("device_name", getDeviceName());
        //设备系统
        extra_data.put("system_version", getSystemVersion());
        //激活包名
        extra_data.put("package_name",SdkInfo.getInstance().getPackageName());
        //sdk包版本
        String sdkVersion = getSdkVersion(mContext);        /* 第三方sdk信息更新*/
        if ("".equals(sdkVersion)) {
            extra_data.put("sdk_version",SdkInfo.getInstance().getSdkVersion());
        } else {
            extra_data.put("sdk_version",sdkVersion);
        }
        //os
        extra_data.put("os","android");
        LogUtil.d("extra_data = " + new Gson().toJson(extra_data));
        return extra_data;
    }
    /**
     * Writes into the caller's map and returns that same map, so existing "platform", "imei",
     * "mac" or "oaid" entries are overwritten.
     */
    public Map<String, Object> getExtraDataOppo(Map map)
    {

        map.put("platform", "android");
        //imeiOrIdfa
        map.put("imei", !defeatTarget().isEmpty()?getIMEI():defeatTarget());
        //mac
        map.put("mac", getMAC());
        //oaid
        map.put("oaid",PreferenceUtil.getString(mContext, "zkOaid"));
        LogUtil.d("extra_data = " + new Gson().toJson(map));
        return map;
    }


    /**
     * Unlike getExtraData(), calls the identifier getters directly and adds the version name as
     * "app_version" next to the numeric "application_version".
     */
    public HashMap<String,Object> getClientInfo()
    {
        HashMap<String,Object>extra_data=new HashMap<String, Object>();
        extra_data.put("screen_size", getDisplay().x+"|"+getDisplay().y);
        extra_data.put("device_id", getDeviceUUID());
        extra_data.put("device_name", getDeviceName());
        extra_data.put("imsi", getIMSI());
        extra_data.put("imei", getIMEI());
        extra_data.put("system_version", getSystemVersion());
        String sdkVersion = getSdkVersion(mContext);        /* 第三方sdk信息更新*/
        if ("".equals(sdkVersion)) {
            extra_data.put("sdk_version",SdkInfo.getInstance().getSdkVersion());
        } else {
            extra_data.put("sdk_version",sdkVersion);
        }
        extra_data.put("package_name",SdkInfo.getInstance().getPackageName());
        extra_data.put("application_name",getAppName());
        extra_data.put("application_version",getVersionCode()+"");
        extra_data.put("app_version",getVersionName());
        extra_data.put("from","android");
        extra_data.put("oaid",PreferenceUtil.getString(mContext, "zkOaid"));

        LogUtil.d("client info = " + new Gson().toJson(extra_data));

        return extra_data;
    }

    /**
     * 判断是否有凹槽
     */
    public static boolean hasNotchInScreen(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            LogUtil.e("test", "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            LogUtil.e("test", "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            LogUtil.e("test", "hasNotchInScreen Exception");
        } finally {
            // Returning from finally ends the method with ret whatever happened in the try block.
            return ret;
        }
    }

    /**
     * 获取刘海尺寸：width、height
     * int[0]值为刘海宽度
     * int[1]值为刘海高度
     */
    public static int[] getNotchSize(Context context) {
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            LogUtil.e("haha", "getNotchSize ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            LogUtil.e("haha", "getNotchSize NoSuchMethodException");
        } catch (Exception e) {
            LogUtil.e("haha", "getNotchSize Exception");
        } finally {
            return ret;
        }
    }
    /**
     * [刘海屏高度处理]
     * @return
     */
    public int getSpecialScreenHeight() {
        final boolean is_OPPO = mContext.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        Boolean is_XiauMi = false;
        // Evaluated before the other checks, so the reflective lookup runs even when an earlier
        // branch wins.
        Boolean is_HuaWei = hasNotchInScreen(mContext);

        try {
            Class ftFeature = mContext.getClassLoader().loadClass("com.util.FtFeature");
            Method isFeatureSupport = ftFeature.getMethod("isFeatureSupport",int.class);
            // A null or failed result leaves the check false, so the method falls through to the
            // Huawei check and then 0.
            is_XiauMi = (Boolean) isFeatureSupport.invoke( null,0x00000020);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(is_OPPO){
            return 80;
        }else if(is_XiauMi != null && is_XiauMi == true){
            return UiUtil.dp2px(mContext,27f);

        }else if(is_HuaWei){
            // Index 1 of the notch array is the height, per getNotchSize().
            return getNotchSize(mContext)[1];
        }
        return 0;
    }
    /**
     * Always returns the fixed non-empty string "unknow"; the target SDK version read on the first
     * line does not change the result.
     */
    private String defeatTarget(){
        int targetVersion = mContext.getApplicationInfo().targetSdkVersion;
        return "unknow";
    }
}
