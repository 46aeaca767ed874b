package com.zk.standin.server;

import com.google.gson.JsonObject;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the account endpoints of the SDK's server (AccountHttpHelper, AccountManager,
 * CertifyIDTip): activation, login v2, update check, phone contact and real-name certification.
 * Answers are derived from the request. The SMS code "sent" for a phone is its last six digits.
 * Settings: "activate.fail", "login.v2.fail" answer the envelope's failure; "update.type" (0 none,
 * 1 forced, 2 optional; default 0); "contact.ask" asks for the phone-contact dialog;
 * "certify.open" asks for the real-name form.
 */
final class AccountEndpoints {
    private static final String API = "/api/v1/";

    private AccountEndpoints() {
    }

    static void register(StandInServer server) {
        // Reads app_id, ad_id, action_type, clientid.
        server.route(API + "game/activate", call -> {
            if (server.is("activate.fail") || call.str("app_id").isEmpty()) {
                return StandInServer.retFail("激活失败");
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("active_id", call.str("app_id") + "_" + call.str("ad_id") + "_" + id(call.str("clientid")));
            data.put("action_type", call.str("action_type"));
            return StandInServer.ret(data);
        });
        // Reads auth_type, app_id, auth_info (its user_id or uid, else the whole object).
        server.route(API + "user/login/v2", call -> {
            JsonObject auth = call.obj("auth_info");
            if (server.is("login.v2.fail") || auth.size() == 0) {
                return StandInServer.retFail("登录失败，授权信息无效");
            }
            String uid = auth.has("user_id") ? auth.get("user_id").getAsString()
                    : auth.has("uid") ? auth.get("uid").getAsString() : id(auth.toString());
            String userId = id(call.str("auth_type") + ":" + uid);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("user_id", userId);
            data.put("union_user_account", call.str("auth_type") + "_" + uid);
            data.put("authorize_code", "ac" + userId + "_" + call.str("app_id"));
            return StandInServer.ret(data);
        });
        // Reads app_id; the type comes from the setting "update.type".
        server.route(API + "game/update/check", call -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("type", Integer.parseInt(String.valueOf(server.settings.getOrDefault("update.type", 0))));
            data.put("tips", "发现新版本\\n修复已知问题");
            data.put("url", "https://download.gamesdk.example/" + call.str("app_id") + "/latest.apk");
            return StandInServer.ret(data);
        });
        // Reads access_token.
        server.route(API + "user/contact/config", call -> {
            if (call.str("access_token").isEmpty()) {
                return StandInServer.retFail("未登录");
            }
            return StandInServer.ret(one("popup", server.is("contact.ask") ? 1 : 0));
        });
        // Reads phone (11 digits, first 1), app_id, time.
        server.route(API + "user/sms/code", call -> {
            if (!call.str("phone").matches("1\\d{10}")) {
                return StandInServer.retFail("手机号格式错误");
            }
            Map<String, Object> data = one("phone", call.str("phone"));
            data.put("expire_in", 60);
            return StandInServer.ret(data);
        });
        // Reads access_token, contact_type, contact_number, verify_code (must be the number's last six digits).
        server.route(API + "user/contact/register", call -> {
            String number = call.str("contact_number");
            if (call.str("access_token").isEmpty()) {
                return StandInServer.retFail("未登录");
            }
            if (number.length() < 6 || !call.str("verify_code").equals(number.substring(number.length() - 6))) {
                return StandInServer.retFail("验证码错误");
            }
            Map<String, Object> data = one("contact_type", call.str("contact_type"));
            data.put("contact_number", number);
            return StandInServer.ret(data);
        });
        // Reads access_token.
        server.route(API + "user/certify/config", call -> {
            if (call.str("access_token").isEmpty()) {
                return StandInServer.retFail("未登录");
            }
            return StandInServer.ret(one("certify_open", server.is("certify.open") ? 1 : 0));
        });
        // Reads access_token, real_name, id_card (17 digits and a digit or X); adult from the birth year.
        server.route(API + "user/certify/submit", call -> {
            String idCard = call.str("id_card");
            if (call.str("real_name").isEmpty()) {
                return StandInServer.retFail("姓名不能为空");
            }
            if (!idCard.matches("\\d{17}[\\dXx]")) {
                return StandInServer.retFail("身份证号码格式错误");
            }
            int age = Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(idCard.substring(6, 10));
            Map<String, Object> data = one("certified", 1);
            data.put("adult", age >= 18 ? 1 : 0);
            return StandInServer.ret(data);
        });
    }

    /** A stable decimal id of the text. */
    static String id(String text) {
        return String.valueOf(text.hashCode() & 0x7fffffff);
    }

    static Map<String, Object> one(String key, Object value) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put(key, value);
        return map;
    }
}
