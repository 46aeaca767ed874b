/*
 * Adapts the ChannelAPI contract onto the UnionSDK singleton, turning each UnionCallBack or
 * ExitCallBack outcome into an integer code on IDispatcherCb: login gives 0 or 1004, pay gives 0
 * or 11, and exit gives 0 to quit or 1 to keep playing. Three fields carry state between calls:
 * init keeps the Activity, login keeps the account listener, and onLoginRsp keeps the access
 * token. Calls are expected in the order init, login, onLoginRsp, buy. onLoginRsp uses the
 * Activity from init, and both buy overloads send the token saved by onLoginRsp, which is null
 * until then. The lifecycle, report, rating and refund methods forward their arguments unchanged.
 */
package com.welrilio.channel.unionchannel;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.galratro.core.common.bean.DeviceInfo;
import com.galratro.core.common.bean.UnionUserInfo;
import com.zk.chameleon.channel.ChannelAPI;
import com.zk.chameleon.channel.IAccountActionListener;
import com.zk.chameleon.channel.IDispatcherCb;
import com.zk.chameleon.channel.InfomationType;
import com.zk.chameleon.channel.JsonMaker;
import com.zk.chameleon.channel.ZKChannelUserInfo;
import com.zk.chameleon.channel.common.bean.PayInfo;
import com.zk.chameleon.channel.common.bean.SdkInfo;
import com.zk.chameleon.channel.utils.LogUtil;
import com.zk.chameleon.interfaces.ExitCallBack;
import com.zk.chameleon.interfaces.UnionCallBack;
import com.zk.chameleon.server.login.LoginResponse;
import com.welrilio.channel.unionchannel.union.UnionSDK;

import org.json.JSONObject;

/**
 * 联运渠道示例
 */
public class GalratroUnionChannelApi extends ChannelAPI {

    /**
     * Set at the end of init and read by onLoginRsp, which receives no Activity of its own. It is
     * null if init was never called.
     */
    Activity activity;
    /**
     * Set by login and used by the logout callback registered in init. While it is null, a logout
     * reported by UnionSDK notifies no one.
     */
    IAccountActionListener accountActionListener;
    /**
     * Saved by onLoginRsp and copied into every PayInfo. A buy made before onLoginRsp sends a null
     * token.
     */
    String accessToken;

    /**
     * SDK 初始化
     *
     * @param activity 一般是游戏的启动界面
     * @param cb       初始化结果回调：成功返回SDK给出的code，失败返回1008
     */
    @Override
    public void init(Activity activity, IDispatcherCb cb) {

        // This DeviceInfo is the com.galratro.core class, not the com.zk.chameleon one the
        // Application initialises. SdkInfo is the same class the Application sets up, now
        // initialised again with this Activity.
        DeviceInfo.getInstance().init(activity);
        SdkInfo.getInstance().init(activity);
        // Registered once here rather than in logout, so any logout the SDK reports reaches the
        // current account listener. The failure branch is empty, so a failed logout never reaches
        // the game.
        UnionSDK.getInstance().setLogoutCallBack(new UnionCallBack() {
            @Override
            public void onSuccess(Object data) {
                if (null != accountActionListener) {
                    accountActionListener.onAccountLogout();
                }
            }

            @Override
            public void onFailure(String msg) {

            }
        });

        UnionSDK.getInstance().init(activity, new UnionCallBack() {
            @Override
            public void onSuccess(Object data) {
                // The success value must be an Integer. It is unboxed and handed on unchanged as
                // the result code.
                int code = (int) data;
                cb.onFinished(code, null);
            }

            @Override
            public void onFailure(String msg) {
                // The SDK's failure message is dropped.
                cb.onFinished(1008, null);
            }
        });

        this.activity = activity;

    }

    /**
     * 注销登录，结果通过 login 时传入的 IAccountActionListener 通知
     *
     * @param activity 当前的Activity
     * @param cb       未使用
     */

    @Override
    public void logout(Activity activity, IDispatcherCb cb) {
        //注销成功后由 init 中注册的登出回调通知 accountActionListener
        UnionSDK.getInstance().logout(activity);
    }

