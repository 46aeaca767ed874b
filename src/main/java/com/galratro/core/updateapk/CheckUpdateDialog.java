/*
 * Shows the update prompt: the tip text, an update button that opens the download URL, and a skip
 * link for updates that are not forced. The skip link reports a null success to the callback and
 * dismisses the dialog. The update button leaves the dialog open. The window is hidden on pause
 * and shown again on resume.
 */
package com.galratro.core.updateapk;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.res.UIManager;
import com.zk.chameleon.ui.dialog.BaseDialogFragment;

/**
 * Update prompt. setTip must be called before show; the tip, url and force flag are kept in the
 * saved state, so a dialog the system recreates shows the same prompt.
 */
public class CheckUpdateDialog extends BaseDialogFragment {

    private String tip;
    private String downloadUrl;
    private Boolean isForce;
    private UnionCallBack callBack;
    private TextView mUpdateInfo;
    private Button mUpdateButton;
    private TextView mNotUpdate;
    private TextView mLayoutTitle;
    private LinearLayout mLayoutLl;

    String organize = "fq";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Fields are restored only when setTip was not called on this instance, as for a fragment
        // the system recreated. getBoolean yields false if the key is absent.
        if (isForce == null && savedInstanceState != null) {
            setTip(savedInstanceState.getString("tip"), savedInstanceState.getString("downloadUrl"),
                    savedInstanceState.getBoolean("isForce"));
        }
        // Back press and outside taps cannot close the dialog, so only the skip link dismisses it.
        this.setCancelable(false);
        width = 300;
        height = 205;
        // The layout and view ids are resolved by name at run time through UIManager.
        View view = inflater.inflate(UIManager.getLayout(mContext, "zk_newui_application_update"), container, false);
        mUpdateInfo = view.findViewById(UIManager.getID(mContext, "zk_newui_update_info"));
        mUpdateButton = view.findViewById(UIManager.getID(mContext, "zk_newui_update_button"));
        mNotUpdate = view.findViewById(UIManager.getID(mContext, "zk_newui_not_update"));

        mUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An ACTION_VIEW intent lets the system choose an app for the URL. The dialog
                // stays open, so a forced prompt can only be left through this button.
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(downloadUrl));
                mContext.startActivity(intent);
            }
        });

        // The skip link is made visible only for updates that are not forced. For a forced update
        // it keeps the layout's default visibility.
        if (!isForce) {
            mNotUpdate.setVisibility(View.VISIBLE);
        }

        mNotUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    // A null result tells the caller that the user declined the update.
                    callBack.onSuccess(null);
                }
                dismiss();
            }
        });

        rootView = view;

        if (!TextUtils.isEmpty(tip)) {
            // The server text carries literal backslash-n pairs. Replacing them gives real line
            // breaks, so "a\\nb" shows on two lines.
            mUpdateInfo.setText(tip.replace("\\n", "\n"));
        }

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                window.getDecorView().setPadding(0, 0, 0, 0);
                // Hides the decor view while the dialog is paused. onResume makes it visible
                // again, with the same zero padding.
                window.getDecorView().setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                window.getDecorView().setPadding(0, 0, 0, 0);
                window.getDecorView().setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("tip", tip);
        outState.putString("downloadUrl", downloadUrl);
        // Boolean.TRUE.equals turns a null flag into false, so a primitive is always stored.
        outState.putBoolean("isForce", Boolean.TRUE.equals(isForce));
    }

    public void setCallBack(UnionCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Must be called before show, because onCreateView reads isForce directly unless it is
     * restoring saved state.
     */
    public void setTip(String tip, String downloadUrl, Boolean isForce) {
        this.tip = tip;
        this.downloadUrl = downloadUrl;
        this.isForce = isForce;
    }


}
