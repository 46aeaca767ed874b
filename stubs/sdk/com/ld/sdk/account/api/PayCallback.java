// Stand-in for the LD channel SDK (sign-in and billing), which cannot be had: the charge view's answer.
package com.ld.sdk.account.api;

/**
 * The answer of LdSdkManger.showChargeView.
 */
public interface PayCallback {
    void paySuccess(String orderId, String amount, String productId);

    void payFail(String msg);

    void payCancel();
}
