package com.zk.standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the report endpoints of the SDK's servers: the stored-order report (PayHttpHelper
 * isNeedReport / checkOrder), the pay host's config (isPurchase), the order sign (payOrderToSign)
 * and the analytics batch upload.
 * Settings: "order.report.fail", "purchase.fail", "order.sign.fail" answer the envelope's failure;
 * "order.report.busy", "purchase.busy", "order.sign.busy" answer HTTP 503; "purchase.off" answers
 * the purchase switch off.
 */
final class ReportEndpoints {

    private ReportEndpoints() {
    }

    static void register(StandInServer server) {
        // Picks (1) each order number of order_no_l (a list, or text split at ",") that ends in an
        // odd digit; every other number answers 0.
        server.route("/event/v1.0/pay", call -> {
            if (server.is("order.report.busy")) {
                return busy();
            }
            if (server.is("order.report.fail")) {
                return StandInServer.stateFail("订单查询失败");
            }
            Map<String, Object> picks = new LinkedHashMap<>();
            JsonElement list = call.body.get("order_no_l");
            if (list != null && list.isJsonArray()) {
                for (JsonElement orderNo : list.getAsJsonArray()) {
                    picks.put(orderNo.getAsString(), picked(orderNo.getAsString()));
                }
            } else {
                for (String orderNo : call.str("order_no_l").split(",")) {
                    if (!orderNo.isEmpty()) {
                        picks.put(orderNo, picked(orderNo));
                    }
                }
            }
            return StandInServer.state(picks);
        });
        // The switch named by the query's _action (az_purchase): on unless "purchase.off".
        server.route("/config", call -> {
            if (server.is("purchase.busy")) {
                return busy();
            }
            if (server.is("purchase.fail")) {
                return StandInServer.stateFail("配置获取失败");
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put(call.query.getOrDefault("_action", "az_purchase"), server.is("purchase.off") ? 0 : 1);
            return StandInServer.state(data);
        });
        // The sign: md5 of the request's "k=v" pairs sorted by key, joined by "&".
        server.route("/api/v1/order/sign/ksGame", call -> {
            if (server.is("order.sign.busy")) {
                return busy();
            }
            if (server.is("order.sign.fail")) {
                return StandInServer.retFail("签名失败");
            }
            StringBuilder text = new StringBuilder();
            for (String key : new TreeMap<>(call.body.asMap()).keySet()) {
                text.append(text.length() > 0 ? "&" : "").append(key).append('=').append(call.str(key));
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("sign", md5(text.toString()));
            return StandInServer.ret(data);
        });
        // The analytics batch: kept with the call (server.calls); answers how many events came.
        server.route("/collection/upload", call -> {
            JsonElement data = call.body.get("data");
            Map<String, Object> count = new LinkedHashMap<>();
            count.put("count", data != null && data.isJsonArray() ? ((JsonArray) data).size() : 0);
            return StandInServer.state(count);
        });
    }

    private static int picked(String orderNo) {
        char last = orderNo.isEmpty() ? '0' : orderNo.charAt(orderNo.length() - 1);
        return Character.isDigit(last) && (last - '0') % 2 == 1 ? 1 : 0;
    }

    private static StandInServer.Reply busy() {
        return new StandInServer.Reply(503, StandInServer.stateFail("busy"));
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
