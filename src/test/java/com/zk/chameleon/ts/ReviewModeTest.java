/*
 * Opens H5TsServerGameActivity with an entry URL and a screen mode, then waits for its web view to
 * load that URL. The tests drive the page's TsJsInterface bridge, taken from the shadow web view,
 * and read each reply from the last javascript: URL the activity loads. setUp resets the
 * activity's static init state, its login object and LdSdkManger's paid flag, because these
 * statics outlive one test in the process. A StandInServer is started before each test and stopped
 * after it.
 */
package com.zk.chameleon.ts;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.DialogInterface;
import android.webkit.WebView;

import com.ld.sdk.LdSdkManger;
import com.zk.chameleon.channel.ZKChannelInterface;
import com.zk.chameleon.testing.Host;
import com.zk.standin.server.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppTask;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;

/** Review-mode H5: H5TsServerGameActivity, its web view and the page's bridge TsJsInterface. */
@RunWith(RobolectricTestRunner.class)
public class ReviewModeTest {
    private static final String ENTRY = "https://h5.game-portal.example/review/index.html?game_id=1001&ad_id=2001";
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        H5TsServerGameActivity.isInit = H5TsServerGameActivity.IS_NOT_INIT;
        H5TsServerGameActivity.loginJSONObject = null;
        LdSdkManger.setPaid(false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void initLoginLoadsTheEntryPointInItsOrientationAndBackExitFinishesAll() throws Exception {
        H5TsServerGameActivity review = open(2);
        // getID looks the view id up by its resource name at runtime.
        WebView web = review.findViewById(H5TsServerGameActivity.getID(review, "ts_wv_h5"));
        // The entry URL loads only after asynchronous init and login, so the test waits rather
        // than asserting at once.
        Host.until(() -> ENTRY.equals(shadowOf(web).getLastLoadedUrl()));
        // screen_mode 2 gives landscape here, and the pay test shows that 1 gives portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, review.getRequestedOrientation());
        assertEquals(H5TsServerGameActivity.INIT_SUCCESS, H5TsServerGameActivity.isInit);

        TsJsInterface bridge = (TsJsInterface) shadowOf(web).getJavascriptInterface(TsJsInterface.INTERFACE_NAME);
        bridge.sdkInit("{\"callback\":\"onInit\"}");
        // Each bridge call answers by loading javascript:<callback>({...}); state 1 marks success.
        assertEquals(1, answer(web, "onInit").getInt("state"));
        bridge.login("{\"callback\":\"onLogin\"}");
        JSONObject login = answer(web, "onLogin");
        assertEquals(1, login.getInt("state"));
        // Compares string forms, because JSONObject.equals is identity and would not compare
        // contents.
        assertEquals(ZKChannelInterface.mJSONObject.toString(), login.getJSONObject("data").toString());

        Activity other = Host.game();
        // Registered with ActManager so the test can check that the exit finishes this activity as
        // well.
        ActManager.getAppManager().addActivity(other);
        // A single app task is installed so the exit's finish-and-remove of the task can be
        // observed.
        ActivityManager.AppTask task = ShadowAppTask.newInstance();
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class))
                .setAppTasks(Collections.singletonList(task));
        // Back does not finish the activity directly; it first shows a confirm dialog.
        review.onBackPressed();
        Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button confirms the exit, which finishes both activities and removes the
        // task.
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.until(review::isFinishing);
        assertTrue(other.isFinishing());
        assertTrue(shadowOf(task).isFinishedAndRemoved());
    }

    @Test
    public void payIsReportedToThePageByCheckPay() throws Exception {
        H5TsServerGameActivity review = open(1);
        WebView web = review.findViewById(H5TsServerGameActivity.getID(review, "ts_wv_h5"));
        Host.until(() -> ENTRY.equals(shadowOf(web).getLastLoadedUrl()));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, review.getRequestedOrientation());
        // Set before pay, so the pay flow finds the payment done and reports success.
        LdSdkManger.setPaid(true);
        TsJsInterface bridge = (TsJsInterface) shadowOf(web).getJavascriptInterface(TsJsInterface.INTERFACE_NAME);
        bridge.pay("{\"callback\":\"onPay\",\"out_trade_no\":\"cp_7\",\"total_charge\":600,\"product_id\":\"p1\","
                + "\"product_name\":\"60钻石\",\"product_amount\":1,\"role_id\":\"r1\",\"role_name\":\"勇者\","
                + "\"server_id\":\"s1\",\"server_name\":\"一服\"}");
        JSONObject paid = answer(web, "onPay");
        assertEquals(1, paid.getInt("state"));
        assertEquals("cp_7", paid.getJSONObject("data").getString("out_trade_no"));
        assertFalse(paid.getJSONObject("data").getString("order_no").isEmpty());

        // Reported once: a later resume has nothing left to tell the page.
        String reported = shadowOf(web).getLastLoadedUrl();
        // Called directly, as a resume would call it; the page must not get a second onPay.
        TsJsInterface.checkPay(review);
        // settle rather than until, because success here means that nothing happens.
        Host.settle(100);
        assertSame(reported, shadowOf(web).getLastLoadedUrl());
    }

    private static H5TsServerGameActivity open(int screenMode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), H5TsServerGameActivity.class)
                .putExtra("entry_point", ENTRY).putExtra("screen_mode", screenMode);
        // setup runs create, start and resume before the activity is returned.
        return Robolectric.buildActivity(H5TsServerGameActivity.class, intent).setup().get();
    }

    /** Waits for javascript:method({...}) on the page and returns its argument. */
    static JSONObject answer(WebView web, String method) throws Exception {
        String prefix = "javascript:" + method + "(";
        ShadowWebView shadow = shadowOf(web);
        // The prefix check skips other loads, such as the entry URL, and waits only for this
        // callback's reply.
        Host.until(() -> shadow.getLastLoadedUrl() != null && shadow.getLastLoadedUrl().startsWith(prefix));
        String js = shadow.getLastLoadedUrl();
        // Cuts off the prefix and the final character: "javascript:onPay({...})" becomes "{...}".
        // This assumes that the URL ends in exactly one ')'.
        return new JSONObject(js.substring(prefix.length(), js.length() - 1));
    }
}
