/*
 * Hosts an H5 game in a WebView once the channel SDK is initialised and the user is logged in.
 * onCreate builds the views and a loading dialog, then starts channel init. An init result of 0
 * starts login, and a successful login installs a WebViewClient, sets the orientation from the
 * screen_mode extra and loads the entry_point URL. A full-screen splash ImageView covers the
 * layout until a page first finishes loading, and an account logout puts it back and logs in
 * again. Static state (isInit, loginJSONObject, screen_mode, url) is shared across instances, and
 * static helpers resolve resources and manifest meta-data by name, hash strings and build the
 * loading dialog.
 */
package com.zk.chameleon.ts;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zk.chameleon.channel.ZKChannelAccountActionListener;
import com.zk.chameleon.channel.ZKChannelInterface;
import com.zk.chameleon.channel.ZKChannelUnionCallBack;
import com.zk.chameleon.channel.common.bean.SdkInfo;
import com.zk.chameleon.channel.utils.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class H5TsServerGameActivity extends Activity {
    /**
     * Values for isInit. It starts at IS_NOT_INIT and the init callback sets INIT_SUCCESS or
     * INIT_FAIL; because it is static, the value outlives this activity.
     */
    public static final int IS_NOT_INIT = 0;
    public static final int INIT_SUCCESS = 1;
    public static final int INIT_FAIL = 2;
    public static int isInit = IS_NOT_INIT;
    /**
     * Set from ZKChannelInterface.mJSONObject on each successful login, replacing the previous
     * login's data; null until the first one.
     */
    public static JSONObject loginJSONObject;
    private static int screen_mode = 1;//2为横屏，0或1为竖屏
    /**
     * Static like screen_mode and overwritten by initVariable in each onCreate; an absent
     * entry_point extra leaves it null, and login then loads no page.
     */
    private static String url;
    /**
     * Manifest meta-data key read by getH5Address.
     */
    private static final String H5_ADDRESS = "ZK_H5_ADDRESS";
    private static int jump;
    private static String target_path;
    private RelativeLayout h5Layout;
    private H5GameWebview mH5GameWebview;

    /**
     * Created once in initView and reused: shown during init and at every page start, dismissed
     * when init answers or a page finishes.
     */
    private Dialog loadingDialog;
    private boolean isLoggingIn = false;
    /**
     * Full-screen image added over the layout in initView, removed after a finished page and
     * re-added on account logout.
     */
    private ImageView splashView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //SDK初始化
        SdkInfo.getInstance().init(this);
        initView();
        initVariable();
        initListener();
        // Runs after channel init has been started; its return value is ignored, and on a
        // VPN-style interface the process exits here.
        isVpnUsed();
        // Registers this activity so that ActManager.finishAllActivity in onBackPressed closes it
        // along with the others.
        ActManager.getAppManager().addActivity(this);
    }

    /**
     * Does not call super, so the framework's saved view-hierarchy state is not restored on
     * recreation.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    /**
     * Walks every network interface, skipping ones that are down or have no addresses; an
     * interface named tun0 or ppp0 counts as a VPN. On a match it finishes and removes all of the
     * app's tasks and calls System.exit(0), so 1 is never handed back; otherwise it returns 0. Any
     * Throwable from the query is printed and treated as no VPN.
     */
    public int isVpnUsed() { //1: VPN  0: not vpn

        int isVpn = 0;
        try {
            Enumeration<NetworkInterface> niList = NetworkInterface.getNetworkInterfaces();
            if (niList != null) {
                for (NetworkInterface ni : Collections.list(niList)) {
                    if (!ni.isUp() || ni.getInterfaceAddresses().size() == 0) {
                        continue;
                    }
                    if ("tun0".equals(ni.getName()) || "ppp0".equals(ni.getName())) {
                        isVpn = 1;
                        // 清除当前所有的activity
                        ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
                        List<ActivityManager.AppTask> taskList = am.getAppTasks();
                        for (ActivityManager.AppTask task : taskList) {
                            task.finishAndRemoveTask();
                        }
                        System.exit(0);
                        break;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return isVpn;
    }

    /**
     * Posts to a Handler on the calling thread's looper, so the switch runs after the current
     * message. An empty target_path is replaced by the ZK_ACT_QZ meta-data value, the named class
     * is loaded by reflection and started, and this activity finishes. If the class is not found,
     * the error is only logged and this activity stays open.
     */
    private void start() {
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (target_path.equals("")) {
                        target_path = getMetaData(H5TsServerGameActivity.this, "ZK_ACT_QZ");
                    }
                    Log.d("ZKTemp", "target_path2" + target_path);
                    Class cls = Class.forName(target_path);
                    Intent intent = new Intent(H5TsServerGameActivity.this, cls);
                    startActivity(intent);
                    finish();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    Log.d("ZKTemp", e.toString());
                }
            }

        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mH5GameWebview.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        // Re-applies the immersive flags on every resume, before super.onResume.
        hideBottomUIMenu();
        super.onResume();
        // Each return to the foreground asks TsJsInterface to check payment, as onActivityResult
        // also does.
        TsJsInterface.checkPay(H5TsServerGameActivity.this);
        if (mH5GameWebview != null) {
            mH5GameWebview.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mH5GameWebview != null) {
            // Releases the WebView; the null check covers an initView lookup that found no view.
            mH5GameWebview.destroy();
        }
    }

    /**
     * The positive button only closes the dialog. The negative button removes all of the app's
     * tasks, finishes this activity and ends the process with System.exit(0).
     */
    private void showExitDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setPositiveButton("继续游戏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("退出游戏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
                        List<ActivityManager.AppTask> taskList = am.getAppTasks();
                        for (ActivityManager.AppTask task : taskList) {
                            task.finishAndRemoveTask();
                        }
                        finish();
                        System.exit(0);
                    }
                })
                .setMessage("确定要退出游戏吗?").create();
        alertDialog.show();
    }

    private void showInitFailedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so back presses and outside taps are ignored and the only way out is the
        // button, which finishes this activity.
        builder.setCancelable(false);
        AlertDialog alertDialog = builder.setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        }).setMessage("初始化失败").create();
        alertDialog.show();
    }

    /**
     * Returns null if the lookup throws, including when there is no meta-data bundle; a missing
     * key gives the string "null" from String.valueOf.
     */
    public String getH5Address() {
        String result = null;
        try {
            result = String.valueOf(getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.get(H5_ADDRESS));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    protected void hideBottomUIMenu() {
        View v = this.getWindow().getDecorView();
        // With IMMERSIVE_STICKY a swipe shows the bars only briefly before they hide again, rather
        // than clearing the hidden state.
        int flag = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        flag |= View.SYSTEM_UI_FLAG_FULLSCREEN;//隐藏状态栏
        flag |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;//隐藏虚拟键
        v.setSystemUiVisibility(flag);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void initView() {
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        //设置布局
        setContentView(H5TsServerGameActivity.getLayout(this, "zk_activity_h5_wv_ts"));

        // Added after inflation so it is drawn on top of the children already in ts_h5layout,
        // covering them until a page finishes.
        splashView = new ImageView(H5TsServerGameActivity.this);
        h5Layout = findViewById(H5TsServerGameActivity.getID(H5TsServerGameActivity.this, "ts_h5layout"));
        h5Layout.addView(splashView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        mH5GameWebview = findViewById(H5TsServerGameActivity.getID(this, "ts_wv_h5"));

        // An empty message hides the text view, and cancel false leaves the window alpha
        // unchanged.
        loadingDialog = createDialog(this, false, "");
    }

    private void initVariable() {
        Intent intent = getIntent();
        // Defaults to 1 (portrait) when the extra is absent.
        screen_mode = intent.getIntExtra("screen_mode", 1);
        url = intent.getStringExtra("entry_point");
        LogUtil.d("ts h5 url:" + url);

        // Shown before init starts and stays up until the init callback dismisses it.
        loadingDialog.show();
        //初始化，成功后登录
        ZKChannelInterface.init(this, new ZKChannelUnionCallBack<Integer>() {
            @Override
            public void onSuccess(final Integer result) {
                // The callback may arrive off the main thread, so all view and dialog work is
                // posted to the UI thread.
                H5TsServerGameActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only a result of 0 moves on; any other value leaves the loading dialog
                        // up, isInit unchanged and no login started.
                        if (result == 0) {
                            com.galratro.core.utils.LogUtil.d("init 初始化成功");
                            // The isShowing check skips hide and dismiss when the dialog is
                            // already closed.
                            if (loadingDialog.isShowing()) {
                                loadingDialog.hide();
                                loadingDialog.dismiss();
                            }
                            isInit = INIT_SUCCESS;
                            // 登录
                            login();
                        }
                    }
                });

            }

            @Override
            public void onFailure(int code, String msg) {
                H5TsServerGameActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.hide();
                            loadingDialog.dismiss();
                        }
                        com.galratro.core.utils.LogUtil.d("init 初始化失败");
                        showInitFailedDialog();
                        // The dialog's only button finishes the activity.
                        isInit = INIT_FAIL;
                    }
                });
            }
        });
    }

    private void login() {
        Toast.makeText(this, "正在登录...", Toast.LENGTH_LONG).show();
        // Cleared again by every login outcome: success, failure and account logout.
        isLoggingIn = true;
        com.galratro.core.utils.LogUtil.d("h5 " + getResources().getConfiguration().orientation);
        ZKChannelInterface.login(H5TsServerGameActivity.this, new ZKChannelUnionCallBack() {
            @Override
            public void onSuccess(Object result) {
                isLoggingIn = false;
                loginJSONObject = ZKChannelInterface.mJSONObject;
                com.galratro.core.utils.LogUtil.d("h5 login 成功");
                H5TsServerGameActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A new client is installed on every successful login, replacing the one
                        // from any earlier login.
                        mH5GameWebview.setWebViewClient(new WebViewClient() {
                            @Override
                            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                                super.onPageStarted(webView, url, bitmap);
                                // Every page start, including links routed through
                                // shouldOverrideUrlLoading, shows the loading dialog again.
                                loadingDialog.show();
                            }

                            @Override
                            public void onPageFinished(WebView webView, String url) {
                                super.onPageFinished(webView, url);
                                // Nothing happens unless the dialog is up, so a second
                                // onPageFinished for the same load does nothing. The first finish
                                // removes the splash and recycles its bitmap.
                                if (loadingDialog.isShowing()) {
                                    loadingDialog.hide();
                                    loadingDialog.dismiss();
                                    h5Layout.removeView(splashView);
                                    Drawable drawable = splashView.getDrawable();
                                    if (drawable instanceof BitmapDrawable) {
                                        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                                        if (bitmap != null && !bitmap.isRecycled()) {
                                            // The drawable is detached before recycle so the view
                                            // never draws a recycled bitmap.
                                            splashView.setImageBitmap(null);
                                            bitmap.recycle();
                                        }
                                    }
                                }
                            }

                            @Override
                            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                                // Loads every link in this same WebView and returns true, so
                                // navigation stays inside the game view.
                                webView.loadUrl(url);
                                return true;
                            }
                        });
                        if (!TextUtils.isEmpty(url)) {
                            // screen_mode 2 locks landscape and 0 or 1 locks portrait; any other
                            // value keeps the current orientation.
                            if (screen_mode == 2) {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            }
                            if (screen_mode == 1 || screen_mode == 0) {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            }
                            // Inside this Runnable, url is the static field; only the
                            // WebViewClient methods above shadow it with their parameter.
                            mH5GameWebview.loadUrl(url);
                        }
                    }
                });
            }

            @Override
            public void onFailure(int code, String msg) {
                // Only the flag is reset and the reason logged; no retry or dialog follows, so the
                // splash and page stay as they were.
                isLoggingIn = false;
                com.galratro.core.utils.LogUtil.d("h5 login 失败:" + code + "_" + msg);
            }
        }, new ZKChannelAccountActionListener() {
            @Override
            public void onAccountLogout() {
                isLoggingIn = false;
                // Logs out of the channel first, then restores the splash and calls login again,
                // which installs a fresh client and reloads url.
                ZKChannelInterface.logout(H5TsServerGameActivity.this);
                // The first finished page took the splash out of the layout; it goes back over the
                // page until the next login's page finishes.
                if (splashView.getParent() == null) {
                    h5Layout.addView(splashView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                }
                splashView.setVisibility(View.VISIBLE);
                com.galratro.core.utils.LogUtil.d("h5 onAccountLogout");
                login();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Back goes through the channel's exit flow instead of closing the activity directly.
        ZKChannelInterface.exit(H5TsServerGameActivity.this, new ZKChannelUnionCallBack() {
            @Override
            public void onSuccess(Object data) {
                LogUtil.d("ts exit:");
                // On success the WebView is destroyed, this activity finishes, every activity
                // registered with ActManager finishes and all of the app's tasks are removed.
                if (mH5GameWebview != null) {
                    mH5GameWebview.destroy();
                }
                finish();
                ActManager.getAppManager().finishAllActivity();
                ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                if (am != null) {
                    List<ActivityManager.AppTask> taskList = am.getAppTasks();
                    for (ActivityManager.AppTask task : taskList) {
                        task.finishAndRemoveTask();
                    }
                }
            }

            // On failure nothing happens and the game keeps running.
            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checks payment on return from another activity, then passes the result to the channel
        // SDK.
        TsJsInterface.checkPay(H5TsServerGameActivity.this);
        ZKChannelInterface.onActivityResult(H5TsServerGameActivity.this, requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Converts dp to pixels with rounding. At density 2.75, 10 dp gives 10 × 2.75 + 0.5 = 28.0,
     * which is cast to 28.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 获取attr属性ID
     *
     * @param context 上下文
     * @param str     属性名称
     * @return
     */
    public static int getAttr(Context context, String str) {
        // This lookup and the ones below resolve names in the running app package at runtime and
        // return 0 for a name that does not exist.
        return context.getResources().getIdentifier(str, "attr", context.getPackageName());
    }

    /**
     * 获取颜色资源ID
     *
     * @param context 上下文
     * @param str     资源名称
     * @return
     */
    public static int getColor(Context context, String str) {
        return context.getResources().getIdentifier(str, "color", context.getPackageName());

    }

    /**
     * 获取尺寸(dimen)资源ID
     *
     * @param context
     * @param str
     * @return
     */
    public static int getDimen(Context context, String str) {
        return context.getResources().getIdentifier(str, "dimen", context.getPackageName());

    }

    /**
     * 获取图片的资源ID
     *
     * @param context
     * @param str
     * @return
     */
    public static int getDrawable(Context context, String str) {
        return context.getResources().getIdentifier(str, "drawable", context.getPackageName());

    }

    /**
     * 获取到res 文件夹下id文件夹中值的ID
     *
     * @param context 上下文
     * @param str     资源名字
     * @return 返回资源R文件中的id
     */
    public static int getID(Context context, String str) {
        return context.getResources().getIdentifier(str, "id", context.getPackageName());

    }

    /**
     * 获取到anim的ID
     *
     * @param context
     * @param str
     * @return
     */
    public static int getAnimId(Context context, String str) {
        return context.getResources().getIdentifier(str, "anim", context.getPackageName());
    }

    /**
     * 获取到layout的ID
     *
     * @param context
     * @param str
     * @return
     */
    public static int getLayout(Context context, String str) {
        return context.getResources().getIdentifier(str, "layout", context.getPackageName());
    }

    /**
     * 获取到menu的ID
     *
     * @param context
     * @param str
     * @return
     */
    public static int getMenu(Context context, String str) {
        return context.getResources().getIdentifier(str, "menu", context.getPackageName());
    }

    /**
     * 获取到string的ID
     *
     * @param context
     * @param str
     * @return
     */
    public static int getString(Context context, String str) {
        return context.getResources().getIdentifier(str, "string", context.getPackageName());
    }

    /**
     * 获取到style的ID
     *
     * @param context
     * @param str
     * @return
     */
    public static int getStyle(Context context, String str) {
        return context.getResources().getIdentifier(str, "style", context.getPackageName());
    }

    /**
     * 获取Manifest节点下的meta-data节点内容
     *
     * @param context 上下文
     * @param key     标签名字
     * @return 返回配置文件中的key的内容
     */
    @SuppressWarnings("static-access")
    public static String getMetaData(Context context, String key) {
        // Returns null when the context is null, the package is not found or there is no meta-data
        // bundle. A missing key still gives the four-character string "null" through
        // String.valueOf.
        ApplicationInfo appInfo = null;
        if (context != null) {
            try {
                appInfo = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("Union", "sdkinfo getMetaData catch exception, error message:" + e.getMessage());
                e.printStackTrace();
                return null;
            }
            if (appInfo != null && appInfo.metaData != null) {
                return String.valueOf(appInfo.metaData.get(key));
            } else {
                Log.e("Union", "sdkinfo metaData is null");
            }
        }
        return null;
    }

    /**
     * Returns null, not an empty map, for null or empty input. Otherwise it copies into a TreeMap
     * ordered by String.compareTo, so keys b, A, a iterate as A, a, b. A null key would throw
     * inside the comparator.
     */
    public static Map<String, Object> sortMapByKey(Map<String, Object> map) {
        if (map == null || map.isEmpty()) {
            return null;
        }
        Map<String, Object> sortMap = new TreeMap(new MapKeyComparator());
        sortMap.putAll(map);
        return sortMap;
    }

    /**
     * For well-formed text, re-decoding the UTF-8 bytes leaves the string unchanged. It is then
     * Base64-encoded from its platform-default-charset bytes and the result is reversed: "ab"
     * gives YWI=, which reverses to =IWY. A null str throws.
     */
    public static String toUtf8(String str) {
        String result = new String(str.getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8);                               //设置utf-8
        result = Base64.getEncoder().encodeToString(result.getBytes());                                                         //进行base64
        StringBuffer buffer = new StringBuffer(result);
        result = buffer.reverse().toString();                                                                                   //字符串反转
        return result;
    }

    static class MapKeyComparator implements Comparator<String> {

        @Override
        public int compare(String str1, String str2) {
            return str1.compareTo(str2);
        }
    }

    /**
     * 创建一个加载对话框
     *
     * @param context 上下文
     * @param cancel  是否设置窗口透明度
     * @param msg     提示语
     * @return 返回创建的Dialog
     */
    public static Dialog createDialog(Context context, final boolean cancel, String msg) {
        // 首先得到整个View
        View view = LayoutInflater.from(context)
                .inflate(getLayout(context, "zk_dialog_h5_loading"), null);
        // 获取整个布局
        LinearLayout layout = view.findViewById(getID(context, "ll_dialog"));
        // The progress bar is forced visible. The text view is shown, coloured with
        // zk_res2_bg_main_color, only for a non-empty msg; a null or empty msg hides it.
        ProgressBar pb_progressBar = view.findViewById(getID(context, "pb_progress_bar"));
        pb_progressBar.setVisibility(View.VISIBLE);
        TextView tipText = view.findViewById(getID(context, "tv_loading"));
        if (msg != null && !msg.equals("")) {
            tipText.setText(msg);
            tipText.setTextColor(context.getResources().getColor(getColor(context, "zk_res2_bg_main_color")));
        } else {
            tipText.setVisibility(View.GONE);
        }
        // 创建自定义样式的Dialog
        Dialog loadingDialog = new Dialog(context, getStyle(context, "h5_loading_dialog"));
        // The cancel flag only sets the window alpha to 0.8; it does not make the dialog
        // cancelable.
        if (cancel) {
            //设置不透明度
            WindowManager.LayoutParams lay = loadingDialog.getWindow().getAttributes();
            if (lay != null) {
                lay.alpha = 0.8F;
                loadingDialog.getWindow().setAttributes(lay);
            }
        }
        // 设置布局
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // 设置返回键无效
        loadingDialog.setCancelable(false);
        // The dialog is never cancelable, so back never closes it and every caller must dismiss it
        // in code.
        return loadingDialog;
    }

    private static class Hash {

        /**
         * Lowercase hex digits, indexed by nibble value 0 to 15.
         */
        private final static char[] hexArray = "0123456789abcdef".toCharArray();

        /**
         * Hashes the UTF-8 bytes and returns lowercase hex: 32 characters for MD5 here and 64 for
         * SHA-256 below. Returns null if the algorithm or charset is unavailable.
         */
        public String md5(String key) {
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.reset();
                md.update(key.getBytes("UTF-8"));
                byte[] result = md.digest();
                return bytesToHex(result);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return null;
        }

        public String sha256(String key) {
            try {
                MessageDigest md = MessageDigest.getInstance("SHA-256");
                md.reset();
                md.update(key.getBytes("UTF-8"));
                byte[] result = md.digest();
                return bytesToHex(result);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Writes two characters per byte, high nibble first. Masking with 0xFF maps a negative
         * byte into 0..255 so both indexes stay in 0..15: byte -81 becomes 175, giving a (10) then
         * f (15), so "af".
         */
        public static String bytesToHex(byte[] bytes) {
            char[] hexChars = new char[bytes.length * 2];
            for (int i = 0; i < bytes.length; i++) {
                int v = bytes[i] & 0xFF;
                hexChars[i * 2] = hexArray[v >>> 4];
                hexChars[i * 2 + 1] = hexArray[v & 0x0F];
            }
            return new String(hexChars);
        }

    }

    private void initListener() {
    }
}
