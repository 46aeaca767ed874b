/*
 * Connects ChannelAPI to LdSdkManger. Init builds an LdInfo from SdkInfo meta-data and the channel
 * secret. Login shows the SDK login view, buy fills an LdPayInfo and shows the charge view, exit
 * shows the exit view, and logReport sends role data through enterGame. Fields carry state between
 * calls: mGameId from init becomes app_id when login succeeds, and mLdUid from login becomes the
 * uid in logReport, so init should come before login and login before logReport. Results reach the
 * IDispatcherCb with 0 for success, and the floating view follows onResume and onPause.
 */
package com.zk.xg.leidian;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.ld.sdk.LdGameInfo;
import com.ld.sdk.LdInfo;
import com.ld.sdk.LdPayInfo;
import com.ld.sdk.LdSdkManger;
import com.ld.sdk.account.api.InitCallBack;
import com.ld.sdk.account.api.LoginCallBack;
import com.ld.sdk.account.api.PayCallback;
import com.zk.chameleon.channel.ChannelAPI;
import com.zk.chameleon.channel.IAccountActionListener;
import com.zk.chameleon.channel.IDispatcherCb;
import com.zk.chameleon.channel.InfomationType;
import com.zk.chameleon.channel.JsonMaker;
import com.zk.chameleon.channel.common.bean.SdkInfo;
import com.zk.chameleon.channel.utils.LogUtil;
import com.zk.chameleon.channel.utils.UiUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class GalraTroLDChannelAPI  extends ChannelAPI {
    /**
     * Read from the GAME_ID meta-data in init, and null until init has run.
     */
    private String mGameId;
    /**
     * Set only by loginSuccess and sent as ldGameInfo.uid in logReport, so it is null if logReport
     * runs before any login.
     */
    private String mLdUid;
    private Activity activity;
    @Override
    public  void init(final Activity activity, final  IDispatcherCb callback) {
        LdInfo mLdInfo = new LdInfo();
        mGameId = SdkInfo.getInstance().getMetaData("GAME_ID");
        mLdInfo.gameId =  mGameId;
        mLdInfo.channel =  SdkInfo.getInstance().getMetaData("CHANNEL_ID");
        mLdInfo.sunChannel =  SdkInfo.getInstance().getMetaData("SUN_CHANNEL_ID");
        mLdInfo.appSecret = SdkInfo.getInstance().getChannelAppSecret();
        LogUtil.d("init" + SdkInfo.getInstance().getMetaData("GAME_ID"));
        // The failure text s is dropped, and any failed init reports 1008 with no data.
        LdSdkManger.getInstance().init(activity, mLdInfo, new InitCallBack() {
            @Override
            public void onSuccess() {
                callback.onFinished(0,null);
            }

            @Override
            public void onFail(String s) {
                callback.onFinished(1008, null);
            }
        });
    }

    /**
     * Stored by login and read both by logout() and by the SDK's own loginLogout callback.
     */
    private IAccountActionListener accountActionListener;

    @Override
    public void logout(Activity activity, IDispatcherCb callback) {
        // Logout is handled here only by notifying the listener from login, and nothing happens if
        // login has not run yet.
        if (accountActionListener != null)
        {
            accountActionListener.onAccountLogout();
        }
    }

    @Override
    public void login(final Activity activity, final IDispatcherCb callback, IAccountActionListener accountActionListener) {
        this.accountActionListener = accountActionListener;
        //显示登录界面
        LdSdkManger.getInstance().showLoginView(activity, new LoginCallBack() {
            @Override
            public void loginSuccess(String ldUid, String gameUid, String accessToken) {
                mLdUid = ldUid;
                // Each successful login replaces loginExtra with a new map, so a second login does
                // not keep old keys.
                loginExtra = new HashMap<>();
                // app_id comes from init, so this entry is null if login succeeds before init has
                // stored mGameId.
                loginExtra.put("app_id", mGameId);
                loginExtra.put("user_id", ldUid);
                loginExtra.put("token", accessToken);
                if (callback != null) {
                    // The response is built from ldUid alone, the same value kept in mLdUid.
                    callback.onFinished(0, JsonMaker.makeLoginResponse(ldUid));
                }
            }

            @Override
            public void accountCancellation() {
                //暂无实现
            }

            @Override
            public void loginFail(String s) {
                // 登录失败回调
                UiUtil.showShortToastOnUiThread(activity, "登录失败:" + s);
                if (callback != null) {
                    callback.onFinished(-1, null);
                }
            }

            @Override
            public void loginLogout() {
                // 用户退出
                if (GalraTroLDChannelAPI.this.accountActionListener != null) {
                    GalraTroLDChannelAPI.this.accountActionListener.onAccountLogout();
                }
            }

            @Override
            public void exitGame() {
                //暂无实现
            }
        });
    }
    //显示充值页面
    @Override
    public void buy(Activity activity, String orderId, int amount, String callbackUrl, String productId, String productName, int productNum, String productDesc, String roleId, String roleName, String roleLevel, int balance, String vipLevel, String unionName, String serverName, String serverId, String extend, final IDispatcherCb callback) {
        LogUtil.d("buy3");
        final  LdPayInfo payInfo = new LdPayInfo();
        payInfo.orderId = orderId;
        // The int is turned into its decimal text, so 600 becomes "600" with no change of unit.
        payInfo.amount = amount + "";
        payInfo.productId = productId;
        payInfo.productDesc = productDesc;
        payInfo.productName = productName;
        payInfo.roleId = roleId;
        payInfo.roleName = roleName;
        payInfo.serverId = serverId;
        payInfo.serverName = serverName;
        // A paid order reports 0; a failed or cancelled one reports the pay failure code 11.
        LdSdkManger.getInstance().showChargeView(activity, payInfo, new PayCallback() {
            @Override
            public void paySuccess(String pOrderId, String s1, String s2) {
                // The SDK's order id and the two extra strings are ignored, and only 0 is
                // reported.
                callback.onFinished(0, null);
            }
            @Override
            public void payFail(String s) {
                callback.onFinished(11, null);
            }
            @Override
            public void payCancel() {
                callback.onFinished(11, null);
            }
        });

    }
    //退出页面
    @Override
    public void exit(final Activity activity, final IDispatcherCb callback) {
        // When the exit view answers, a resultCode of 0 means the player chose to exit and leads
        // to 0, while any other code reports 1 and the SDK stays loaded.
        LdSdkManger.getInstance().showExitView(activity, (resultCode, resultMsg) -> {
            // 退出游戏回调，0表示退出游戏
            if(resultCode==0){
                //不需要释放时，就不需要调用此方法
                LdSdkManger.getInstance().DoRelease(activity);
                // Release happens before the callback, so the SDK is freed before the game acts on
                // the exit.
                callback.onFinished(0, null);
            }
            else{
                callback.onFinished(1, null);
            }
        });
    }

    @Override
    public void onCreate(final Activity activity, Bundle instance) {
    }
    @Override
    public void onRestart(Activity activity) {
    }
    @Override
    public void onStart(Activity activity) {
    }
    /**
     * The floating view is shown on every resume and hidden in onPause, so it only shows while the
     * activity is in the foreground.
     */
    @Override
    public void onResume(Activity activity) {
        //显示悬浮框
        LdSdkManger.getInstance().showFloatView(activity);
    }

    @Override
    public void onStop(Activity activity) {
    }
    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {
    }
    //隐藏悬浮框
    @Override
    public void onPause(Activity activity) {
        //隐藏
        LdSdkManger.getInstance().hideFlowView(activity);
    }
    @Override
    public void onNewIntent(Activity activity, Intent intent) {
    }
    @Override
    public void onBackPressed(Activity activity) {
    }

    /**
     * DoRelease runs on every destroy, including after exit has already called it.
     */
    @Override
    public void onDestroy(Activity activity) {
        LdSdkManger.getInstance().DoRelease(activity);
    }
    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }
    @Override
    public boolean logReport(Activity activity, InfomationType logType, JSONObject jsonObject) {
        LogUtil.d("===zhangkunopC", "logReport:logType:"+logType);
        // optString gives "" for a missing key, and "" is swapped for a default: "0" for ids,
        // levels, vip and balance, and "unknow" for names. For example, {"role_id":"77"} yields
        // roleId "77" and roleName "unknow".
        String roleId = jsonObject.optString("role_id").equals("")?"0":jsonObject.optString("role_id");
        String roleName = jsonObject.optString("role_name").equals("")?"unknow":jsonObject.optString("role_name");
        String roleLevel = jsonObject.optString("role_level").equals("")?"0":jsonObject.optString("role_level");
        String serverId = jsonObject.optString("server_id").equals("") ? "0" : jsonObject.optString("server_id");
        String serverName = jsonObject.optString("server_name").equals("") ? "unknow" : jsonObject.optString("server_name");
        String roleVip = jsonObject.optString("vip").equals("") ? "0" : jsonObject.optString("vip");
        String partyName = jsonObject.optString("union").equals("")?"unknow":jsonObject.optString("union");
        String roleBalance = jsonObject.optString("balance").equals("")?"0":jsonObject.optString("balance");
        //游戏创建角色时间
        long roleCreateTime = jsonObject.optLong("create_time",0);
        //游戏开服时间
        long openServerTime = jsonObject.has("open_server_time")?jsonObject.optLong("open_server_time",0):0;
        // optLong falls back to 0 when repo_time is missing or cannot be read as a number.
        long repoTime = jsonObject.optLong("repo_time",0);
        //游戏id 从meta-data中读取
        Integer ogameId = Integer.parseInt(SdkInfo.getInstance().getMetaData("ogame_id"));

        // Logs only the role and server values after their defaults have been applied.
        LogUtil.d("===zhangkunopC", "logReport:role_id:" + roleId + "role_name:"+ roleName
                +"server_id:"+serverId +"server_name:"+serverName);
        // Apart from uid, which comes from login, every field is filled from the values parsed
        // above or from fixed values.
        LdGameInfo ldGameInfo = new LdGameInfo();
        ldGameInfo.uid = mLdUid;//用户的ID
        ldGameInfo.serverId = serverId;//服务器编号
        ldGameInfo.serverName = serverName;//服务器名字
        ldGameInfo.roleId = roleId;//用户角色ID
        ldGameInfo.roleName = roleName;//用户角色名字
        // The same role type goes out on every report, whatever jsonObject contains.
        ldGameInfo.roleType = "屠夫";//用户角色职业
        ldGameInfo.level = roleLevel;//角色等级
        ldGameInfo.money = roleBalance;//角色钱币(游戏中使用游戏币名字描述)
        ldGameInfo.partyName = partyName;//角色所在工会,帮派
        // A missing vip has already become "0" and parses to 0, but text that is not a number
        // throws NumberFormatException before enterGame is reached.
        ldGameInfo.vipLevel = Integer.parseInt(roleVip);//vip等级
        // The power value is fixed at 9999 for every report.
        ldGameInfo.powerNum = 9999; //用户的战力
        // The result of enterGame is ignored, since the callback body is empty.
        LdSdkManger.getInstance().enterGame(activity, ldGameInfo, (resultCode, resultMsg) -> {
            // 进入游戏回调
        });
        // Returns false once enterGame has been called, whatever the SDK later reports.
        return false;
    }
}
