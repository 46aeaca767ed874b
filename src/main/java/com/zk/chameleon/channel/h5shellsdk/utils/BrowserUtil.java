/*
 * Hands a URL to whatever app handles ACTION_VIEW for it, usually the browser.
 */
package com.zk.chameleon.channel.h5shellsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a link from the H5 page in the device's browser.
 */
public class BrowserUtil {

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK throws,
        // so application or service contexts get the flag.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // With no app able to open the URI, startActivity throws ActivityNotFoundException and
        // this method lets it through.
        context.startActivity(intent);
    }
}
