package com.zk.standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the channel endpoints of the SDK's servers: the union's order audit check, the pay
 * host's payments, the ares order/init, the union role reports and the demo channel's authorize.
 * Settings: "audit.fail", "payments.fail", "order.init.fail", "authorize.fail" pick the failure
 * answer; "payments.weixin" answers a weixin:// pay URL.
 */
final class ChannelEndpoints {

    private ChannelEndpoints() {
    }

    static void register(StandInServer server) {
        // UnionSDK.orderAuditCheck: the price to charge is the selling price.
        server.route("/api/v1/order/audit/check", call -> server.is("audit.fail")
                ? StandInServer.retFail("订单审核未通过")
                : StandInServer.ret(map("real_price", call.num("sell_price"))));
        // PayHttpHelper.pay / requestOrder: the order number comes from the order's out_trade_no.
        server.route("/payments", call -> {
            if (server.is("payments.fail")) {
                return StandInServer.stateFail("下单失败");
            }
            String orderNo = "zk" + text(call.obj("order"), "out_trade_no");
            String payUrl = server.is("payments.weixin")
                    ? "weixin://wxpay/bizpayurl?pr=" + orderNo
                    : "https://payapi.gamesdk.example/h5pay?order_no=" + orderNo;
            return StandInServer.state(map("order_no", orderNo, "h5_pay_url", payUrl));
        });
        // PayHttpHelper.payV2.
        server.route("/api/v1/order/init", call -> {
            if (server.is("order.init.fail")) {
                return StandInServer.retFail("下单失败");
            }
            String orderNo = "zk" + call.str("out_trade_no");
            return StandInServer.ret(map("order_no", orderNo,
                    "notify_url", "https://payapi.gamesdk.example/notify?order_no=" + orderNo));
        });
        // RoleManager: role login (create / enter) and level-up.
        server.route("/api/v1/union/role/login", ChannelEndpoints::role);
        server.route("/api/v1/union/role/level", ChannelEndpoints::role);
        // DemoSdk.login.
        server.route("/authorize", call -> server.is("authorize.fail")
                ? StandInServer.stateFail("账号或密码错误")
                : StandInServer.state(map("authorize_code", "code_" + call.str("login_username"))));
    }

    private static Object role(StandInServer.Call call) {
        if (call.str("access_token").isEmpty()) {
            return StandInServer.retFail("access_token为空");
        }
        return StandInServer.ret(map("ogame_id", call.num("ogame_id"), "role_id", text(call.obj("role"), "role_id_s")));
    }

    /** A value of a nested object as text, "" when absent. */
    private static String text(JsonObject object, String key) {
        JsonElement e = object.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }
}
