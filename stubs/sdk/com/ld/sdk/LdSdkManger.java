// Stand-in for the LD channel SDK (sign-in and billing), which cannot be had: the SDK's entry point,
// with exactly the members GalraTroLDChannelAPI calls plus the test hooks marked below.
package com.ld.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.ld.sdk.account.api.EnterGameCallBack;
import com.ld.sdk.account.api.ExitCallBack;
import com.ld.sdk.account.api.InitCallBack;
import com.ld.sdk.account.api.LoginCallBack;
import com.ld.sdk.account.api.PayCallback;

/**
 * The LD SDK stand-in: init needs a game id; sign-in succeeds for this device (uid from the Android
 * id, else the build fingerprint); the charge view answers unpaid unless a test called
 * {@link #setPaid}; the exit view asks the player (exit or continue); the float view and release
 * only keep their state.
 */
public class LdSdkManger {
    private static LdSdkManger sInstance;
    private static boolean sPaid;
    private LdInfo mInfo;
    private LdGameInfo mGameInfo;
    private boolean mFloatShown;
    private boolean mReleased;

    public static synchronized LdSdkManger getInstance() {
        if (sInstance == null) {
            sInstance = new LdSdkManger();
        }
        return sInstance;
    }

    /** Test hook: whether the charge view answers paid (true) or unpaid (false, the default). */
    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    public void init(Activity activity, LdInfo info, InitCallBack callBack) {
        if (info == null || TextUtils.isEmpty(info.gameId)) {
            callBack.onFail("gameId为空");
            return;
        }
        mInfo = info;
        mReleased = false;
        callBack.onSuccess();
    }

    public void showLoginView(Activity activity, LoginCallBack callBack) {
        String deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = Integer.toHexString(Build.FINGERPRINT.hashCode());
        }
        String ldUid = "ld" + deviceId;
        String gameId = mInfo == null ? "" : mInfo.gameId;
        callBack.loginSuccess(ldUid, gameId + "_" + ldUid, "ldtoken_" + ldUid);
    }

    public void showChargeView(Activity activity, LdPayInfo payInfo, PayCallback callBack) {
        if (sPaid) {
            callBack.paySuccess(payInfo.orderId, payInfo.amount, payInfo.productId);
        } else {
            callBack.payFail("未支付");
        }
    }

    public void showExitView(final Activity activity, final ExitCallBack callBack) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setMessage("确定要退出游戏吗？")
                        .setCancelable(false)
                        .setPositiveButton("退出游戏", (dialog, which) -> callBack.onResult(0, "退出游戏"))
                        .setNegativeButton("继续游戏", (dialog, which) -> callBack.onResult(1, "继续游戏"))
                        .show();
            }
        });
    }

    public void DoRelease(Activity activity) {
        mReleased = true;
        mFloatShown = false;
    }

    public void showFloatView(Activity activity) {
        mFloatShown = true;
    }

    public void hideFlowView(Activity activity) {
        mFloatShown = false;
    }

    public void enterGame(Activity activity, LdGameInfo gameInfo, EnterGameCallBack callBack) {
        mGameInfo = gameInfo;
        callBack.onResult(0, "success");
    }

    /** Test hook: whether the float view is showing. */
    public boolean isFloatShown() {
        return mFloatShown;
    }

    /** Test hook: whether DoRelease ran since the last init. */
    public boolean isReleased() {
        return mReleased;
    }

    /** Test hook: the role last given to enterGame, or null. */
    public LdGameInfo getGameInfo() {
        return mGameInfo;
    }
}
