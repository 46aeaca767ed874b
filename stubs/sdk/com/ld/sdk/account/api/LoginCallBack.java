// Stand-in for the LD channel SDK (sign-in and billing), which cannot be had: the sign-in events.
package com.ld.sdk.account.api;

/**
 * The events of LdSdkManger.showLoginView.
 */
public interface LoginCallBack {
    void loginSuccess(String ldUid, String gameUid, String accessToken);

    void accountCancellation();

    void loginFail(String msg);

    void loginLogout();

    void exitGame();
}
