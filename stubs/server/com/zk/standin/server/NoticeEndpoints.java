package com.zk.standin.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the notice server: the role's notice list, the voucher activity, notice event reports
 * (impression/click, recorded by the server's call log) and the red-package record. Items are built
 * from the request's token and role; pictures are base64 PNGs of one colour made here.
 * Settings: "notice.types" (e.g. "1,3"; default "1") picks the notice types handed out;
 * "notice.<key>" or "notice.<type>.<key>" replaces a key of the items (e.g. "notice.pop_num" -> 3);
 * "notice.fail" answers the list with a failure; "notice.voucher" (true) hands out a voucher
 * activity, "voucher.<key>" replaces its keys; "redpackage.fail" answers the record with state 0.
 */
final class NoticeEndpoints {

    private static final String HOST = "https://ares.gamesdk.example";

    private NoticeEndpoints() {
    }

    static void register(StandInServer server) {
        server.route("/api/v1/notice/list", call -> {
            if (server.is("notice.fail") || call.str("access_token").isEmpty()) {
                return StandInServer.retFail("公告获取失败");
            }
            List<Object> list = new ArrayList<>();
            for (String type : String.valueOf(server.settings.getOrDefault("notice.types", "1")).split(",")) {
                list.add(notice(server, call, Integer.parseInt(type.trim())));
            }
            return StandInServer.ret(list);
        });
        server.route("/api/v1/notice/voucher", call -> {
            if (!server.is("notice.voucher")) {
                return StandInServer.ret(null);
            }
            String token = call.str("access_token");
            Map<String, Object> voucher = new LinkedHashMap<>();
            voucher.put("notice_id", 900000 + Math.floorMod(token.hashCode(), 100000));
            voucher.put("notice_type", 3);
            voucher.put("bg_image", png(0xFFCC00, 160, 100));
            voucher.put("redirect_type", 2);
            voucher.put("redirect_link", HOST + "/voucher?access_token=" + token);
            voucher.put("is_forbidden_screenshot", false);
            override(server, voucher, "voucher.");
            return StandInServer.ret(voucher);
        });
        server.route("/api/v1/notice/report", call -> {
            Map<String, Object> echo = new LinkedHashMap<>();
            echo.put("notice_id", call.num("notice_id"));
            echo.put("notice_type", call.num("notice_type"));
            echo.put("type", call.num("type"));
            return StandInServer.ret(echo);
        });
        server.route("/cms/redact/v2/real/record", call -> {
            if (server.is("redpackage.fail")) {
                return StandInServer.stateFail("暂无记录");
            }
            String appId = call.query.getOrDefault("app_id", "");
            Map<String, Object> record = new LinkedHashMap<>();
            record.put("id", "rp_" + appId + "_1");
            record.put("amount", 100 + Math.floorMod(appId.hashCode(), 900));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("app_id", appId);
            data.put("list", Collections.singletonList(record));
            return StandInServer.state(data);
        });
    }

    /** One notice of the given type for the request's token and role, with every key the notice classes read. */
    private static Map<String, Object> notice(StandInServer server, StandInServer.Call call, int type) throws IOException {
        String token = call.str("access_token");
        int id = type * 1000 + Math.floorMod((token + call.str("role_id")).hashCode(), 1000);
        Map<String, Object> n = new LinkedHashMap<>();
        n.put("notice_id", id);
        n.put("notice_type", type);
        n.put("content", "公告" + id + "：" + call.str("role_name") + "，欢迎来到" + call.str("server_id") + "服");
        n.put("pop_delay_time", 0);
        n.put("pop_interval", 1);
        n.put("pop_num", 1);
        n.put("pop_type", 1);
        n.put("duration", 1);
        n.put("bg_image", png(0x3366CC, 160, 100));
        n.put("redirect_type", 1);
        n.put("redirect_link", HOST + "/notice/" + id + "?access_token=" + token);
        n.put("is_forbidden_screenshot", false);
        n.put("horse_bk_length", 320);
        n.put("horse_bk_height", 40);
        n.put("horse_word_size", 14);
        n.put("switch_minimize", 1);
        n.put("btn_image_url", png(0x33AA33, 32, 32));
        n.put("close_btn_image_url", png(0xCC3333, 32, 32));
        n.put("minimize_image_url", png(0xFF8800, 48, 48));
        n.put("screen_orientation", 0);
        n.put("icon_length", 48);
        n.put("icon_height", 48);
        n.put("icon_position_x", 20);
        n.put("icon_position_y", 120);
        override(server, n, "notice.");
        override(server, n, "notice." + type + ".");
        return n;
    }

    /** Replaces the item's keys named by settings "<prefix><key>". */
    private static void override(StandInServer server, Map<String, Object> item, String prefix) {
        for (Map.Entry<String, Object> e : server.settings.entrySet()) {
            String key = e.getKey().startsWith(prefix) ? e.getKey().substring(prefix.length()) : null;
            if (key != null && item.containsKey(key)) {
                item.put(key, e.getValue());
            }
        }
    }

    /** Base64 of a PNG of one colour. */
    static String png(int rgb, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, rgb);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }
}
