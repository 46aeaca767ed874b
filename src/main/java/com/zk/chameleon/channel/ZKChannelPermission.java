/*
 * Wraps PermissionUtil for a single permission prompt and folds its listener into a numeric result
 * for the caller's task. It always uses the once-per-process strategy, so a permission already
 * asked for in this process is reported refused without a second prompt.
 */
package com.zk.chameleon.channel;

import android.Manifest;
import android.app.Activity;
import android.text.TextUtils;

import com.welrilio.permission.AbsPermissionListener;
import com.welrilio.permission.PermissionUtil;
import com.welrilio.permission.RequestStrategy;

/**
 * Asks the player for a runtime permission the SDK needs and reports the answer to a task:
 * doTask(0) when granted, doTask(-1) when refused.
 */
public class ZKChannelPermission {
    private static final int REQUEST_CODE = 10086;

    public interface CallBackTask {
        void doTask(int code);
    }

    /**
     * @param permission the permission to ask for; empty means READ_PHONE_STATE, the one the
     *                   device data (DeviceInfo's "init_with_imei" checks) needs
     */
    public static void requestPermission(Activity activity, final CallBackTask callBackTask, String permission) {
        String wanted = TextUtils.isEmpty(permission) ? Manifest.permission.READ_PHONE_STATE : permission;
        // A new PermissionUtil is built on each call, and both callbacks ignore the echoed code
        // and permission, so the task learns only yes or no. A permission already granted calls
        // doTask(0) at once, before this method returns.
        new PermissionUtil.Builder().strategy(RequestStrategy.ONCSPASS).with(activity).setListener(new AbsPermissionListener() {
            @Override
            public void onGrantedPermission(int requestCode, String permission) {
                callBackTask.doTask(0);
            }

            @Override
            public void onDeniedPermission(int requestCode, String permission) {
                callBackTask.doTask(-1);
            }
        }).build().requestPermission(REQUEST_CODE, wanted);
    }
}
