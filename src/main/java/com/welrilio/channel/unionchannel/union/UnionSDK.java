/*
 * Wraps a channel implementation loaded at runtime and the account and payment servers into one
 * singleton that the game calls for init, login, payment, role reporting, exit and Activity
 * lifecycle events. Calls must come in order: loadChannelImp fills the static _channelAPI,
 * setLogoutCallBack must precede init, and onLoginRsp must store mUserInfo before pay or
 * onLogReport read its access token. Channel results arrive as integer codes through IDispatcherCb
 * and are turned into UnionCallBack onSuccess or onFailure calls, often after a server request in
 * between. The "is_login" preference and the static user-center adapter are shared across login,
 * logout, onPause, onResume and onDestroy.
 */
package com.welrilio.channel.unionchannel.union;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galratro.core.adapter.UserCenterAdapter;
import com.galratro.core.common.bean.RoleInfo;
import com.galratro.core.common.bean.UnionUserInfo;
import com.galratro.core.res.UIManager;
import com.galratro.core.server.role.RoleManager;
import com.zk.chameleon.channel.ChannelAPI;
import com.zk.chameleon.channel.ChannelManager;
import com.zk.chameleon.channel.IDispatcherCb;
import com.zk.chameleon.channel.InfomationType;
import com.zk.chameleon.channel.ZKChannelUserInfo;
import com.zk.chameleon.channel.common.bean.DeviceInfo;
import com.zk.chameleon.channel.common.bean.PayInfo;
import com.zk.chameleon.channel.common.bean.SdkInfo;
import com.zk.chameleon.channel.common.bean.ServiceInfo;
import com.zk.chameleon.channel.utils.HttpUtil;
import com.zk.chameleon.channel.utils.LogUtil;
import com.zk.chameleon.channel.utils.PreferenceUtil;
import com.zk.chameleon.channel.utils.TimeUtil;
import com.zk.chameleon.channel.utils.UiUtil;
import com.zk.chameleon.httpserver.AccountHttpHelper;
import com.zk.chameleon.httpserver.PayHttpHelper;
import com.zk.chameleon.interfaces.ExitCallBack;
import com.zk.chameleon.interfaces.UnionCallBack;
import com.zk.chameleon.server.login.LoginResponse;
import com.zk.chameleon.ui.dialog.CommonDialog;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/*******************************************************************************
 *
 * Description:聚合sdk集成类，UnionSDK对初始化、登录、支付、角色信息上报、
 * 退出等交互流程进行了封装。
 *******************************************************************************/
public class UnionSDK {
    private static final String TAG = "===UnionSDK";

    /**
     * Created lazily by getInstance, so every caller works on one shared object.
     */
    private static UnionSDK sInstance;
    /**
     * Static and null until onLoginRsp creates it, so every lifecycle method checks it before use.
     */
    private static UserCenterAdapter mUserCenterAdpater;
    /**
     * Set only by onLoginRsp. orderPay, orderPayV2 and onLogReport read its access token without a
     * null check.
     */
    private UnionUserInfo mUserInfo;
    private String mOpenId;
    /**
     * Stored by setLogoutCallBack. init refuses to run while it is null, and login calls it with
     * null when the channel reports a logout.
     */
    private UnionCallBack mLogoutUnionCallBack;
    /**
     * Raised once per failure dialog in loginFailedTip. Six failures end the process.
     */
    private int loginFailCount = 0;
    //渠道对象
    public static ChannelAPI _channelAPI;
    /**
     * Exit guard: exit sets it to false while a channel exit is pending, and each handled result
     * code (-1, 0, 1) or the continue button in exitDialog sets it back to true.
     */
    public Boolean isExit = true;

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private UnionSDK() {
    }

    /**
     * Builds the instance on the first call and returns that same instance on every later call.
     */
    public static UnionSDK getInstance() {
        if (sInstance == null) {
            sInstance = new UnionSDK();
        }
        return sInstance;

    }

    /**
     * 加载渠道包方法，请首先调用此方法
     *
     * @param context
     */
    public void loadChannelImp(Context context) {
        // The context argument is not used; the channel to load comes from SdkInfo's channel
        // project. init, login, pay, exit, logout and onLogReport call _channelAPI without a null
        // check, so this must run first.
        _channelAPI = ChannelManager.getInstance().loadChannelAPI(SdkInfo.getInstance().getChannelProject());
    }

