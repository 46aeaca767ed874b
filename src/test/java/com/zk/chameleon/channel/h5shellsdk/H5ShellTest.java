/*
 * Drives H5GameActivity under Robolectric along each path its launching intent can take. It covers
 * init and login through the channel class named in the manifest meta-data, loading the URL extra
 * or the portal URL, the splash that covers the WebView, the failure dialog, logout, back and new
 * intents. H5GameActivity keeps its init state and login JSON in static fields, so setUp resets
 * them before every test. Tests that change the meta-data edit, through meta(), the Bundle the
 * activity reads at start. open() builds, sets up and settles the activity, and web, splash, press
 * and loaded read back what it shows.
 */
package com.zk.chameleon.channel.h5shellsdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ld.sdk.LdSdkManger;
import com.zk.chameleon.channel.H5ChannelInterface;
import com.zk.chameleon.channel.IAccountActionListener;
import com.zk.chameleon.channel.IDispatcherCb;
import com.zk.chameleon.channel.ZKChannelInterface;
import com.zk.chameleon.testing.Host;
import com.zk.standin.server.StandInServer;
import com.zk.xg.leidian.GalraTroLDChannelAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The H5 shell started from its intent, over H5ChannelInterface and the manifest's LD channel. */
@RunWith(RobolectricTestRunner.class)
public class H5ShellTest {
    private static final String GAME = "https://h5.game.example/play/index.html";
    private static final String PORTAL = "https://h5.game-portal.example/pages/game_entry?game_id=1001&ad_id=2001";

    /** Plays the channel where the LD stand-in can't: its first login fails. */
    public static class FirstLoginFails extends GalraTroLDChannelAPI {
        /**
         * Static so the count holds whichever instance the activity creates from the class name;
         * nothing in the shown code resets it.
         */
        static int logins;

        @Override
        public void login(Activity activity, IDispatcherCb callback, IAccountActionListener listener) {
            // Post-increment: the first call sees 0, reports failure with code -1 and no data, and
            // leaves the count at 1. Every later call goes through to the LD channel's login.
            if (logins++ == 0) {
                callback.onFinished(-1, null);
            } else {
                super.login(activity, callback, listener);
            }
        }
    }

    @Before
    public void setUp() {
        // These statics outlive a single activity, so without this reset one test's init result or
        // login JSON would be seen by the next.
        H5GameActivity.isInit = H5GameActivity.IS_NOT_INIT;
        H5GameActivity.loginJSONObject = null;
        H5GameJsInterface.INTERFACE_NAME = "ZKh5game";
    }

    /** The manifest's meta-data as the package manager hands it out. */
    private static Bundle meta() {
        // The tests put and remove keys on this Bundle and expect the activity to see them, which
        // is how the channel class is swapped or GAME_ID is blanked before open().
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.zk.chameleon.channel").applicationInfo.metaData;
    }

