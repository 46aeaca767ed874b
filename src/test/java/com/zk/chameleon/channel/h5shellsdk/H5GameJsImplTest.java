/*
 * Exercises H5GameJsImpl, the JavaScript interface that H5GameActivity registers on its web view
 * under "ZKh5game", by calling its methods as the page would. Each method takes a JSON string
 * naming a callback and answers by loading "javascript:" + callback + "(" + result + ")" with
 * state 1 or 0, which received() reads back. setUp resets the activity's static init and login
 * state, the interface name and the LD paid flag. open() builds the activity so init and login run
 * before any bridge call. openWithRecordingChannel swaps the manifest's channel class for
 * RecordingLd first.
 */
package com.zk.chameleon.channel.h5shellsdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.ld.sdk.LdGameInfo;
import com.ld.sdk.LdSdkManger;
import com.zk.chameleon.channel.InfomationType;
import com.zk.chameleon.channel.ZKChannelInterface;
import com.zk.chameleon.channel.ZKChannelUserInfo;
import com.zk.chameleon.channel.ad.IZKAdManager;
import com.zk.xg.leidian.GalraTroLDChannelAPI;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/** The page's calls on the "ZKh5game" bridge of the H5 shell, over the manifest's LD channel. */
@RunWith(RobolectricTestRunner.class)
public class H5GameJsImplTest {
    /**
     * The exact answers the bridge loads for success and failure, each wrapped in parentheses
     * after the callback name.
     */
    private static final String OK = "({\"state\":1,\"msg\":\"success\",\"data\":\"{}\"})";
    private static final String FAIL = "({\"state\":0,\"msg\":\"fail\",\"data\":\"{}\"})";

    /** The LD channel, recording what reaches it from the bridge. */
    public static class RecordingLd extends GalraTroLDChannelAPI {
        /**
         * Kept static because the channel instance is created from the class name in the manifest
         * and the test never holds it. It is cleared in setUp.
         */
        static final List<String> reports = new ArrayList<>();
        static String userId;

        @Override
        public boolean logReport(Activity activity, InfomationType type, JSONObject json) {
            reports.add(type + " " + json);
            // Delegates to the LD channel, so recording leaves its behaviour unchanged.
            return super.logReport(activity, type, json);
        }

        @Override
        public boolean onLoginRsp(ZKChannelUserInfo userInfo) {
            boolean r = super.onLoginRsp(userInfo);
            // Read after super, once the channel has derived its own user id.
            userId = mUserId;
            return r;
        }
    }

    private H5GameActivity activity;
    private WebView web;
    private H5GameJsImpl page;

    @Before
    public void setUp() {
        H5GameActivity.isInit = H5GameActivity.IS_NOT_INIT;
        H5GameActivity.loginJSONObject = null;
        // Reset so the bridge is registered under the name the tests look up.
        H5GameJsInterface.INTERFACE_NAME = "ZKh5game";
        LdSdkManger.setPaid(false);
        RecordingLd.reports.clear();
    }

    @After
    public void tearDown() {
        LdSdkManger.setPaid(false);
    }

