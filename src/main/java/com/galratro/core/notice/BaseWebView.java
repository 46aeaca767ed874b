/*
 * A WebView that every constructor configures the same way. JavaScript and DOM storage are on, the
 * cache is off and cookies are accepted. Two JS bridge objects are loaded by reflection and
 * exposed to pages, non-http links go to other apps, and page file-chooser requests open an image
 * picker activity. The chooser path needs help from the host: openImageChooserActivity starts the
 * picker from mContext cast to Activity. That Activity must forward its onActivityResult here, so
 * that the page's pending callback receives the chosen Uri or null. The context passed in must
 * therefore be an Activity.
 */
package com.galratro.core.notice;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.ContextCompat;

import com.galratro.core.utils.UiUtil;
import com.welrilio.union.res.ItemChangeListener;

import java.lang.reflect.Method;

@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
public class BaseWebView extends WebView {
    // Kept for the toast, the permission check and starting the picker, all of which need the
    // original context.
    private Context mContext;
    // Reassigned during init, so after a successful init it refers to the PayJsInterface object.
    private Object jsInterface;
    // Receives 1 or 0 each time a page finishes loading.
    private ItemChangeListener listener;
    public void setListener( ItemChangeListener listener){
        this.listener = listener;
    }
    public BaseWebView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();

    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.mContext = context;
        init();
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        WebSettings settings = this.getSettings();

        // LOAD_NO_CACHE sends every load to the network and never uses cached copies.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        CookieManager.getInstance().setAcceptCookie(true);


        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        // A fixed 100% zoom keeps page text at the page's own size whatever the system font scale
        // is.
        settings.setTextZoom(100);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        settings.setDomStorageEnabled(true);

        // The web database path is the app's files directory plus "/db/".
        String cacheDirPath = getContext().getFilesDir().getAbsolutePath() + "/db/";
        settings.setDatabasePath(cacheDirPath);
        settings.setDatabaseEnabled(true);

        this.setHorizontalScrollBarEnabled(false);
        this.setScrollContainer(false);

        this.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // 通过反射创建 JS 接口对象并注入到 WebView
        try {
            // Both bridges are built in one try block, so if the first class or method is missing
            // the second bridge is skipped too. The page then gets neither bridge, and only a log
            // line records it.
            Class<?> jsInterfaceClass = Class.forName("com.galratro.newui.js.CommonJsInterface");
            jsInterface = jsInterfaceClass.newInstance();
            // getMethod matches parameter types exactly. Here the method takes WebView, while the
            // pay bridge's takes BaseWebView, and each must match its declared signature or
            // NoSuchMethodException is thrown.
            Method webViewSetMethod = jsInterfaceClass.getMethod("setWebView", WebView.class);
            webViewSetMethod.invoke(jsInterface, this);
            // The page reaches this object as the global ZKNSDK.
            addJavascriptInterface(jsInterface, "ZKNSDK");

            Class<?> payJsInterfaceClass = Class.forName("com.galratro.newui.js.PayJsInterface");
            jsInterface = payJsInterfaceClass.newInstance();
            Method payWebViewSetMethod = payJsInterfaceClass.getMethod("setWebView", BaseWebView.class);
            payWebViewSetMethod.invoke(jsInterface, this);
            addJavascriptInterface(jsInterface, "UnionSDK");

            Log.d("Union", "refect success");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Union", "refect error");
        }

        this.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d("onPageFinished", url);
                if(listener!=null){
                    // Example: a finished URL with "?id=1" in it gives change(1), and one with no
                    // query mark gives change(0).
                    if(url.contains("?")){
                        listener.change(1);
                    }else{
                        listener.change(0);
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load http and https itself. Any other scheme is
                // handed to the system as ACTION_VIEW, and true tells the WebView not to load it.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    return false;
                }

                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    getContext().startActivity(intent);
                } catch (Exception e) {
                    // startActivity throws when no installed app handles the scheme. A toast
                    // appears only for URLs containing "alipay", and other failures are just
                    // logged.
                    if (url.contains("alipay")) {
                        UiUtil.showLongToastOnUiThread(mContext, "请先安装支付宝");
                    }
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // cancel() stops the load on every SSL error, so a page with certificate problems
                // never shows.
                handler.cancel();
            }
        });

        this.setWebChromeClient(new WebChromeClient() {
            // These three overloads carry no @Override. Each stores the single-Uri callback in
            // uploadMessage and opens the same picker.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }


            @Override
            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true promises the WebView that filePathCallback will be answered. The
                // callback is kept until onActivityResult or the permission-denied branch answers
                // it.
                uploadMessageAboveL = filePathCallback;
                Log.d("Union", "start");
                openImageChooserActivity();
                return true;
            }
        });

        // Remote debugging of page contents is enabled only when the app is built debuggable.
        if ((mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        // Android 5.0以上安卓WebView默认不允许加载Http与Https混合内容
        // 需要设置WebSettings.setMixedContentMode（）开启
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }

    // Request code used to start the picker, and checked again in onActivityResult.
    private static int imageActCode = 12111;
    private Method imageMethod;
    ValueCallback<Uri> uploadMessage;
    // Pending answer for the page's current chooser request; null when none is waiting.
    ValueCallback<Uri[]> uploadMessageAboveL;

    // Does nothing unless a chooser request is waiting. The picked Uri is sent as a one-element
    // array only when the request code matches and data carries a Uri; every other outcome sends
    // null, which the page treats as cancelled. resultCode is not checked, so the presence of data
    // alone decides. The field is cleared afterwards so that the next request starts fresh.
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (uploadMessageAboveL == null) {
            return;
        }
        if (requestCode == imageActCode && data != null && data.getData() != null) {//requestCode这是控制什么功能要从哪里返回来
            Log.d("onActivityResult", "requestCode:" + requestCode);
            Log.d("onActivityResult", "resultCode:" + resultCode);
            Log.d("onActivityResult", "data:" + data.getData().toString());
            Uri[] results = new Uri[]{data.getData()};
            uploadMessageAboveL.onReceiveValue(results);
        } else {
            uploadMessageAboveL.onReceiveValue(null);
        }
        uploadMessageAboveL = null;
    }

    private void openImageChooserActivity() {
        // Without storage read permission the picker is not opened: permission is requested, and
        // the waiting request is answered as cancelled below.
        int permission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (permission == PackageManager.PERMISSION_GRANTED) {
            Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // The type string asks for both images and videos.
            i.setType("image/* video/*");//类型
            ((Activity) mContext).startActivityForResult(i, imageActCode);
        } else {
            ((Activity) mContext).requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 9527);//动态申请权限
            // The page waits for an answer to each chooser request: answer this one as cancelled.
            if (uploadMessageAboveL != null) {
                uploadMessageAboveL.onReceiveValue(null);
                uploadMessageAboveL = null;
            }
        }
    }
}
