/*
 * Hosts an H5 game in a full-screen WebView behind a splash image. onCreate reads intent extras,
 * applies the orientation, loads the channel implementation and builds the views. It then either
 * enters the game directly or runs channel init followed by login, and a successful login loads
 * the game URL. On logout the splash returns, the WebView is blanked and login starts again.
 * Lifecycle events, activity results, permission results and back presses are forwarded to
 * H5ChannelInterface.
 */
package com.zk.chameleon.channel.h5shellsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zk.chameleon.channel.H5ChannelInterface;
import com.zk.chameleon.channel.IDispatcherCb;
import com.zk.chameleon.channel.common.bean.SdkInfo;
import com.zk.chameleon.channel.h5shellsdk.specialweb.GameDifCommonImp;
import com.zk.chameleon.channel.h5shellsdk.specialweb.ResourceResponse;
import com.zk.chameleon.channel.h5shellsdk.utils.DialogUtil;
import com.zk.chameleon.channel.res.UIManager;
import com.zk.chameleon.channel.utils.LogUtil;

import org.json.JSONObject;

public class H5GameActivity extends Activity {


    private WebView mH5GameWebview;
    private Dialog loadingDialog;

    /**
     * Intent extra keys read by handleIntent; a non-empty URL extra overrides every other source
     * in getRequestUrl.
     */
    public static final String EXTRA_URL = "extra_url";
    public static final String EXTRA_H5SDK = "extra_h5sdk";
    public static final String EXTRA_NEED_INIT = "extra_need_init";
    public static final String EXTRA_ORIENTATION = "extra_orientation";
    private static final String H5_ADDRESS = "ZK_H5_ADDRESS";
    private ImageView splashView;

    public static final int IS_NOT_INIT = 0;
    public static final int INIT_SUCCESS = 1;
    public static final int INIT_FAIL = 2;
    /**
     * Static, so the value outlives this activity and is seen by later instances; only the init
     * callback changes it, and it gates the splash tap and the reload in onNewIntent.
     */
    public static int isInit = IS_NOT_INIT;

    private String mPassedUrl;
    private boolean mNeedInit = true;
    private int mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    private RelativeLayout h5Layout;


    /**
     * Assigned only in specialWeb(true); mWebViewClient dereferences it on every callback, so that
     * client must only ever be installed through that branch.
     */
    public GameWebViewClient mGameWebViewClient;

