package com.zk.standin.server;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the launch endpoints of the SDK's servers: the agreement texts (ProtocolActivity's
 * and ZKChannelInterface's hosts, one path) and the review (提审) audit switch.
 * Settings: "agreement.hide" answers show=false; "agreement.fail" drops the connection (the launch
 * screen's network failure); "audit.review" turns review mode on; "audit.screen_mode" (a number,
 * default 2 = landscape) is the review game's orientation.
 */
final class LaunchEndpoints {

    private LaunchEndpoints() {
    }

    static void register(StandInServer server) {
        server.route("/api/v1/agreement/get", call -> {
            if (server.is("agreement.fail")) {
                throw new IOException("agreement.fail");
            }
            String query = "?game_id=" + call.str("game_id") + "&ad_id=" + call.str("ad_id");
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("main_title", "用户协议与隐私政策");
            data.put("main_content", "欢迎来到游戏！请阅读<a href=\"https://agreement.example/user.html" + query
                    + "\">《用户协议》</a>与<a href=\"https://agreement.example/privacy.html" + query
                    + "\">《隐私政策》</a>，点击“同意”即表示您已阅读并同意。");
            data.put("agree_button", "同意");
            data.put("disagree_button", "不同意");
            data.put("confirm_content", "您需要同意《用户协议》与《隐私政策》才能继续游戏。");
            data.put("review_button", "再看看");
            data.put("exit_button", "退出游戏");
            data.put("show", !server.is("agreement.hide"));
            return StandInServer.ret(data);
        });
        // TsServerManager.tsControl: review on answers the review game's entry point.
        server.route("/api/v1/game/audit/get", call -> {
            Object mode = server.settings.get("audit.screen_mode");
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("entry_point", server.is("audit.review")
                    ? "https://h5.game-portal.example/review/index.html?game_id=" + call.str("game_id")
                            + "&ad_id=" + call.str("ad_id")
                    : "");
            data.put("screen_mode", mode == null ? 2 : mode);
            return StandInServer.ret(data);
        });
    }
}
