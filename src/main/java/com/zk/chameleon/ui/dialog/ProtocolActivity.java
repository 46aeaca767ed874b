/*
 * Runs at launch and decides, after an app update check, whether the player must accept an
 * agreement before the game continues. onCreate runs the update check, and either outcome calls
 * protocol(). If the "isAgree" preference is already set, start() runs after a short delay.
 * Otherwise a signed request asks the server whether to show an agreement dialog. start() may
 * fetch the OAID in the background and then calls TsServerManager.tsControl, whose failure
 * callback opens the activity class named by the ZK_PROTOCOL_ACT meta-data. A network failure
 * shows a dialog that either reruns protocol() or ends the process.
 */
package com.zk.chameleon.ui.dialog;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.github.gzuliyujiang.oaid.DeviceID;
import com.github.gzuliyujiang.oaid.DeviceIdentifier;
import com.github.gzuliyujiang.oaid.IGetter;
import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.res.UIManager;
import com.galratro.core.updateapk.ApplicationManager;
import com.zk.chameleon.channel.common.bean.SdkInfo;
import com.zk.chameleon.channel.common.bean.ServiceInfo;
import com.zk.chameleon.channel.utils.HttpUtil;
import com.zk.chameleon.channel.utils.MultiMethodLimiter;
import com.zk.chameleon.channel.utils.PreferenceUtil;
import com.zk.chameleon.oaid.HwOaid;
import com.zk.chameleon.ts.TsServerManager;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolActivity extends Activity {


    public static boolean isTouch = false;
    public static boolean isWeb = true;
    public static String lastUrl = "";

    /**
     * Created lazily on the first failure and reused after that, so its texts and callback are set
     * only once.
     */
    public CommonDialog commonDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A launcher intent that arrives in a task where this activity is not the root finishes at
        // once, so the running task is not covered by a second copy of this screen.
        if (!isTaskRoot()
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && getIntent().getAction() != null
                && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
            finish();
            return;
        }

        hideBottomUIMenu();

        setContentView(UIManager.getLayout(this, "zk_fx_protocol_bg"));
        // Must run before protocol(), which reads getUnionChannel() from this instance.
        SdkInfo.getInstance().init(this);


        Log.d("Union","oncreate");
        // Success and failure both lead to protocol(), so a failed update check never blocks the
        // start.
        new ApplicationManager().updateApp(ProtocolActivity.this, new UnionCallBack() {
            @Override
            public void onSuccess(Object data) {
                protocol();
            }
            @Override
            public void onFailure(String data) {
                protocol();
            }
        });

    }


    private void protocol(){

        // ProtocolDialog's agree button sets this flag, so after one agreement the server request
        // below is skipped.
        boolean isagree = PreferenceUtil.getBoolean(ProtocolActivity.this,"isAgree");
        Log.d("Union","isagree:"+ isagree);
        if(isagree){
            // The callback may arrive off the main thread, and a Handler created with no Looper
            // argument needs the calling thread's Looper, so the delayed start() is posted from
            // the UI thread.
            ProtocolActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("Union","start:");
                            start();
                        }
                    }, 500);
                }
            });
        }else{

            Log.d("Union","ZK_APPID:"+this.getMetaData(this,"ZK_APPID"));
            Log.d("Union","ADID:"+ SdkInfo.getInstance().getUnionChannel());
            // getMetaData returns "0" for a missing key but null when the app has no meta-data
            // bundle, and parseInt(null) throws a NumberFormatException that nothing here catches.
            int game_id = Integer.parseInt(this.getMetaData(this,"ZK_APPID"));
            int ad_id = Integer.parseInt(SdkInfo.getInstance().getUnionChannel());
            // May be empty on a first run, because start() stores "zkOaid" only later.
            String client_id = PreferenceUtil.getString(ProtocolActivity.this,"zkOaid");
            String trace_id = UUID.randomUUID().toString().toLowerCase();
            int ts = (int)(System.currentTimeMillis() / 1000);

            // A TreeMap keeps keys in name order, so getSign sees ad_id, client_id, game_id,
            // trace_id and ts in the same order on every call.
            Map<String, Object> params = new TreeMap<>();

            params.put("game_id", game_id);
            params.put("ad_id", ad_id);
            params.put("client_id", client_id);
            params.put("trace_id",trace_id);
            params.put("ts", ts);


            String sign = ServiceInfo.getSign(params);
            // Added only after signing, so the sign is not part of its own input.
            params.put("sign", sign);

            HttpUtil.getInstance().post("https://agreement.example/api/v1/agreement/get", params, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // OkHttp calls this on a background thread; initFailedTip moves the dialog
                    // onto the UI thread.
                    initFailedTip(ProtocolActivity.this);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String responseBody = response.body().string();
                    Log.d("Union ProtocolActivity", "response body = " + responseBody);
                    JSONObject dataJson = null;
                    try {
                        JSONObject jsonObject = new JSONObject(responseBody);
                        dataJson = jsonObject.optJSONObject("data");
                        // getInt throws JSONException when "ret" is missing, and the catch below
                        // then goes straight to start().
                        int ret = jsonObject.getInt("ret");
                        if (ret == 1) {
                            String main_title =  dataJson.optString("main_title");
                            String main_content =  dataJson.optString("main_content");
                            String agree_button =  dataJson.optString("agree_button");
                            String disagree_button =  dataJson.optString("disagree_button");
                            String confirm_content =  dataJson.optString("confirm_content");
                            String review_button =  dataJson.optString("review_button");
                            String exit_button =  dataJson.optString("exit_button");
                            // optBoolean returns false when "show" is absent, so a reply without
                            // it skips the dialog.
                            Boolean show = dataJson.optBoolean("show");
                            ProtocolActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    if (show){
                                        show(main_title,main_content,agree_button,disagree_button,confirm_content,review_button,exit_button);
                                    }else{
                                        start();
                                    }

                                }
                            });
                        }else{
                            // Any ret other than 1 skips the agreement and continues.
                            start();
                        }
                    } catch (JSONException e) {
                        start();
                    }
                }
            });
        }
    }

    /**
     * Agreeing calls start(). Disagreeing does nothing here. A dialog that cannot be built shows
     * the init failure tip.
     */
    private void show(String main_title,String  main_content,String  agree_button,String  disagree_button, String confirm_content,String review_button,String exit_button){

        ProtocolDialogV2 dialog = new ProtocolDialogV2();
        dialog.setContext(this);
        dialog.setAgree_button(agree_button);
        dialog.setMain_content(main_content);
        dialog.setMain_title(main_title);
        dialog.setDisagree_button(disagree_button);
        dialog.setConfirm_content(confirm_content);
        dialog.setExit_button(exit_button);
        dialog.setReview_button(review_button);
        // Agreeing continues to start(); a failure reported by the dialog opens the retry-or-exit
        // prompt.
        dialog.setCallBack(new com.zk.chameleon.interfaces.UnionCallBack() {
            @Override
            public void onSuccess(Object data) {
                start();
            }

            @Override
            public void onFailure(String data) {
                initFailedTip(ProtocolActivity.this);
            }
        });

        // If showing the dialog throws, the game continues through start() without the agreement.
        try {
            dialog.show(getFragmentManager(), "ProtocolDialog");
        } catch (Exception e) {
            start();
            Log.e("Union", "dialog show error" + e.toString());
        }

    }


    /**
     * 开始游戏
     */
    private void start() {



        // The OAID is fetched only when none is stored, only on Android 10 or later, and only when
        // MultiMethodLimiter.checkInvocation allows the "getOaid" key with a limit of 2; an
        // exception anywhere in this gate is logged, and the method still goes on to tsControl.
        try{
            String oaid = PreferenceUtil.getString(ProtocolActivity.this,"zkOaid");

            Log.d("Union","oaid:"+oaid);
            if(TextUtils.isEmpty(oaid)){
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    if (MultiMethodLimiter.checkInvocation("getOaid", 2)) {
                        // The identifier lookups run on their own thread and do not block start();
                        // the result comes back asynchronously and is saved only when it is
                        // non-empty.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("union", "获取oaid");
                                HwOaid.getHwOaid(ProtocolActivity.this);
                                DeviceIdentifier.register(getApplication());
                                DeviceIdentifier.getOAID(ProtocolActivity.this);
                                DeviceID.getOAID(ProtocolActivity.this, new IGetter() {
                                    @Override
                                    public void onOAIDGetComplete(String oaid) {
                                        if(!TextUtils.isEmpty(oaid)){
                                            com.galratro.core.utils.PreferenceUtil.putString(getApplicationContext(), "zkOaid", oaid);
                                        }
                                    }
                                    @Override
                                    public void onOAIDGetError(Exception exception) {
                                    }
                                });
                            }
                        }).start();
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        Log.d("Union","tsControl:");
        // Only onFailure moves the player on; onSuccess does nothing here.
        TsServerManager.tsControl(this,new com.zk.chameleon.interfaces.UnionCallBack() {
            @Override
            public void onSuccess(Object data) {

            }

            @Override
            public void onFailure(String data) {
                ProtocolActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.d("union", "跳转 ZK_PROTOCOL_ACT");
                            // The target activity class comes from the ZK_PROTOCOL_ACT meta-data
                            // value. If the class is not found, this activity just finishes and
                            // opens nothing.
                            Class<?> act = Class.forName(getMetaData(ProtocolActivity.this, "ZK_PROTOCOL_ACT"));
                            ProtocolActivity.this.startActivity(new Intent(ProtocolActivity.this, act));
                            ProtocolActivity.this.finish();
                           return;
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                            Log.d("error",e.toString());
                            ProtocolActivity.this.finish();
                            return;
                        }
                    }
                });
            }
        });
    }

    /**
     * Values that Bundle.get returns as non-null come back via String.valueOf, so an int 1234
     * becomes "1234". An absent key gives "null", and the fallback getInt then returns its default
     * 0, so the result is "0". The method returns null only when there is no meta-data bundle or
     * the package lookup fails.
     */
    public String getMetaData(Context context, String key) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String value;
            if (appInfo.metaData != null) {
                value = String.valueOf(appInfo.metaData.get(key));
                if (value.equals("null")) {
                    return String.valueOf(appInfo.metaData.getInt(key));
                } else {
                    return value;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("===ProtocolActivity","onRequestPermissionsResult");
        // Marks that a permission result has arrived, then runs start() again; start() can
        // therefore run more than once per launch.
        PreferenceUtil.putString(this, "isRequestPermissioned", "1");
        start();
    }

    protected void hideBottomUIMenu(){
        //隐藏虚拟按键，并且全屏
        View decorView = getWindow().getDecorView();
        // The sticky immersive flag lets the bars reappear briefly on a swipe and hide again
        // without clearing these flags.
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);
        //允许内容延伸到刘海区域
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // On Android 9 and later, content is allowed to extend into the display-cutout area
            // along the short edges.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
    }

    private void initFailedTip(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Later failures reuse the same dialog and callback, so retry and exit act on the
                // activity passed the first time.
                if (commonDialog == null) {
                    commonDialog = new CommonDialog();
                    commonDialog.setTitle("初始化失败");
                    commonDialog.setContent("很抱歉，初始化失败，请重试或联系客服。");
                    commonDialog.setPositiveContent("重试");
                    commonDialog.setCancelContent("退出游戏");
                    commonDialog.setCallback(new CommonDialog.DialogCallback() {
                        @Override
                        public void cancel() {
                            commonDialog.dismiss();
                            // Exit path: finishes the app's tasks and then ends the process.
                            closeDialogAndExitGame(activity);
                        }

                        @Override
                        public void positive() {
                            commonDialog.dismiss();
                            //重试初始化
                            protocol();
                        }
                    });
                }
                commonDialog.show(activity.getFragmentManager(), "init fail");
            }
        });
    }
    private void closeDialogAndExitGame(Activity activity) {
        ActivityManager manager = (ActivityManager) activity.getSystemService(ACTIVITY_SERVICE);
        if (manager != null) {
            // Each task is removed from recents before System.exit ends the process.
            for (ActivityManager.AppTask task : manager.getAppTasks()) {
                task.finishAndRemoveTask();
            }
        }
        System.exit(0);
    }

    public void doOutAction() {

    }
}
