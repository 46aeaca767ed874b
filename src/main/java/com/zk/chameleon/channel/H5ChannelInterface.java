/*
 * Loads a channel implementation class named in the app's manifest meta-data by reflection, then
 * forwards init, login, logout, payment, exit, lifecycle and event-report calls to it, mostly
 * posted to the activity's UI thread. All state is static and shared: loadChannelImp sets
 * _channelAPI, and the channel's init callback sets isInit. loadChannelImp must run before init,
 * because init does nothing while _channelAPI is null. Logout, buy, onLoginRsp and the
 * platform-taking login variant depend on isInit being set first. Ad calls go through a separate
 * ad manager that initAd loads from its own meta-data key.
 */
package com.zk.chameleon.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.zk.chameleon.channel.ad.IZKAdManager;
import com.zk.chameleon.channel.ad.ZKAdListener;
import com.zk.chameleon.channel.common.bean.SdkInfo;
import com.zk.chameleon.channel.exception.GalraTroRuntimeException;
import com.zk.chameleon.channel.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK外部接口,H5版
 */
public class H5ChannelInterface {


    /**
     * Stays null when the class name is missing or cannot be instantiated; exit, onPause, onResume
     * and the activity-result and permission forwards then skip the call.
     */
    private static ChannelAPI _channelAPI = null;
    /**
     * Loaded once by initAd; every ad call is ignored while this is null.
     */
    private static IZKAdManager izkAdManager = null;

    private static Activity mActivity = null;
    private static IDispatcherCb mIDispatcherCb = null;
    /**
     * Set only by the channel's init callback, on codes 0, 1 or 2, and never cleared here.
     */
    private static boolean isInit = false;
    private static boolean isDebug = false;
    private static boolean isUpdating = false;
    /**
     * Maps an ad type to an ad id, filled by initAd from the SDK's ad config; adShow falls back to
     * the raw type when there is no non-empty entry.
     */
    public static Map<String, String> adIdMap;

    /**
     * 加载渠道对接类
     *
     * @param context 上下文
     */
    public static void loadChannelImp(Context context) {
        try {
            // SdkInfo is initialised before the class lookup, so its app id is available to login
            // even if the lookup fails.
            SdkInfo.getInstance().init(context);
            // A missing key comes back as the string "null", because getMetaData passes a null
            // Object to String.valueOf; hence the extra equals check before falling back to the
            // second key.
            String channelPlugin = getMetaData(context, "ZKUNION_CHANNEL_CLASS");
            if (TextUtils.isEmpty(channelPlugin) || channelPlugin.equals("null")) {
                channelPlugin = getMetaData(context, "ZKFX_CHANNEL_CLASS");
            }

            LogUtil.d(channelPlugin);
            // Needs a public no-argument constructor; any failure, including the name "null" when
            // neither key exists, is caught below and only logged.
            _channelAPI = (ChannelAPI) Class.forName(channelPlugin).newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ChannelManager", "寻找渠道对接类失败,如果不是母包请忽略这个错误");
        }
    }

