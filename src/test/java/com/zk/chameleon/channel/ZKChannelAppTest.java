/*
 * Tests the app-level behaviour of ZKChannelInterface under Robolectric: what the proxy
 * application loads at start, how lifecycle calls reach the union's inner channel and plugins, the
 * ad calls, the common dialog, text detection and the two page-opening calls. The nested Plugin is
 * enabled by writing a zkChannelSdk.json into a temporary asset package and attaching the
 * application again, so each attach builds a fresh Plugin that records every call it gets.
 * Recorder does the same for the inner channel by replacing UnionSDK._channelAPI. The tests share
 * static state through ZKChannelInterface, UnionSDK and Plugin.last, and find views by resource
 * name through UIManager.
 */
package com.zk.chameleon.channel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.welrilio.channel.unionchannel.GalratroUnionChannelApi;
import com.welrilio.channel.unionchannel.union.UnionSDK;
import com.zk.ad.standin.StandInAdManager;
import com.zk.chameleon.channel.ad.IZKAdManager;
import com.zk.chameleon.channel.ad.ZKAdListener;
import com.zk.chameleon.channel.res.UIManager;
import com.zk.chameleon.channel.utils.PreferenceUtil;
import com.zk.chameleon.permission.ZKPermissionManager;
import com.zk.chameleon.plugin.ThirdPluginInterface;
import com.zk.chameleon.testing.Host;
import com.zk.chameleon.ui.h5.OpenLinkActivity;
import com.zk.standin.server.StandInServer;
import com.zk.xg.leidian.GalraTroLDChannelAPI;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** App start, lifecycle forwarding, ads and the small calls of ZKChannelInterface. */
@RunWith(RobolectricTestRunner.class)
public class ZKChannelAppTest {

    @Test
    public void appStartLoadsBothChannelsAndTheEnabledPlugins() throws Exception {
        // The manifest's application has already loaded the union channel as the outer one and LD
        // as the inner one, and the channel info comes back as the three configured values.
        assertTrue(ZKChannelInterface._channelAPI instanceof GalratroUnionChannelApi);
        assertTrue(UnionSDK._channelAPI instanceof GalraTroLDChannelAPI);
        assertArrayEquals(new String[]{"g100", "c200", "p300"}, ZKChannelInterface.getZKChannelInfo());
        assertNotNull(ZKPermissionManager.getSingleInstance().getPermissiom("application"));
        // A build whose zkChannelSdk.json enables a plugin: it is created, attached and told of the start.
        ChannelProxyApplication app = (ChannelProxyApplication) RuntimeEnvironment.getApplication();
        // attach runs the attach step with the plugin enabled and doCreate then runs the create
        // step, so the plugin records exactly those two calls, in that order.
        Plugin plugin = Plugin.attach();
        app.doCreate(app);
        assertEquals(Arrays.asList("appAttachBaseContext", "appCreate"), plugin.calls);
    }

    @Test
    public void lifecycleReachesTheInnerChannelAndPlugins() throws Exception {
        Plugin plugin = Plugin.attach();
        // attach has already recorded appAttachBaseContext, so the list is cleared before the
        // lifecycle calls are counted.
        plugin.calls.clear();
        Recorder inner = new Recorder();
        UnionSDK._channelAPI = inner;
        Activity game = Host.game();
        // Set beforehand so the last assertion can show that a call in this sequence clears it.
        PreferenceUtil.putBoolean(game, "is_login", true);
        ZKChannelInterface.onCreate(game, new Bundle());
        ZKChannelInterface.onStart(game);
        ZKChannelInterface.onRestart(game);
        ZKChannelInterface.onResume(game);
        ZKChannelInterface.onNewIntent(game, new Intent());
        ZKChannelInterface.onActivityResult(game, 1, Activity.RESULT_OK, null);
        ZKChannelInterface.onRequestPermissionsResult(game, 2, new String[0], new int[0]);
        ZKChannelInterface.onConfigurationChanged(game, new Configuration());
        ZKChannelInterface.onBackPressed(game);
        ZKChannelInterface.onSaveInstanceState(game, new Bundle());
        ZKChannelInterface.onPause(game);
        ZKChannelInterface.onStop(game);
        ZKChannelInterface.onDestroy(game);
        ZKChannelInterface.callAppRate(game);
        ZKChannelInterface.refund(game);
        // The inner channel receives all fifteen calls, in the order they were made.
        assertEquals(Arrays.asList("onCreate", "onStart", "onRestart", "onResume", "onNewIntent", "onActivityResult",
                "onRequestPermissionsResult", "onConfigurationChanged", "onBackPressed", "onSaveInstanceState",
                "onPause", "onStop", "onDestroy", "callAppRate", "refund"), inner.calls);
        // Plugins receive only the eleven lifecycle calls their interface has; onBackPressed,
        // onSaveInstanceState, callAppRate and refund go to the channel alone.
        assertEquals(Arrays.asList("onCreate", "onStart", "onRestart", "onResume", "onNewIntent", "onActivityResult",
                "onRequestPermissionsResult", "onConfigurationChanged", "onPause", "onStop", "onDestroy"), plugin.calls);
        assertFalse(PreferenceUtil.getBoolean(game, "is_login"));
    }