    /**
     * 初始化方法
     *
     * @param context
     */
    public void init(Activity context, final UnionCallBack unionCallBack) {
        //没有接口回调直接抛错误
        if (unionCallBack == null || context == null) {
            // A missing callback or context throws rather than being reported, because there would
            // be nowhere to report it.
            throw new RuntimeException("UnionSDK init fail,UnionCallBack or context can not be null");
        }
        // Fails through the callback and returns before touching the channel, so init must be
        // called again after setLogoutCallBack.
        if (mLogoutUnionCallBack == null) {
            //没有设置登出回调
            LogUtil.e("UnionSDK init fail,请把 setLogoutCallBack 放在 init 接口前调用");
            unionCallBack.onFailure("UnionSDK init fail,请把 setLogoutCallBack 放在 init 接口前调用");
            return;
        }
        // Channel init is asynchronous, and the rest of the flow happens in onFinished.
        _channelAPI.init(context, new IDispatcherCb() {
            @Override
            public void onFinished(int resultCode, JSONObject result) {
                // Codes 0, 1 and 2 all count as channel init success and go on to activation. Any
                // other code goes straight to the blocking failure dialog.
                if (resultCode == 0 || resultCode == 2 || resultCode == 1) {
                    LogUtil.d(TAG, "init start" + context.getPackageName());
                    //渠道初始化回调成功之后，请求激活接口，激活失败时显示初始化失败弹框
                    Map<String, Object> stringObjectMap = new HashMap<>();
                    // The activation body holds the app id, the union channel as ad_id, the fixed
                    // action "active", the store type from a string resource, the current unix
                    // time, device extra data and the version code as a string.
                    stringObjectMap.put("app_id", SdkInfo.getInstance().getAppId());
                    stringObjectMap.put("ad_id", SdkInfo.getInstance().getUnionChannel());
                    stringObjectMap.put("action_type", "active");
                    stringObjectMap.put("app_store_type", context.getString(UIManager.getString(context, "zk_union_store_type")));
                    stringObjectMap.put("time", TimeUtil.unixTimeString());
                    stringObjectMap.put("extra", DeviceInfo.getInstance().getExtraData());
                    stringObjectMap.put("app_version", DeviceInfo.getInstance().getVersionCode() + "");
                    // Launch options captured by the channel are sent only when non-empty, so the
                    // key is absent otherwise.
                    String launchOptions = _channelAPI.launchOptions;
                    if (!TextUtils.isEmpty(launchOptions)) {
                        stringObjectMap.put("launch_options", launchOptions);
                    }
                    // os is the constant "1" and clientid is the device IMEI.
                    stringObjectMap.put("os", "1");
                    stringObjectMap.put("clientid", DeviceInfo.getInstance().getIMEI());
                    //请求激活接口
                    AccountHttpHelper.getInstance().activate(stringObjectMap, new UnionCallBack() {
                        // The game hears success (value 2) only after activation succeeds; channel
                        // init alone never calls unionCallBack.
                        @Override
                        public void onSuccess(Object o) {
                            //激活成功之后回调init结果
                            unionCallBack.onSuccess(2);
                        }

                        @Override
                        public void onFailure(String s) {
                            // An activation failure does not call unionCallBack.onFailure. It
                            // shows the dialog that ends the Activity, so the game gets no result
                            // on this path.
                            showInitFailedDialog(context);
                        }
                    });
                } else {
                    //其他初始化错误，显示弹框
                    showInitFailedDialog(context);
                }
            }
        });
    }

