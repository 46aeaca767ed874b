/*
 * Builds ui.h5.H5GameActivity, which loads a start URL into its BaseWebView, and calls the web
 * view client's shouldOverrideUrlLoading directly to choose a path. A 404plus URL makes it start
 * the shell activity, destroy the web view, finish and clear isWeb. Any other URL is loaded, SDK
 * init runs, and the page is shown with AccountJsInterface attached. setUp resets the static
 * lastUrl, isWeb and isTouch, because they carry over between tests in the process.
 */
package com.zk.chameleon.ui.h5;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.galratro.core.notice.BaseWebView;
import com.zk.chameleon.channel.ZKChannelInterface;
import com.zk.chameleon.testing.Host;
import com.zk.chameleon.ui.js.AccountJsInterface;
import com.zk.standin.server.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** The launch page: ui.h5.H5GameActivity and its account bridge AccountJsInterface. */
@RunWith(RobolectricTestRunner.class)
public class LaunchPageTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        H5GameActivity.lastUrl = "";
        H5GameActivity.isWeb = true;
        H5GameActivity.isTouch = false;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void a404plusNavigationOpensTheGameShell() {
        H5GameActivity page = Robolectric.buildActivity(H5GameActivity.class).setup().get();
        // The activity's baseWebView field is read directly to reach its shadow.
        BaseWebView web = page.baseWebView;
        assertEquals("https://launch.example/r/start", shadowOf(web).getLastLoadedUrl());
        // true means the activity handles this navigation itself instead of letting the web view
        // load it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://launch.example/r/404plus?game_id=1001"));
        Host.until(page::isFinishing);
        // The shell has the same simple name in the h5shellsdk package, so the full class name is
        // compared.
        assertEquals("com.zk.chameleon.channel.h5shellsdk.H5GameActivity",
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(web).wasDestroyCalled());
        assertFalse(H5GameActivity.isWeb);
    }

    @Test
    public void otherNavigationInitsAndShowsThePageWithTheAccountBridge() throws Exception {
        H5GameActivity page = Robolectric.buildActivity(H5GameActivity.class).setup().get();
        BaseWebView web = page.baseWebView;
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://launch.example/r/home");
        assertEquals("https://launch.example/r/home", shadowOf(web).getLastLoadedUrl());
        // isTouch turns true only after the asynchronous init, so the test waits on it before
        // checking the rest.
        Host.until(() -> H5GameActivity.isTouch);
        assertTrue(ZKChannelInterface.isInit);
        // The web view must now be the first child of the activity's content view.
        assertSame(web, ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0));
        // The shown page is reloaded exactly once.
        assertEquals(1, shadowOf(web).getReloadInvocations());
        // The next started activity is the permission request, with READ_PHONE_STATE as its first
        // permission.
        Intent ask = shadowOf(page).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.getAction());
        assertEquals(Manifest.permission.READ_PHONE_STATE, ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)[0]);

        AccountJsInterface bridge = (AccountJsInterface) shadowOf(web).getJavascriptInterface(AccountJsInterface.INTERFACE_NAME);
        bridge.login("{\"callback\":\"onLogin\"}");
        JSONObject login = answer(web, "onLogin");
        assertEquals(1, login.getInt("state"));
        assertEquals(ZKChannelInterface.mJSONObject.toString(), login.getJSONObject("data").toString());
        // The login data must carry a non-empty access_token.
        assertFalse(login.getJSONObject("data").getString("access_token").isEmpty());
    }

    /** Waits for javascript:method({...}) on the page and returns its argument. */
    private static JSONObject answer(WebView web, String method) throws Exception {
        String prefix = "javascript:" + method + "(";
        ShadowWebView shadow = shadowOf(web);
        Host.until(() -> shadow.getLastLoadedUrl() != null && shadow.getLastLoadedUrl().startsWith(prefix));
        String js = shadow.getLastLoadedUrl();
        // Cuts off the prefix and the closing ')', leaving the JSON argument:
        // "javascript:onLogin({...})" becomes "{...}".
        return new JSONObject(js.substring(prefix.length(), js.length() - 1));
    }
}