    /**
     * 初始化
     *
     * @param activity 上下文
     */
    public static void init(final Activity activity, boolean isDebug, final IDispatcherCb cb) {
        // Stored statically, so a later init replaces it; the wrapper forwards to whichever
        // callback is current when the channel finishes.
        H5ChannelInterface.mIDispatcherCb = cb;
        LogUtil.d("ChannelInterface AgentSDK init");
        LogUtil.d("ChannelInterface DEBUG MODE: " + isDebug);

        mActivity = activity;

        LogUtil.d("ChannelInterface _channelAPI init");
        // Returns before the channel finishes, so isInit turns true only later, inside the
        // callback.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (_channelAPI != null)
                    _channelAPI.init(activity, new IDispatcherCb() {
                        /**
                         初始化回调函数

                         @param resultCode 0、1、2 视为初始化成功，其它为初始化失败
                         @param obj
                         */
                        public void onFinished(int resultCode, JSONObject obj) {
                            LogUtil.d("ChannelInterface AgentSDK init retCode = " + resultCode);
                            // Codes 0, 1 and 2 count as success, but every code, success or not,
                            // is still forwarded to the caller.
                            if (resultCode == 0 || resultCode == 2 || resultCode == 1) {
                                isInit = true;
                            }
                            LogUtil.d("ChannelInterface  init onFinished");
                            if (H5ChannelInterface.mIDispatcherCb != null) {
                                H5ChannelInterface.mIDispatcherCb.onFinished(resultCode, obj);
                            }
                        }
                    });
            }
        });
    }


    public static void login(final Activity activity, final String loginPlatform, final IDispatcherCb cb, final IAccountActionListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("ChannelInterface login,loginPlatform is " + loginPlatform);
                // Returns without ever calling cb.
                if (isUpdating) {

                    return;
                }
                if (!isInit) {
                    // Thrown where the Runnable runs on the UI thread, not in the caller of login.
                    throw new GalraTroRuntimeException("invoke login, sdk not init");
                }
                // The channel's logout notice is posted to the UI thread again before reaching the
                // caller's listener, while cb is passed straight through.
                activity.runOnUiThread(() -> H5ChannelInterface._channelAPI.login(activity, cb, new IAccountActionListener() {
                    @Override
                    public void onAccountLogout() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onAccountLogout();

                            }
                        });
                    }
                }));

            }
        });
    }


    /**
     * This variant checks neither isInit nor isUpdating, and it reshapes results: code 0 becomes a
     * new JSON object, code 4 goes to the logout listener, and any other code passes through.
     */
    public static void login(final Activity activity, final IDispatcherCb cb, final IAccountActionListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("ChannelInterface login");

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        _channelAPI.login(activity, new IDispatcherCb() {
                            @Override
                            public void onFinished(int resultCode, JSONObject obj) {
                                // Example: obj {"code":"abc"} reaches cb as
                                // {"code":"abc","app_id":<agent app id>} plus any loginExtra
                                // entries; if code is empty, cb gets an empty object {}.
                                if (resultCode == 0) {
                                    //普通登陆
                                    Map<String, Object> resMap = new HashMap<>();
                                    String code = obj.optString("code");
                                    if (!TextUtils.isEmpty(code)) {
                                        resMap.put("code", code); //添加的渠道的用户信息
                                        resMap.put("app_id", SdkInfo.getInstance().getAgentAppId());
                                        if (_channelAPI.loginExtra != null) {
                                            // Added last, so loginExtra entries replace code or
                                            // app_id when their keys match.
                                            resMap.putAll(_channelAPI.loginExtra);
                                        }

                                    }
                                    JSONObject jsonObject = new JSONObject(resMap);
                                    cb.onFinished(resultCode, jsonObject);
                                } else if (resultCode == 4) {
                                    // Code 4 reaches only the logout listener; cb is not called.
                                    listener.onAccountLogout();
                                } else {
                                    if (obj == null) {
                                        cb.onFinished(resultCode, null);
                                        return;
                                    }
                                    Log.d("UnionSDK", "其它登录返回结果：" + obj.toString());
                                    cb.onFinished(resultCode, obj);
                                }
                            }

                        }, new IAccountActionListener() {
                            @Override
                            public void onAccountLogout() {
                                listener.onAccountLogout();
                            }
                        });
                    }
                });


            }
        });
    }

    /**
     * Builds a ZKChannelUserInfo from the "uid" and "token" fields and returns the channel's
     * verdict. Before init it returns true without contacting the channel. Bad JSON, a missing
     * field or a channel exception surfaces as GalraTroRuntimeException.
     */
    public static boolean onLoginRsp(String userInfo) {
        if (isInit) {
            try {
                JSONObject ret = new JSONObject(userInfo);
                ZKChannelUserInfo zkuser = new ZKChannelUserInfo();
                zkuser.setUserId(ret.getString("uid"));
                zkuser.setAccesstoken(ret.getString("token"));
                return _channelAPI.onLoginRsp(zkuser);
            } catch (Exception e) {
                e.printStackTrace();
                throw new GalraTroRuntimeException("invoke onLoginRsp, sdk not init");
            }
        }
        return true;
    }

    public static void logout(final Activity activity, final IDispatcherCb cb) {
        // Checked on the caller's thread, so the exception reaches the caller directly, unlike the
        // init check in login.
        if (!isInit) {
            throw new GalraTroRuntimeException("invoke logout, sdk not init");
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _channelAPI.logout(activity, new IDispatcherCb() {
                    @Override
                    public void onFinished(int retCode, JSONObject obj) {
                        cb.onFinished(retCode, obj);
                    }
                });
            }
        });
    }

    /**
     * 退出游戏
     *
     * @param activity 上下文
     * @param cb       IDispatcherCb
     */
    public static void exit(final Activity activity, final IDispatcherCb cb) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("ChannelInterface exit");
                if (_channelAPI != null)
                    _channelAPI.exit(activity, cb);
            }
        });
    }

    /**
     * 购买道具
     *
     * @param activity                      上下文
     * @param productId                     道具ID
     * @param price                         价格
     * @param productName                   道具名称
     * @param productDesc                   道具描述
     * @param platformSpecialQuantifierName 渠道计费点标识
     * @param quantity                      道具数量
     * @param callBackInfo                  透传字段
     * @param callBackUrl                   服务器回调地址
     * @param ext1                          扩展字段1
     * @param ext2                          扩展字段2
     * @param ext3                          扩展字段3
     * @param cb                            IDispatcherCb
     */
    public static void buy(final Activity activity,
                           final String productId,
                           final int price,
                           final String productName,
                           final String productDesc,
                           final String platformSpecialQuantifierName,
                           final int quantity,
                           final String callBackInfo,
                           final String callBackUrl,
                           final String ext1,
                           final String ext2,
                           final String ext3,
                           final IDispatcherCb cb) {

        // Both the check and the channel call run on the caller's thread; nothing here posts to
        // the UI thread.
        if (!isInit) {
            throw new GalraTroRuntimeException("invoke buy, sdk not init");
        }

        _channelAPI.buy(activity,
                productId,
                price, productName,
                productDesc,
                platformSpecialQuantifierName,
                quantity,
                callBackInfo,
                callBackUrl,
                ext1,
                ext2,
                ext3,
                cb);
    }

    /**
     * Lifecycle forwards are posted to the UI thread and ignored while no channel is loaded.
     */
    public static void onPause(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (_channelAPI != null)
                    _channelAPI.onPause(activity);
            }
        });
    }

    public static void onResume(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_channelAPI != null)
                    _channelAPI.onResume(activity);
            }
        });
    }

    public static void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_channelAPI != null)
                    _channelAPI.onActivityResult(activity, requestCode, resultCode, data);
            }
        });
    }

    public static void onRequestPermissionsResult(final Activity activity, final int requestCode, final String[] permissions, final int[] grantResults) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_channelAPI != null)
                    _channelAPI.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
            }
        });
    }

    /**
     * @param infomationType 上报事件类型
     * @param jInfo          参数,紧能保证最外层为key-value形式，不能含有复杂数据类型。例如是jsonarray会有解析问题
     * @return 始终返回false
     */
    public static boolean logReport(Activity activity, InfomationType infomationType, JSONObject jInfo) {
        // Renames game-side keys to channel keys in the caller's own JSONObject: JSONObject.remove
        // returns the old value, which is stored under the new key, so {"vip_level":3} becomes
        // {"vip":3}.
        if (_channelAPI != null) {
            try {
                if (jInfo.has("role_id_s")) {
                    jInfo.put("role_id", jInfo.remove("role_id_s"));
                }
                if (jInfo.has("vip_level")) {
                    jInfo.put("vip", jInfo.remove("vip_level"));
                }
                if (jInfo.has("group_name")) {
                    jInfo.put("union", jInfo.remove("group_name"));
                }
                if (jInfo.has("game_coin")) {
                    jInfo.put("balance", jInfo.remove("game_coin"));
                }
                if (jInfo.has("role_cts")) {
                    jInfo.put("create_time", jInfo.remove("role_cts"));
                }

                if (jInfo.has("role_cts")) {
                    jInfo.put("create_time", jInfo.remove("role_cts"));
                }
                _channelAPI.logReport(activity, infomationType, jInfo);
            } catch (JSONException e) {
                // JSONException is rethrown unchecked; without a channel, jInfo is left unchanged.
                throw new RuntimeException(e);
            }
        }
        return false;
    }

    //初始化广告联盟
    public static void initAd(Context context, ZKAdListener listener) {
        LogUtil.d("initAd:");
        // Loading is retried on every call until an ad manager is obtained, since an empty
        // ad-channel meta-data value leaves izkAdManager null.
        if (izkAdManager == null) {
            adIdMap = SdkInfo.getInstance().getZKAdConfigJson(context);
            String channelPlugin = ZKChannelSdkInfo.getAdChannelProject(context);
            LogUtil.d("name" + channelPlugin);
            if (!TextUtils.isEmpty(channelPlugin)) {
                izkAdManager = ChannelManager.getInstance().loadAdManager(channelPlugin);
            }
        }
        if (izkAdManager != null) {
            // Runs on every call, even when the manager was loaded earlier.
            izkAdManager.initAd(context, listener);
        }

    }

    //打开广告位
    public static void adShow(Activity activity, String adtype) {
        LogUtil.d("adShow:" + adtype);

        if (izkAdManager != null) {
            // Example: with adIdMap {"reward":"123"}, adShow(a, "reward") shows id "123", while
            // "banner", which has no entry, is passed on as "banner".
            String adId = adtype;
            if (adIdMap != null && adtype != null) {
                String tmpId = adIdMap.get(adtype);
                if (tmpId != null && !tmpId.isEmpty()) {
                    adId = tmpId;
                }
            }
            izkAdManager.adShow(activity, adId);
        }

    }


    public static void adShow(Activity activity) {
        LogUtil.d("adShow");

        if (izkAdManager != null) {

            izkAdManager.adShow(activity);
        }
    }

    //销毁广告
    public static void releaseAd() {
        if (izkAdManager != null)
            izkAdManager.releaseAd();
    }

    /**
     * Returns null only when the package lookup fails or there is no meta-data bundle; a missing
     * key yields the string "null".
     */
    public static String getMetaData(Context context, String name) {
        String data = null;
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("sdkinfo getMetaData catch exception, error message:" + e.getMessage());
            e.printStackTrace();
            return data;
        }

        if (appInfo.metaData != null) {
            data = String.valueOf(appInfo.metaData.get(name));
        } else {
            LogUtil.w("sdkinfo metaData is null");
        }

        return data;
    }

}
