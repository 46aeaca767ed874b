/*
 * Reads the host app's configuration for a channel SDK from two places: application meta-data in
 * the package manifest, and two JSON files in the app's assets. A single shared instance comes
 * from getInstance, and init must then give it a Context, because every meta-data getter and
 * getPackageName go through mContext. Most getters read their key once and cache it in a field, so
 * later calls skip the package-manager lookup. The channel id is the exception: it is resolved
 * from an explicit setter, then ServiceInfo.DYNAMIC_ID, then meta-data. The static helpers and the
 * asset readers take their own Context and need no init.
 */
package com.zk.chameleon.channel.common.bean;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.galratro.core.utils.GsonUtil;
import com.zk.chameleon.channel.utils.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkInfo {

    /**
     * Meta-data key names looked up in the application's manifest meta-data bundle by the lazy
     * getters below.
     */
    private final static String UNION_APP_ID= "ZK_APPID";
    private final static String UNION_APP_KEY = "ZK_APPKEY";
    private final static String UNION_SERVER_SECRET = "ZK_SERVER_SECRET";
    private final static String UNION_CHANNEL = "ZK_Channel";
    private final static String UNION_ANALYSIS_ID = "ZK_ANALYSIS_ID";
    private final static String UNION_ZK_CHANNEL_APP_ID = "ZK_CHANNEL_APPID";
    private final static String UNION_ZK_CHANNEL_APP_SECRET = "ZK_CHANNEL_APPSECRET";

    private final static String UNION_DEBUG = "ZK_DEBUG";
    private final static String UNION_ZK_CHANNEL_CLASS = "ZKUNION_CHANNEL_CLASS";


    /**
     * Fixed value returned by getSdkVersion; it is not read from the manifest.
     */
    private final static String SDK_VERSION = "1.1.0";

    /**
     * Must be set through init before any instance getter that reads meta-data or the package
     * name; until then those calls dereference null.
     */
    private Context mContext;
    private String mUnionAppId;
    private String mUnionAppKey;
    private String mAgentAppId;
    private String mAgentAppKey;
    private String mUnionServerSecret;
    private String mUnionChannelAppId;
    private String mUnionChannelAppSecret;
    private String mUnionChannel;
    private String mAnalysisId;
    private String mPackageName;
    private String mUnionChannelProject;
    /**
     * Boxed so that null can mean "not read yet" for the lazy check in isDebugEnable.
     */
    private Boolean mDebugEnable;
    private static SdkInfo sInstance = null;

    /**
     * Stores the application context and returns the singleton only if getInstance has already
     * created it. Otherwise it stores nothing and returns null, so the expected call is
     * getInstance().init(context). The context is written to the object init is called on.
     */
    public SdkInfo init(Context context){
        if(sInstance != null){
            mContext = context.getApplicationContext();
            return sInstance;
        }

        return null;
    }

    /**
     * Creates the singleton on the first call. Every later call returns that same object.
     */
    public static SdkInfo getInstance(){
        if (sInstance == null) {
            sInstance = new SdkInfo();
        }
        return sInstance;
    }

    public String getSdkVersion(){
        return SDK_VERSION;
    }

    /**
     * Lazy read. A non-null result is cached for later calls, while a null result (no meta-data
     * bundle or package lookup failure) is fetched again on the next call.
     */
    public String getAppId(){
        if(mUnionAppId == null)
            mUnionAppId = getMetaData(UNION_APP_ID);
        return mUnionAppId;
    }

    public String getChannelAppId(){
        if(mUnionChannelAppId == null)
            mUnionChannelAppId = getMetaData(UNION_ZK_CHANNEL_APP_ID);
        return mUnionChannelAppId;
    }

    public String getAgentAppId(){
        if(mAgentAppId == null)
            mAgentAppId = getMetaData("ZK_AGNET_APPID");
        return mAgentAppId;
    }

    public String getChannelAppSecret(){
        if(mUnionChannelAppSecret == null)
            mUnionChannelAppSecret = getMetaData(UNION_ZK_CHANNEL_APP_SECRET);
        return mUnionChannelAppSecret;
    }

    public void setUnionChannel(String channel) {
        mUnionChannel = channel;
    }

    /**
     * Channel priority: explicitly set value, then the dynamic id, then the manifest meta-data.
     */
    public String getUnionChannel(){
        // A value given through setUnionChannel, or cached by an earlier call, wins over every
        // other source.
        if (!TextUtils.isEmpty(mUnionChannel)) {
            return mUnionChannel;
        }

        // -1 means no dynamic id. For example, a DYNAMIC_ID of 1024 yields "1024", which is
        // cached, so later changes to DYNAMIC_ID are not seen unless setUnionChannel replaces it.
        if (ServiceInfo.DYNAMIC_ID != -1) {
            mUnionChannel = String.valueOf(ServiceInfo.DYNAMIC_ID);
            return mUnionChannel;
        }

        // Last resort is the manifest meta-data value, read through getMetaData.
        if (TextUtils.isEmpty(mUnionChannel)) {
            mUnionChannel = getMetaData(UNION_CHANNEL);
        }

        return mUnionChannel;
    }

    public String getUnionServerSecret(){
        if(mUnionServerSecret == null)
            mUnionServerSecret = getMetaData(UNION_SERVER_SECRET);
        return mUnionServerSecret;
    }

    public String getUnionAnalysisId(){
        if(mAnalysisId == null)
            mAnalysisId = getMetaData(UNION_ANALYSIS_ID);
        return mAnalysisId;
    }

    /**
     * Cached after the first call. Requires init to have set mContext.
     */
    public String getPackageName(){
        if(mPackageName == null)
            mPackageName = mContext.getPackageName();
        return mPackageName;
    }

    /**
     * Bundle.getBoolean yields false for a missing key, so absence of the debug key reads as
     * disabled. The first result is cached for the instance's lifetime.
     */
    public boolean isDebugEnable(){
        if(mDebugEnable == null)
            mDebugEnable = getBooleanMetaData(UNION_DEBUG);
        return mDebugEnable;
    }


    public String getUnionAppKey(){
        if(mUnionAppKey == null)
            mUnionAppKey = getMetaData(UNION_APP_KEY);
        return mUnionAppKey;
    }

    public String getAgentAppKey(){
        if(mAgentAppKey == null)
            mAgentAppKey = getMetaData("ZK_AGENT_KEY");
        return mAgentAppKey;
    }

    /**
     * Bundle.getString returns null for a missing or non-string key. The method returns "" only
     * when there is no bundle or the package lookup fails.
     */
    private String getStringMetaData(String key){
        try {
            ApplicationInfo ai = mContext.getPackageManager().getApplicationInfo(
                    mContext.getPackageName(), PackageManager.GET_META_DATA);
            String value = "";
            if(null != ai.metaData)
                value = ai.metaData.getString(key);
            return value;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Bundle.getInt yields 0 for a missing key. -1 is returned only when there is no bundle or the
     * package lookup fails.
     */
    private Integer getIntegerMetaData(String key){
        try {
            ApplicationInfo ai = mContext.getPackageManager().getApplicationInfo(
                    mContext.getPackageName(), PackageManager.GET_META_DATA);
            Integer value = -1;
            if(null != ai.metaData)
                value = ai.metaData.getInt(key);

            return value;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return -1;
    }

    private Boolean getBooleanMetaData(String key){
        try {
            ApplicationInfo ai = mContext.getPackageManager().getApplicationInfo(
                    mContext.getPackageName(), PackageManager.GET_META_DATA);
            Boolean value = false;
            if(null != ai.metaData)
                value = ai.metaData.getBoolean(key);

            return value;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Any value type is turned into text through String.valueOf. For example, an integer 100
     * becomes "100", and a missing key becomes the four-character string "null", not null. A real
     * null comes back only when the bundle is absent or the lookup throws.
     */
    public String getMetaData(String key){
        try {
            String value;
            ApplicationInfo ai = mContext.getPackageManager().getApplicationInfo(
                    mContext.getPackageName(), PackageManager.GET_META_DATA);

            if(null != ai.metaData) {
                value = String.valueOf(ai.metaData.get(key));
            } else {
                value = null;
            }
            return value;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same conversion as the instance method, but it works from the given Context, so it can run
     * before init. It also logs the lookup failure and the missing bundle.
     */
    public static String getMetaData(Context context, String key){
        ApplicationInfo ai = null;
        try {
            ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("sdkinfo getMetaData catch exception, error message:" + e.getMessage());
            e.printStackTrace();
            return null;
        }

        String value;
        if(null != ai.metaData) {
            value = String.valueOf(ai.metaData.get(key));
        } else {
            value = null;
            LogUtil.w("sdkinfo metaData is null");
        }
        return value;
    }

    /**
     * Returns the label shown for the app. Any exception, including a failed cast of the label to
     * String, is logged and gives "".
     */
    public static String getAppName(Context pContext) {
        try {
            PackageManager pm = pContext.getPackageManager();
            return (String) pm.getApplicationLabel(pContext.getApplicationInfo());
        } catch (Exception e) {
            com.galratro.core.utils.LogUtil.w("sdkinfo getAppName Exception" + e.toString());
        }
        return "";
    }

    public String getChannelProject() {
        if(mUnionChannelProject == null)
            mUnionChannelProject = getMetaData(UNION_ZK_CHANNEL_CLASS);
        return mUnionChannelProject;
    }

    /**
     * Reads the ad configuration asset and hands the text to GsonUtil.getJsonMap. Any I/O or
     * parsing failure is logged and gives null, so callers must handle null.
     */
    public Map<String, String> getZKAdConfigJson(Context context){
        try {
            InputStream is = context.getAssets().open("zkChannelAd.json");
            BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            StringBuilder sb = null;
            String line = null;
            sb = new StringBuilder();
            // Lines are appended without separators. JSON tolerates this because line breaks are
            // only whitespace between tokens.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            is.close();
            br.close();
            LogUtil.d("===zkjson from StringBuilder, json string: " + sb.toString());
            return GsonUtil.getJsonMap(sb.toString());
        }catch (IOException e){
            LogUtil.e("getConfigJson, IOException. error="+e.getMessage());

        } catch (Exception e) {
            LogUtil.e("getConfigJson, Exception. error=" + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same asset-reading steps as getZKAdConfigJson, but for the SDK configuration, parsed into an
     * org.json JSONObject. Malformed JSON, a missing file or any other exception is logged and
     * gives null.
     */
    public JSONObject getZKConfigJson(Context context){
        try {
            InputStream is = context.getAssets().open("zkChannelSdk.json");
            BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            StringBuilder sb = null;
            String line = null;
            sb = new StringBuilder();
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            is.close();
            br.close();
            LogUtil.d("===zkjson from StringBuilder, json string: " + sb.toString());
            return new JSONObject(sb.toString());
        }catch (JSONException e) {
            LogUtil.e("getConfigJson, JSONException. error=" + e.getMessage());

        }catch (IOException e){
            LogUtil.e("getConfigJson, IOException. error="+e.getMessage());

        } catch (Exception e) {
            LogUtil.e("getConfigJson, Exception. error=" + e.getMessage());

        }
        return null;
    }

}
