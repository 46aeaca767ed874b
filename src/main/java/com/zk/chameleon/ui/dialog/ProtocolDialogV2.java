package com.zk.chameleon.ui.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zk.chameleon.channel.res.UIManager;
import com.zk.chameleon.channel.utils.PreferenceUtil;
import com.zk.chameleon.interfaces.UnionCallBack;

import java.lang.reflect.Field;

/**
 * Privacy-protocol dialog whose texts must all be set before show(). It is not cancelable, so back
 * or outside taps never close it.
 */
public class ProtocolDialogV2 extends BaseDialogFragment{
    String main_title;
    String main_content;
    String agree_button;
    String disagree_button;
    String confirm_content;
    String review_button;
    String exit_button;
    /**
     * Static, so a callback set on one instance is seen by every instance and stays set after this
     * dialog is gone.
     */
    private static UnionCallBack callBack;

    public UnionCallBack getCallBack() {
        return callBack;
    }

    public void setCallBack(UnionCallBack callBack) {
        ProtocolDialogV2.callBack = callBack;
    }

    public String getMain_title() {
        return main_title;
    }

    public void setMain_title(String main_title) {
        this.main_title = main_title;
    }

    public String getMain_content() {
        return main_content;
    }

    public void setMain_content(String main_content) {
        this.main_content = main_content;
    }

    public String getAgree_button() {
        return agree_button;
    }

    public void setAgree_button(String agree_button) {
        this.agree_button = agree_button;
    }

    public String getDisagree_button() {
        return disagree_button;
    }

    public void setDisagree_button(String disagree_button) {
        this.disagree_button = disagree_button;
    }

    public String getConfirm_content() {
        return confirm_content;
    }

    public void setConfirm_content(String confirm_content) {
        this.confirm_content = confirm_content;
    }

    public String getReview_button() {
        return review_button;
    }

    public void setReview_button(String review_button) {
        this.review_button = review_button;
    }

    public String getExit_button() {
        return exit_button;
    }

    public void setExit_button(String exit_button) {
        this.exit_button = exit_button;
    }



