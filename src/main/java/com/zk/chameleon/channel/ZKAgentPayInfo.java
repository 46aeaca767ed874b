/*
 * Holds one purchase order in write-only fields; toString serializes them with Gson under their
 * snake_case names, and that JSON is what the order server and plugins receive.
 */
package com.zk.chameleon.channel;

import com.google.gson.Gson;

/**
 * The order the game asks to buy, as sent to the order server and handed to plugins. Prices are in
 * fen; coin is the number of goods.
 */
public class ZKAgentPayInfo {
    /**
     * Field names are the JSON keys Gson writes, so renaming a field changes what the server
     * receives.
     */
    private String out_trade_no;
    private String role_name;
    private String role_id;
    private int coin;
    private String server_name;
    private String product_id;
    /**
     * An order of 6.00 yuan is set here as 600.
     */
    private int total_fee;
    private String server_id;
    private String role_level;
    private String extend;
    private String product_desc;
    private String product_name;
    private String notify_url;

    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public void setServer_name(String server_name) {
        this.server_name = server_name;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public void setTotal_fee(int total_fee) {
        this.total_fee = total_fee;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public void setRole_level(String role_level) {
        this.role_level = role_level;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public void setProduct_desc(String product_desc) {
        this.product_desc = product_desc;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public void setNotify_url(String notify_url) {
        this.notify_url = notify_url;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
