/*
 * Holds the state the SDK's dialogs share. mContext is resolved in onCreate, subclasses fill
 * rootView, and width and height are applied to the window in onStart once the dialog exists.
 * Because width and height default to 0, a subclass that sets neither gets wrap-content in both
 * directions.
 */
package com.zk.chameleon.ui.dialog;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.zk.chameleon.channel.utils.UiUtil;

/**
 * Base of the SDK's dialogs: the context they inflate with (the hosting activity unless
 * setContext gave one), their root view, and a window size in dp set in onStart (0 = wrap).
 */
public abstract class BaseDialogFragment extends DialogFragment {
    protected Context mContext;
    protected View rootView;
    protected int width;
    protected int height;

    public void setContext(Context context) {
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A context given through setContext before creation wins; otherwise the hosting activity
        // is used.
        if (mContext == null) {
            mContext = getActivity();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog is null when the fragment is used as a plain fragment rather than as a dialog.
        // Then no size is applied.
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            window.setLayout(size(width), size(height));
        }
    }

    private int size(int dp) {
        // Example: width 300 becomes dp2px(300) pixels, while 0 becomes WRAP_CONTENT.
        return dp == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : UiUtil.dp2px(mContext, dp);
    }
}