    @Test
    public void adsGoToTheConfiguredManagerWithMappedPlaceIds() throws Exception {
        Activity game = Host.game();
        List<String> heard = new CopyOnWriteArrayList<>();
        // A dynamic proxy stands in for ZKAdListener and records the name of every callback method
        // invoked, so no method needs its own body.
        ZKAdListener listener = (ZKAdListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ZKAdListener.class}, (proxy, method, args) -> {
                    heard.add(method.getName());
                    return null;
                });
        ZKChannelInterface.initAd(game, listener);
        // The configured manager is the StandInAdManager, which remembers the place id of the last
        // show.
        StandInAdManager ads = (StandInAdManager) IZKAdManager.getInstance();
        assertTrue(heard.contains("onAdInited"));
        assertTrue(ZKChannelInterface.isReady(game));
        // Place names are mapped: reward_video becomes ad_rv_001, while banner_9, having no
        // mapping, is passed on unchanged.
        ZKChannelInterface.adShow(game, "reward_video");
        assertEquals("ad_rv_001", ads.lastPlaceId);
        ZKChannelInterface.adShow(game, "banner_9");
        assertEquals("banner_9", ads.lastPlaceId);
        // The overload without a name shows an ad too; each of the three shows ends in one
        // onAdRewarded.
        ZKChannelInterface.adShow(game);
        assertEquals(3, heard.stream().filter("onAdRewarded"::equals).count());
        // After releaseAd the manager no longer reports ready.
        ZKChannelInterface.releaseAd();
        assertFalse(ZKChannelInterface.isReady(game));
    }

    @Test
    public void commonDialogShowsDefaultsAndReportsTheButton() {
        Activity game = Host.game();
        Host.Answer<Object> ok = new Host.Answer<>();
        // With title and both button texts null, the dialog falls back to 提示, 确定 and 取消; the
        // positive button answers success with null data.
        ZKChannelInterface.commonDialog(game, null, "内容", null, null, ok);
        View first = dialogView(game, null);
        assertEquals(Arrays.asList("提示", "内容", "确定", "取消"), texts(game, first));
        first.findViewById(UIManager.getID(game, "zk_common_positive")).performClick();
        ok.await();
        assertTrue(ok.success);
        assertNull(ok.data);

        Host.Answer<Object> no = new Host.Answer<>();
        ZKChannelInterface.commonDialog(game, "标题", "正文", "好", "算了", no);
        // Passing the first dialog's view makes dialogView wait for the new fragment instead of
        // returning the old one under the same tag.
        View second = dialogView(game, first);
        assertEquals(Arrays.asList("标题", "正文", "好", "算了"), texts(game, second));
        // Cancel answers code 0 with the fixed message 取消, not the button label 算了 shown on it.
        second.findViewById(UIManager.getID(game, "zk_common_cancel")).performClick();
        no.await();
        assertEquals(0, no.code);
        assertEquals("取消", no.msg);
    }

    @Test
    public void textDetectHandsOnTheServersVerdict() throws Exception {
        StandInServer server = StandInServer.start();
        try {
            Activity game = Host.game();
            Host.Answer<JSONObject> verdict = new Host.Answer<>();
            // The server's verdict is passed through: pass is 0 and filtered holds the text with
            // part of it masked.
            ZKChannelInterface.textDetect(game, 1, "开外挂", verdict);
            verdict.await();
            assertEquals(0, verdict.data.optInt("pass"));
            assertEquals("开**", verdict.data.optString("filtered"));
            Host.Answer<JSONObject> failed = new Host.Answer<>();
            // An empty text fails with code -1 and the message 检测失败.
            ZKChannelInterface.textDetect(game, 1, "", failed);
            failed.await();
            assertEquals(-1, failed.code);
            assertEquals("检测失败", failed.msg);
        } finally {
            server.stop();
        }
    }

    @Test
    public void openLinkAndOpenUrlStartTheirPages() {
        Activity game = Host.game();
        // openUrl starts H5GameActivity with the URL in extra_url and extra_need_init set to
        // false.
        ZKChannelInterface.openUrl(game, "https://h5.gamesdk.example/game");
        Intent shell = shadowOf(game).getNextStartedActivity();
        assertEquals(com.zk.chameleon.channel.h5shellsdk.H5GameActivity.class.getName(), shell.getComponent().getClassName());
        assertEquals("https://h5.gamesdk.example/game", shell.getStringExtra("extra_url"));
        assertFalse(shell.getBooleanExtra("extra_need_init", true));

        // openLink starts OpenLinkActivity; building that activity from the same intent shows its
        // WebView loading the given URL.
        ZKChannelInterface.openLink(game, "https://ares.gamesdk.example/help");
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(OpenLinkActivity.class.getName(), started.getComponent().getClassName());
        OpenLinkActivity page = Robolectric.buildActivity(OpenLinkActivity.class, started).setup().get();
        WebView web = page.findViewById(UIManager.getID(page, "zk_new_open_link"));
        assertEquals("https://ares.gamesdk.example/help", shadowOf(web).getLastLoadedUrl());
    }

    /** Waits for the "commonDialog" fragment other than the one whose view is given. */
    private static View dialogView(Activity game, View previous) {
        // Waits until the fragment tagged commonDialog has a view different from the previous one;
        // a null previous accepts any view.
        Host.until(() -> {
            Fragment f = game.getFragmentManager().findFragmentByTag("commonDialog");
            return f != null && f.getView() != null && f.getView() != previous;
        });
        return game.getFragmentManager().findFragmentByTag("commonDialog").getView();
    }

    private static List<String> texts(Context context, View root) {
        List<String> out = new ArrayList<>();
        // The order of these ids fixes the list order: title, content, positive, cancel.
        for (String id : new String[]{"zk_common_title", "zk_common_content", "zk_common_positive", "zk_common_cancel"}) {
            out.add(((TextView) root.findViewById(UIManager.getID(context, id))).getText().toString());
        }
        return out;
    }

    /** A plugin that records what reaches it; attach() starts the app with it enabled in zkChannelSdk.json. */
    public static class Plugin implements ThirdPluginInterface {
        /**
         * Set by each constructor so attach can return the instance the application built from the
         * configuration; it always holds the one built most recently.
         */
        static volatile Plugin last;
        /**
         * Holds call names in the order they arrive; tests clear it before counting.
         */
        final List<String> calls = new CopyOnWriteArrayList<>();

        public Plugin() {
            last = this;
        }

        /** Attaches the app's plugins as a build enabling this one would (a fresh instance). */
        static Plugin attach() throws Exception {
            ChannelProxyApplication app = (ChannelProxyApplication) RuntimeEnvironment.getApplication();
            // A temporary zip with one assets/zkChannelSdk.json entry is enough for
            // AssetManager.addAssetPath to serve that file as an asset.
            File apk = File.createTempFile("assets", ".apk");
            apk.deleteOnExit();
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
                zip.putNextEntry(new ZipEntry("assets/zkChannelSdk.json"));
                // enableFunc maps this class's full name to 1, which is what enables the plugin in
                // the configuration the application reads.
                zip.write(("{\"sdk_version\":\"20.1.0\",\"enableFunc\":{\"" + Plugin.class.getName() + "\":1}}")
                        .getBytes(StandardCharsets.UTF_8));
            }
            // The no-argument constructor and addAssetPath are reached by reflection because they
            // are not part of the public Android API.
            AssetManager assets = AssetManager.class.getConstructor().newInstance();
            AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
            // Only getAssets is overridden, so the application reads the written configuration
            // while everything else comes from its real base context.
            app.doAttachBaseContext(app, new ContextWrapper(app.getBaseContext()) {
                @Override
                public AssetManager getAssets() {
                    return assets;
                }
            });
            return last;
        }

        /**
         * Every callback, lifecycle or channel call, records only its own name and does nothing
         * else.
         */
        private void on(String call) {
            calls.add(call);
        }

        public void appAttachBaseContext(Context context) { on("appAttachBaseContext"); }
        public void appCreate(Context context) { on("appCreate"); }
        public void onCreate(Activity act, Bundle savedInstanceState) { on("onCreate"); }
        public void onStart(Activity act) { on("onStart"); }
        public void onPause(Activity act) { on("onPause"); }
        public void onResume(Activity act) { on("onResume"); }
        public void onStop(Activity act) { on("onStop"); }
        public void onDestroy(Activity act) { on("onDestroy"); }
        public void onRestart(Activity act) { on("onRestart"); }
        public void onActivityResult(int requestCode, int resultCode, Intent data) { on("onActivityResult"); }
        public void onNewIntent(Activity act, Intent intent) { on("onNewIntent"); }
        public void onRequestPermissionsResult(int code, String[] permissions, int[] results) { on("onRequestPermissionsResult"); }
        public void onConfigurationChanged(Configuration newConfig) { on("onConfigurationChanged"); }
        public void init(Context context, ZKChannelUnionCallBack callBack) { on("init"); }
        public void login(Context context, ZKChannelUnionCallBack<JSONObject> callBack) { on("login"); }
        public void logout(Context context, ZKChannelUnionCallBack callBack) { on("logout"); }
        public void onLoginRsp(Context context, ZKChannelUserInfo info) { on("onLoginRsp"); }
        public void pay(Context context, ZKAgentPayInfo payInfo, ZKChannelUnionCallBack callBack) { on("pay"); }
        public void exit(Context context, ZKChannelUnionCallBack callBack) { on("exit"); }
    }

    /** The union's inner channel, recording the lifecycle calls that reach it. */
    static class Recorder extends GalraTroLDChannelAPI {
        /**
         * Each overridden call records its name instead of running the LD behaviour, so the list
         * shows exactly what ZKChannelInterface passed on.
         */
        final List<String> calls = new ArrayList<>();

        @Override public void onCreate(Activity a, Bundle b) { calls.add("onCreate"); }
        @Override public void onStart(Activity a) { calls.add("onStart"); }
        @Override public void onRestart(Activity a) { calls.add("onRestart"); }
        @Override public void onResume(Activity a) { calls.add("onResume"); }
        @Override public void onNewIntent(Activity a, Intent i) { calls.add("onNewIntent"); }
        @Override public void onActivityResult(Activity a, int req, int res, Intent i) { calls.add("onActivityResult"); }
        @Override public void onRequestPermissionsResult(Activity a, int req, String[] p, int[] r) { calls.add("onRequestPermissionsResult"); }
        @Override public void onConfigurationChanged(Activity a, Configuration c) { calls.add("onConfigurationChanged"); }
        @Override public void onBackPressed(Activity a) { calls.add("onBackPressed"); }
        @Override public void onSaveInstanceState(Activity a, Bundle b) { calls.add("onSaveInstanceState"); }
        @Override public void onPause(Activity a) { calls.add("onPause"); }
        @Override public void onStop(Activity a) { calls.add("onStop"); }
        @Override public void onDestroy(Activity a) { calls.add("onDestroy"); }
        @Override public void callAppRate(Activity a) { calls.add("callAppRate"); }
        @Override public void refund(Activity a) { calls.add("refund"); }
    }
}
