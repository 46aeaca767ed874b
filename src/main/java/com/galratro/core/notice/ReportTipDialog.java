/*
 * Shows one type-2 notice as a dialog fragment. prepareLoad and prepareLoadText fill the fields
 * before the dialog is shown. onCreateView builds the view from them and registers the fragment
 * with SdkActivityStackManager, and onDestroy advances InvokeUi's queue. A tap reports a click
 * only when there is a link, but always closes the dialog.
 */
package com.galratro.core.notice;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.galratro.core.manager.SdkActivityStackManager;
import com.galratro.core.res.UIManager;
import com.galratro.core.utils.UiUtil;
import com.zk.chameleon.configReport.ActivityWebTip;
import com.zk.chameleon.ui.dialog.BaseDialogFragment;

/**
 * The notice of type 2 (公告): a centred dialog with the notice text on its picture background. A
 * tap reports the click, opens the link (redirect 2/3 in the browser, another http link in
 * ActivityWebTip) and closes it; closing starts the next notice.
 */
public class ReportTipDialog extends BaseDialogFragment {
    /**
     * Base64 picture text, decoded by UiUtil.base64ToDrawable.
     */
    private String mBgUrl;
    private String mRealUrl;
    /**
     * Compared as text against "2" and "3".
     */
    private String mRedirectType;
    private String mText;
    private boolean mIsForbiddenScreenshot;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before the dialog is created, so it is called in onCreate.
        setStyle(STYLE_NO_TITLE, UIManager.getStyle(mContext, "zk_report_tip_dialog_activity_style"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mIsForbiddenScreenshot) {
            // FLAG_SECURE keeps the window out of screenshots; it is added before the content is
            // built.
            getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        width = 300;
        height = 200;
        rootView = inflater.inflate(UIManager.getLayout(mContext, "zk_new_main_user_report_tip"), container, false);
        View background = rootView.findViewById(UIManager.getID(mContext, "zk_new_fl_report_tip"));
        TextView textView = rootView.findViewById(UIManager.getID(mContext, "zk_new_tv_report_tip"));
        Drawable picture = UiUtil.base64ToDrawable(mBgUrl);
        // A picture that does not decode leaves the layout's own background.
        if (picture != null) {
            background.setBackground(picture);
        }
        if (!TextUtils.isEmpty(mText)) {
            // The notice text is read as HTML; an empty text keeps the layout's own text.
            textView.setText(Html.fromHtml(mText));
        }
        background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(mRealUrl)) {
                    InvokeUi.reportevent(2);
                    // Types 2 and 3 hand the link to whatever app handles ACTION_VIEW; with none
                    // installed, the exception is only printed.
                    if ("2".equals(mRedirectType) || "3".equals(mRedirectType)) {
                        try {
                            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mRealUrl)));
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else if (mRealUrl.startsWith("http")) {
                        ActivityWebTip activityWebTip = new ActivityWebTip();
                        activityWebTip.setContext(mContext);
                        activityWebTip.setUrl(mRealUrl);
                        activityWebTip.show(((Activity) mContext).getFragmentManager(), "activityWebTip");
                    }
                }
                // Runs with or without a link, so a tap always closes the notice.
                dismiss();
            }
        });
        SdkActivityStackManager.getInstance().pushDialogFragment(this);
        return rootView;
    }

    /**
     * btnurl is not shown: this dialog has no button.
     */
    public void prepareLoad(String bgurl, String btnurl, String realUrl, String redirectType, boolean isForbiddenScreenshot) {
        mBgUrl = bgurl;
        mRealUrl = realUrl;
        mRedirectType = redirectType;
        mIsForbiddenScreenshot = isForbiddenScreenshot;
    }

    public void prepareLoadText(String text) {
        mText = text;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Every way the dialog goes away, by tap or by back press, ends here and starts the next
        // queued notice.
        InvokeUi.startNextNotification();
    }
}
