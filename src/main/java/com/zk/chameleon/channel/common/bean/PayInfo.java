/*
 * Plain data object with one getter and one setter per field. The pay flow fills it through the
 * setters, and toString turns it into JSON. The int fields default to 0 and the String fields to
 * null until something sets them. Nothing here checks the values or makes two fields agree, such
 * as total_charge against product_amount.
 */
package com.zk.chameleon.channel.common.bean;

import com.google.gson.Gson;

/**
 * One order of the union pay flow (also a row of the stored orders). Amounts are in fen;
 * setOut_trade_no and getOutTradeNo are the same field.
 */
public class PayInfo {
    private String out_trade_no;
    /**
     * Read as fen: 600 here is 6.00 in the order's currency.
     */
    private int total_charge;
    private String access_token;
    private String async_callback_url;
    private String product_id;
    private String product_name;
    private int product_amount;
    private String product_desc;
    private int rate;
    private String role_id;
    private String role_name;
    private String role_level;
    private String server_id;
    private String server_name;
    private String extend;
    private String currency_code;
    private int balance;
    private String vipLevel;
    private String unionName;
    private String pay_type;

    /**
     * Bean introspection sees property "outTradeNo" from this getter and "out_trade_no" from the
     * setter, so tools that pair getters with setters treat them as two properties; Gson works on
     * fields and is not affected.
     */
    public String getOutTradeNo() {
        return out_trade_no;
    }

    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    public int getTotal_charge() {
        return total_charge;
    }

    public void setTotal_charge(int total_charge) {
        this.total_charge = total_charge;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getAsync_callback_url() {
        return async_callback_url;
    }

    public void setAsync_callback_url(String async_callback_url) {
        this.async_callback_url = async_callback_url;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public int getProduct_amount() {
        return product_amount;
    }

    public void setProduct_amount(int product_amount) {
        this.product_amount = product_amount;
    }

    public String getProduct_desc() {
        return product_desc;
    }

    public void setProduct_desc(String product_desc) {
        this.product_desc = product_desc;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public String getRole_id() {
        return role_id;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public String getRole_name() {
        return role_name;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    /**
     * This class has no setter for role_level, so the field stays null unless something writes the
     * field directly, for example Gson's fromJson.
     */
    public String getRole_level() {
        return role_level;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public String getServer_name() {
        return server_name;
    }

    public void setServer_name(String server_name) {
        this.server_name = server_name;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public String getCurrency_code() {
        return currency_code;
    }

    public void setCurrency_code(String currency_code) {
        this.currency_code = currency_code;
    }

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getUnionName() {
        return unionName;
    }

    public void setUnionName(String unionName) {
        this.unionName = unionName;
    }

    /**
     * Same as role_level: no setter here, so pay_type is null unless filled at field level.
     */
    public String getPay_type() {
        return pay_type;
    }

    @Override
    public String toString() {
        // Gson names keys after the fields (out_trade_no, total_charge…) and by default leaves out
        // null fields, while int fields always appear; an order with only out_trade_no "A1" and
        // total_charge 600 also shows product_amount, rate and balance as 0.
        return new Gson().toJson(this);
    }
}
