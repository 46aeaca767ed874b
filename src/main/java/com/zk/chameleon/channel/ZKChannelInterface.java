/*
 * Static facade that routes a game's SDK calls (init, login, logout, purchase, exit, Activity
 * lifecycle, role reports, ads and dialogs) to a channel-specific ChannelAPI and, for most of
 * them, also to ThirdPluginManager. loadChannelImp must run first: it picks the ChannelAPI and the
 * three agent ids that init checks and that every ZKEventAnalysisCenter call carries. A login
 * result goes from the channel through ZKEventAnalysisCenter to the server and comes back to the
 * caller as a user_id and session_id pair. The code-path login stores zkUserInfo, which later
 * gates the notice, certification and contact-info dialog. A purchase first gets an order from
 * ZKEventAnalysisCenter.Buy, then hands that order's number and price to the channel. All state
 * sits in static fields shared by every caller, so fields such as context, fxOder and
 * originalTotal hold only the most recent call's values.
 */
package com.zk.chameleon.channel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galratro.core.common.bean.RoleInfo;
import com.galratro.core.common.bean.UnionUserInfo;
import com.galratro.core.res.UIManager;
import com.galratro.core.server.account.AccountManager;
import com.galratro.core.usercenter.UserManager;
import com.galratro.core.utils.UiUtil;
import com.zk.chameleon.channel.ad.IZKAdManager;
import com.zk.chameleon.channel.ad.ZKAdListener;
import com.zk.chameleon.channel.common.bean.DeviceInfo;
import com.zk.chameleon.channel.common.bean.SdkInfo;
import com.zk.chameleon.channel.common.bean.ServiceInfo;
import com.zk.chameleon.channel.exception.GalraTroRuntimeException;
import com.zk.chameleon.channel.utils.HttpUtil;
import com.zk.chameleon.channel.utils.LogUtil;
import com.zk.chameleon.channel.utils.PreferenceUtil;
import com.zk.chameleon.httpserver.AccountHttpHelper;
import com.zk.chameleon.interfaces.UnionCallBack;
import com.zk.chameleon.plugin.ThirdPluginManager;
import com.zk.chameleon.ui.dialog.CertifyIDTip;
import com.zk.chameleon.ui.dialog.CommonDialog;
import com.zk.chameleon.ui.dialog.ProtocolDialog;
import com.zk.chameleon.ui.dialog.ProtocolDialogV2;
import com.zk.chameleon.ui.h5.OpenLinkActivity;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static and the class is used without instances, so each field below is
 * process-wide state shared by all callers.
 */
public class ZKChannelInterface {

    /**
     * Set only by loadChannelImp. Lifecycle wrappers check it for null, but init, login, logout,
     * buy, onCreate and onActivityResult call it directly, so loadChannelImp must have run before
     * any of them.
     */
    public static ChannelAPI _channelAPI;

    /**
     * The three agent ids are filled by loadChannelImp from ZKChannelSdkInfo. init stops with an
     * exit dialog when any of them is null.
     */
    public static String channel_id;
    public static String game_id;
    public static String package_id;


    /**
     * channelInit sets this to true when the channel reports 0, 1 or 2. logout throws while it is
     * false, and getZKChannelInfo only logs a warning.
     */
    public static boolean isInit = false;
    public static boolean isH5GameBoot;
    //cp传过来的角色信息
    private static JSONObject mRoleInfo;
    //登录信息
    public static JSONObject mJSONObject;
    /**
     * Assigned only after a successful code-path login (server result 0). onResume,
     * uploadInformation, registerUserContactInfo and the contact dialog's confirm button read it.
     */
    private static ZKChannelUserInfo zkUserInfo;
    //角色信息
    public static RoleInfo currentRoleInfo;

    //分行订单号
    public static String fxOder = "";

    /**
     * 分行登录回调
     */
    public static ZKChannelUnionCallBack<Integer> mUnionCallBack;

    /**
     * Each buy overload writes the caller's original price here before asking for an order, so it
     * holds only the latest purchase attempt, including one whose order request failed.
     */
    public static int originalTotal = 0;


    /**
     * Must run before init: it chooses the ChannelAPI by the project name from ZKChannelSdkInfo,
     * caches the three agent ids, then forwards application creation to the channel using the
     * application context.
     */
    public static void loadChannelImp(Context context)
    {

        _channelAPI = ChannelManager.getInstance().loadChannelAPI(ZKChannelSdkInfo.getChannelProject(context));
        game_id = ZKChannelSdkInfo.getAgentGameID(context);
        channel_id = ZKChannelSdkInfo.getAgentChannelID(context);
        package_id = ZKChannelSdkInfo.getAgentPackageID(context);
        // 渠道在这里进行application的相关操作
        _channelAPI.onApplicationCreate((Application) context.getApplicationContext());
    }

    /**
     * 得到应用分行的游戏id，渠道id，包id；
     */
    public static String[] getZKChannelInfo(){
        // Returns the ids whether or not init has finished. Before loadChannelImp runs, every
        // entry is null.
        if (!isInit){
            LogUtil.d("UnionSDK","u should do init frist");
        }
        return new String[]{game_id,channel_id,package_id};
    }




    /**
     * Shared Activity used by show, onLoginRsp, checkCertifyUser, configVoucherNotic and exit.
     * showProtocol and login overwrite it; init sets it only when it is still null.
     */
    public static Activity context;

    private static String isOpen  = "";

    /**
     * Filled by the first initAd call that loads an ad manager. adShow uses it to translate a
     * caller's place id into the channel's ad id.
     */
    public static Map<String,String> adIdMap;

