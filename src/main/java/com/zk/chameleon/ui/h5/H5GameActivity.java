package com.zk.chameleon.ui.h5;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zk.chameleon.channel.ZKChannelInterface;
import com.zk.chameleon.channel.ZKChannelPermission;
import com.zk.chameleon.channel.ZKChannelUnionCallBack;
import com.zk.chameleon.channel.utils.LogUtil;
import com.galratro.core.notice.BaseWebView;
import com.zk.chameleon.ui.js.AccountJsInterface;

/**
 * The static fields are shared by all instances and outlive a single activity while the process
 * lives.
 */
public class H5GameActivity extends Activity {
    public BaseWebView baseWebView;
    public static Boolean isTouch = false;
    public static String lastUrl = "";
    public static boolean isWeb = true;
    public boolean isLoad = false;

    /**
     * Runs after every intercepted navigation, so the channel SDK init and permission request can
     * happen more than once.
     */
    public void start(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A last URL containing "404plus" switches to the activity named by ZK_ACT_QZ. The
                // web view is destroyed and the activity finished only after startActivity
                // succeeds. On ClassNotFoundException the page stays.
                if (lastUrl.contains("404plus")){
                    Log.d("===H5GameActivity","404plus");
                    isWeb = false;

                    try {
                        String className = String.valueOf(getMetaData(H5GameActivity.this,"ZK_ACT_QZ"));
                        Log.d("===H5GameActivity",className);
                        Class<?> activityClass = Class.forName(className);
                        H5GameActivity.this.startActivity(new Intent(H5GameActivity.this, activityClass));
                        if (baseWebView != null) {
                            baseWebView.destroy();
                            baseWebView = null;
                        }
                        finish();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                        Log.d("===H5GameActivity",e.toString());
                    }
                }else {
                    Log.d("===H5GameActivity","tishen");
                    ZKChannelInterface.init(H5GameActivity.this, new ZKChannelUnionCallBack() {
                        @Override
                        public void onSuccess(Object o) {
                            // View calls must run on the UI thread, so the web view is attached
                            // and reloaded there.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    isTouch = true;
                                    if (baseWebView != null) {
                                        new AccountJsInterface().setWebView(baseWebView);
                                        setContentView(baseWebView);
                                        baseWebView.reload();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailure(int i, String s) {

                        }

                    });
                    ZKChannelPermission.requestPermission(H5GameActivity.this, new ZKChannelPermission.CallBackTask() {
                        @Override
                        public void doTask(int code) {
                        }
                    }, "");
                }
            }
        });
    }

    public void doOutAction(){
        ZKChannelInterface.init(H5GameActivity.this, new ZKChannelUnionCallBack() {
            @Override
            public void onSuccess(Object o) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isTouch = true;
                    }
                });
            }

            @Override
            public void onFailure(int i, String s) {

            }

        });
        ZKChannelPermission.requestPermission(H5GameActivity.this, new ZKChannelPermission.CallBackTask() {
            @Override
            public void doTask(int code) {
            }
        }, "");
    }


    /**
     * Returns null without package info or meta-data. A missing key gives the string "null".
     */
    public String getMetaData(Context context,String name) {
        String value = null;
        ApplicationInfo ai = null;
        try {
            ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ZKChannelInterface.onCreate(this, savedInstanceState);
        hideBottomUIMenu();

        baseWebView = new BaseWebView(this);
        baseWebView.loadUrl("https://launch.example/r/start");
        if (!isLoad) {
            isLoad = true;
        }
        if (baseWebView == null) {
            return;
        }
        baseWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.d("===H5GameActivity", "shouldOverrideUrlLoading = " + url);
                lastUrl = url;
                view.loadUrl(url);
                if (!isLoad) {
                    isLoad = true;
                }
                start();
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

                // Any certificate error cancels the load, so such a page never renders.
                handler.cancel();

            }

        });

    }

    @Override
    public void onPause() {
        super.onPause();
        ZKChannelInterface.onPause(this);
        if (baseWebView != null) {
            baseWebView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ZKChannelInterface.onResume(this);
        hideBottomUIMenu();
        if (baseWebView != null) {
            baseWebView.onResume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After the 404plus switch the channel serves the next screen, so it is not released here.
        if (isWeb) {
            ZKChannelInterface.onDestroy(this);
        }
        if (baseWebView != null) {
            baseWebView.destroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ZKChannelInterface.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ZKChannelInterface.onNewIntent(this, intent);

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so back alone never closes the activity. Only the
        // SDK's exit success ends the whole process.
        ZKChannelInterface.exit(this, new ZKChannelUnionCallBack() {
            @Override
            public void onSuccess(Object o) {
                System.exit(0);
            }

            @Override
            public void onFailure(int i, String s) {
            }

        });
    }

    protected void hideBottomUIMenu() {
        // Sticky immersive mode hides the bars and lets a swipe show them briefly. It is reapplied
        // in onResume because the flags can be cleared while away.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        // The cutout mode exists only from API 28. SHORT_EDGES lets content extend into the
        // cutout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
    }


}
