/*
 * A dialog fragment whose view is the inflated tip layout with a BaseWebView added as its first
 * child; it loads the URL from setUrl and is closed by the close button. setUrl must be called
 * before the view is created, because the URL is read only once, in onCreateView. The web view is
 * destroyed with the view.
 */
package com.zk.chameleon.configReport;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.galratro.core.notice.BaseWebView;
import com.zk.chameleon.channel.res.UIManager;
import com.zk.chameleon.ui.dialog.BaseDialogFragment;

/**
 * An activity page opened from a notice: the URL in a BaseWebView inside a centred dialog with a
 * close button.
 */
public class ActivityWebTip extends BaseDialogFragment {
    private String mUrl;
    private BaseWebView mWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature must be requested before any content is set, so this comes first.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Sizes handed to BaseDialogFragment through its fields; they must be set before its own
        // layout code reads them.
        width = 340;
        height = 280;
        rootView = inflater.inflate(UIManager.getLayout(mContext, "zk_new_main_user_common_h5_tip"), container, false);
        // Added at index 0, so views already in the layout, such as the close button, come later
        // in drawing order and sit on top.
        mWebView = new BaseWebView(mContext);
        ((ViewGroup) rootView).addView(mWebView, 0, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootView.findViewById(UIManager.getID(mContext, "zk_new_main_iv_common_h5_tip_close"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
        // Loads the URL that setUrl stored before this view was created.
        mWebView.loadUrl(mUrl);
        return rootView;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    @Override
    public void onDestroyView() {
        // Destroys the web view before super, so it stops its loading and scripts while the view
        // is taken down.
        mWebView.destroy();
        super.onDestroyView();
    }
}