    private static ActivityController<H5GameActivity> open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), H5GameActivity.class);
        // A null url leaves the extra out altogether, the case in which the activity falls back to
        // the portal URL from the meta-data.
        if (url != null) {
            intent.putExtra(H5GameActivity.EXTRA_URL, url);
        }
        ActivityController<H5GameActivity> c = Robolectric.buildActivity(H5GameActivity.class, intent).setup();
        // Lets the posted main-looper work and the init and login started by setup run before any
        // assertion reads their results.
        Host.settle(50);
        return c;
    }

    private static WebView web(Activity a) {
        // Resolves the WebView by its resource name "wv_h5" at run time.
        return a.findViewById(a.getResources().getIdentifier("wv_h5", "id", a.getPackageName()));
    }

    /** The splash: the view the activity adds last over the WebView. */
    private static View splash(Activity a) {
        ViewGroup layout = a.findViewById(a.getResources().getIdentifier("h5layout", "id", a.getPackageName()));
        // Depends on the splash being the last child of h5layout; a view added after it would be
        // returned instead.
        return layout.getChildAt(layout.getChildCount() - 1);
    }

    /** Presses a button of the latest alert dialog. */
    private static void press(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        // Runs the work the click posted, such as finishing the activity, before the caller
        // asserts on it.
        ShadowLooper.idleMainLooper();
    }

    private static String loaded(Activity a) {
        // Null while the WebView has never been asked to load anything, which the failure tests
        // rely on.
        return shadowOf(web(a)).getLastLoadedUrl();
    }

    @Test
    public void startInitsLogsInThroughTheLdChannelAndLoadsTheUrl() throws Exception {
        H5GameActivity a = open(GAME).get();
        assertEquals(H5GameActivity.INIT_SUCCESS, H5GameActivity.isInit);
        assertEquals(GAME, loaded(a));
        // ZKUNION_CHANNEL_CLASS (LD) was loaded: its uid is the code and its loginExtra is merged.
        String code = H5GameActivity.loginJSONObject.getString("code");
        assertTrue(code.startsWith("ld"));
        assertEquals(code, H5GameActivity.loginJSONObject.getString("user_id"));
        assertEquals("ld400", H5GameActivity.loginJSONObject.getString("app_id"));
        assertEquals("ldtoken_" + code, H5GameActivity.loginJSONObject.getString("token"));
        assertNotNull(shadowOf(web(a)).getJavascriptInterface("ZKh5game"));
        // A secure page gets no content over plain HTTP.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web(a).getSettings().getMixedContentMode());
        // The splash covers the page until it has finished.
        assertEquals(View.VISIBLE, splash(a).getVisibility());
        // The shadow WebView fires no page callbacks on its own, so the test calls onPageFinished
        // itself to make the activity hide the splash.
        shadowOf(web(a)).getWebViewClient().onPageFinished(web(a), GAME);
        assertEquals(View.GONE, splash(a).getVisibility());
        assertEquals(View.VISIBLE, web(a).getVisibility());
    }

    @Test
    public void withoutUrlThePortalUrlFromTheMetaDataLoads() {
        // open(null) sends no EXTRA_URL, so the URL that loads must be PORTAL, read from the
        // meta-data.
        assertEquals(PORTAL, loaded(open(null).get()));
    }

    @Test
    public void unionChannelIsTheFallbackWithoutZkunionChannelClass() throws Exception {
        StandInServer server = StandInServer.start();
        try {
            // Without this key the activity falls back to the union channel, which shows only as
            // an activate request reaching the server; Host.until waits for that request.
            meta().remove("ZKUNION_CHANNEL_CLASS");
            open(GAME);
            Host.until(() -> server.last("/api/v1/game/activate") != null);
        } finally {
            server.stop();
        }
    }

    @Test
    public void initFailureShowsTheDialogAndSplashTapsDoNothing() {
        // An empty GAME_ID makes init fail. The dialog must then show, and taps on the splash must
        // neither load a page nor log in.
        meta().putString("GAME_ID", "");
        H5GameActivity a = open(GAME).get();
        assertEquals(H5GameActivity.INIT_FAIL, H5GameActivity.isInit);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("初始化失败", shadowOf(dialog).getMessage().toString());
        splash(a).performClick();
        Host.settle(50);
        assertNull(loaded(a));
        assertNull(H5GameActivity.loginJSONObject);
        // The positive button of the init-failure dialog closes the activity.
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
    }

    @Test
    public void splashTapRetriesAFailedLogin() {
        // Swapped in as the channel class: the login during setup fails, so nothing loads and
        // logins ends at 1.
        meta().putString("ZKUNION_CHANNEL_CLASS", FirstLoginFails.class.getName());
        H5GameActivity a = open(GAME).get();
        assertEquals(1, FirstLoginFails.logins);
        assertNull(loaded(a));
        // A splash tap retries the login; the second call reaches the LD channel, which fills
        // loginJSONObject and lets GAME load.
        splash(a).performClick();
        Host.settle(50);
        assertEquals(2, FirstLoginFails.logins);
        assertNotNull(H5GameActivity.loginJSONObject);
        assertEquals(GAME, loaded(a));
    }

    @Test
    public void accountLogoutBlanksThePageShowsTheSplashAndLogsInAgain() throws Exception {
        H5GameActivity a = open(GAME).get();
        WebView web = web(a);
        // The page is marked finished first, so the splash is hidden before logout has to bring it
        // back.
        shadowOf(web).getWebViewClient().onPageFinished(web, GAME);
        List<String> pages = new ArrayList<>();
        // Records each title the shadow reports, giving the order of the pages loaded after
        // logout.
        web.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                pages.add(title);
            }
        });
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        // Cleared so that the assertNotNull below proves the login after logout filled it again.
        H5GameActivity.loginJSONObject = null;
        // The page's logout reaches the LD channel, which reports the account logout.
        ((H5GameJsImpl) shadowOf(web).getJavascriptInterface("ZKh5game")).logout("{}");
        assertEquals(View.VISIBLE, splash(a).getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        assertNotNull(H5GameActivity.loginJSONObject);
        // Logout first loads about:blank and the new login then reloads GAME; both titles arrive
        // later, so the test waits for two.
        Host.until(() -> pages.size() == 2);
        assertEquals("about:blank", pages.get(0));
        assertEquals(GAME, pages.get(1));
        assertEquals(View.GONE, splash(a).getVisibility());
    }

    @Test
    public void resultsReachNoChannelWhereNoneLoaded() throws Exception {
        // Clears the static _channelAPI by reflection to reach the state with no channel; the test
        // passes when neither forwarding call below throws.
        Field channel = H5ChannelInterface.class.getDeclaredField("_channelAPI");
        channel.setAccessible(true);
        channel.set(null, null);
        Activity game = Host.game();
        H5ChannelInterface.onActivityResult(game, 1, Activity.RESULT_OK, null);
        H5ChannelInterface.onRequestPermissionsResult(game, 2, new String[0], new int[0]);
    }

    @Test
    public void backAsksTheChannelAndFinishesOnlyOnExit() {
        H5GameActivity a = open(GAME).get();
        // Each back press opens the channel's exit dialog: the negative button keeps the activity,
        // and the positive one finishes it and releases the LD SDK.
        a.onBackPressed();
        press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(a.isFinishing());
        a.onBackPressed();
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
        assertTrue(LdSdkManger.getInstance().isReleased());
    }

    @Test
    public void newIntentWithAUrlReloadsIt() {
        ActivityController<H5GameActivity> c = open(GAME);
        String next = "https://h5.game.example/play/event.html";
        // An activity that is already running, given a different EXTRA_URL, must load that URL in
        // the same WebView.
        c.newIntent(new Intent().putExtra(H5GameActivity.EXTRA_URL, next));
        assertEquals(next, loaded(c.get()));
    }

    @Test
    public void openUrlFromTheGameShowsThePageWithoutInit() {
        Activity game = Host.game();
        ZKChannelInterface.openUrl(game, GAME);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(H5GameActivity.class.getName(), intent.getComponent().getClassName());
        // The default of true makes a missing extra fail this check, so openUrl must explicitly
        // send EXTRA_NEED_INIT as false.
        assertFalse(intent.getBooleanExtra(H5GameActivity.EXTRA_NEED_INIT, true));
        H5GameActivity a = Robolectric.buildActivity(H5GameActivity.class, intent).setup().get();
        assertEquals(GAME, loaded(a));
        assertEquals(H5GameActivity.IS_NOT_INIT, H5GameActivity.isInit);
        assertNull(H5GameActivity.loginJSONObject);
        // Without init the page gets the bridge named "ZKNSDK", not the interface name set in
        // setUp.
        assertNotNull(shadowOf(web(a)).getJavascriptInterface("ZKNSDK"));
        // No channel exit without init: back just closes the page.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