    /**
     * Returns null when the package info or the whole meta-data bundle is missing. A missing key
     * in an existing bundle gives the string "null", because String.valueOf receives a null
     * Object.
     */
    public String getMetaData(String name) {
        String value = null;
        ApplicationInfo ai = null;
        try {
            ai = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (null == ai) {
            return value;
        }
        if (null != ai.metaData) {
            value = String.valueOf(ai.metaData.get(name));
        }
        return value;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // A window feature must be requested before the dialog's content is set, which is why this
        // runs first in onCreateView.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        setCancelable(false);
        try {
            Window window = getDialog().getWindow();
            if (null != window) {
                // A fully transparent background leaves only the inflated layout visible.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            rootView = inflater.inflate(UIManager.getLayout(mContext, "zk_new_main_account_protocolv2"),container,false);
            TextView main_title_tv = rootView.findViewById(UIManager.getID(mContext, "zk_new_union_common_protocol_v2_main_title"));
            TextView main_content_tv = rootView.findViewById(UIManager.getID(mContext, "zk_new_union_common_protocol_v2_main_content"));
            Button disagree_btn = rootView.findViewById(UIManager.getID(mContext, "zk_new_union_common_protocol_v2_disagree_btn"));
            Button agree_btn = rootView.findViewById(UIManager.getID(mContext, "zk_new_union_common_protocol_v2_agree_btn"));
            // With a callback the caller decides what comes next; without one, the activity named
            // by ZK_PROTOCOL_ACT is started. The agreement flag is saved on both paths.
            agree_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(getCallBack() != null) {
                        getCallBack().onSuccess(null);
                    }else {
                        startGame();
                    }
                    PreferenceUtil.putBoolean(mContext, "isAgree", true);
                    dismiss();
                }
            });

            disagree_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Disagreeing never dismisses this dialog; a second dialog opens on top and
                    // gets the confirm, review and exit texts. mContext must be an Activity or the
                    // cast throws.
                    ProtocolV2DisagreeDialog protocolV2DisagreeDialog = new ProtocolV2DisagreeDialog();
                    protocolV2DisagreeDialog.setContext(mContext);
                    protocolV2DisagreeDialog.setConfirm_content(confirm_content);
                    protocolV2DisagreeDialog.setExit_button(exit_button);
                    protocolV2DisagreeDialog.setReview_button(review_button);
                    protocolV2DisagreeDialog.show(((Activity) mContext).getFragmentManager(), "ProtocolDialogV2");
                }
            });

            main_title_tv.setText(main_title);
            Log.d("error111",""+ Html.fromHtml(main_content));
            Log.d("error",""+agree_button);

            // Html.fromHtml must run first, because it turns anchor tags into the URLSpans that
            // handleHtmlClickAndStyle replaces.
            main_content_tv.setText(Html.fromHtml(main_content));
            handleHtmlClickAndStyle(mContext, main_content_tv);

            agree_btn.setText(agree_button);
            disagree_btn.setText(disagree_button);
            Log.d("error",disagree_button);

        } catch (Exception e) {
            Log.d("error",e.getMessage());
            e.printStackTrace();
            // The dialog cannot be built: it is closed, not left on screen empty, and the caller
            // is told.
            setShowsDialog(false);
            dismissAllowingStateLoss();
            if (getCallBack() != null) {
                getCallBack().onFailure(e.toString());
            }
            return null;
        }
        return rootView;
    }

    /**
     * Only ClassNotFoundException is caught, and it is just logged; the agree handler still saves
     * the flag and dismisses. Without a meta-data bundle the class name reads "null".
     */
    private void startGame(){
        try {
            Class<?> activityClass = Class.forName(String.valueOf(getMetaData("ZK_PROTOCOL_ACT")));
            startActivity(new Intent(mContext, activityClass));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Log.d("error",e.toString());
        }
    }

    /**
     * Commits with commitAllowingStateLoss so showing after state is saved does not throw. The
     * private mDismissed and mShownByMe flags are set by reflection to match what the base show()
     * sets. If either field cannot be set, it keeps its value (a new dialog is not dismissed) and
     * the dialog is shown all the same.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            Field dismissed = DialogFragment.class.getDeclaredField("mDismissed");
            dismissed.setAccessible(true);
            dismissed.set(this, false);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }

        try {
            Field shown = DialogFragment.class.getDeclaredField("mShownByMe");
            shown.setAccessible(true);
            shown.set(this, true);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * Replaces each link from the HTML with a ClickableSpan over the same range that opens
     * ProtocolDetailDialog, drawn without underline or highlight.
     */
    private void handleHtmlClickAndStyle(Context context, TextView tipView){
        // Setting the movement method first makes the TextView hold its text as a Spannable, so
        // the instanceof check below passes.
        tipView.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = tipView.getText();
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) tipView.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            Log.d("handleHtml",""+urls.length);
            // The builder copies the text and its spans, so offsets read from sp match positions
            // in the copy.
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            if (urls.length > 1) {
                Log.d("handleHtml1",urls[0].getURL());
                Log.d("handleHtml2",urls[1].getURL());
            }
            for (URLSpan url : urls) {
                style.removeSpan(url);
                style.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        openProtocolDetail(url.getURL());
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        tipView.setHighlightColor(getResources().getColor(android.R.color.transparent));
                        ds.setUnderlineText(false);
                    }
                },sp.getSpanStart(url),sp.getSpanEnd(url),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            Log.d("handleHtml3",style+"");

            tipView.setText(style);
        }
    }

    private void openProtocolDetail(String URL){
        ProtocolDetailDialog protocolDetailDialog = new ProtocolDetailDialog();
        protocolDetailDialog.setContext(mContext);
        protocolDetailDialog.setUrl(URL);
        protocolDetailDialog.show(((Activity) mContext).getFragmentManager(), "ProtocolDetailDialog");
    }
}
