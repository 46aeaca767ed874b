/*
 * Takes the multi-open count that the emulator broadcasts and stores it in LdApiManager for later
 * reports.
 */
package com.ld.analytics.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the emulator's multi-open count (LdAnalyticsSdkMgr names this receiver in the system
 * property com.ld.get_current_multi_count) and keeps it in LdApiManager, which reports it as
 * mnq_current_multi_count. The count comes as the String extra "current_multi_count".
 */
public class MnqCommReceiver extends BroadcastReceiver {
    private static final String EXTRA_COUNT = "current_multi_count";

    @Override
    public void onReceive(Context context, Intent intent) {
        String count = intent.getStringExtra(EXTRA_COUNT);
        LdLogUtils.d("current multi count = " + count);
        // A broadcast without the extra leaves the stored count as it was, rather than clearing
        // it.
        if (count != null) {
            LdApiManager.getInstance().setCurrentMultiCount(count);
        }
    }
}
