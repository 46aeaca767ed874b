/*
 * Thin entry point so H5 shell code gets its loading dialog without depending on the review screen
 * class.
 */
package com.zk.chameleon.channel.h5shellsdk.utils;

import android.app.Dialog;
import android.content.Context;

import com.zk.chameleon.ts.H5TsServerGameActivity;

/**
 * The H5 shell's loading dialog (layout zk_dialog_h5_loading, style h5_loading_dialog); the review
 * screen already builds the same dialog, so this hands on to it.
 */
public class DialogUtil {

    /**
     * @param cancel 为 true 时窗口半透明（对话框始终不可取消）
     * @param msg    提示语，为空时只显示进度圈
     */
    public static Dialog createDialog(Context context, boolean cancel, String msg) {
        // The dialog comes back unshown or shown as H5TsServerGameActivity.createDialog decides;
        // this adds nothing.
        return H5TsServerGameActivity.createDialog(context, cancel, msg);
    }
}