    /**
     * 登录接口
     *
     * @param activity              调用登录的Activity
     * @param cb                    登录结果回调：成功返回 0 和授权码，失败返回 1004
     * @param accountActionListener 账号注销监听
     */
    @Override
    public void login(Activity activity, IDispatcherCb cb, IAccountActionListener accountActionListener) {
        // Stored before UnionSDK.login is called, so the newest listener replaces any earlier one
        // even if this login fails.
        GalratroUnionChannelApi.this.accountActionListener = accountActionListener;
        UnionSDK.getInstance().login(activity, new UnionCallBack<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse data) {
                // Only the authorize code is taken from the response, and JsonMaker wraps it into
                // the data sent with code 0.
                String authorize_code = data.getAuthorizeCode();
                cb.onFinished(0, JsonMaker.makeLoginResponse(authorize_code));

            }

            @Override
            public void onFailure(String msg) {
                // The failure message is dropped, so every login failure looks the same to the
                // game.
                cb.onFinished(1004, null);
            }
        });
    }

    /**
     * 登录成功通知SDK
     *
     * @param info 渠道用户信息
     * @return 始终返回 false
     */

    @Override
    public boolean onLoginRsp(ZKChannelUserInfo info) {
        // The token is kept for later buy calls, then packed into UnionUserInfo together with the
        // user id and account.
        accessToken = info.getAccesstoken();
        UnionUserInfo unionUserInfo = new UnionUserInfo();
        unionUserInfo.setAccess_token(accessToken);
        unionUserInfo.setUnion_user_id(info.getUserId());
        unionUserInfo.setUnion_user_account(info.getUserAccount());

        // Relies on the Activity saved by init.
        UnionSDK.getInstance().onLoginRsp(activity, unionUserInfo);
        return false;
    }

    /**
     * @param out_trade_no       : 业务订单号
     * @param total_charge       购买道具需要的实际金额。单位是分，换算成元是除以100
     * @param async_callback_url : 支付结果异步通知地址
     * @param product_id         商品id
     * @param product_name       商品名字
     * @param product_amount     购买商品的数量
     * @param product_desc       商品描述
     * @param role_id            角色ID,没有写0
     * @param role_name          角色名称,没有写空字符串
     * @param role_level         角色等级,没有就写0
     * @param balance            账户余额,没有就写0
     * @param vip_level          vip等级,没有就写0
     * @param union_name         公会名称,没有就写""
     * @param server_name        服务器名称，没有传空字符串
     * @param server_id          游戏区服ID 没有就传空字符串，不能传null
     * @param extend             扩展参数
     * @param dispatcherCb       结果回调：成功返回 0，失败返回 11
     */
    @Override
    public void buy(Activity activity, String out_trade_no, int total_charge, String async_callback_url, String product_id, String product_name, int product_amount, String product_desc, String role_id, String role_name, String role_level, int balance, String vip_level, String union_name, String server_name, String server_id, String extend, IDispatcherCb dispatcherCb) {
        // Builds the full PayInfo, including balance, vip level, union name and server name, which
        // the shorter overload leaves unset. The currency is fixed to CNY, and the token comes
        // from onLoginRsp.
        PayInfo payInfo = new PayInfo();
        payInfo.setOut_trade_no(out_trade_no);
        payInfo.setTotal_charge(total_charge);
        payInfo.setAccess_token(accessToken);
        payInfo.setAsync_callback_url(async_callback_url);
        payInfo.setProduct_id(product_id);
        payInfo.setProduct_name(product_name);
        payInfo.setProduct_amount(product_amount);
        payInfo.setProduct_desc(product_desc);
        // Rate is items per 100 units of total_charge in integer math. 60 items for 600 gives
        // 60*100/600 = 10, and fractions are cut off, so 1 item for 300 gives 0. total_charge must
        // be non-zero, because zero makes this division throw ArithmeticException.
        payInfo.setRate(product_amount * 100 / total_charge);
        payInfo.setRole_id(role_id);
        payInfo.setRole_name(role_name);
        payInfo.setServer_id(server_id);
        payInfo.setServer_name(server_name);
        payInfo.setExtend(extend);
        payInfo.setCurrency_code("CNY");
        payInfo.setBalance(balance);
        payInfo.setVipLevel(vip_level);
        payInfo.setUnionName(union_name);

        UnionSDK.getInstance().pay(activity, payInfo, new UnionCallBack<Void>() {
            @Override
            public void onSuccess(Void data) {
                dispatcherCb.onFinished(0, null);
            }

            @Override
            public void onFailure(String msg) {
                // Every payment failure becomes 11, and the SDK message is not passed on.
                dispatcherCb.onFinished(11, null);
            }
        });
    }

    /**
     * 游戏退出
     *
     * @param activity   当前的Activity
     * @param dispatcher 0：游戏退出 1：不退出继续游戏
     */
    @Override
    public void exit(Activity activity, IDispatcherCb dispatcher) {

        // UnionSDK decides whether the game quits; this method only relays that choice as a code.
        UnionSDK.getInstance().exit(activity, new ExitCallBack() {
            @Override
            public void onExitGame() {
                dispatcher.onFinished(0, null);
            }

            @Override
            public void onContinueGame() {
                dispatcher.onFinished(1, null);
            }
        });
    }

    /**
     * activity  onCreate
     */
    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // Like the lifecycle methods below, this forwards to UnionSDK with the same arguments and
        // adds nothing of its own.
        UnionSDK.getInstance().onCreate(activity, savedInstanceState);
    }

    /**
     * 游戏暂停
     */
    @Override
    public void onPause(Activity activity) {

        UnionSDK.getInstance().onPause(activity);
    }

    /**
     * 游戏恢复
     */
    @Override
    public void onResume(Activity activity) {
        UnionSDK.getInstance().onResume(activity);
    }

    /**
     * 游戏停止
     */
    @Override
    public void onStop(Activity activity) {

        UnionSDK.getInstance().onStop(activity);
    }

    /**
     * 游戏销毁
     */
    @Override
    public void onDestroy(Activity activity) {

        UnionSDK.getInstance().onDestroy(activity);
    }

    /**
     * 游戏重启
     */
    @Override
    public void onRestart(Activity activity) {
        UnionSDK.getInstance().onRestart(activity);
    }

    /**
     * 游戏回调
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

        UnionSDK.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * 打开app获取返回的intent
     */
    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        UnionSDK.getInstance().onNewIntent(activity, intent);
    }

    /**
     * 游戏启动
     */
    @Override
    public void onStart(Activity activity) {
        UnionSDK.getInstance().onStart(activity);
    }

    /**
     * @param out_trade_no       : 业务订单号
     * @param total_charge       购买道具需要的实际金额。单位是分，换算成元是除以100
     * @param async_callback_url : 支付结果异步通知地址
     * @param product_id         商品id
     * @param product_name       商品名字
     * @param product_amount     购买商品的数量
     * @param product_desc       商品描述
     * @param role_id            角色ID,没有写0
     * @param role_name          角色名称,没有写空字符串
     * @param server_id          游戏区服ID 没有就传空字符串，不能传null
     * @param extend             扩展参数
     * @param dispatcherCb       结果回调：成功返回 0，失败返回 11
     */


    @Override
    public void buy(Activity activity, String out_trade_no, int total_charge, String async_callback_url, String product_id, String product_name, int product_amount, String product_desc, String role_id, String role_name, String server_id, String extend, IDispatcherCb dispatcherCb) {
        // Shorter overload with the same mapping as the full buy. Balance, vip level, union name
        // and server name are not set on PayInfo, but server_id still is.
        PayInfo payInfo = new PayInfo();
        payInfo.setOut_trade_no(out_trade_no);
        payInfo.setTotal_charge(total_charge);
        payInfo.setAccess_token(accessToken);
        payInfo.setAsync_callback_url(async_callback_url);
        payInfo.setProduct_id(product_id);
        payInfo.setProduct_name(product_name);
        payInfo.setProduct_amount(product_amount);
        payInfo.setProduct_desc(product_desc);
        // Same integer rate as the full overload, with the same requirement that total_charge is
        // non-zero.
        payInfo.setRate(product_amount * 100 / total_charge);
        payInfo.setRole_id(role_id);
        payInfo.setRole_name(role_name);
        payInfo.setServer_id(server_id);
        payInfo.setExtend(extend);
        payInfo.setCurrency_code("CNY");
        UnionSDK.getInstance().pay(activity, payInfo, new UnionCallBack<Void>() {
            @Override
            public void onSuccess(Void data) {
                dispatcherCb.onFinished(0, null);
            }

            @Override
            public void onFailure(String msg) {
                dispatcherCb.onFinished(11, null);
            }
        });
    }

    /**
     * 游戏回调
     */
    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        UnionSDK.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * 游戏回调
     */
    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        UnionSDK.getInstance().onConfigurationChanged(activity, newConfig);
    }

    /**
     * 游戏回调
     */
    @Override
    public void onBackPressed(Activity activity) {
        UnionSDK.getInstance().onBackPressed(activity);
    }

    /**
     * 保存状态
     */
    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {
        UnionSDK.getInstance().onSaveInstanceState(activity, outState);
    }


    /**
     * 上报场景数据
     *
     * @param activity 游戏activity
     * @param type     游戏打点类型
     * @param args     打点参数
     */
    @Override
    public boolean logReport(Activity activity, InfomationType type, JSONObject args) {
        // Logs the type through LogUtil, then forwards. The method returns false whatever UnionSDK
        // does with the report.
        LogUtil.i("logReport:" + type);
        UnionSDK.getInstance().onLogReport(activity, type, args);
        return false;
    }

    /**
     * 调用商店评价功能
     *
     * @param activity 游戏activity
     */
    @Override
    public void callAppRate(Activity activity) {
        UnionSDK.getInstance().callAppRate(activity);
    }

    /**
     * 退款
     */
    @Override
    public void refund(Activity activity) {

        // The refund is handled entirely by UnionSDK, and no result comes back to the caller.
        UnionSDK.getInstance().refund(activity);
    }
}