    /**
     * Casts context to Activity, so callers must pass an Activity. Posts to the UI thread because
     * it is reached from channel and network callbacks.
     */
    private void showInitFailedDialog(final Context context) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // Non-cancelable, so the back key cannot dismiss it and finishing the Activity is
                // the only way out.
                builder.setCancelable(false);
                builder.setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ((Activity) context).finish();
                    }
                }).setMessage("初始化失败").create().show();
            }
        });

    }

    /**
     * A null callback throws. The stored callback is what init checks and what login uses for
     * logout events.
     */
    public void setLogoutCallBack(UnionCallBack unionCallBack) {
        if (unionCallBack == null) {
            throw new RuntimeException("UnionSDK logout fail,UnionCallBack can not be null");
        }
        mLogoutUnionCallBack = unionCallBack;
    }

    /**
     * 登录方法
     *
     * @param activity
     * @param unionCallBack
     */
    public void login(final Activity activity, final UnionCallBack<LoginResponse> unionCallBack) {
        // Null arguments throw before the channel is asked to log in.
        if (unionCallBack == null || activity == null) {
            throw new RuntimeException("UnionSDK login fail,UnionCallBack or context can not be null");
        }
        // The channel gets two listeners: one for the login result code and a no-argument one it
        // calls when the user logs out.
        _channelAPI.login(activity, (resultCode, result) -> {
            // On code 0, the channel's loginExtra and launchOptions, read after its login
            // completes, are sent to the server through doLogin.
            if (resultCode == 0) {
                //渠道登录成功后，把渠道登录信息提交给服务器登录
                doLogin(activity, _channelAPI.loginExtra, _channelAPI.launchOptions, new UnionCallBack<LoginResponse>() {
                    @Override
                    public void onSuccess(LoginResponse loginResponse) {
                        //登录成功后回调给游戏
                        Log.i(TAG, "login success");
                        LogUtil.d(TAG, "登录成功2" + loginResponse.getUnionUserAccount() + "__" + loginResponse.getUser_id());
                        unionCallBack.onSuccess(loginResponse);
                    }

                    @Override
                    public void onFailure(String s) {
                        LogUtil.e("" + s);
                        LogUtil.d(TAG, "登录失败");
                        unionCallBack.onFailure("登录失败");
                    }
                });
            } else if (resultCode == 4) {
                // Code 4 is treated as a logout. Only the logout callback is called, and the login
                // callback receives nothing.
                mLogoutUnionCallBack.onSuccess(null);
            } else {
                //渠道登录接口报错
                unionCallBack.onFailure("登录失败");
            }
        }, () -> {
            //登出回调
            mLogoutUnionCallBack.onSuccess(null);
        });
    }

    /**
     * Builds the server login body, signs it and posts it. Success goes to the caller on the UI
     * thread, and failure is routed through loginFailedTip.
     */
    private void doLogin(Context context, Map<String, Object> loginExtra, String launchOptions, final UnionCallBack<LoginResponse> unionCallBack) {
        // Starts from the shared V2 public parameters. auth_type comes from a string resource.
        Map<String, Object> stringObjectMap = ServiceInfo.getServerPublicParamsV2(context);
        stringObjectMap.put("auth_type", context.getString(UIManager.getString(context, "zk_union_auth_type")));
        // launch_options is always sent, as an empty string when the channel has none.
        if (TextUtils.isEmpty(launchOptions)) {
            stringObjectMap.put("launch_options", "");
        } else {
            stringObjectMap.put("launch_options", launchOptions);
        }
        // Copies the flat parameters so nested maps can be added. The HashMap copy constructor
        // throws NullPointerException if loginExtra is null.
        HashMap<String, Object> postBody = new HashMap<>(stringObjectMap);
        HashMap<String, Object> auth_info = new HashMap<>(loginExtra);
        postBody.put("auth_info", auth_info);
        // client_info is the device data V2 map plus the package name from SdkInfo.
        HashMap<String, Object> clientInfo = DeviceInfo.getInstance().getExtraDatav2();
        clientInfo.put("package_name", SdkInfo.getInstance().getPackageName());
        postBody.put("client_info", clientInfo);
        LogUtil.d("client_info==" + clientInfo);
        // Signing runs last, after auth_info and client_info are in postBody.
        Map<String, Object> signedParams = ServiceInfo.putSignV2(postBody);
        AccountHttpHelper.getInstance().loginSdkV2(context, signedParams, new UnionCallBack<LoginResponse>() {
            // Hops to the UI thread before calling the game, because the HTTP helper may answer on
            // another thread.
            @Override
            public void onSuccess(LoginResponse loginResponse) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        unionCallBack.onSuccess(loginResponse);
                        LogUtil.d(TAG, "login success");
                    }
                });
            }

            @Override
            public void onFailure(String msg) {
                LogUtil.d(TAG, "登录失败，" + msg);
                // The failure reaches the caller once, when retry is pressed in the tip dialog.
                //登录失败提示
                loginFailedTip((Activity) context, msg, unionCallBack);

            }
        });

    }

    /**
     * Shows an update prompt with the given version. Both buttons report onSuccess(2), but only
     * the positive button dismisses the dialog itself.
     */
    private void appUpdateTip(final Activity activity, final String version, final UnionCallBack unionCallBack) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final CommonDialog commonDialog = new CommonDialog();
                commonDialog.setTitle("更新提示：");
                commonDialog.setContent("发现新版本：（" + version + "），建议您更新到最新的版本。");
                commonDialog.setPositiveContent("确定");
                commonDialog.setCancelContent("取消");
                commonDialog.setCallback(new CommonDialog.DialogCallback() {
                    @Override
                    public void cancel() {
                        //取消同样回调 UnionCallBack
                        unionCallBack.onSuccess(2);
                    }

                    @Override
                    public void positive() {
                        //确定是回调 UnionCallBack
                        unionCallBack.onSuccess(2);
                        commonDialog.dismiss();
                    }
                });
                commonDialog.show(activity.getFragmentManager(), "update");
            }
        });
    }

    /**
     * Runs on the UI thread. It shows a dialog whose retry button passes msg to the caller's
     * onFailure and whose exit button ends the process.
     */
    private void loginFailedTip(final Activity activity, final String msg, final UnionCallBack<LoginResponse> unionCallBack) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // loginFailCount counts failure dialogs for the whole life of this instance and is
                // never reset in this class. On the sixth failure the toast is shown and the process
                // ends, so the dialog set up below never opens.
                loginFailCount++;
                final CommonDialog commonDialog = new CommonDialog();
                commonDialog.setTitle("登录失败");
                LogUtil.d(TAG, "登录失败，index" + loginFailCount);
                // Trace: failures one to five show the dialog with counts 1 to 5. The sixth makes
                // the count 6, which triggers the toast and the exit.
                if (loginFailCount >= 6) {
                    Toast.makeText(activity, "很抱歉，重复多次登录异常，即将退出游戏，请联系客服。", Toast.LENGTH_SHORT).show();
                    closeDialogAndExitGame(activity);
                }
                commonDialog.setContent("很抱歉，登录异常（" + msg + "），请重试或联系客服。");
                commonDialog.setPositiveContent("重试");
                commonDialog.setCancelContent("退出游戏");
                commonDialog.setCallback(new CommonDialog.DialogCallback() {
                    @Override
                    public void cancel() {
                        closeDialogAndExitGame(activity);
                    }

                    // Retry does not start a new login here. The game gets onFailure and must call
                    // login itself.
                    @Override
                    public void positive() {
                        //重试时回调 onFailure
                        unionCallBack.onFailure(msg);
                        commonDialog.dismiss();
                    }
                });
                commonDialog.show(activity.getFragmentManager(), "login fail");
            }
        });
    }

    /**
     * Finishes and removes each of the app's tasks, when ActivityManager is available, so the app
     * leaves the recents list. System.exit(0) then ends the process.
     */
    private void closeDialogAndExitGame(Activity activity) {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.AppTask> tasks = am.getAppTasks();
            for (ActivityManager.AppTask task : tasks) {
                task.finishAndRemoveTask();
            }
        }
        System.exit(0);
    }

    /**
     * The positive button means "continue game" and the cancel button means "exit game", so cancel
     * calls onExitGame.
     */
    private void exitDialog(final Activity context, final ExitCallBack exitCallBack) {
        final CommonDialog commonDialog = new CommonDialog();
        commonDialog.setTitle("退出");
        commonDialog.setContent("您确定要退出游戏？");
        commonDialog.setPositiveContent("继续游戏");
        commonDialog.setCancelContent("退出游戏");
        commonDialog.setCallback(new CommonDialog.DialogCallback() {
            @Override
            public void cancel() {
                exitCallBack.onExitGame();
            }

            @Override
            public void positive() {
                // Re-arms the exit guard so a later exit call can reach the channel again.
                isExit = true;
                exitCallBack.onContinueGame();

            }
        });
        commonDialog.show(context.getFragmentManager(), "openlink");
    }

    /**
     * Shows msg as a short toast on the UI thread. The context must be an Activity.
     */
    private void showFailedToast(final Context context, final String msg) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * The channel logout result is ignored, and the varargs callbacks are not called here. The
     * game learns of a logout through the listener passed in login.
     */
    public void logout(Activity activity, UnionCallBack... unionCallBacks) {
        _channelAPI.logout(activity, new IDispatcherCb() {
            @Override
            public void onFinished(int resultCode, JSONObject result) {

            }
        });
        // The adapter exists only after onLoginRsp. Before that, the is_login flag is left as it
        // is and there is no float window to hide.
        if (mUserCenterAdpater != null) {
            PreferenceUtil.putBoolean(activity.getApplicationContext(), "is_login", false);
            mUserCenterAdpater.hideFloatWindow();
            mUserCenterAdpater.hideFloatWindowDetail();
        }
    }

    /**
     * 支付：pay_type 为数字时走 orderPay，否则走 orderPayV2
     *
     * @param activity
     * @param payInfo
     */

    public void pay(Activity activity, final PayInfo payInfo, UnionCallBack back) {
        // Chooses the flow from the pay type string resource: a value such as "3" takes orderPay,
        // and one containing letters takes orderPayV2.
        if (TextUtils.isDigitsOnly(activity.getString(UIManager.getString(activity, "zk_union_pay_type")))) {
            //整形
            orderPay(activity, payInfo, back);
        } else {
            //字符串
            orderPayV2(activity, payInfo, back);
        }


    }


    /**
     * Calls made while isExit is false, that is while a channel exit is still pending, return
     * without doing anything.
     */
    public void exit(Activity activity, ExitCallBack back) {
        //防止多次调用
        if (isExit){
            isExit=false;
            _channelAPI.exit(activity, (resultCode, result) -> {
                switch (resultCode) {
                    //提示cp弹窗确认是否继续游戏
                    case -1:
                        Log.d("UnionSDK", "alert cp exit");
                        this.isExit = true;
                        exitDialog(activity, back);
                        break;
                    //退出
                    case 0:
                        Log.d("UnionSDK", "channel exit success");
                        this.isExit = true;
                        back.onExitGame();
                        break;
                    //继续游戏
                    case 1:
                        Log.d("UnionSDK", "channel exit fail");
                        this.isExit = true;
                        back.onContinueGame();
                        break;
                }
            });
        }

    }

    /**
     * 登录结果回传，保存用户信息并通知渠道
     *
     * @param mUserInfo
     */
    public void onLoginRsp(Activity activity, UnionUserInfo mUserInfo) {
        // Saves the user for later token reads and passes the channel a user built from the union
        // account (used as both id and account), the access token and vip set to false. It also
        // sets is_login so onResume shows the float window.
        this.mUserInfo = mUserInfo;
        ZKChannelUserInfo channelUserInfo = new ZKChannelUserInfo();
        channelUserInfo.setUserId(mUserInfo.getUnion_user_account());
        channelUserInfo.setUserAccount(mUserInfo.getUnion_user_account());
        channelUserInfo.setAccesstoken(mUserInfo.getAccess_token());
        channelUserInfo.setVip(false);
        PreferenceUtil.putBoolean(activity.getApplicationContext(), "is_login", true);
        // Each call builds a new adapter and replaces the static one. The previous adapter is not
        // released here.
        mUserCenterAdpater = new UserCenterAdapter(activity);
        mUserCenterAdpater.setUserInfo(mUserInfo);
        if (_channelAPI != null) {
            _channelAPI.onLoginRsp(channelUserInfo);
        }
    }

    /**
     * 生命周期回调 ： 初始化 onCreate
     */
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // This and each lifecycle method below forward to the channel only when it is loaded, so
        // calls made before loadChannelImp do nothing.
        if (_channelAPI != null) {
            _channelAPI.onCreate(activity, savedInstanceState);
        }
    }

    /**
     * 生命周期回调 ： 暂停 onPause
     */
    public void onPause(Activity activity) {
        if (_channelAPI != null) {
            _channelAPI.onPause(activity);
        }
        // The float window hides on pause. onResume shows it again only when logged in.
        if (mUserCenterAdpater != null) {
            mUserCenterAdpater.hideFloatWindow();
        }
    }

    /**
     * 生命周期回调 ： 开始 onStart
     */
    public void onStart(Activity activity) {
        if (_channelAPI != null) {
            _channelAPI.onStart(activity);
        }
    }

    /**
     * 生命周期回调 ： 恢复 onResume
     */
    public void onResume(Activity activity) {
        if (_channelAPI != null) {
            _channelAPI.onResume(activity);
        }
        // Both the preference flag and an existing adapter are needed. After logout the flag is
        // false, so the window stays hidden.
        if (PreferenceUtil.getBoolean(activity.getApplicationContext(), "is_login")) {
            if (mUserCenterAdpater != null) {
                mUserCenterAdpater.showFloatWindow();
            }
        }
    }

    /**
     * 生命周期回调 ： 停止 onStop
     */

    public void onStop(Activity activity) {
        if (_channelAPI != null) {
            _channelAPI.onStop(activity);
        }
    }

    /**
     * 生命周期回调 ： 销毁 onDestroy
     */

    public void onDestroy(Activity activity) {
        if (_channelAPI != null) {
            _channelAPI.onDestroy(activity);
        }
        if (mUserCenterAdpater != null) {
            // Releases the adapter, but the static field keeps pointing at it.
            mUserCenterAdpater.release();
        }
    }

    /**
     * 生命周期回调 ： 重启 onRestart
     */

    public void onRestart(Activity activity) {
        if (_channelAPI != null) {
            _channelAPI.onRestart(activity);
        }
    }

    /**
     * 生命周期回调 ： 窗口返回 onActivityResult
     */

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (_channelAPI != null) {
            _channelAPI.onActivityResult(activity, requestCode, resultCode, data);
        }
        if (mUserCenterAdpater != null) {
            // The user-center adapter also receives activity results, after the channel.
            mUserCenterAdpater.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 生命周期回调 ： onNewIntent
     */

    public void onNewIntent(Activity activity, Intent intent) {
        if (_channelAPI != null) {
            _channelAPI.onNewIntent(activity, intent);
        }
    }

    /**
     * Forwards permission results to the channel so it can finish its own permission requests.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (_channelAPI != null) {
            _channelAPI.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }

    /**
     * 生命周期回调 ： 屏幕横竖切换 onConfigurationChanged
     */

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        if (_channelAPI != null) {
            _channelAPI.onConfigurationChanged(activity, newConfig);
        }
    }

    /**
     * 生命周期回调 ： 返回键 onBackPressed
     */

    public void onBackPressed(Activity activity) {
        if (_channelAPI != null) {
            _channelAPI.onBackPressed(activity);
        }
    }

    /**
     * 生命周期回调 ： onSaveInstanceState
     */

    public void onSaveInstanceState(Activity activity, Bundle state) {
        if (_channelAPI != null) {
            _channelAPI.onSaveInstanceState(activity, state);
        }

    }


    /**
     * Joins entries as key=value pairs separated by "&" in the map's iteration order, with no URL
     * encoding. For example, {a=1, b=2} gives "a=1&b=2", and an empty map gives "".
     */
    private String bindmap(Map<String, Object> stringObjectMap) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> item : stringObjectMap.entrySet()) {
            sb.append(item.getKey() + "=" + item.getValue() + "&");
        }
        // 去掉末尾的 &
        if (sb.length() > 0) {
            // Drops the single trailing "&" added after the last entry.
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /*
     * orderPayV2：pay_type 非数字时的下单支付流程
     */
    public void orderPayV2(final Activity context, final PayInfo payInfo, UnionCallBack back) {
        // Needs onLoginRsp to have run, because the access token is read from mUserInfo. back hears
        // the channel's pay result; an order failure only shows a toast.
        Map<String, Object> stringObjectMap = ServiceInfo.getServerPublicParamsV2(context);
        stringObjectMap.put("access_token", mUserInfo.getAccess_token());
        stringObjectMap.put("out_trade_no", payInfo.getOutTradeNo());
        stringObjectMap.put("callback_url", payInfo.getAsync_callback_url());
        stringObjectMap.put("product_id", payInfo.getProduct_id());
        stringObjectMap.put("product_name", payInfo.getProduct_name());
        stringObjectMap.put("product_desc", payInfo.getProduct_desc());
        stringObjectMap.put("server_id", payInfo.getServer_id());
        stringObjectMap.put("role_id", payInfo.getRole_id());
        stringObjectMap.put("role_name", payInfo.getRole_name());
        // Sends the same pay type string resource that routed the request to this method.
        stringObjectMap.put("pay_type", context.getString(UIManager.getString(context, "zk_union_pay_type")));
        stringObjectMap.put("total_charge", payInfo.getTotal_charge());
        // The channel's own order data goes in as a nested pay_info map, and only when the channel
        // returns one.
        final Map<String, Object> orderInfo = _channelAPI.getOrderInfo(context);
        if (orderInfo != null) {
            stringObjectMap.put("pay_info", orderInfo);
        }
        LogUtil.d(TAG, "client_info PAY==" + DeviceInfo.getInstance().getExtraDatav2());
        // Signs the request after every field, including pay_info, is in place.
        Map<String, Object> signedParams = ServiceInfo.putSignV2(stringObjectMap);
        //直接请求cp服务器获取orderid

        LogUtil.d(TAG, " pay get order and http");
        // On order success, shows a "starting payment" toast, then starts the channel purchase on
        // the UI thread with the order_no and notify_url from the server response.
        PayHttpHelper.getInstance().payV2(signedParams, new UnionCallBack() {
            @Override
            public void onSuccess(final Object o) {

                //Toast 提示支付请稍等
                UiUtil.showShortToastOnUiThread(context, "正在拉起支付...");

                //处理渠道支付
                context.runOnUiThread(new Runnable() {
                    public void run() {
                        LogUtil.d(TAG, "pay" + String.valueOf(payInfo));
                        LogUtil.d(TAG, "start  pay" + String.valueOf(o));
                        // The server result is expected to be a JSONObject; the cast fails
                        // otherwise.
                        JSONObject jsonObject = (JSONObject) o;
                        // payExtra is set from the whole response before buy, so the channel can
                        // read extra order fields. It is null if the JSON cannot be mapped.
                        _channelAPI.payExtra = getJsonMap(jsonObject.toString());
                        _channelAPI.buy(context, jsonObject.optString("order_no"),
                                payInfo.getTotal_charge(), jsonObject.optString("notify_url"),
                                payInfo.getProduct_id(), payInfo.getProduct_name(), payInfo.getProduct_amount(), payInfo.getProduct_desc(),
                                payInfo.getRole_id(), payInfo.getRole_name(), payInfo.getRole_level(), payInfo.getBalance(),
                                payInfo.getVipLevel(), payInfo.getUnionName(), payInfo.getServer_name(), payInfo.getServer_id(), "", new IDispatcherCb() {
                                    @Override
                                    public void onFinished(int resultCode, JSONObject result) {
                                        // The channel's code 0 is a paid order; any other code is a failure.
                                        if (resultCode == 0) {
                                            back.onSuccess(null);
                                        } else {
                                            back.onFailure("支付失败");
                                        }
                                    }
                                });
                    }
                });

            }

            @Override
            public void onFailure(final String msg) {
                // Shows the server message. back is not called.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UiUtil.showShortToastOnUiThread(context, msg);
                    }
                });
            }
        });
    }


    /*
     * 先做订单审核检测，再下单并拉起渠道支付
     * */
    private void orderPay(Activity context, final PayInfo payInfo, UnionCallBack back) {
        // 审核检测参数
        Map<String, Object> stringObjectMap = ServiceInfo.getServerPublicParamsV2(context);
        // The version stays "" if the package lookup throws.
        String appVersionName = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            appVersionName = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The audit request carries the app version, the game's trade number and sell_price (the
        // total charge), signed with the V1 signer.
        stringObjectMap.put("version", appVersionName);
        stringObjectMap.put("out_trade_no", payInfo.getOutTradeNo());
        stringObjectMap.put("sell_price", payInfo.getTotal_charge());
        ServiceInfo.putSign(stringObjectMap);
        final Map<String, Object> checkParams = stringObjectMap;
        // Only a passed audit goes on to create the order. An audit failure just shows a toast.
        orderAuditCheck(checkParams, new UnionCallBack() {
            @Override
            public void onSuccess(Object o) {
                //审批通过获取 订单接口
                JSONObject jsonObject = (JSONObject) o;
                // 实际支付价格
                int real_price = jsonObject.optInt("real_price");
                // Starts from V1 public parameters plus the access token, so onLoginRsp must have
                // run first.
                Map<String, Object> stringObjectMap = ServiceInfo.getServerPublicParams();
                stringObjectMap.put("access_token", mUserInfo.getAccess_token());

                final Map<String, Object> orderInfo = _channelAPI.getOrderInfo(context);
                if (orderInfo != null) {
                    checkParams.putAll(orderInfo);
                }

                final Map<String, Object> signedParams = ServiceInfo.putSign(stringObjectMap);
                // 订单参数
                TreeMap<String, Object> orderParams = new TreeMap<>();
                orderParams.put("out_trade_no", payInfo.getOutTradeNo());
                orderParams.put("callback_url", payInfo.getAsync_callback_url());
                orderParams.put("product_amount", String.valueOf(payInfo.getProduct_amount()));
                orderParams.put("product_desc", payInfo.getProduct_desc());
                orderParams.put("product_id", payInfo.getProduct_id());
                orderParams.put("product_name", payInfo.getProduct_name());
                orderParams.put("rate", String.valueOf(payInfo.getRate()));
                orderParams.put("role_id", payInfo.getRole_id());
                orderParams.put("role_name", payInfo.getRole_name());
                // 支付金额以审核返回的实际价格为准
                orderParams.put("total_charge", real_price + "");
                orderParams.put("currency_code", payInfo.getCurrency_code());
                orderParams.put("server_id", payInfo.getServer_id());
                orderParams.put("pay_type", context.getString(UIManager.getString(context, "zk_union_pay_type")));
                // extend is the channel's order data flattened by bindmap, or "" when the channel
                // returns none.
                final Map<String, Object> channelOrderInfo = _channelAPI.getOrderInfo(context);
                if (channelOrderInfo != null) {
                    orderParams.put("extend", bindmap(channelOrderInfo));
                } else {
                    orderParams.put("extend", "");
                }
                signedParams.put("order", orderParams);

                // Unlike orderPayV2, buy here gets the callback URL from payInfo rather than a
                // notify_url from the response.
                PayHttpHelper.getInstance().pay(signedParams, new UnionCallBack() {
                    @Override
                    public void onSuccess(final Object o) {

                        JSONObject jsonObject = (JSONObject) o;
                        _channelAPI.payExtra = getJsonMap(jsonObject.toString());
                        _channelAPI.buy(context, jsonObject.optString("order_no"),
                                payInfo.getTotal_charge(), payInfo.getAsync_callback_url(),
                                payInfo.getProduct_id(), payInfo.getProduct_name(), payInfo.getProduct_amount(), payInfo.getProduct_desc(),
                                payInfo.getRole_id(), payInfo.getRole_name(), payInfo.getRole_level(), payInfo.getBalance(),
                                payInfo.getVipLevel(), payInfo.getUnionName(), payInfo.getServer_name(), payInfo.getServer_id(), "", new IDispatcherCb() {
                                    @Override
                                    public void onFinished(int resultCode, JSONObject result) {
                                        // The channel's code 0 is a paid order; any other code is a failure.
                                        if (resultCode == 0) {
                                            back.onSuccess(null);
                                        } else {
                                            back.onFailure("支付失败");
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onFailure(String s) {
                        // An order creation failure only shows a toast. back is not called.
                        UiUtil.showShortToastOnUiThread(context, s);
                    }
                });
            }

            @Override
            public void onFailure(String s) {
                // An audit failure stops the flow before any order request.
                UiUtil.showShortToastOnUiThread(context, s);
            }
        });
    }

    /**
     * Posts the audit parameters to a fixed endpoint. An IO failure, a non-200 status, ret other
     * than 1 and unparseable JSON each give onFailure, each with its own message. Only ret 1 gives
     * onSuccess with the data object.
     */
    private void orderAuditCheck(Map<String, Object> map, final UnionCallBack unionCallBack) {
        String url = "https://sdk.example/api/v1/order/audit/check";
        HttpUtil.getInstance().post(url, map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                //请求失败了
                LogUtil.e(TAG, e.toString());
                unionCallBack.onFailure("网络错误～");

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {


                // The body is read once into a string, because an OkHttp response body can be
                // consumed only once.
                String resStr = response.body().string();
                LogUtil.d(TAG, "response body = " + resStr);

                int status = response.code();
                if (status == 200) {
                    //请求成功了
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(resStr);
                        // getInt throws JSONException when ret is missing or not numeric, which
                        // the catch below turns into a parse-error failure.
                        int ret = jsonObject.getInt("ret");
                        if (ret == 1) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            unionCallBack.onSuccess(data);
                        } else {
                            String msg = jsonObject.getString("msg");
                            LogUtil.d(TAG, "server response msg : " + msg);

                            unionCallBack.onFailure(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        unionCallBack.onFailure("数据解释错误");
                    }
                } else {
                    //请求失败了
                    String message = response.message();
                    LogUtil.e(TAG, "server response message : " + message);
                    unionCallBack.onFailure("服务器出错了～");
                }

            }
        });
    }

    //处理 getJsonMap方法
    private static Map<String, Object> getJsonMap(String jsonStr) {
        // Parses the JSON into a generic map with Gson, which turns JSON numbers into Double
        // values. Any parse exception returns null.
        Map<String, Object> map = null;
        try {
            Gson gson = new Gson();
            map = gson.fromJson(jsonStr,
                    new TypeToken<Map<String, Object>>() {
                    }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return map;
    }

    /**
     * 角色信息上报：保存角色信息，通知渠道，并按上报类型上报角色登录或升级信息
     */
    public void onLogReport(final Activity activity, final InfomationType type, final JSONObject roleInfo) {

        // A new RoleManager is made for each report.
        final RoleManager mRoleManager = new RoleManager();
        // Missing or empty fields take defaults, because optString returns "" for absent keys. For
        // example, an empty role_name becomes "unknow" and a missing role_level becomes "0".
        String role_id = roleInfo.optString("role_id").equals("") ? "0" : roleInfo.optString("role_id");
        String role_name = roleInfo.optString("role_name").equals("") ? "unknow" : roleInfo.optString("role_name");
        String role_level = roleInfo.optString("role_level").equals("") ? "0" : roleInfo.optString("role_level");
        String server_id = roleInfo.optString("server_id").equals("") ? "0" : roleInfo.optString("server_id");
        String server_name = roleInfo.optString("server_name").equals("") ? "unknow" : roleInfo.optString("server_name");
        String role_vip = roleInfo.optString("vip").equals("") ? "0" : roleInfo.optString("vip");
        String group_name = roleInfo.optString("union").equals("") ? "unknow" : roleInfo.optString("union");
        String role_balance = roleInfo.optString("balance").equals("") ? "0" : roleInfo.optString("balance");

        // 创建时间 ct
        long role_cts = roleInfo.optLong("create_time", 0);

        long role_mtime = roleInfo.optLong("repo_time", 0);

        String mServerZone = roleInfo.optString("server_zone").isEmpty() ? "" : roleInfo.optString("server_zone");

        // ogame_id must be numeric metadata. Otherwise parseInt throws and nothing is reported.
        int ogameId = Integer.parseInt(SdkInfo.getInstance().getMetaData("ogame_id"));
        RoleInfo mRoleInfo = new RoleInfo();
        mRoleInfo.setRole_id_s(role_id);
        try {
            // A non-numeric role id such as "abc" is caught here, so role_id_s keeps the string
            // and the numeric id is left unset.
            mRoleInfo.setRoleID(Integer.parseInt(role_id));
        } catch (Exception e) {
            e.printStackTrace();
        }
        mRoleInfo.setRoleName(role_name);
        // Level and server id are parsed without a catch, so a non-numeric value throws out of
        // this method before storage or reporting.
        mRoleInfo.setRoleLevel(Integer.parseInt(role_level));
        mRoleInfo.setServerID(Long.parseLong(server_id));

        mRoleInfo.setServerName(server_name);

        // 分区参数
        mRoleInfo.setServer_zone(mServerZone);
        mRoleInfo.setVipLevel(role_vip);

        mRoleInfo.setGroupName(group_name);
        mRoleInfo.setGameCoin(role_balance);
        // ct 角色创建时间
        mRoleInfo.setRole_cts(role_cts);

        if (mRoleInfo.getRole_id_s() == null)
            mRoleInfo.setRole_id_s(String.valueOf(mRoleInfo.getRoleID()));

        LogUtil.i("logReport:roleid" + mRoleInfo.getRoleID());
        Gson gson = new Gson();
        // The filled role is saved as JSON under "logReport" when an Activity is given. The
        // channel then receives the raw roleInfo, not the defaults.
        String roleJson = gson.toJson(mRoleInfo);
        if (activity != null) {
            com.galratro.core.utils.PreferenceUtil.putString(activity, "logReport", roleJson);
        }
        _channelAPI.logReport(activity,type,roleInfo);

        // Role creation and both enter events report login info with type 0, and level-up reports
        // with type 1. Any other type is only stored and passed to the channel. Server results are
        // ignored.
        switch (type) {
            case ROLE_CREATE:
            case ENTER_LOGIN_SERVER:
            case ENTER_GAME_SERVER:
                mRoleInfo.setType(0);
                // Reads the token from mUserInfo, so onLoginRsp must have run before any of these
                // report types.
                mRoleManager.reportRoleLoginInfo(mUserInfo.getAccess_token(), ogameId, mRoleInfo, new com.galratro.core.interfaces.UnionCallBack<Boolean>() {
                    @Override
                    public void onSuccess(Boolean data) {
                    }

                    @Override
                    public void onFailure(String s) {
                    }
                });
                break;
            case ROLE_LEVEL_UP:
                mRoleInfo.setType(1);
                mRoleManager.reportRoleLevelUp(mUserInfo.getAccess_token(), ogameId, mRoleInfo, new com.galratro.core.interfaces.UnionCallBack<Boolean>() {
                    @Override
                    public void onSuccess(Boolean data) {
                    }

                    @Override
                    public void onFailure(String s) {

                    }
                });
                break;
        }
    }
    /**
     * Forwards an app rating request only when a channel is loaded.
     */
    public void callAppRate(Activity activity){
        if (_channelAPI != null) {
            _channelAPI.callAppRate(activity);
        }
    }
    /**
     * Forwards a refund request only when a channel is loaded.
     */
    public void refund(Activity activity){
        if (_channelAPI != null) {
            _channelAPI.refund(activity);
        }
    }
}
