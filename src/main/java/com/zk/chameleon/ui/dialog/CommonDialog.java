/*
 * Texts and the callback are set through setters before showing and applied in onCreateView. The
 * helper text finds each view by resource name, sets its text and returns the view, so the button
 * listeners can be attached in the same expression. Size fields are left at 0, so the window wraps
 * its content.
 */
package com.zk.chameleon.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.zk.chameleon.channel.res.UIManager;

/**
 * A two-button message dialog (layout zk_common_dialog): title, content, a positive and a cancel
 * button. Either button closes the dialog and then tells the callback. Back does not close it.
 */
public class CommonDialog extends BaseDialogFragment {
    private String title;
    private String content;
    private String positiveContent;
    private String cancelContent;
    /**
     * Must be set before a button is tapped; both click handlers call it without a check.
     */
    private DialogCallback callback;

    /**
     * Told which button was tapped.
     */
    public interface DialogCallback {
        void cancel();

        void positive();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setPositiveContent(String positiveContent) {
        this.positiveContent = positiveContent;
    }

    public void setCancelContent(String cancelContent) {
        this.cancelContent = cancelContent;
    }

    public void setCallback(DialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside touches are ignored, so only the two buttons close the dialog.
        setCancelable(false);
        rootView = inflater.inflate(UIManager.getLayout(mContext, "zk_common_dialog"), container, false);
        // An unset text arrives as null and shows as empty.
        text("zk_common_title", title);
        text("zk_common_content", content);
        text("zk_common_positive", positiveContent).setOnClickListener(v -> {
            // Dismissed before the callback runs, so the callback already sees this dialog closing
            // and can open another one.
            dismiss();
            callback.positive();
        });
        text("zk_common_cancel", cancelContent).setOnClickListener(v -> {
            dismiss();
            callback.cancel();
        });
        return rootView;
    }

    /**
     * Looks the id up by resource name through UIManager, so the layout must contain all four ids.
     */
    private TextView text(String id, String value) {
        TextView view = rootView.findViewById(UIManager.getID(mContext, id));
        view.setText(value);
        return view;
    }
}
