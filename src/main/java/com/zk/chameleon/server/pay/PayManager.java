/*
 * Creates payment orders on the server and opens the payment the server sends back, and separately
 * reports locally stored orders. pay stores the PayInfo, builds signed parameters with
 * getPayParams, and sends them through PayHttpHelper. On success it opens h5_pay_url on the UI
 * thread, either as a weixin intent or through InvokeUi's pay page. uploadPay sends every order
 * number held in OrderDao. For the numbers the server returns, it hands each stored PayInfo to the
 * callback and then deletes those orders. getPayParams needs mPayInfo to be set by init or pay
 * first, and uploadPay uses the token given to setToken.
 */
package com.zk.chameleon.server.pay;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zk.chameleon.channel.common.bean.DeviceInfo;
import com.zk.chameleon.channel.common.bean.PayInfo;
import com.zk.chameleon.channel.common.bean.SdkInfo;
import com.zk.chameleon.channel.common.bean.ServiceInfo;
import com.zk.chameleon.channel.common.bean.UnionUserInfo;
import com.zk.chameleon.channel.utils.InvokeUi;
import com.zk.chameleon.channel.utils.LogUtil;
import com.zk.chameleon.db.OrderDao;
import com.zk.chameleon.httpserver.PayHttpHelper;
import com.zk.chameleon.interfaces.UnionCallBack;

import java.lang.ref.SoftReference;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付的管理类,目前用于请求给服务器，创建订单
 *
 */
public class PayManager {
    private static PayManager mInstance;

    private PayInfo mPayInfo;
    private UnionUserInfo mUnionUserInfo;
    /**
     * Used only by uploadPay as access_token, whereas order creation takes its access token from
     * the PayInfo.
     */
    private String token;
    /**
     * Held softly, so the activity can be collected before the order response arrives. The
     * response handler reads it only at that point and reports a failure when it is gone.
     */
    private static SoftReference<Activity> mActivity;

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    private PayManager() {
    }

    public static PayManager getInstance() {
        if (mInstance == null) {
            mInstance = new PayManager();
        }
        return mInstance;
    }

    /**
     * 初始化,供外部调用
     */
    public void init(UnionUserInfo info, PayInfo payInfo) {
        this.mUnionUserInfo = info;
        this.mPayInfo = payInfo;
    }

    /** Tells the game's callback, when it gave one, that the payment failed. */
    private static void fail(UnionCallBack callBack, String msg) {
        if (callBack != null) {
            callBack.onFailure(msg);
        }
    }

    /**
     * 支付,供外部调用
     */
    public void pay(final Context act, PayInfo payInfo, int platform, final UnionCallBack callBack) {
        LogUtil.d("PayManager zkRestart, platform is = " + platform);
        // Stored before the activity check, so even a call that fails right away replaces the pay
        // info that getPaymentInfo returns.
        this.mPayInfo = payInfo;
        // The pay page and the weixin intent are opened from an activity.
        if (!(act instanceof Activity)) {
            fail(callBack, "支付失败");
            return;
        }
        // Static, so a newer pay call replaces the activity that a response to an earlier call
        // would use.
        mActivity = new SoftReference<>((Activity) act);
        Map<String, Object> params = getPayParams();
        PayHttpHelper.getInstance().requestOrder(params, new UnionCallBack<JSONObject>() {
            @Override
            public void onSuccess(final JSONObject jsonObject) {
                // If the activity has been collected, the order is reported as failed instead of
                // being shown.
                final Activity activity = mActivity.get();
                if (activity == null) {
                    fail(callBack, "支付失败");
                    return;
                }
                // The response may arrive off the main thread, while startActivity and Toast are
                // called from it here.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //发送给sdk支付的url
                        try {
                            String payUrl = jsonObject.getString("h5_pay_url");
                            if (payUrl.contains("weixin://")) {
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(payUrl));
                                    activity.startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // A failure to launch, such as when no app handles the scheme,
                                    // only shows a toast, and the caller's callback is not told.
                                    // On this path, as on the page path, only failures ever reach
                                    // callBack.
                                    Toast.makeText(activity, "请确认已安装微信", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                InvokeUi.invokePay(activity, null, null, payUrl);
                            }
                        } catch (JSONException e) {
                            LogUtil.d("server response h5_pay_url is error : " + e.toString());
                            e.printStackTrace();
                            // A response without an "h5_pay_url" string ends up here.
                            fail(callBack, "数据解释错误");
                        }
                    }
                });
            }

