/*
 * Shows the agreement text in a web view, with its two links filled from the ZK_PROTOCOL_PRIVACY
 * and ZK_PROTOCOL_USER manifest meta-data. Agree calls the callback's onSuccess, stores "isAgree"
 * as true and dismisses. Deny finishes every app task. Tapping a link opens it in the same web
 * view and shows the title image as a back control. Tapping that image restores the agreement
 * text, and isTop tracks which page is showing.
 */
package com.zk.chameleon.ui.dialog;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;

import com.zk.chameleon.channel.res.UIManager;
import com.zk.chameleon.channel.utils.PreferenceUtil;
import com.zk.chameleon.interfaces.UnionCallBack;
import com.galratro.core.notice.BaseWebView;

public class ProtocolDialog extends BaseDialogFragment {

    private BaseWebView zk_new_main_wv_protocol;
    private ImageView zk_new_main_iv_protocol_title;
    private Button zk_new_main_protocol_button,zk_new_main_protocol_denied_button;

    private UnionCallBack callBack;
    /**
     * The two href placeholders are replaced in onCreateView; the spaces around them stay inside
     * the href values.
     */
    private String html ="<p style=\"text-align: left;\">\n" +
            "隐私政策 用户协议\n" +
            "感谢您信任并使用本游戏！\n" +
            "本游戏服务需联网，申请储存限于读取或储存照片和文件、申请电话状态（读取设备标识信息）权限用于管理用户账号和提供游戏道具购买等服务。点击“同意”，即表示您同意上述内容及《用户服务协议》与《隐私政策》。    <a href=\" ZK_PROTOCOL_PRIVACY \">隐私政策</a >&nbsp; &nbsp;  <a href=\"ZK_PROTOCOL_USER \">用户协议</a >  \n" +
            "</p >";
    /**
     * True while the agreement text is shown, false after the web view has followed a link.
     */
    private Boolean isTop = true;
    public UnionCallBack getCallBack() {
        return callBack;
    }


    public void setCallBack(UnionCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Unlike the activity's lookup there is no int fallback, so a missing key yields the string
     * "null".
     */
    public String getMetaData(String name) {
        try {
            ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
               return String.valueOf(appInfo.metaData.get(name));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog cannot be closed with back or an outside tap, so a button must be used.
        this.setCancelable(false);
        // The field is rewritten in place, so on a later onCreateView the placeholders are already
        // gone and replace changes nothing. Without a meta-data bundle the links read "null", as
        // for an absent key.
        html = html.replace("ZK_PROTOCOL_PRIVACY",String.valueOf(getMetaData("ZK_PROTOCOL_PRIVACY")));
        html = html.replace("ZK_PROTOCOL_USER",String.valueOf(getMetaData("ZK_PROTOCOL_USER")));
        View view = inflater.inflate(UIManager.getLayout(mContext, "zk_new_main_account_protocol"), container, false);

        zk_new_main_wv_protocol = view.findViewById(UIManager.getID(mContext, "zk_new_main_wv_protocol"));
        zk_new_main_iv_protocol_title = view.findViewById(UIManager.getID(mContext, "zk_new_main_iv_protocol_title"));
        zk_new_main_protocol_button = view.findViewById(UIManager.getID(mContext, "zk_new_main_protocol_button"));
        zk_new_main_protocol_denied_button = view.findViewById(UIManager.getID(mContext, "zk_new_main_protocol_denied_button"));
        zk_new_main_protocol_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback runs before the flag is stored and the dialog is dismissed.
                if (getCallBack() != null) {
                    getCallBack().onSuccess(null);
                }
                PreferenceUtil.putBoolean(mContext,"isAgree",true);
                dismiss();
            }
        });

        zk_new_main_protocol_denied_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deny calls no callback and does not dismiss; it only finishes the app's tasks.
                ActivityManager am = (ActivityManager) getContext().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
                for(ActivityManager.AppTask task:am.getAppTasks()){
                    task.finishAndRemoveTask();
                }
            }
        });

        rootView = view;

        zk_new_main_iv_protocol_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On the agreement page this dismisses with no callback and without storing
                // "isAgree".
                if (isTop){
                    zk_new_main_iv_protocol_title.setVisibility(View.VISIBLE);
                    dismiss();
                }else{
                    zk_new_main_iv_protocol_title.setVisibility(View.GONE);
                    // Reloads the stored agreement HTML, so the page after a link returns to the
                    // text with its links filled in.
                    zk_new_main_wv_protocol.loadDataWithBaseURL("", html,"text/html", "UTF-8", "about:blank");
                    isTop = true;
                }
            }
        });

        zk_new_main_wv_protocol.getSettings().setUseWideViewPort(false);
        zk_new_main_wv_protocol.loadDataWithBaseURL("", html,"text/html", "UTF-8", "about:blank");
        zk_new_main_wv_protocol.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link tap is handled inside the dialog: returning true stops the system
                // from opening the URL elsewhere.
                isTop = false;
                zk_new_main_iv_protocol_title.setVisibility(View.VISIBLE);
                view.loadUrl(url);
                return true;
            }
        });

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

}
