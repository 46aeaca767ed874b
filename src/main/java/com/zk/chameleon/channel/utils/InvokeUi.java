/*
 * Launches OpenLinkActivity with the pay URL and returns at once.
 */
package com.zk.chameleon.channel.utils;

import android.app.Activity;
import android.content.Intent;

import com.zk.chameleon.channel.common.bean.PayInfo;
import com.zk.chameleon.interfaces.UnionCallBack;
import com.zk.chameleon.ui.h5.OpenLinkActivity;

/**
 * Opens the SDK's own pages for the channel code; here the H5 pay page.
 */
public class InvokeUi {

    /**
     * Shows the pay page at payUrl in OpenLinkActivity (extra "link_url"). The page reports nothing
     * back, so payInfo and callBack are not read (PayManager passes null for both).
     */
    public static void invokePay(Activity activity, PayInfo payInfo, UnionCallBack callBack, String payUrl) {
        LogUtil.d("invokePay:" + payUrl);
        Intent intent = new Intent(activity, OpenLinkActivity.class);
        intent.putExtra("link_url", payUrl);
        // Started from the caller's activity, so no NEW_TASK flag is needed.
        activity.startActivity(intent);
    }
}
