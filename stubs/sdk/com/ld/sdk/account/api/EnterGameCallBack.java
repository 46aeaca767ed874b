// Stand-in for the LD channel SDK (sign-in and billing), which cannot be had: the enterGame answer.
package com.ld.sdk.account.api;

/**
 * The answer of LdSdkManger.enterGame: code 0 = success.
 */
public interface EnterGameCallBack {
    void onResult(int code, String msg);
}
