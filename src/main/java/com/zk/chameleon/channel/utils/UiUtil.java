/*
 * Static UI helpers. The progress dialog is one static instance shared by every activity: it is
 * created and cleared only on the UI thread, which keeps show and hide in call order. Toasts go
 * through a main-looper Handler, so background threads can call them.
 */
package com.zk.chameleon.channel.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.zk.chameleon.channel.res.UIManager;

/**
 * UI helpers of the SDK: the blocking progress dialog, toasts from any thread, dp to px, base64
 * images and the clipboard.
 */
public class UiUtil {
    /**
     * Holds the activity it was built on until hidden, so every show needs a matching hide before
     * that activity finishes.
     */
    private static Dialog sProgressDialog;

    protected UiUtil() {
    }

    /**
     * Shows the progress dialog (layout and style zk_dialog_loading) over the activity; a dialog
     * already showing is kept.
     */
    public static void showProgressDialogOnUiThread(final Activity activity) {
        // The null check runs on the UI thread, so two show calls in a row still build only one
        // dialog.
        activity.runOnUiThread(() -> {
            if (sProgressDialog != null) {
                return;
            }
            // Both the style and the layout named zk_dialog_loading must exist; an id of 0 makes
            // setContentView fail.
            sProgressDialog = new Dialog(activity, UIManager.getStyle(activity, "zk_dialog_loading"));
            sProgressDialog.setContentView(UIManager.getLayout(activity, "zk_dialog_loading"));
            // Back and touch-outside cannot close it, so only a hide call removes it.
            sProgressDialog.setCancelable(false);
            sProgressDialog.show();
        });
    }

    /**
     * Closes the progress dialog; may be called from any thread.
     */
    public static void hideProgressDialog(Activity activity) {
        // Same as hideProgressDialogOnUiThread; both names do the same thing.
        hideProgressDialogOnUiThread(activity);
    }

    public static void hideProgressDialogOnUiThread(Activity activity) {
        activity.runOnUiThread(() -> {
            // The null check makes an extra hide, or a hide with nothing showing, do nothing.
            if (sProgressDialog != null) {
                sProgressDialog.dismiss();
                sProgressDialog = null;
            }
        });
    }

    public static void showShortToastOnUiThread(Context context, String msg) {
        toast(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showLongToastOnUiThread(Context context, String msg) {
        toast(context, msg, Toast.LENGTH_LONG);
    }

    private static void toast(final Context context, final String msg, final int duration) {
        // Toasts need a Looper thread, so posting to the main looper lets worker threads call
        // these helpers.
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, msg, duration).show());
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to nearest: 10 dp at density 2.75 gives 27.5 + 0.5 =
        // 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The image in raw base64 text as a drawable; null for empty text or data that is no image.
     */
    public static Drawable base64ToDrawable(String rawBase64) {
        if (TextUtils.isEmpty(rawBase64)) {
            return null;
        }
        try {
            // Base64.DEFAULT accepts line breaks. Text that is not base64 throws
            // IllegalArgumentException, which the catch turns into null.
            byte[] bytes = Base64.decode(rawBase64, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            // decodeByteArray returns null for bytes that are not an image. System resources set
            // the drawable's density, not the app's.
            return bitmap == null ? null : new BitmapDrawable(Resources.getSystem(), bitmap);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Copies the text to the clipboard.
     */
    public static void cope(Context context, String text) {
        // The clip label is "text"; an existing clip is replaced.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