    private WebViewClient mWebViewClient =  new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    LogUtil.d("====wa1","onPageFinished:" + url);
                    mGameWebViewClient.onPageFinished(view, url);
                    // The dialog is built in initView, so this client must not receive callbacks
                    // before initView has run.
                    if(loadingDialog.isShowing()){
                        loadingDialog.hide();
                        loadingDialog.dismiss();
                    }
                    mH5GameWebview.setVisibility(View.VISIBLE);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode,
                                            String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    LogUtil.d("====wa1","onReceivedError:" + description);
                }


                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                    // The current game URL is passed as the page address and the intercepted URL
                    // as the resource, so the adapter can resolve one against the other.
                    ResourceResponse resourceResponse = mGameWebViewClient.shouldInterceptRequest(
                            getRequestUrl(), url);
                    if (resourceResponse == null) {
                        return null;
                    } else {
                        // Without headers the three-argument constructor is used; with headers the
                        // longer constructor requires an explicit status, so 200 "OK" is supplied.
                        if (resourceResponse.responseHeaders == null) {
                            return new WebResourceResponse(resourceResponse.contentType, resourceResponse.charset, resourceResponse.inputStream);
                        } else {
                            return new WebResourceResponse(resourceResponse.contentType, resourceResponse.charset, 200, "OK", resourceResponse.responseHeaders, resourceResponse.inputStream);
                        }
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    LogUtil.d("====wa1","shouldOverrideUrlLoading:" + url);
                    if (url == null) {
                        return false;
                    }
                    LogUtil.d("====wa2","====wa22222");
                    // The WebView cache is cleared on every navigation before deciding how to
                    // handle it.
                    mH5GameWebview.clearCache(true);
                    try {
                        // http and https are loaded in this WebView; any other scheme also returns
                        // true, so it is neither loaded nor handed on, and only an exception
                        // returns false to let the WebView decide.
                        if (url.startsWith("http://") || url.startsWith("https://")) {
                            view.loadUrl(url);
                            return true;
                        }
                    } catch (Exception e) {
                        return false;
                    }
                    return true;
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: handleIntent sets mScreenOrientation before it is applied, and
        // initView creates loadingDialog, splashView and mH5GameWebview, which initVariable and
        // login use.
        handleIntent(getIntent());
        if (mScreenOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            setRequestedOrientation(mScreenOrientation);
        }
        H5ChannelInterface.loadChannelImp(this);
        initView();
        initVariable();
        initListener();
    }

    /**
     * Static; it holds the result of the last successful login.
     */
    public static  JSONObject  loginJSONObject;

    public void getAndroidID(){
        LogUtil.d("===getAndroidID2","mAndroidId: " +getDefImeiID());
    }

    public String getDefImeiID() {
            // The ANDROID_ID key is read through Settings.System; an empty value becomes
            // "UNKNOWN", and any other value gets a fixed suffix appended.
            String androidId = Settings.System.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(androidId)) {
                androidId="UNKNOWN";
            }else  {
                androidId += "z147k";
            }
        return androidId;
    }



    private void test(String first,String second){
        LogUtil.d("tag",first);
        LogUtil.d("tag2",second);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        LogUtil.d("onNewIntent");
        super.onNewIntent(intent);
        handleIntent(intent);
        // The reload needs a URL, a successful init and an existing WebView; because handleIntent
        // keeps the previous URL when the new intent has none, this can reload the earlier
        // address.
        if (!TextUtils.isEmpty(mPassedUrl) && isInit == INIT_SUCCESS && mH5GameWebview != null) {
            mH5GameWebview.loadUrl(mPassedUrl);
        }
    }

    /**
     * Only extras that are present overwrite the fields, and an empty URL is ignored, so values
     * from an earlier intent persist.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            if (intent.hasExtra(EXTRA_URL)) {
                String url = intent.getStringExtra(EXTRA_URL);
                if (!TextUtils.isEmpty(url)) {
                    mPassedUrl = url;
                    LogUtil.d("handleIntent url: " + mPassedUrl);
                }
            }
            if (intent.hasExtra(EXTRA_NEED_INIT)) {
                mNeedInit = intent.getBooleanExtra(EXTRA_NEED_INIT, true);
                LogUtil.d("handleIntent needInit: " + mNeedInit);
            }
            if (intent.hasExtra(EXTRA_ORIENTATION)) {
                mScreenOrientation = intent.getIntExtra(EXTRA_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                LogUtil.d("handleIntent orientation: " + mScreenOrientation);
            }
        }
    }

    @Override
    protected void onPause() {
        LogUtil.d("onPause");
        super.onPause();
        // The channel is paused before the WebView, and onResume resumes them in the same order.
        H5ChannelInterface.onPause(this);
        if (mH5GameWebview != null)
            mH5GameWebview.onPause();
    }

    @Override
    protected void onRestart() {
        LogUtil.d("onRestart");
        super.onRestart();
    }

    @Override
    protected void onResume() {
        hideBottomUIMenu();
        LogUtil.d("onResume");
        super.onResume();
        H5ChannelInterface.onResume(this);
        if (mH5GameWebview != null)
            mH5GameWebview.onResume();
    }

    @Override
    protected void onDestroy() {
        LogUtil.d("onDestroy");
        super.onDestroy();
        if (mH5GameWebview != null)
            mH5GameWebview.destroy();
    }

    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(
                "继续游戏",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.setNegativeButton(
                "退出游戏",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        H5GameActivity.this.finish();
                    }
                });
        builder.setMessage("确定要退出游戏吗?");
        builder.create().show();
    }


    /**
     * The dialog cannot be cancelled, so leaving the app through its only button is the one way
     * out after a failed init.
     */
    private void showInitFailedDialog () {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // 设置对话框不可取消
        builder.setCancelable(false);
        builder.setPositiveButton(
                "退出游戏",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        H5GameActivity.this.finish();
                    }
                });
        builder.setMessage("初始化失败");
        builder.create().show();
    }

    /**
     * String.valueOf on a missing key yields the text "null" rather than null; null is returned
     * only when an exception is caught, for example when the application has no meta-data at all.
     */
    public String getH5Address() {
        String h5Adress = null;
        try {
            ApplicationInfo appInfo = this.getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            //从AndroidMainfest.xml的Application中的meta标签获取ZK_H5_ADDRESS 这个key 值
            h5Adress = String.valueOf(appInfo.metaData.get(H5_ADDRESS));
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("GameId meta-data not found: " + e.getMessage());
        }
        return h5Adress;
    }


    protected void hideBottomUIMenu() {
        //隐藏底部虚拟按键
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    protected void onStart() {
        LogUtil.d("onStart");
        super.onStart();
    }

    @Override
    protected void onStop() {
        LogUtil.d("onStop");
        super.onStop();
    }

    private void initView() {
        // The window uses a translucent pixel format, set before the content view is attached.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(UIManager.getLayout(this, "zk_activity_h5_wv"));
        mH5GameWebview = findViewById(UIManager.getID(this, "wv_h5"));
        splashView = new ImageView(this);
        splashView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        splashView.setImageDrawable(getResources().getDrawable(UIManager.getDrawable(this, "zk_h5_loaded")));
        h5Layout = findViewById(UIManager.getID(this, "h5layout"));
        // The splash is added last, so it covers the WebView until a real page finishes loading.
        h5Layout.addView(splashView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        loadingDialog = DialogUtil.createDialog(this, false, "加载中...");
        splashView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before init succeeds, a tap on the splash does nothing; afterwards it retries
                // login, for instance after a failed login attempt.
                if (isInit == INIT_SUCCESS) {

                    login();
                }
            }
        });
    }




    private void initListener() {
    }
    private void initVariable() {
        LogUtil.d("init");
        // Without init, login() goes straight to enterGame, and isInit is left unchanged by this
        // instance.
        if (!mNeedInit) {
            LogUtil.d("init skip, mNeedInit is false");
            login();
            return;
        }
        loadingDialog.show();
        // The callback is moved onto the UI thread because it touches the dialog and the views;
        // codes 0, 1 and 2 count as success, and any other code shows the failure dialog.
        H5ChannelInterface.init(this,true, (code, loginJson) -> {
            H5GameActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (code == 0 || code == 2 || code == 1) {
                        LogUtil.d("init 初始化成功");
                        if (loadingDialog.isShowing()) {
                            loadingDialog.hide();
                            loadingDialog.dismiss();
                        }
                        // isInit is set before login starts, so a splash tap during login already
                        // retries.
                        isInit = INIT_SUCCESS;
                        H5GameActivity.this.login();
                    } else {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.hide();
                            loadingDialog.dismiss();
                        }
                        LogUtil.d("init 初始化失败");
                        H5GameActivity.this.showInitFailedDialog();
                        isInit = INIT_FAIL;
                    }
                }
            });

        });
    }

    private void login() {
        // When init is skipped, login is skipped too.
        if (!mNeedInit) {
            enterGame();
            return;
        }
        // Only code 0 stores the result and enters the game on the UI thread; any other code only
        // logs and leaves the splash showing.
        H5ChannelInterface.login(this, (code, resultJsonObject) -> {
            if(code==0) {
                loginJSONObject = resultJsonObject;
                LogUtil.d("h5 login 成功");
                H5GameActivity.this.runOnUiThread(H5GameActivity.this::enterGame);
            }
            else{
                LogUtil.d("h5 login 失败");
            }
        }, ()->{
            // The logout callback restores the splash, blanks and hides the WebView, then starts
            // login again; the blank load is excluded in onPageFinished, so the splash stays up.
            H5GameActivity.this.runOnUiThread(()-> {
                LogUtil.d("h5 onAccountLogout");
                splashView.setVisibility(View.VISIBLE);
                mH5GameWebview.loadUrl("about:blank");
                mH5GameWebview.setVisibility(View.GONE);
                login();
            });
        });
    }

    private void enterGame() {
        // The plain client is installed before the load, so the asset-intercepting client is never
        // used on this path.
        specialWeb(false);
        mH5GameWebview.loadUrl(getRequestUrl());
    }

    /**
     * Sources are tried in order: the URL from the intent, then the "h5_url" string resource, then
     * a portal address built from the ZK_APPID and ZK_Channel meta-data; for example, app 1001 on
     * channel 7 gives "...game_entry?game_id=1001&ad_id=7".
     */
    public String getRequestUrl() {
        if (!TextUtils.isEmpty(mPassedUrl)) {
            LogUtil.d("url from intent: " + mPassedUrl);
            return mPassedUrl;
        }
        String url = "";
        int urlResId = UIManager.getString(this, "h5_url");
        // A resource id of 0 means no "h5_url" string was found, so the fallback below applies.
        if (urlResId != 0x0) {
            url = this.getString(urlResId);
        }
        if (TextUtils.isEmpty(url)) {
            String appId = SdkInfo.getMetaData(this, "ZK_APPID");
            String channelId = SdkInfo.getMetaData(this, "ZK_Channel");
            url = "https://h5.game-portal.example/pages/game_entry?game_id="+appId+"&ad_id="+channelId;
        }
        LogUtil.d("url " + url );
        return url;

    }


    private void specialWeb(boolean isSpecialMode) {
        if (isSpecialMode) {
            GameDifCommonImp compatible = new GameDifCommonImp(this);
            mGameWebViewClient = new GameWebViewClient(this, compatible);
            mH5GameWebview.setWebViewClient(mWebViewClient);
        } else {
            mH5GameWebview.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                    super.onPageStarted(webView, url, bitmap);
                    // Each page start shows the loading dialog, and the matching onPageFinished
                    // hides it.
                    loadingDialog.show();
                }
                @Override
                public void onPageFinished(WebView webView, String url) {
                    super.onPageFinished(webView, url);
                    if(loadingDialog.isShowing()){
                        loadingDialog.hide();
                        loadingDialog.dismiss();
                    }
                    LogUtil.d("finish:" + url);
                    // "about:blank" is excluded so that the logout flow keeps the splash visible
                    // and the WebView hidden.
                    if (!url.equals("about:blank")){
                        splashView.setVisibility(View.GONE);
                        mH5GameWebview.setVisibility(View.VISIBLE);
                    }
                }
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Every navigation, whatever its scheme, is loaded in this same WebView.
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // Any SSL error cancels the load instead of proceeding.
                    handler.cancel();
                }

            });
        }
    }

    @Override
    public void onBackPressed() {
        // When the channel was initialised, back goes through its exit flow, and the activity
        // finishes only when that flow reports result 0; otherwise back behaves normally.
        if (mNeedInit) {

            H5ChannelInterface.exit(this, new IDispatcherCb() {
                @Override
                public void onFinished(int resultCode, JSONObject resultJson) {
                    if (resultCode != 0) {
                        return;
                    }
                    H5GameActivity.this.finish();
                }
            });
        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d("onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        H5ChannelInterface.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        // The framework's two-argument onCreate calls the one-argument version, so the full setup
        // still runs through super here.
        super.onCreate(savedInstanceState, persistentState);
        LogUtil.d("onCreate " + savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogUtil.d("onSaveInstanceState " + outState.toString());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        LogUtil.d("onRestoreInstanceState " + savedInstanceState.toString());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results are passed straight to the channel layer.
        H5ChannelInterface.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

}