    /** Opens the shell (init and login run) and takes its bridge as the page sees it. */
    private void open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), H5GameActivity.class)
                .putExtra(H5GameActivity.EXTRA_URL, "https://h5.game.example/play/index.html");
        activity = Robolectric.buildActivity(H5GameActivity.class, intent).setup().get();
        web = activity.findViewById(activity.getResources().getIdentifier("wv_h5", "id", activity.getPackageName()));
        page = (H5GameJsImpl) shadowOf(web).getJavascriptInterface("ZKh5game");
    }

    private void openWithRecordingChannel() {
        // The manifest is edited before the activity starts, because the channel class is chosen
        // when the shell opens.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.zk.chameleon.channel").applicationInfo.metaData
                .putString("ZKUNION_CHANNEL_CLASS", RecordingLd.class.getName());
        open();
    }

    /** What the page received last: the javascript: URL the bridge loaded. */
    private String received() {
        // Runs the main looper so the bridge's posted loadUrl takes effect before the last URL is
        // read.
        ShadowLooper.idleMainLooper();
        return shadowOf(web).getLastLoadedUrl();
    }

    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        // %032x keeps leading zeros, matching a 32-character hex digest.
        return String.format("%032x", new BigInteger(1, d));
    }

    @Test
    public void sdkInitAnswersTheInitStateAndInitsAds() throws Exception {
        open();
        assertEquals(H5GameActivity.INIT_SUCCESS, H5GameActivity.isInit);
        // sdkInit answers from the activity's static init state; after forcing INIT_FAIL the same
        // call answers FAIL.
        page.sdkInit("{\"callback\":\"onInit\"}");
        assertEquals("javascript:onInit" + OK, received());
        assertTrue(IZKAdManager.getInstance().isReady(activity));
        H5GameActivity.isInit = H5GameActivity.INIT_FAIL;
        page.sdkInit("{\"callback\":\"onInit\"}");
        assertEquals("javascript:onInit" + FAIL, received());
    }

    @Test
    public void rewardedVideoAdCallsBackOnReward() {
        open();
        page.sdkInit("{\"callback\":\"onInit\"}");
        // Drains the init answer, so the next read shows only the reward callback.
        received();
        page.createRewardedVideoAd("{\"callback\":\"onReward\"}");
        assertEquals("javascript:onReward" + OK, received());
    }

    @Test
    public void getSdkInfoGivesTheIds() throws Exception {
        open();
        JSONObject info = new JSONObject(page.getSdkInfo());
        assertEquals("2001", info.getString("ad_id"));
        assertEquals("1001", info.getString("app_id"));
        assertEquals("1.1.0", info.getString("sdk_version"));
    }

    @Test
    public void getSignIsTheMd5OfTheSortedPairsAndTheServerSecret() throws Exception {
        open();
        // Pairs are sorted by key and joined as key=value with "&", values as given (the space
        // stays), with the server secret appended. An empty object signs the secret alone.
        assertEquals(md5("a=1&b=x y&c=3zkserversecret"), page.getSign("{\"c\":3,\"a\":\"1\",\"b\":\"x y\"}"));
        assertEquals(md5("zkserversecret"), page.getSign("{}"));
    }

    @Test
    public void loginHandsOverTheLoginResultOrFails() throws Exception {
        open();
        // The result of the login that ran at open is handed back as data. With it cleared, login
        // answers FAIL.
        JSONObject result = H5GameActivity.loginJSONObject;
        page.login("{\"callback\":\"onLogin\"}");
        // Strips the javascript:onLogin( … ) wrapper to parse the JSON inside.
        JSONObject got = new JSONObject(received().replaceFirst("^javascript:onLogin\\((.*)\\)$", "$1"));
        assertEquals(1, got.getInt("state"));
        assertEquals(result.toString(), got.getJSONObject("data").toString());
        H5GameActivity.loginJSONObject = null;
        page.login("{\"callback\":\"onLogin\"}");
        assertEquals("javascript:onLogin" + FAIL, received());
    }

    @Test
    public void payCallsBackOneWhenPaidAndZeroWhenNot() {
        open();
        String order = "{\"out_trade_no\":\"o1\",\"total_charge\":600,\"product_id\":\"p1\",\"product_name\":\"gems\","
                + "\"product_amount\":60,\"role_id\":\"r1\",\"server_id\":\"s1\",\"callback\":\"onPay\"}";
        LdSdkManger.setPaid(true);
        // Paid, the bridge answers OK and the order's 600 is kept as
        // ZKChannelInterface.originalTotal. Unpaid, it answers FAIL.
        page.pay(order);
        assertEquals("javascript:onPay" + OK, received());
        assertEquals(600, ZKChannelInterface.originalTotal);
        LdSdkManger.setPaid(false);
        page.pay(order);
        assertEquals("javascript:onPay" + FAIL, received());
    }

    @Test
    public void reportInfoSendsTheThreeEventsWithRenamedKeys() throws Exception {
        openWithRecordingChannel();
        String role = "\"role_id_s\":\"r7\",\"role_name\":\"hero\",\"vip_level\":\"3\",\"group_name\":\"guild\","
                + "\"game_coin\":\"50\",\"role_cts\":1700000000,\"server_id\":\"s1\"";
        // createRole, enter and levelUp map to ROLE_CREATE, ENTER_GAME_SERVER and ROLE_LEVEL_UP;
        // "other" reaches the channel as nothing, leaving three reports.
        page.reportInfo("{\"event\":\"createRole\"," + role + "}");
        page.reportInfo("{\"event\":\"enter\"," + role + "}");
        page.reportInfo("{\"event\":\"levelUp\"," + role + "}");
        page.reportInfo("{\"event\":\"other\"," + role + "}");
        assertEquals(3, RecordingLd.reports.size());
        assertTrue(RecordingLd.reports.get(0).startsWith(InfomationType.ROLE_CREATE + " "));
        assertTrue(RecordingLd.reports.get(1).startsWith(InfomationType.ENTER_GAME_SERVER + " "));
        assertTrue(RecordingLd.reports.get(2).startsWith(InfomationType.ROLE_LEVEL_UP + " "));
        // The page's keys are renamed before they reach the channel, e.g. role_id_s to role_id,
        // vip_level to vip, group_name to union, game_coin to balance and role_cts to create_time,
        // with the old keys removed.
        JSONObject sent = new JSONObject(RecordingLd.reports.get(2).split(" ", 2)[1]);
        assertEquals("r7", sent.getString("role_id"));
        assertEquals("3", sent.getString("vip"));
        assertEquals("guild", sent.getString("union"));
        assertEquals("50", sent.getString("balance"));
        assertEquals(1700000000L, sent.getLong("create_time"));
        assertFalse(sent.has("role_id_s") || sent.has("vip_level") || sent.has("group_name")
                || sent.has("game_coin") || sent.has("role_cts"));
        LdGameInfo ld = LdSdkManger.getInstance().getGameInfo();
        assertEquals("r7", ld.roleId);
        // The LD game info takes the vip level as the number 3, parsed from the string "3".
        assertEquals(3, ld.vipLevel);
        assertEquals("guild", ld.partyName);
        assertEquals("50", ld.money);
    }

    @Test
    public void onLoginRspHandsTheUserToTheChannel() {
        openWithRecordingChannel();
        // The uid "ld400_u42" becomes the channel user id "u42", with the part up to the
        // underscore dropped.
        page.onLoginRsp("{\"uid\":\"ld400_u42\",\"token\":\"t1\"}");
        ShadowLooper.idleMainLooper();
        assertEquals("u42", RecordingLd.userId);
    }

    @Test
    public void doExtraActionCallUrlOpensTheBrowser() {
        open();
        // A callUrl action opens the data URL in an ACTION_VIEW intent and answers OK.
        page.doExtraAction("{\"params\":{\"type\":\"callUrl\",\"data\":\"https://news.example/a\"},\"callback\":\"onExtra\"}");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://news.example/a"), view.getData());
        assertEquals("javascript:onExtra" + OK, received());
    }

    @Test
    public void doExtraActionWithoutParamsDoesNothing() {
        open();
        // Without params no activity is started.
        page.doExtraAction("{\"callback\":\"onExtra\"}");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void closeWkWindowFinishesTheShell() {
        open();
        // Closing the window finishes the shell activity.
        page.CloseWKWindow();
        assertTrue(activity.isFinishing());
    }
}