            @Override
            public void onFailure(String msg) {
                fail(callBack, msg);
            }
        });


    }

    /**
     * 请求支付的整体参数
     */
    public Map<String, Object> getPayParams() {
        // mPayInfo must already be set, or the first getter throws NullPointerException.
        Map<String, Object> payRequestParams = ServiceInfo.getServerPublicParams();
        payRequestParams.put("access_token", mPayInfo.getAccess_token());
        // The sign is computed before "order" is added, so getSign sees only the public params and
        // access_token.
        payRequestParams.put("sign", ServiceInfo.getSign(payRequestParams));

        // A TreeMap keeps the keys in alphabetical order, so the logged JSON starts with
        // callback_url, currency_code, extend, and so on.
        Map<String, Object> orderParams = new TreeMap<>();
        orderParams.put("out_trade_no", mPayInfo.getOutTradeNo());
        orderParams.put("callback_url", mPayInfo.getAsync_callback_url());
        // Numeric fields are sent as strings; for example, an amount of 600 becomes "600".
        // pay_type is turned into a string by appending "".
        orderParams.put("product_amount", String.valueOf(mPayInfo.getProduct_amount()));
        orderParams.put("product_desc", mPayInfo.getProduct_desc());
        orderParams.put("product_id", mPayInfo.getProduct_id());
        orderParams.put("product_name", mPayInfo.getProduct_name());
        orderParams.put("rate", String.valueOf(mPayInfo.getRate()));
        orderParams.put("role_id", mPayInfo.getRole_id());
        orderParams.put("role_name", mPayInfo.getRole_name());
        orderParams.put("total_charge", String.valueOf(mPayInfo.getTotal_charge()));
        orderParams.put("currency_code", mPayInfo.getCurrency_code());
        orderParams.put("server_id", mPayInfo.getServer_id());
        orderParams.put("pay_type", mPayInfo.getPay_type()+"");
        orderParams.put("extend", mPayInfo.getExtend());

        LogUtil.d("orderParams = " + new Gson().toJson(orderParams));
        payRequestParams.put("order", orderParams);
        return payRequestParams;
    }

    public UnionUserInfo getUnionUserInfo() {
        // Overwrites the app id and channel on the stored object on every call, and needs init to
        // have run first.
        mUnionUserInfo.setUnion_app_id(SdkInfo.getInstance().getAppId());
        mUnionUserInfo.setUnion_channel(SdkInfo.getInstance().getUnionChannel());
        LogUtil.d("getUnionUserInfo " + mUnionUserInfo);
        return mUnionUserInfo;
    }

    public PayInfo getPaymentInfo() {
        return mPayInfo;
    }

    public void uploadPay(Context context, final UnionCallBack unionCallBack) {
        final Application application = (Application) context.getApplicationContext();
        if (application == null) {
            LogUtil.d("application 为空");
            return;
        }
        // With no stored orders, no request is made and the callback is never called.
        List<String> out_trade_nos = OrderDao.getInstance(application).findAllOrderNo();
        if (out_trade_nos.isEmpty()) {
            return;
        }
        Map<String, Object> params = ServiceInfo.getServerPublicParams();
        params.put("access_token", getToken());
        params.put("sdk_tp", "toutiao");
        // The signature covers the public params, access_token and sdk_tp, because order_no_l and
        // extra are added only after signing.
        params = ServiceInfo.putSign(params);


        params.put("order_no_l", out_trade_nos);
        params.put("extra", DeviceInfo.getInstance().getExtraData());
        PayHttpHelper.getInstance().isNeedReport(params, new UnionCallBack<List<String>>() {
            @Override
            public void onSuccess(List<String> outTradeNos) {
                // update runs before the matching orders are read.
                OrderDao.getInstance(application).update();
                List<PayInfo> list = OrderDao.getInstance(application).findAll(outTradeNos);
                for (PayInfo payInfo : list) {
                    // The callback is called once for each stored order whose number the server
                    // returned.
                    unionCallBack.onSuccess(payInfo);
                }

                // Reported orders are removed so that a later upload does not send them again.
                OrderDao.getInstance(application).delete(outTradeNos);
            }

            // On failure nothing is removed, so the orders are sent again on the next upload.
            @Override
            public void onFailure(String msg) {

            }
        });
        // The request is asynchronous, so this log line runs before any response comes back.
        LogUtil.d(out_trade_nos.toString());
    }

}
