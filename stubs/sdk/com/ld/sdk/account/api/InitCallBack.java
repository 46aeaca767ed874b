// Stand-in for the LD channel SDK (sign-in and billing), which cannot be had: the init answer.
package com.ld.sdk.account.api;

/**
 * The answer of LdSdkManger.init.
 */
public interface InitCallBack {
    void onSuccess();

    void onFail(String msg);
}
