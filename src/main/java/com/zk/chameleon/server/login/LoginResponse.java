/*
 * Field names match the JSON keys exactly because Gson maps by field name by default. A key
 * missing from the answer leaves its field null, and the getters return it as is.
 */
package com.zk.chameleon.server.login;

/**
 * The "data" of the union server's login answer (parsed with Gson).
 */
public class LoginResponse {
    private String authorize_code;
    private String union_user_account;
    private String user_id;

    public String getAuthorizeCode() {
        return authorize_code;
    }

    public String getUnionUserAccount() {
        return union_user_account;
    }

    public String getUser_id() {
        return user_id;
    }
}
