package com.zk.standin.server;

import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Stand-in for the publishing server ZKEventAnalysisCenter talks to: init, the login code
 * exchange, login without code, order creation, role reports and the text check. Answers are
 * derived from the request.
 * Settings: "fx.login.fail" and "order.fail" answer the envelope's failure; "order.discount" (a
 * percentage, default 0) lowers real_price below the order's total.
 */
final class EventEndpoints {
    private static final String FX = "/api/v1/fx/";
    private static final String[] SENSITIVE = {"敏感词", "外挂", "badword"};

    private EventEndpoints() {
    }

    static void register(StandInServer server) {
        // Reads game_id, package_id, channel_id.
        server.route(FX + "init", call -> {
            if (call.str("game_id").isEmpty() || call.str("package_id").isEmpty() || call.str("channel_id").isEmpty()) {
                return StandInServer.retFail("渠道信息为空");
            }
            return StandInServer.ret(ids(call));
        });
        // Reads code, app_id, game_id (extra is kept as sent).
        server.route(FX + "login", call -> {
            String code = call.str("code");
            if (server.is("fx.login.fail") || code.isEmpty()) {
                return StandInServer.retFail("登录失败");
            }
            String userId = "zk_" + AccountEndpoints.id(call.str("game_id") + ":" + code);
            Map<String, Object> data = AccountEndpoints.one("user_id", userId);
            data.put("user_name", "zk_" + code);
            data.put("access_token", "at_" + userId + "_" + call.str("app_id"));
            data.put("cp_userID", "cp_" + userId);
            data.put("cp_sessionID", "cs_" + code);
            return StandInServer.ret(data);
        });
        // Reads login_info (its user_id or uid, else the whole object).
        server.route(FX + "login/channel", call -> {
            JsonObject info = call.obj("login_info");
            if (server.is("fx.login.fail") || info.size() == 0) {
                return StandInServer.retFail("登录失败");
            }
            String key = info.has("user_id") ? info.get("user_id").getAsString()
                    : info.has("uid") ? info.get("uid").getAsString() : AccountEndpoints.id(info.toString());
            Map<String, Object> data = AccountEndpoints.one("cp_userID", "cp_" + key);
            data.put("cp_sessionID", "cs_" + key);
            return StandInServer.ret(data);
        });
        // Reads order.total_fee, order.out_trade_no, access_token.
        server.route(FX + "order/create", call -> {
            JsonObject order = call.obj("order");
            long total = order.has("total_fee") ? order.get("total_fee").getAsLong() : 0;
            if (server.is("order.fail") || total <= 0) {
                return StandInServer.retFail("订单创建失败");
            }
            long discount = Long.parseLong(String.valueOf(server.settings.getOrDefault("order.discount", 0)));
            String tradeNo = order.has("out_trade_no") ? order.get("out_trade_no").getAsString() : "";
            String orderNo = "fx" + AccountEndpoints.id(tradeNo + ":" + call.str("access_token")) + "_" + total;
            Map<String, Object> data = AccountEndpoints.one("order_no", orderNo);
            data.put("callback_url", "https://ares.gamesdk.example/api/v1/fx/order/notify?order_no=" + orderNo);
            data.put("real_price", total * (100 - discount) / 100);
            return StandInServer.ret(data);
        });
        // Each reads game_id, package_id, channel_id, server_id and its own fields; echoes them.
        for (String report : new String[]{"role/upload", "role/enter_login_server", "role/enter_server"}) {
            server.route(FX + report, call -> {
                Map<String, Object> data = ids(call);
                data.put("server_id", call.str("server_id"));
                data.put("role_id", call.obj("role").has("role_id") ? call.obj("role").get("role_id").getAsString() : "");
                return StandInServer.ret(data);
            });
        }
        // Reads type, content: pass 0 when it holds a sensitive word, which "filtered" masks.
        server.route(FX + "text/detect", call -> {
            String content = call.str("content");
            if (content.isEmpty()) {
                return StandInServer.retFail("内容为空");
            }
            String filtered = content;
            for (String word : SENSITIVE) {
                filtered = filtered.replace(word, word.replaceAll(".", "*"));
            }
            Map<String, Object> data = AccountEndpoints.one("type", call.num("type"));
            data.put("content", content);
            data.put("pass", filtered.equals(content) ? 1 : 0);
            data.put("filtered", filtered);
            return StandInServer.ret(data);
        });
    }

    private static Map<String, Object> ids(StandInServer.Call call) {
        Map<String, Object> data = AccountEndpoints.one("game_id", call.str("game_id"));
        data.put("package_id", call.str("package_id"));
        data.put("channel_id", call.str("channel_id"));
        return data;
    }
}
