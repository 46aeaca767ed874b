// Stand-in for the LD channel SDK (sign-in and billing), which cannot be had: one order for the charge view.
package com.ld.sdk;

/**
 * One order for {@link LdSdkManger#showChargeView}; amount is in fen, as text.
 */
public class LdPayInfo {
    public String orderId;
    public String amount;
    public String productId;
    public String productDesc;
    public String productName;
    public String roleId;
    public String roleName;
    public String serverId;
    public String serverName;
}
