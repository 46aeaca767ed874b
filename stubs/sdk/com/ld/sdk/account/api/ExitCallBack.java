// Stand-in for the LD channel SDK (sign-in and billing), which cannot be had: the exit view's answer.
package com.ld.sdk.account.api;

/**
 * The answer of LdSdkManger.showExitView: code 0 = the player chose exit, 1 = continue.
 */
public interface ExitCallBack {
    void onResult(int code, String msg);
}
