/*
 * Asks the player to confirm a refusal. The three strings come through the setters and must all be
 * set before the dialog is shown, because onCreateView reads them only once. Tapping review just
 * dismisses this dialog, so whatever sits under it stays as it was. Tapping exit closes every task
 * the app owns and then ends the process.
 */
package com.zk.chameleon.ui.dialog;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zk.chameleon.channel.res.UIManager;

/**
 * Opened over ProtocolDialogV2 when the player disagrees: the server's confirm text, a review
 * button that closes this dialog (back to the agreement) and an exit button that leaves the app.
 * Not cancelable.
 */
public class ProtocolV2DisagreeDialog extends BaseDialogFragment {
    /**
     * Read as HTML by onCreateView, so tags in the server text are rendered rather than shown
     * literally.
     */
    private String confirm_content;
    private String review_button;
    private String exit_button;

    public void setConfirm_content(String confirm_content) {
        this.confirm_content = confirm_content;
    }

    public void setReview_button(String review_button) {
        this.review_button = review_button;
    }

    public void setExit_button(String exit_button) {
        this.exit_button = exit_button;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        rootView = inflater.inflate(UIManager.getLayout(mContext, "zk_new_main_account_protocol_disagree_dialog"), container, false);
        TextView content_tv = rootView.findViewById(UIManager.getID(mContext, "zk_new_union_common_v2_disagree_tv"));
        // The view id with "agree" in its name holds the review action, and the one with
        // "disagree" holds the exit action.
        Button review_btn = rootView.findViewById(UIManager.getID(mContext, "zk_new_union_common_protocol_v2_agree_btn"));
        Button exit_btn = rootView.findViewById(UIManager.getID(mContext, "zk_new_union_common_protocol_v2_disagree_btn"));
        content_tv.setText(Html.fromHtml(confirm_content));
        review_btn.setText(review_button);
        exit_btn.setText(exit_button);

        review_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        exit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Like the launch screen's exit: end every task of the app, then the process.
                ActivityManager am = (ActivityManager) mContext.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
                // getAppTasks lists only this app's own tasks. finishAndRemoveTask also takes each
                // one off the recent-apps list, so the app does not reappear there after it exits.
                for (ActivityManager.AppTask task : am.getAppTasks()) {
                    task.finishAndRemoveTask();
                }
                // Ends the process straight away. Nothing after the task removals runs, and no
                // further screen of the app gets a chance to open.
                System.exit(0);
            }
        });
        return rootView;
    }
}
