/*
 * Plain holder for the channel's view of the user; ZKEventAnalysisCenter reads only its user id
 * when it adds user fields to a request.
 */
package com.zk.chameleon.channel;

/**
 * The logged-in user as the channel sees it: user id, account, access token and VIP flag.
 */
public class ZKChannelUserInfo {
    private String userId;
    private String userAccount;
    /**
     * Kept apart from the token set through ZKEventAnalysisCenter.setAccessToken, which is the one
     * requests send.
     */
    private String accesstoken;
    private boolean vip;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public String getAccesstoken() {
        return accesstoken;
    }

    public void setAccesstoken(String accesstoken) {
        this.accesstoken = accesstoken;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }
}
