/*
 * Shows one web page in a fixed-size dialog without a title bar. The caller hands over the address
 * with setUrl before the dialog is shown, and onCreateView loads that address into the layout's
 * WebView each time the view is built.
 */
package com.zk.chameleon.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.zk.chameleon.channel.res.UIManager;

/**
 * Shows the page of a link in the agreement text (privacy policy, user agreement) in a WebView;
 * links on it stay in the WebView, and the close image dismisses the dialog.
 */
public class ProtocolDetailDialog extends BaseDialogFragment {
    private String url;

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // A window feature can only be requested before the dialog's content is added, which is
        // why this is the first step of onCreateView.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        width = 320;
        height = 300;
        rootView = inflater.inflate(UIManager.getLayout(mContext, "zk_new_main_account_protocol_detail_dialog"), container, false);
        ImageView close_img = rootView.findViewById(UIManager.getID(mContext, "zk_new_union_common_protocol_detail_img"));
        WebView detail_wv = rootView.findViewById(UIManager.getID(mContext, "zk_new_union_common_protocol_detail_wv"));
        close_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        detail_wv.setWebViewClient(new WebViewClient());
        // This loads whatever setUrl stored before the view was built. Calling setUrl after
        // onCreateView has run changes the field but does not reload the page.
        detail_wv.loadUrl(url);
        return rootView;
    }
}