    /**
     * Stores the activity for later dialogs and reports success with 0 at once, without checking
     * agreement state or showing any dialog.
     */
    public static void showProtocol(Activity context, ZKChannelUnionCallBack<Integer> zkChannelUnionCallBack) {
        ZKChannelInterface.context = context;
        zkChannelUnionCallBack.onSuccess(0);
    }
    /**
     * Agreement gate: when the "isAgree" preference is already true it continues at once.
     * Otherwise it asks the server for the agreement text and either shows ProtocolDialogV2 or
     * continues. Every outcome that shows no dialog ends in start.
     */
    private static void zkProtocol(Activity context, ZKChannelUnionCallBack<Integer> zkChannelUnionCallBack) {
        SdkInfo.getInstance().init(context);
        Log.d("Union","zkProtocol");
        boolean isagreed = PreferenceUtil.getBoolean(context, "isAgree");
        Log.d("Union","zkProtocol_isagree:"+isagreed);
        if (isagreed){
            start(zkChannelUnionCallBack);
            return;
        }

            Log.d("zkProtocol","ADID:"+SdkInfo.getInstance().getUnionChannel());
            // Both ids stay 0 when the metadata is missing or not numeric. The parse error is only
            // printed and the request still goes out with 0.
            int gameId=0,adId = 0;
            try {
                 gameId = Integer.parseInt(SdkInfo.getInstance().getMetaData("ZK_APPID"));
                 adId = Integer.parseInt(SdkInfo.getInstance().getUnionChannel());
            }catch (Exception e){
                e.printStackTrace();
            }
            String oaid = PreferenceUtil.getString(context, "zkOaid");
            // A fresh lower-case UUID per request. ts is whole seconds since the epoch, narrowed
            // to int.
            String trace_id = UUID.randomUUID().toString().toLowerCase();
            int ts = (int) (System.currentTimeMillis()/1000);
            // A TreeMap keeps the keys sorted, so ServiceInfo.getSign sees them in the order
            // ad_id, client_id, game_id, trace_id, ts. sign is added after it is computed, so it
            // is not part of its own input.
            Map<String, Object> params = new TreeMap<>();
            params.put("game_id", gameId);
            params.put("ad_id", adId);
            params.put("client_id", oaid);
            params.put("trace_id", trace_id);
            params.put("ts", ts);
            params.put("sign", ServiceInfo.getSign(params));
            HttpUtil.getInstance().post("https://ares.sdk-vendor.example/api/v1/agreement/get", params, new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body can be read only once, so it is kept as a string for both logging
                    // and parsing.
                    String responseStr = response.body().string();
                    Log.d("Union ProtocolActivity","response body = " + responseStr);
                    try {
                        JSONObject json = new JSONObject(responseStr);
                        JSONObject data = json.optJSONObject("data");
                        // getInt throws when "ret" is absent. That JSONException lands in the
                        // catch below, which continues the flow through start.
                        int ret = json.getInt("ret");
                        if (ret == 1){
                            String main_title = data.optString("main_title");
                            String main_content = data.optString("main_content");
                            String agree_button = data.optString("agree_button");
                            String disagree_button = data.optString("disagree_button");
                            String confirm_content = data.optString("confirm_content");
                            String review_button = data.optString("review_button");
                            String exit_button = data.optString("exit_button");
                            // optBoolean defaults to false, so a response without "show" skips the
                            // dialog and continues.
                            boolean showAgreement = data.optBoolean("show");
                            // The dialog is built and shown through runOnUiThread because this
                            // network callback may arrive off the main thread.
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (showAgreement){
                                        show(main_title,
                                                main_content,
                                                agree_button,
                                                disagree_button,
                                                confirm_content,
                                                review_button,
                                                exit_button,
                                                zkChannelUnionCallBack);
                                    }else {
                                        start(zkChannelUnionCallBack);
                                    }
                                }
                            });

                        }else {
                            start(zkChannelUnionCallBack);
                        }
                    } catch (JSONException e) {
                        start(zkChannelUnionCallBack);
                    }
                }
            });

    }
    /**
     * The single point where the agreement flow completes. It always reports 0 to the caller.
     */
    private static void start(ZKChannelUnionCallBack<Integer> zkChannelUnionCallBack) {
        zkChannelUnionCallBack.onSuccess(0);
    }
    /**
     * Uses the static context field, not a parameter, so showProtocol, login or init must already
     * have set it to a live Activity.
     */
    private static void show(String main_title, String main_content, String agree_button, String disagree_button,
                             String confirm_content, String review_button, String exit_button,
                             ZKChannelUnionCallBack<Integer> zkChannelUnionCallBack) {
        ProtocolDialogV2 dialog = new ProtocolDialogV2();
        dialog.setContext(context);
        dialog.setAgree_button(agree_button);
        dialog.setMain_content(main_content);
        dialog.setMain_title(main_title);
        dialog.setDisagree_button(disagree_button);
        dialog.setConfirm_content(confirm_content);
        dialog.setExit_button(exit_button);
        dialog.setReview_button(review_button);
        // Only the dialog's success continues the flow. Its failure callback does nothing, so the
        // caller gets no result on that path.
        dialog.setCallBack(new UnionCallBack() {
            @Override
            public void onSuccess(Object o) {
                start(zkChannelUnionCallBack);
            }
            @Override
            public void onFailure(String msg) {

            }
        });

        // If the fragment cannot be shown, the flow continues as though the user had agreed, so
        // startup is not blocked.
        try {
            dialog.show(context.getFragmentManager(), "ProtocolDialog");
        } catch (Exception e) {
            start(zkChannelUnionCallBack);
            Log.e("Union","dialog show error"+e.toString());
        }
    }


    /**
     * Validates the agent ids, initializes DeviceInfo and SdkInfo, then starts the channel init
     * and the third-party plugin init, passing the same callback to both.
     */
    public static void init(Activity context, ZKChannelUnionCallBack<Integer> zkChannelUnionCallBack) {
        // An Activity stored earlier, for example by showProtocol, is kept; this argument is used
        // only when none is set.
        if (ZKChannelInterface.context == null){
            ZKChannelInterface.context = context;
        }
        // The ids are null when loadChannelImp has not run or ZKChannelSdkInfo found no value. The
        // user sees a toast and a non-cancelable dialog whose only button finishes the activity,
        // and the callback is not invoked.
        if (game_id == null ||   package_id== null || channel_id == null) {
            Toast.makeText(context, "初始化失败,渠道信息不能为空", Toast.LENGTH_LONG).show();
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton("退出游戏",new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    context.finish();
                }
            }).setMessage("初始化失败,渠道信息为空").create().show();
            return;
        }



        DeviceInfo.getInstance().init(context);
        SdkInfo.getInstance().init(context);

        // Runs after DeviceInfo.init on the same singleton, which has to be initialized before its
        // extra data is prepared.
        DeviceInfo.getInstance().prepareExtraData();


        //初始化
        channelInit(context, zkChannelUnionCallBack);

        //初始化第三方
        ThirdPluginManager.getInstance().init(context, zkChannelUnionCallBack);

    }

    /**
     * Maps the channel's init result on the UI thread: 0, 1 and 2 mark the SDK initialized and
     * report success with 0; 1008 reports failure 1008; any other code gets no callback.
     * ZKEventAnalysisCenter.Init runs first for every code.
     */
    private static void channelInit(Activity activity,
                                    ZKChannelUnionCallBack<Integer> zkChannelUnionCallBack) {

        _channelAPI.init(activity, new IDispatcherCb() {
            @Override
            public void onFinished(final int resultCode, final JSONObject resultJson) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        ZKEventAnalysisCenter.Init(game_id,package_id,channel_id);

                        if (resultCode == 0) {

                            isInit = true;
                            zkChannelUnionCallBack.onSuccess(0);

                        } else if (resultCode == 1) {
                            isInit = true;
                            zkChannelUnionCallBack.onSuccess(0);

                        }
                        else if (resultCode == 2) {
                            isInit = true;
                            zkChannelUnionCallBack.onSuccess(0);
                        }
                        else if (resultCode == 1008) {
                            zkChannelUnionCallBack.onFailure(1008, "初始化失败");

                        }


                    }
                });

            }
        });

    }

    /**
     * Replaced on every login call with the caller's account listener.
     */
    private static ZKChannelAccountActionListener mAccountActionListener;

    /**
     * Runs the channel login on the UI thread, then takes one of three paths based on the channel
     * result: a session_id result goes straight to the caller, a "code" is exchanged with the
     * server, and anything else goes to loginWithoutCode. Result 4 is treated as a logout.
     */
    public static void login(final Activity activity, final ZKChannelUnionCallBack<JSONObject> zkChannelUnionCallBack,
                             final  ZKChannelAccountActionListener accountActionListener) {
        context = activity;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAccountActionListener = accountActionListener;
                _channelAPI.login(activity, new IDispatcherCb() {

                    @Override
                    public void onFinished(int resultCode, JSONObject resultJson) {

                        // The result JSON is logged only when present. Code 4 and the "other
                        // codes" branch below handle a null result without dereferencing it.
                        if (resultJson != null) {
                            Log.d("UnionSDK","买量接口登录返回结果："+resultJson);
                        }

                        if (resultCode == 0) {
                            Map<String, Object> channelLoginInfo = new HashMap<>();
                            // optString returns "" for a missing key, so the TextUtils.isEmpty
                            // checks below treat absent and empty values the same.
                            String channel_login_code = resultJson.optString("code");
                            mJSONObject = resultJson;

                            Log.d("UnionSDK","渠道登录回传的参数："+resultJson.toString());

                            //带session_id的特殊渠道直接回传渠道登录结果
                            if (!TextUtils.isEmpty(resultJson.optString("session_id"))){
                                // Session-id path: the channel's own JSON is passed to the caller
                                // unchanged, and only the user id is registered with analytics. No
                                // server exchange runs, and neither zkUserInfo nor UserManager is
                                // updated.
                                Log.d("UnionSDK","特殊渠道 yyb");
                                ZKChannelUserInfo zkChannelUserInfo = new ZKChannelUserInfo();
                                zkChannelUserInfo.setUserId(resultJson.optString("user_id"));

                                /**
                                 * 分析中心设置用户信息
                                 */
                                ZKEventAnalysisCenter.setUserInfo(zkChannelUserInfo);

                                zkChannelUnionCallBack.onSuccess(resultJson);

                                return;
                            }
                            /**
                             * 如果渠道登录的返回code有值，则统一使用ZKFX服务器进行code转化成用户信息
                             */
                            if (!TextUtils.isEmpty(channel_login_code)) {

                                // The request carries the channel code and the agent app id, plus
                                // the channel's loginExtra when it has set one.
                                channelLoginInfo.put("code", channel_login_code);
                                channelLoginInfo.put("app_id",SdkInfo.getInstance().getAgentAppId());
                                if (_channelAPI.loginExtra != null) {
                                    channelLoginInfo.put("extra",_channelAPI.loginExtra);
                                }

                                LogUtil.d("UnionSDK","channelLoginInfo:"+new JSONObject(channelLoginInfo).toString());

                                ZKEventAnalysisCenter.Login(game_id, package_id, channel_id, channelLoginInfo, new IDispatcherCb() {
                                    @Override
                                    public void onFinished(int resultCode, final JSONObject resultJson) {

                                        Log.d("UnionSDK","发行登录返回结果："+resultCode);
                                        if (resultCode == 0) {
                                            // Replaces any earlier user with the server's id, name
                                            // and token. vip is always false here.
                                            zkUserInfo = new ZKChannelUserInfo();
                                            zkUserInfo.setUserId(resultJson.optString("user_id"));
                                            zkUserInfo.setUserAccount(resultJson.optString("user_name"));
                                            zkUserInfo.setAccesstoken(resultJson.optString("access_token"));
                                            zkUserInfo.setVip(false);

                                            ZKEventAnalysisCenter.setAccessToken(resultJson.optString("access_token"));

                                            // The caller receives only user_id and session_id,
                                            // taken from the server's cp_userID and cp_sessionID.
                                            // Missing keys become "".
                                            final JSONObject cp_jsonObject = new JSONObject();
                                            try {
                                                // The stored channel result gains the server's
                                                // access_token, so mJSONObject ends up holding both
                                                // the channel fields and the token.
                                                mJSONObject.put("access_token",resultJson.optString("access_token"));

                                                cp_jsonObject.put("user_id", resultJson.optString("cp_userID"));
                                                cp_jsonObject.put("session_id", resultJson.optString("cp_sessionID"));



                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }


                                            // Order on the UI thread: the channel's onLoginRsp,
                                            // then the local onLoginRsp (user manager, plugins,
                                            // certification, voucher check), then the caller's
                                            // success, then ThirdPluginManager.login with the same
                                            // callback.
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    _channelAPI.onLoginRsp(zkUserInfo);

                                                    onLoginRsp(zkUserInfo);

                                                    zkChannelUnionCallBack.onSuccess(cp_jsonObject);
                                                    ThirdPluginManager.getInstance().login(activity, zkChannelUnionCallBack);
                                                }
                                            });

                                        } else {


                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    zkChannelUnionCallBack.onFailure(resultCode, resultJson.toString());
                                                }
                                            });
                                        }


                                    }
                                });

                            }
                            //非特殊渠道登录直接执行用户上报,发行登录
                            else {
                                // Without a code, the whole channel result is sent to
                                // loginWithoutCode. zkUserInfo and UserManager are not updated on
                                // this path, so the features that read zkUserInfo stay off until a
                                // code-path login succeeds.
                                Log.d("UnionSDK","channelLoginInfo:"+resultJson.toString());
                                ZKEventAnalysisCenter.loginWithoutCode(game_id, package_id, channel_id,
                                        resultJson, new IDispatcherCb() {
                                    @Override
                                    public void onFinished(int resultCode, final JSONObject resultJson) {
                                        Log.d("UnionSDK","loginWithoutCode接口登录返回结果："+resultJson.toString());
                                        if (resultCode == 0) {

                                            final JSONObject cp_jsonObject = new JSONObject();
                                            try {
                                                cp_jsonObject.put("user_id", resultJson.optString("cp_userID"));
                                                cp_jsonObject.put("session_id", resultJson.optString("cp_sessionID"));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            LogUtil.d("UnionSDK","trans2cp:"+cp_jsonObject.toString());

                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    zkChannelUnionCallBack.onSuccess(cp_jsonObject);
                                                }
                                            });

                                        } else {

                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    zkChannelUnionCallBack.onFailure(resultCode, resultJson.toString());
                                                }
                                            });

                                        }

                                    }
                                });

                            }
                        } else if (resultCode == 4) {
                            // Result 4 means the account was logged out. The caller's listener is
                            // notified directly and the login callback is not called.
                            accountActionListener.onAccountLogout();



                        } else {
                            // Any other result code is a failure. The caller gets "{}" when the
                            // channel sent no JSON, otherwise the JSON text.
                            if (resultJson == null) {
                                zkChannelUnionCallBack.onFailure(resultCode, new JSONObject().toString());
                                return;
                            }
                            Log.d("UnionSDK","其它登录返回结果："+resultJson.toString());
                            zkChannelUnionCallBack.onFailure(resultCode, resultJson.toString());

                        }
                    }
                }, new ZKChannelAccountActionListener() {
                    // Logout events the channel raises later are moved onto the UI thread before
                    // they reach the caller's listener.
                    @Override
                    public void onAccountLogout() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                accountActionListener.onAccountLogout();
                            }
                        });

                    }
                });
            }
        });


    }

    public static void logout(final Activity activity) {
        if (!isInit) {
            // Throws until channelInit has reported 0, 1 or 2. The channel's logout result code is
            // ignored, and the plugins are then logged out with a null callback.
            throw new GalraTroRuntimeException("invoke logout, sdk not init");
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _channelAPI.logout(activity, new IDispatcherCb() {
                    @Override
                    public void onFinished(int resultCode, JSONObject resultJson) {
                        Log.d("UnionSDK", "channel logout success");


                        ThirdPluginManager.getInstance().logout(activity, null);

                    }
                });

            }
        });


    }

    /**
     * cp登录回调到工具类
     * @param channelUserInfo 渠道用户信息
     */
    public static boolean onLoginRsp(ZKChannelUserInfo channelUserInfo) {

        // Copies the token, id and account into a UnionUserInfo for UserManager, notifies the
        // plugins, optionally starts certification, then checks for voucher activities. Both the
        // normal path and the exception path return false, so the return value carries no success
        // signal.
        try {

            UnionUserInfo unionUserInfo = new UnionUserInfo();

            unionUserInfo.setAccess_token(channelUserInfo.getAccesstoken());
            unionUserInfo.setUnion_user_id(channelUserInfo.getUserId());
            unionUserInfo.setUnion_user_account(channelUserInfo.getUserAccount());

            UserManager.getInstance().setUserInfo(unionUserInfo);
            LogUtil.d("===onLoginRsp", "userInfo:" + unionUserInfo.toString());


            ThirdPluginManager.getInstance().onLoginRsp(context, channelUserInfo);



            // Certification runs only when the configured value is exactly "true".
            if ("true".equals(ZKChannelSdkInfo.getCertifyopen(context))) {
                checkCertifyUser(unionUserInfo);
            }

            // Runs whether or not the certification dialog was started, so both may end up on
            // screen.
            configVoucherNotic(channelUserInfo.getAccesstoken());



            return false;

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("===onLoginRsp", "error:" + e.getMessage());
        }

        return false;
    }

    public static void checkCertifyUser(final UnionUserInfo unionUserInfo) {
        // Asks the server whether certification is enabled for this token. Only a true answer
        // shows CertifyIDTip, on the static context, with the token and two empty strings. A
        // failure is only logged.
        AccountManager accountManager = new AccountManager();
        LogUtil.d("拉起实名界面");
        accountManager.getUserCertifyOpen(unionUserInfo.getAccess_token(), new com.galratro.core.interfaces.UnionCallBack<Boolean>() {
            @Override
            public void onSuccess(final Boolean isCertifyOpen) {

                if (isCertifyOpen){
                    LogUtil.d("拉起实名界面");
                    CertifyIDTip certifyIDTip = new CertifyIDTip();
                    certifyIDTip.setContext(context);
                    certifyIDTip.setBaseInfo(unionUserInfo.getAccess_token(),
                            "",
                            "");
                    certifyIDTip.setDismissCallback(null);
                    certifyIDTip.show(context.getFragmentManager(), "certify_id_tip");
                }

            }

            @Override
            public void onFailure(String errMsg) {
                com.galratro.core.utils.LogUtil.d(errMsg);
            }
        });
    }

    /**
     * 检查是否有代金券相关活动
     * @param accessToken
     */
    private static void configVoucherNotic(String accessToken) {
        Log.i("===configVoucherNotic", "检查是否有代金券相关活动");
        // An SDK version starting with "10" takes the A2 path, which only logs. Any other version
        // calls InvokeUi.configVoucherNotic through reflection.
        if(DeviceInfo.getInstance().getSdkVersion(context).startsWith("10")){
            // A2
            Log.i("===LogicA2", "代金券走信息流逻辑");

        }else{
            // A1
            Log.i("===LogicA2", "代金券走硬核逻辑");
            try {
                // Reflection with a catch-all means a build without this class, or without the
                // method or a no-argument constructor, just skips the voucher check. newInstance
                // needs an accessible no-argument constructor.
                Class clazz = Class.forName("com.galratro.core.notice.InvokeUi");
                Method method = clazz.getDeclaredMethod("configVoucherNotic", String.class);
                method.invoke(clazz.newInstance(), accessToken);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * 游戏退出
     * @param activity
     * @param zkChannelUnionCallBack
     */
    public static void exit(final Activity activity, ZKChannelUnionCallBack<Integer> zkChannelUnionCallBack) {
        //如果存在就调用方法
        if (_channelAPI != null) {
            // Does nothing and never calls back when loadChannelImp has not run.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    _channelAPI.exit(activity, new IDispatcherCb() {
                        @Override
                        public void onFinished(int code, JSONObject obj) {

                            // Channel exit codes: 1 means the player keeps playing (failure 1); 0
                            // means exit, so the caller gets success and then the plugins' exit
                            // with the static context; -1 asks the caller to show its own exit
                            // dialog (failure -1). Any other code is ignored.
                            switch (code) {
                                case 1:
                                    Log.d("UnionSDK","channel exit fail");
                                    zkChannelUnionCallBack.onFailure(1 ,"继续游戏");
                                    break;
                                case 0:
                                    Log.d("UnionSDK","channel exit success");
                                    zkChannelUnionCallBack.onSuccess(0);

                                    ThirdPluginManager.getInstance().exit(context,zkChannelUnionCallBack);
                                    break;
                                case -1:
                                    Log.d("UnionSDK","alert cp exit");
                                    zkChannelUnionCallBack.onFailure(-1,"游戏退出框");
                                    break;

                            }

                        }
                    });
                }
            });
        }

    }

    /**
     * @param activity
     * @param savedInstanceState
     */
    public static void onCreate(final Activity activity, final Bundle savedInstanceState) {
        // No null check, unlike the other lifecycle wrappers, so loadChannelImp must have run
        // first.
        _channelAPI.onCreate(activity, savedInstanceState);


       ThirdPluginManager.getInstance().onCreate(activity,savedInstanceState);
    }

    /**
     * 协议弹窗
     *
     * @param context
     */
    public static void hookProtocol(Context context) {
        PreferenceUtil.getBoolean(context, "isAgree");
        ProtocolDialog dialog = new ProtocolDialog();
        dialog.setContext(context);
        // The context must be an Activity; otherwise the cast throws ClassCastException.
        Activity activity = (Activity) context;
        dialog.show(activity.getFragmentManager(), "ProtocolDialog");
    }


    /**
     * 购买
     *
     * @param activity
     * @param outTrdNo
     * @param originalPrice
     * @param goodsId
     * @param goodsName
     * @param goodNum
     * @param goodDescription
     * @param extra
     * @param zkChannelUnionCallBack
     */
    @Deprecated
    public static void buy(final Activity activity,final String outTrdNo, final int originalPrice,final String goodsId,
                           final String goodsName,final int goodNum,final String goodDescription,
                           final String roleId,final String roleName,final String areaServerId,final String areaServerName,
                           final String extra,
                           final ZKChannelUnionCallBack<Integer> zkChannelUnionCallBack) {

        Log.d("UnionSDK","buy0:");
        // Deprecated overload: it fills role level "1", balance 0, VIP level "1" and a fixed union
        // name, then delegates to the 17-parameter overload.
        buy(activity,outTrdNo, originalPrice,goodsId,goodsName,goodNum,goodDescription,
                roleId,roleName,"1",0,"1","无帮派",
                areaServerId,areaServerName,extra,zkChannelUnionCallBack);

    }


    /**
     * 购买
     *
     * @param activity
     * @param outTrdNo
     * @param originalPrice
     * @param goodsId
     * @param goodsName
     * @param goodNum
     * @param goodDescription
     * @param extra
     * @param zkChannelUnionCallBack
     */
    public static void buy(final Activity activity, final String outTrdNo, final int originalPrice, final String goodsId,
                           final String goodsName, final int goodNum, final String goodDescription,
                           final String roleId, final String roleName,final String roleLevel,final int balance,
                           final String vipLevel,final String unionName,
                           final String areaServerId,
                           final String areaServerName,
                           final String extra,
                           final ZKChannelUnionCallBack<Integer> zkChannelUnionCallBack) {


        // A progress dialog shows while ZKEventAnalysisCenter.Buy requests an order for
        // payInfo2Server. The callback hides it and, unless the code is -1, passes the order's
        // number, callback URL and real price to the channel. Only a channel result of 0 leads to
        // plugin payment tracking and success.
        UiUtil.showProgressDialogOnUiThread(activity);
        final ZKAgentPayInfo payInfo2Server = new ZKAgentPayInfo();
        payInfo2Server.setOut_trade_no(outTrdNo);
        payInfo2Server.setRole_name(roleName);
        payInfo2Server.setRole_id(roleId);
        payInfo2Server.setCoin(goodNum);
        payInfo2Server.setServer_name(areaServerName);
        payInfo2Server.setProduct_id(goodsId);
        payInfo2Server.setTotal_fee(originalPrice);
        payInfo2Server.setServer_id(areaServerId);
        payInfo2Server.setRole_level(roleLevel);
        payInfo2Server.setExtend(extra);
        payInfo2Server.setProduct_desc(goodDescription);
        payInfo2Server.setProduct_name(goodsName);
        Log.d("UnionSDK","payinfo2Server:"+payInfo2Server.toString());

        // Saved before the order request, so it also stays set when the request fails.
        originalTotal = originalPrice;

        IDispatcherCb call = new IDispatcherCb() {
            @Override
            public void onFinished(int code, final JSONObject obj) {
                UiUtil.hideProgressDialog(activity);
                // Only -1 counts as an order failure. Any other code continues, and missing order
                // fields become "" or 0 (optInt), which then reach the channel.
                if (code != -1) {

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Log.d("UnionSDK","buy1:");
                            fxOder = obj.optString("order_no");
                            String callback_url = obj.optString("callback_url");
                            int real_price = obj.optInt("real_price");

                            // The channel gets the server's real_price, not originalPrice. This
                            // overload passes role level, balance, VIP level and union name, with
                            // an empty string where the caller's extra would go.
                            _channelAPI.buy(activity, fxOder, real_price, callback_url, goodsId,
                                    goodsName, goodNum, goodDescription,
                                    roleId, roleName,
                                    roleLevel, balance, vipLevel,unionName,
                                    areaServerName, areaServerId, "",
                                    new IDispatcherCb() {
                                        @Override
                                        public void onFinished(int code, JSONObject obj) {

                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (code == 0) {

                                                    //第三方功能支付打点pay
                                                ThirdPluginManager.getInstance().pay(activity, payInfo2Server, zkChannelUnionCallBack);

                                                        // Plugin payment tracking runs with the same
                                                        // callback before the caller's success.
                                                        zkChannelUnionCallBack.onSuccess(0);

                                                    }else {


                                                        zkChannelUnionCallBack.onFailure(code, "支付失败");
                                                    }
                                                }
                                            });
                                        }
                                    });
                        }
                    });


                }else {
                    // Unlike the success path, this failure is delivered on the Buy callback's
                    // thread rather than through runOnUiThread.
                    zkChannelUnionCallBack.onFailure(code, "获取订单失败");
                }
            }
        };

        ZKEventAnalysisCenter.Buy(activity,game_id,package_id,channel_id,payInfo2Server,call);

    }
    public static void buy(final Activity activity, final String outTrdNo, final int originalPrice, final String goodsId,
                           final String goodsName, final int goodNum, final String goodDescription,
                           final String roleId, final String roleName,final String roleLevel,final int balance,
                           final String vipLevel,final String unionName,
                           final String areaServerId,
                           final String areaServerName,
                           final String extra,
                           final JSONObject zkFx_extend,
                           final ZKChannelUnionCallBack<Integer> zkChannelUnionCallBack) {


        // Same flow as the 17-parameter overload, except for two differences: the progress dialog
        // is hidden with hideProgressDialogOnUiThread, and the channel's shorter buy receives the
        // caller's extra but no role level, balance, VIP level or union name.
        UiUtil.showProgressDialogOnUiThread(activity);
        Log.d("UnionSDK","cp_extend:"+extra);
        final ZKAgentPayInfo payInfo2Server = new ZKAgentPayInfo();
        payInfo2Server.setOut_trade_no(outTrdNo);
        payInfo2Server.setRole_name(roleName);
        payInfo2Server.setRole_id(roleId);
        payInfo2Server.setCoin(goodNum);
        payInfo2Server.setServer_name(areaServerName);
        payInfo2Server.setProduct_id(goodsId);
        payInfo2Server.setTotal_fee(originalPrice);
        payInfo2Server.setServer_id(areaServerId);
        payInfo2Server.setRole_level(roleLevel);
        payInfo2Server.setExtend(extra);
        payInfo2Server.setProduct_desc(goodDescription);
        payInfo2Server.setProduct_name(goodsName);
        Log.d("UnionSDK","payinfo2Server2:"+payInfo2Server.toString());

        originalTotal = originalPrice;

        IDispatcherCb call = new IDispatcherCb() {
            @Override
            public void onFinished(int code, final JSONObject obj) {
                UiUtil.hideProgressDialogOnUiThread(activity);
                if (code != -1) {


                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Log.d("UnionSDK","buy2:");
                            fxOder = obj.optString("order_no");
                            String callback_url = obj.optString("callback_url");
                            int real_price = obj.optInt("real_price");

                            _channelAPI.buy(activity, fxOder, real_price, callback_url, goodsId,
                                    goodsName, goodNum, goodDescription,
                                    roleId, roleName,
                                    areaServerName, areaServerId, extra,
                                    new IDispatcherCb() {
                                        @Override
                                        public void onFinished(int code, JSONObject obj) {

                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (code == 0) {

                                                        //第三方功能支付打点pay
                                                ThirdPluginManager.getInstance().pay(activity, payInfo2Server, zkChannelUnionCallBack);

                                                        zkChannelUnionCallBack.onSuccess(0);

                                                    }else {


                                                        zkChannelUnionCallBack.onFailure(code, "支付失败");
                                                    }
                                                }
                                            });
                                        }
                                    });
                        }
                    });


                }else {
                    zkChannelUnionCallBack.onFailure(code, "获取订单失败");
                }
            }
        };

        ZKEventAnalysisCenter.Buy(activity,game_id,package_id,channel_id,payInfo2Server,call);

    }
    /**
     * 带notify_url的购买
     */
    public static void buy(final Activity activity, final String outTrdNo, final int originalPrice, final String goodsId,
                           final String goodsName, final int goodNum, final String goodDescription,
                           final String roleId, final String roleName,final String roleLevel,final int balance,
                           final String vipLevel,final String unionName,
                           final String areaServerId,
                           final String areaServerName,
                           final String notifyUrl,
                           final String extra,
                           final JSONObject zkFx_extend,
                           final ZKChannelUnionCallBack<Integer> zkChannelUnionCallBack) {


        // Same as the overload above, except that notifyUrl is put into the pay info, so the order
        // request sent to the server carries it. The channel call is identical.
        UiUtil.showProgressDialogOnUiThread(activity);
        Log.d("UnionSDK","cp_extend:"+extra);
        final ZKAgentPayInfo payInfo2Server = new ZKAgentPayInfo();
        payInfo2Server.setOut_trade_no(outTrdNo);
        payInfo2Server.setRole_name(roleName);
        payInfo2Server.setRole_id(roleId);
        payInfo2Server.setCoin(goodNum);
        payInfo2Server.setServer_name(areaServerName);
        payInfo2Server.setProduct_id(goodsId);
        payInfo2Server.setTotal_fee(originalPrice);
        payInfo2Server.setServer_id(areaServerId);
        payInfo2Server.setNotify_url(notifyUrl);
        payInfo2Server.setRole_level(roleLevel);
        payInfo2Server.setExtend(extra);
        payInfo2Server.setProduct_desc(goodDescription);
        payInfo2Server.setProduct_name(goodsName);
        Log.d("UnionSDK","payinfo2Server3:"+payInfo2Server.toString());

        originalTotal = originalPrice;

        IDispatcherCb call = new IDispatcherCb() {
            @Override
            public void onFinished(int code, final JSONObject obj) {
                UiUtil.hideProgressDialog(activity);
                if (code != -1) {


                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Log.d("UnionSDK","buy2:");
                            fxOder = obj.optString("order_no");
                            String callback_url = obj.optString("callback_url");
                            int real_price = obj.optInt("real_price");

                            _channelAPI.buy(activity, fxOder, real_price, callback_url, goodsId,
                                    goodsName, goodNum, goodDescription,
                                    roleId, roleName,
                                    areaServerName, areaServerId, extra,
                                    new IDispatcherCb() {
                                        @Override
                                        public void onFinished(int code, JSONObject obj) {

                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (code == 0) {

                                                    //第三方功能支付打点pay
                                                ThirdPluginManager.getInstance().pay(activity, payInfo2Server, zkChannelUnionCallBack);

                                                        zkChannelUnionCallBack.onSuccess(0);

                                                    }else {


                                                        zkChannelUnionCallBack.onFailure(code, "支付失败");
                                                    }
                                                }
                                            });
                                        }
                                    });
                        }
                    });


                }else {
                    zkChannelUnionCallBack.onFailure(code, "获取订单失败");
                }
            }
        };

        ZKEventAnalysisCenter.Buy(activity,game_id,package_id,channel_id,payInfo2Server,call);

    }

    /**
     * Lifecycle wrappers skip the channel when it is not loaded but always forward to the plugins.
     */
    public static void onPause(Activity activity) {
        if (_channelAPI != null)
            _channelAPI.onPause(activity);
        ThirdPluginManager.getInstance().onPause(activity);
    }

    public static void onResume(Activity activity) {
        if (_channelAPI != null)
            _channelAPI.onResume(activity);
        ThirdPluginManager.getInstance().onResume(activity);
        // The notice is shown again on resume only when the "is_login" preference is true, a role
        // has been cached, and the cached user's token is non-empty.
        boolean is_login = PreferenceUtil.getBoolean(activity.getApplicationContext(),"is_login");

        if (is_login && mRoleInfo != null && mRoleInfo.length() != 0 && !TextUtils.isEmpty(zkUserInfo.getAccesstoken())){
            invokeNotificationUi(activity,zkUserInfo.getAccesstoken(),mRoleInfo);
            Log.d("UnionSDK","获取公告");
        }
    }

    public static void onStop(Activity activity) {
        if (_channelAPI != null)
            _channelAPI.onStop(activity);
        ThirdPluginManager.getInstance().onStop(activity);
    }

    public static void onDestroy(Activity activity) {
        if (_channelAPI != null)
            _channelAPI.onDestroy(activity);
        ThirdPluginManager.getInstance().onDestroy(activity);

            // Clearing "is_login" on destroy keeps onResume from showing the notice after a
            // relaunch until the flag is set to true again.
            PreferenceUtil.putBoolean(activity.getApplicationContext(),"is_login",false);

    }

    public static void onRestart(Activity activity) {
        if (_channelAPI != null)
            _channelAPI.onRestart(activity);
        ThirdPluginManager.getInstance().onRestart(activity);

    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Calls the channel without a null check, unlike the neighbouring wrappers.
        _channelAPI.onActivityResult(activity, requestCode, resultCode, data);
        ThirdPluginManager.getInstance().onActivityResult(requestCode,resultCode,data);

    }

    public static void onNewIntent(Activity activity, Intent intent) {
        if (_channelAPI != null)
            _channelAPI.onNewIntent(activity, intent);
        ThirdPluginManager.getInstance().onNewIntent(activity,intent);

    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if(_channelAPI != null){
            Log.d("UnionSDK","onrequestPermission");
            _channelAPI.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
        ThirdPluginManager.getInstance().onRequestPermissionsResult(requestCode,permissions,grantResults);

    }

    /**
     * Each of the three helpers below adds the agent ids before calling ZKEventAnalysisCenter.
     */
    private static void uploadRoleInfo(JSONObject jsonObject, String is_first_create, String area_server_id) {
        ZKEventAnalysisCenter.UploadRoleInfo(game_id, package_id, channel_id, jsonObject, is_first_create, area_server_id);
    }

    private static void enterGameInfo(String is_first_access, String has_role, String area_server_id) {
        ZKEventAnalysisCenter.EnterGameInfo(game_id, package_id, channel_id, is_first_access, has_role, area_server_id);
    }

    private static void enterGameServerInfo(JSONObject jsonObject, String area_server_id) {
        ZKEventAnalysisCenter.EnterGameServerInfo(game_id, package_id, channel_id, area_server_id,jsonObject);
    }

    /**
     * 角色信息打点
     * @param activity
     * @param infomationType
     * @param roleInfo
     */
    public static void uploadInformation(Activity activity, InfomationType infomationType, final JSONObject roleInfo) {
        // roleInfo must be non-null: this log line calls toString on it before anything else.
        Log.d("UnionSDK","uploadInfomationFromCP:"+infomationType+"_"+roleInfo.toString());
        // The channel receives every report before any local handling, whatever the report type.
        if (_channelAPI != null){
            _channelAPI.logReport(activity,infomationType,roleInfo);
            Log.d("UnionSDK","uploadInfomationFromCP:logReport");
        }


        // Only the first report with no cached role shows the notice and caches roleInfo; later
        // reports leave mRoleInfo unchanged. The notice needs a prior code-path login, since
        // zkUserInfo is read here; without one the report goes on without it.
        if (zkUserInfo != null && (mRoleInfo == null || mRoleInfo.length() == 0)){
            invokeNotificationUi(activity,zkUserInfo.getAccesstoken(),roleInfo);
            mRoleInfo = roleInfo;
            Log.i("UnionSDK","角色这获取公告");
        }

        // At most one attempt per process, and only when the package name contains the fixed
        // substring. The flag is set even when registerUserContactInfo returns early because of
        // its time rules.
        if (!isRegisterUserContactInfo && activity != null && activity.getPackageName().contains("bytedance.gamecenter")){
            registerUserContactInfo(activity);
            isRegisterUserContactInfo = true;
        }

            // ENTER_LOGIN_SERVER sends is_first_access, has_role and server_id; ENTER_GAME_SERVER
            // sends the whole JSON; ROLE_CREATE and ROLE_LEVEL_UP send the role with flag "0" or
            // "1". Other types only reach the channel. Each call's exceptions are printed and
            // ignored.
            switch (infomationType){
            //进入游戏登陆区服
            case ENTER_LOGIN_SERVER:

                try {
                    enterGameInfo(roleInfo.optString("is_first_access"),roleInfo.optString("has_role"),roleInfo.optString("server_id"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            //进入游戏
            case ENTER_GAME_SERVER:

                try {
                    enterGameServerInfo(roleInfo,roleInfo.optString("server_id"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            //角色创建
            case ROLE_CREATE:

                //角色创建（第一次）
                try {
                    uploadRoleInfo(roleInfo,"0",roleInfo.optString("server_id"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            //角色升级
            case ROLE_LEVEL_UP:
                try {
                    uploadRoleInfo(roleInfo,"1",roleInfo.optString("server_id"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
                default:

        }



    }

    //拉联系人信息

    private static boolean isRegisterUserContactInfo = false;

    /**
     * Decides from stored times whether to offer the contact-info dialog, then asks the server
     * whether the feature is on. Times are epoch milliseconds kept in preferences; a missing key
     * reads as 0.
     */
    private static void registerUserContactInfo(Activity activity) {
        LogUtil.d("UnionSDK","registerUserContactInfo:");
        /**
         * 当前时间
         */
        final long cur_time = System.currentTimeMillis();

        /**
         * 上次弹窗的时间基准
         */
        final long base_time = PreferenceUtil.getLong(activity,"base_time");

        /**
         * 安装的时间
         */
        final long install_time = PreferenceUtil.getLong(activity,"install_time");
        // On the first call the install time is saved, but the local value stays 0 for this call,
        // so isOverThreeDaysSinceInstall below is true.
        if (install_time == 0){
            PreferenceUtil.putLong(activity,"install_time",cur_time);
        }

        // 24 * 3600 * 1000 = 86,400,000 and 3 * 24 * 3600 * 1000 = 259,200,000; both fit in an
        // int, so the products do not overflow.
        boolean isOverOneDay = (cur_time - base_time) >= 24 * 3600 * 1000;
        boolean isOverThreeDaysSinceInstall = (cur_time - install_time) >= 3 * 24 * 3600 * 1000;

        /**
         * 三天弹窗标志
         */
        boolean is_register_flag = cur_time - base_time >= 3*24*3600*1000;
        LogUtil.d("===zkfx弹窗间隔时间:",isOverOneDay+"_"+isOverThreeDaysSinceInstall);
        // Always proceeds when the dialog has never been shown (base_time 0) and a user is logged
        // in. Within three days of install it proceeds at most once a day; after that, at most
        // once every three days. Example: installed five days ago and last shown two days ago, so
        // the second clause is false and the method returns.
        if((base_time != 0 && ( isOverThreeDaysSinceInstall || !isOverOneDay) && (!isOverThreeDaysSinceInstall || !is_register_flag)) || zkUserInfo == null){
            return;
        }

        Map<String,Object> map = new HashMap<>();
        map.put("access_token",zkUserInfo.getAccesstoken());

        // Only a server value of 1 records the new base time and shows the dialog, so the interval
        // counts from the last time the dialog was actually shown. Failures are ignored.
        AccountHttpHelper.getInstance().getContactInfoConfig(activity, map, new UnionCallBack<Integer>() {
            @Override
            public void onSuccess(Integer val) {
                if(val == 1){
                    PreferenceUtil.putLong(activity,"base_time",cur_time);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showDialog(activity);
                        }
                    });
                }
            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }

    /**
     * Replaced on each showDialog call. The shared timer below always updates the button from the
     * most recent dialog.
     */
    private static TextView getVerifyCode;
    /**
     * One shared 60-second timer that ticks every second. Each tick disables the button and shows
     * the whole seconds left by integer division, counting down from about 60. onFinish re-enables
     * it with a retry label.
     */
    private static CountDownTimer countDownTimer = new  CountDownTimer(60*1000,1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            if (getVerifyCode != null) {
                getVerifyCode.setEnabled(false);
                getVerifyCode.setText(millisUntilFinished / 1000 + "");
            }
        }

        @Override
        public void onFinish() {
            if (getVerifyCode != null) {
                getVerifyCode.setEnabled(true);
                getVerifyCode.setText("重新获取");
            }
        }
    };



    /**
     * Builds the phone-binding dialog from resources looked up by name through UIManager. The user
     * gets a code by SMS request and confirms it with the server.
     */
    private static void showDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(
                context).inflate(UIManager.getLayout(context, "zk_register_user_contact_info"), null);
        getVerifyCode = view.findViewById(UIManager.getID(context, "zk_dialog_get_verify_code"));
        final ImageView im_close = view.findViewById(UIManager.getID(context, "zk_im_dialog_close"));
        final Button dialog_sure = view.findViewById(UIManager.getID(context, "zk_dialog_sure"));
        final EditText edt_phone_num = view.findViewById(UIManager.getID(context, "zk_dialog_edt_phone_number"));
        final EditText edt_verify_code = view.findViewById(UIManager.getID(context, "zk_dialog_edt_verify_code"));





        final Dialog dialog = builder.create();
        dialog.show();
        // AlertDialog marks its window as not taking input-method focus when it was built without
        // a view. Clearing these flags lets the EditTexts open the soft keyboard, and the next
        // line asks for it to be shown.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // The custom view is set on the window after show, because the builder was created without
        // one.
        dialog.getWindow().setContentView(view);
        // Back and outside taps do not close it; only the close image or a successful binding
        // dismisses it.
        dialog.setCancelable(false);

        im_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if(countDownTimer != null){
                    // Calling onFinish directly re-enables the button and resets its label right
                    // away.
                    countDownTimer.onFinish();
                }
            }
        });

        getVerifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The countdown starts before the request is sent. The request's result is
                // ignored, so a failed send still locks the button for 60 seconds.
                if(validatePhoneNum(edt_phone_num.getText().toString())){
                    if(countDownTimer != null){
                        countDownTimer.start();
                    }
                    Map<String,Object> map = new HashMap<>();
                    map.put("phone",edt_phone_num.getText().toString());
                    map.put("app_id", SdkInfo.getInstance().getAppId());
                    map.put("time", System.currentTimeMillis());
                    AccountHttpHelper.getInstance().getVerifyCode(context,  map, new UnionCallBack() {
                        @Override
                        public void onSuccess(Object o) {

                        }

                        @Override
                        public void onFailure(String msg) {

                        }
                    });
                }else {
                    Toast.makeText(context,"请输入正确的手机号",Toast.LENGTH_LONG).show();
                }
            }
        });

        dialog_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only checks that both fields are non-empty; the phone format is not checked
                // again here. The token comes from zkUserInfo, which registerUserContactInfo
                // required to be set.
                if(!edt_phone_num.getText().toString().isEmpty() && !edt_verify_code.getText().toString().isEmpty()){
                    Map<String,Object> map = new HashMap<>();
                    map.put("access_token",zkUserInfo.getAccesstoken());
                    map.put("contact_type","phone");
                    map.put("contact_number",edt_phone_num.getText().toString());
                    map.put("verify_code",edt_verify_code.getText().toString());

                    AccountHttpHelper.getInstance().registerUserContactInfo(context, map, new UnionCallBack() {
                        @Override
                        public void onSuccess(Object o) {
                            ((Activity)context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context,"关联成功",Toast.LENGTH_LONG).show();
                                    // The dialog closes only on success. On failure below, the
                                    // server's message is shown and the dialog stays open.
                                    dialog.dismiss();
                                }
                            });


                        }

                        @Override
                        public void onFailure(String msg) {

                            ((Activity)context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context,msg,Toast.LENGTH_LONG).show();
                                }
                            });

                        }
                    });
                }else {
                    Toast.makeText(context,"请输入正确的手机号和验证码",Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Accepts exactly 11 characters whose first character is 1 and which parse as a long. Example:
     * "13800000000" passes, "23800000000" fails the first-digit check, and "1380000000a" fails the
     * parse and returns false.
     */
    public static boolean validatePhoneNum(String phoneNum) {
        if ((phoneNum == null) || (phoneNum.length() != 11)) {
            return false;
        }
        try {
            int firstNum = Integer.valueOf(phoneNum.substring(0, 1));
            com.galratro.core.utils.LogUtil.d("begin: "+firstNum);
            if(firstNum != 1){
                return false;
            }
            Long.parseLong(phoneNum );
        } catch (Exception ex) {
            ex.printStackTrace();
            com.galratro.core.utils.LogUtil.d("validatePhoneNum: " +phoneNum+", is not number");
            return false;
        }
        return true;
    }

    /**
     * 切屏
     *
     * @param activity
     * @param configuration
     */
    public static void onConfigurationChanged(Activity activity, Configuration configuration) {
        // Configuration changes reach the channel when it is loaded and always reach the plugins.
        if (_channelAPI != null)
            _channelAPI.onConfigurationChanged(activity, configuration);
        ThirdPluginManager.getInstance().onConfigurationChanged(configuration);
    }

    /**
     * Back-press and the saved-state wrapper below forward only to the channel, not to the
     * plugins.
     */
    public static void onBackPressed(Activity activity) {
        if (_channelAPI != null)
            _channelAPI.onBackPressed(activity);
    }

    public static void onSaveInstanceState(Activity activity, Bundle bundle) {
        if (_channelAPI != null)
            _channelAPI.onSaveInstanceState(activity, bundle);
    }

    public static void onStart(Activity activity) {
        if (_channelAPI != null)
            _channelAPI.onStart(activity);
        ThirdPluginManager.getInstance().onStart(activity);
    }

    /**
     * Opens OpenLinkActivity with the URL as the "link_url" extra. The URL is passed through
     * unchecked.
     */
    public static void openLink(Activity activity,String url){
        LogUtil.d("openLink:"+url);
        Intent intent = new Intent(activity, OpenLinkActivity.class);
        intent.putExtra("link_url", url);
        activity.startActivity(intent);
    }

    /**
     * 公告调用
     * @param context
     * @param accessToken
     * @param roleInfo
     */
    private static void invokeNotificationUi(Context context, String accessToken, JSONObject roleInfo) {
        Log.i("===LogicA2", "invokeNotificationUi");
        // SDK versions starting with "10" or "33" take the A2 path, which only logs; the voucher
        // check treats only "10" this way. Other versions call InvokeUi.configReport through
        // reflection, and any failure is printed and ignored.
        if(DeviceInfo.getInstance().getSdkVersion(context).startsWith("10") || DeviceInfo.getInstance().getSdkVersion(context).startsWith("33")){
            // A2
            Log.i("===LogicA2", "公告走信息流逻辑");

        }else{
            // A1
            Log.i("===LogicA2", "公告走硬核逻辑");
            try {
                Class clazz = Class.forName("com.galratro.core.notice.InvokeUi");
                Method method = clazz.getDeclaredMethod("configReport", Context.class, String.class, JSONObject.class);
                method.invoke(clazz.newInstance(), context, accessToken, roleInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Loads the ad manager lazily on the first call and reuses it afterwards. If loadAdManager
     * returns null, the field stays null and the next call tries again. initAd is forwarded on
     * every call once a manager exists.
     */
    public static void initAd(Context context, ZKAdListener listener) {
        IZKAdManager izkAdManager = ZKChannelInterface.izkAdManager;
        if (izkAdManager == null) {
            //拿到广告对应SDK渠道的广告id配置
            adIdMap = SdkInfo.getInstance().getZKAdConfigJson(context);
            //拿到广告关联的渠道工程
            String project = ZKChannelSdkInfo.getAdChannelProject(context);
            izkAdManager = ChannelManager.getInstance().loadAdManager(project);
            ZKChannelInterface.izkAdManager = izkAdManager;
        }
        //无论如何这里需要调用
        if (izkAdManager != null) {
            izkAdManager.initAd(context, listener);
        }
    }

    private static IZKAdManager izkAdManager;

    /**
     * Translates the caller's place id through adIdMap and falls back to the original id when
     * there is no entry or an empty one. Example: with {"p1":"x9"}, adShow("p1") shows "x9" and
     * adShow("p2") shows "p2". Nothing happens without a manager.
     */
    public static void adShow(Activity activity, String placeId) {
        LogUtil.d("adShow");
        if (izkAdManager != null) {
            if (adIdMap != null && placeId != null) {
                //从广告配置表中拿到指定广告id的渠道广告id
                String  adId = adIdMap.get(placeId);
                if (adId != null && !adId.isEmpty()) {
                    placeId = adId;
                }
            }
            //拿到广告id后展示广告
            izkAdManager.adShow(activity, placeId);
        }

    }

    public static void adShow(Activity activity) {
        if (izkAdManager != null) {
            izkAdManager.adShow(activity);
        }
    }

    /**
     * Reports false when no ad manager has been loaded.
     */
    public static boolean isReady(Activity activity) {
        if (izkAdManager != null)
            return izkAdManager.isReady(activity);
        return false;
    }

    public static void releaseAd() {
        if (izkAdManager != null)
            izkAdManager.releaseAd();
    }

    /**
     * Shows CommonDialog on the UI thread, using default title and button labels for null or empty
     * arguments. Cancel reports failure 0 and the positive button reports success with null.
     */
    public static void commonDialog(Activity activity, String title, String content, String positiveContent, String cancelContent, ZKChannelUnionCallBack zkChannelUnionCallBack) {
        LogUtil.d("commonDialog");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonDialog dialog = new CommonDialog();
                if (TextUtils.isEmpty(title)) {
                    dialog.setTitle("提示");
                }else
                    dialog.setTitle(title);
                if (TextUtils.isEmpty(positiveContent)) {
                    dialog.setPositiveContent("确定");
                }else {
                    dialog.setPositiveContent(positiveContent);
                }
                if (TextUtils.isEmpty(cancelContent)) {
                    dialog.setCancelContent("取消");
                }else {
                    dialog.setCancelContent(cancelContent);
                }
                dialog.setContent(content);
                dialog.setCallback(new CommonDialog.DialogCallback() {
                    @Override
                    public void cancel() {
                        zkChannelUnionCallBack.onFailure(0,"取消");
                    }

                    @Override
                    public void positive() {
                        zkChannelUnionCallBack.onSuccess(null);
                    }
                });
                dialog.show(activity.getFragmentManager(),"commonDialog");
            }
        });
    }
    public static void textDetect(Context context, int type, String content, final ZKChannelUnionCallBack<JSONObject> zkChannelUnionCallBack) {
        LogUtil.d("textDetect");
        // Any result code other than 0 is reported as failure -1, so the caller never sees the
        // original code.
        ZKEventAnalysisCenter.textDetect(context, type, content, new IDispatcherCb() {
            @Override
            public void onFinished(int resultCode, JSONObject jsonObject) {
                if (resultCode == 0) {
                    zkChannelUnionCallBack.onSuccess(jsonObject);
                }else {
                    zkChannelUnionCallBack.onFailure(-1,"检测失败");
                }
            }
        });
    }

    public static void uploadViewContent(Activity activity, String viewName,JSONObject jsonObject) {

        LogUtil.d("uploadViewContent:"+viewName+"_"+jsonObject);

        // NoSuchMethodError is an Error, not an Exception, so it needs its own catch. It arises
        // when the loaded ChannelAPI class has no such method at run time. The Throwable catch
        // keeps any other error from reaching the caller.
        try {
            if (_channelAPI!=null) {
                _channelAPI.uploadViewContent(activity,viewName, jsonObject);
            }

        }catch (NoSuchMethodError e){
            LogUtil.e("ChannelAPI uploadViewContent 方法不存在，可能是版本不兼容"+e);
        }catch (Exception e){
            LogUtil.e("ChannelAPI uploadViewContent 调用异常"+e);
        }catch (Throwable e){
            LogUtil.e("ChannelAPI uploadViewContent 严重错误"+e);
        }
    }

    /**
     * This wrapper and the two below forward only to the channel, and only when it is loaded.
     */
    public static void callAppRate(Activity activity) {
        if (_channelAPI != null)
            _channelAPI.callAppRate(activity);
    }

    public static void openUrl(Activity activity,String url) {
        if (_channelAPI != null)
            _channelAPI.openUrl(activity,url);
    }

    public static void refund(Activity activity) {
        if (_channelAPI != null)
            _channelAPI.refund(activity);
    }
}
