/*
 * Drives ZKChannelInterface's game-facing calls under Robolectric against a StandInServer, and
 * checks both the requests the server records and what the game's callbacks receive. setUp resets
 * the shared static state before every test: a fresh server, a cleared init flag and context, no
 * cached role, an unpaid LD SDK, a newly attached recording plugin and a new host activity. Tests
 * on the real union channel first run the init() and login() helpers. Tests on single channel
 * answers replace the static _channelAPI with Played, which answers every call at once with one
 * fixed code and result. Server behaviour is switched per test through server.settings keys set
 * before the call under test.
 */
package com.zk.chameleon.channel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galratro.core.usercenter.UserManager;
import com.ld.sdk.LdSdkManger;
import com.zk.chameleon.channel.exception.GalraTroRuntimeException;
import com.zk.chameleon.channel.res.UIManager;
import com.zk.chameleon.testing.Host;
import com.zk.standin.server.StandInServer;
import com.zk.xg.leidian.GalraTroLDChannelAPI;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/** The game-facing jobs init, login, logout, buy, uploadInformation and exit, union over LD. */
@RunWith(RobolectricTestRunner.class)
public class ZKChannelInterfaceTest {
    /**
     * A new server per test; its recorded requests are read through last() and calls(), and
     * tearDown stops it.
     */
    private StandInServer server;
    private Activity game;
    /**
     * Records the names of the plugin methods that get reached; the tests check them with
     * contains.
     */
    private ZKChannelAppTest.Plugin plugin;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        // These are static and would otherwise carry over from an earlier test, so every test
        // starts uninitialised.
        ZKChannelInterface.isInit = false;
        ZKChannelInterface.context = null;
        // The cached role of an earlier test would skip the first report's notice request.
        Field role = ZKChannelInterface.class.getDeclaredField("mRoleInfo");
        role.setAccessible(true);
        role.set(null, null);
        // Unpaid by default, so a purchase fails unless a test sets the flag to true first.
        LdSdkManger.setPaid(false);
        plugin = ZKChannelAppTest.Plugin.attach();
        game = Host.game();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void initRunsTheUnionChannel() {
        Host.Answer<Integer> answer = new Host.Answer<>();
        ZKChannelInterface.init(game, answer);
        // Waits for the init callback before the asserts read data.
        answer.await();
        assertEquals(Integer.valueOf(0), answer.data);
        assertTrue(ZKChannelInterface.isInit);
        assertTrue(plugin.calls.contains("init"));
        // The activation carries the device's data and the SDK version from zkChannelSdk.json.
        StandInServer.Call activation = server.last("/api/v1/game/activate");
        assertEquals("1001", activation.str("app_id"));
        assertEquals("20.1.0", activation.obj("extra").get("sdk_version").getAsString());
        assertEquals("com.zk.chameleon.channel", activation.obj("extra").get("package_name").getAsString());
        assertTrue(activation.obj("extra").has("wifi_info"));
        // The fx init request is not waited for by the init answer, so it is polled with
        // Host.until rather than asserted at once.
        Host.until(() -> server.last("/api/v1/fx/init") != null);
        assertEquals("p300", server.last("/api/v1/fx/init").str("package_id"));
    }

    @Test
    public void initFailsOn1008AndOnAMissingId() {
        // Played answers init with 1008: the game gets that code and isInit stays false.
        ZKChannelInterface._channelAPI = new Played(1008, null);
        Host.Answer<Integer> failed = new Host.Answer<>();
        ZKChannelInterface.init(game, failed);
        failed.await();
        assertEquals(1008, failed.code);
        assertFalse(ZKChannelInterface.isInit);

        // With game_id cleared, init shows an alert instead of answering. Confirming it finishes
        // the activity, and the answer is never completed.
        ZKChannelInterface.game_id = null;
        Host.Answer<Integer> blocked = new Host.Answer<>();
        ZKChannelInterface.init(game, blocked);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("初始化失败,渠道信息为空", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the click run before isFinishing is checked.
        Host.settle(100);
        assertTrue(game.isFinishing());
        assertFalse(blocked.done);
    }

    @Test
    public void loginExchangesTheChannelCode() {
        // Makes the server ask for the real-name form after login, which the second half of the
        // test fills in.
        server.settings.put("certify.open", true);
        init();
        JSONObject user = login(() -> { }).data;
        StandInServer.Call exchange = server.last("/api/v1/fx/login");
        // The union channel's code goes to the server. The returned session id is "cs_" + that
        // code, and the user id is "cp_" + the union user id.
        assertTrue(exchange.str("code").startsWith("ac"));
        assertEquals("a500", exchange.str("app_id"));
        assertEquals("cs_" + exchange.str("code"), user.optString("session_id"));
        assertEquals("cp_" + UserManager.getInstance().getUserInfo().getUnion_user_id(), user.optString("user_id"));
        assertTrue(UserManager.getInstance().getUserInfo().getAccess_token().startsWith("at_"));
        assertTrue(plugin.calls.contains("onLoginRsp") && plugin.calls.contains("login"));
        // The voucher notice request is sent after the login answer, so the test waits for it.
        Host.until(() -> server.last("/api/v1/notice/voucher") != null);
        // The server asks for the real-name form; it submits for the user and closes.
        Host.until(() -> game.getFragmentManager().findFragmentByTag("certify_id_tip") != null
                && game.getFragmentManager().findFragmentByTag("certify_id_tip").getView() != null);
        View form = game.getFragmentManager().findFragmentByTag("certify_id_tip").getView();
        ((EditText) form.findViewById(UIManager.getID(game, "zk_new_main_edt_certify_name"))).setText("张三");
        ((EditText) form.findViewById(UIManager.getID(game, "zk_new_main_edt_certify_id"))).setText("110101199003070011");
        form.findViewById(UIManager.getID(game, "zk_res2_btn_certify_sure")).performClick();
        Host.until(() -> "实名认证成功".equals(ShadowToast.getTextOfLatestToast()));
        StandInServer.Call certify = server.last("/api/v1/user/certify/submit");
        // The submit carries the access token stored at login. The success toast and the removal
        // of the fragment show the form closed itself.
        assertEquals(UserManager.getInstance().getUserInfo().getAccess_token(), certify.str("access_token"));
        Host.until(() -> game.getFragmentManager().findFragmentByTag("certify_id_tip") == null);
    }

    @Test
    public void loginBranchesOfThePlayedChannel() throws Exception {
        // The result already holds session_id and user_id, so it is passed to the game as it is.
        ZKChannelInterface._channelAPI = new Played(0, new JSONObject().put("session_id", "s9").put("user_id", "u9"));
        assertEquals("s9", login(null).data.optString("session_id"));

        // With only a uid, both ids are built from it, e.g. uid "p_9" gives user "cp_p_9" and
        // session "cs_p_9".
        ZKChannelInterface._channelAPI = new Played(0, new JSONObject().put("uid", "p_9"));
        Host.Answer<JSONObject> noCode = login(null);
        assertEquals("cp_p_9", noCode.data.optString("user_id"));
        assertEquals("cs_p_9", noCode.data.optString("session_id"));

        boolean[] loggedOut = {false};
        // Code 4 calls the listener's logout and never completes the login answer. Played calls
        // back synchronously, so both checks hold right after the call.
        ZKChannelInterface._channelAPI = new Played(4, null);
        Host.Answer<JSONObject> four = new Host.Answer<>();
        ZKChannelInterface.login(game, four, () -> loggedOut[0] = true);
        assertTrue(loggedOut[0]);
        assertFalse(four.done);

        // A failure code is passed through, with the message "{}" for a null result.
        ZKChannelInterface._channelAPI = new Played(1004, null);
        Host.Answer<JSONObject> failed = login(null);
        assertEquals(1004, failed.code);
        assertEquals("{}", failed.msg);

        // With fx.login.fail the server refuses the code exchange, and the game gets -1 and a JSON
        // message whose msg is "登录失败".
        server.settings.put("fx.login.fail", true);
        ZKChannelInterface._channelAPI = new Played(0, new JSONObject().put("code", "c9"));
        Host.Answer<JSONObject> refused = login(null);
        assertEquals(-1, refused.code);
        assertEquals("登录失败", new JSONObject(refused.msg).optString("msg"));
    }

    @Test
    public void roleReportAfterASessionLoginGoesOnWithoutTheNotice() throws Exception {
        // Clears the stored user, so the report follows a session-id login alone. The test passes
        // once the enter_server request is still sent.
        Field user = ZKChannelInterface.class.getDeclaredField("zkUserInfo");
        user.setAccessible(true);
        user.set(null, null);
        ZKChannelInterface._channelAPI = new Played(0, new JSONObject().put("session_id", "s9").put("user_id", "u9"));
        login(null);
        ZKChannelInterface.uploadInformation(game, InfomationType.ENTER_GAME_SERVER, role());
        Host.until(() -> server.last("/api/v1/fx/role/enter_server") != null);
    }

    @Test
    public void logoutNeedsInitThenTellsTheGame() {
        // Logout before init throws.
        assertThrows(GalraTroRuntimeException.class, () -> ZKChannelInterface.logout(game));
        boolean[] loggedOut = {false};
        init();
        login(() -> loggedOut[0] = true);
        ZKChannelInterface.logout(game);
        // The account listener given at login hears about the logout.
        Host.until(() -> loggedOut[0]);
        // The union channel never answers the logout callback; a channel that does reaches the plugins.
        ZKChannelInterface._channelAPI = new Played(0, null);
        ZKChannelInterface.logout(game);
        assertTrue(plugin.calls.contains("logout"));
    }

    @Test
    public void buyChargesTheServersRealPrice() {
        init();
        login(() -> { });
        // The SDK now reports payments as paid. A discount of 20 makes the server's audit price
        // 600 × (100 − 20) / 100 = 480.
        LdSdkManger.setPaid(true);
        server.settings.put("order.discount", 20);
        Host.Answer<Integer> paid = new Host.Answer<>();
        // The order is created at the game's 600, but the payment charges the audited 480. Its
        // out_trade_no equals the order number kept in fxOder.
        ZKChannelInterface.buy(game, "t1", 600, "p1", "宝石", 60, "60宝石", "r1", "角色", "5", 0, "1", "帮", "s1", "一服", "ext", paid);
        paid.await();
        assertEquals(Integer.valueOf(0), paid.data);
        assertEquals(600, server.last("/api/v1/fx/order/create").obj("order").get("total_fee").getAsInt());
        assertEquals(480, server.last("/api/v1/order/audit/check").num("sell_price"));
        assertEquals("480", server.last("/payments").obj("order").get("total_charge").getAsString());
        assertEquals(ZKChannelInterface.fxOder, server.last("/payments").obj("order").get("out_trade_no").getAsString());
        assertTrue(plugin.calls.contains("pay"));
    }

    @Test
    public void buyReportsUnpaidAndOrderFailure() throws Exception {
        init();
        login(() -> { });
        Host.Answer<Integer> unpaid = new Host.Answer<>();
        // This overload also carries a notify URL and an extra JSON. Unpaid, it answers code 11
        // with "支付失败", and the URL reaches the order request.
        ZKChannelInterface.buy(game, "t2", 600, "p1", "宝石", 60, "60宝石", "r1", "角色", "5", 0, "1", "帮", "s1", "一服",
                "https://game.example/notify", "ext", new JSONObject(), unpaid);
        unpaid.await();
        assertEquals(11, unpaid.code);
        assertEquals("支付失败", unpaid.msg);
        assertEquals("https://game.example/notify", server.last("/api/v1/fx/order/create").obj("order").get("notify_url").getAsString());

        // With order.fail, both the short overload and the full one answer -1 with "获取订单失败".
        server.settings.put("order.fail", true);
        Host.Answer<Integer> noOrder = new Host.Answer<>();
        ZKChannelInterface.buy(game, "t3", 600, "p1", "宝石", 60, "60宝石", "r1", "角色", "s1", "一服", "ext", noOrder);
        noOrder.await();
        assertEquals(-1, noOrder.code);
        assertEquals("获取订单失败", noOrder.msg);
        Host.Answer<Integer> noOrderWithRole = new Host.Answer<>();
        ZKChannelInterface.buy(game, "t4", 600, "p1", "宝石", 60, "60宝石", "r1", "角色", "5", 0, "1", "帮", "s1", "一服",
                "ext", new JSONObject(), noOrderWithRole);
        noOrderWithRole.await();
        assertEquals("获取订单失败", noOrderWithRole.msg);
    }

    @Test
    public void uploadInformationReportsEachType() throws Exception {
        // The notice request fails on the server but is still sent and counted below.
        server.settings.put("notice.fail", true);
        init();
        login(() -> { });
        // Every InfomationType is reported once with the same role. Together they produce two role
        // uploads (first-create "0" and "1"), one enter_login_server, one enter_server, three
        // union role logins and one level report.
        for (InfomationType type : InfomationType.values()) {
            ZKChannelInterface.uploadInformation(game, type, role());
        }
        Host.until(() -> server.calls("/api/v1/fx/role/upload").size() == 2
                && server.last("/api/v1/fx/role/enter_login_server") != null && server.last("/api/v1/fx/role/enter_server") != null
                && server.calls("/api/v1/union/role/login").size() == 3 && server.calls("/api/v1/union/role/level").size() == 1);
        Set<String> firstCreate = new HashSet<>();
        for (StandInServer.Call call : server.calls("/api/v1/fx/role/upload")) {
            firstCreate.add(call.str("is_first_create"));
        }
        assertEquals(Set.of("0", "1"), firstCreate);
        assertEquals("1", server.last("/api/v1/fx/role/enter_login_server").str("has_role"));
        assertEquals("7", server.last("/api/v1/fx/role/enter_server").obj("role").get("role_id").getAsString());
        // The role id also reaches the LD SDK's game info.
        assertEquals("7", LdSdkManger.getInstance().getGameInfo().roleId);
        // Only the first report asks for the notices; a resume while logged in asks again.
        Host.until(() -> !server.calls("/api/v1/notice/list").isEmpty());
        assertEquals(1, server.calls("/api/v1/notice/list").size());
        // A resume while logged in sends a second notice list request.
        ZKChannelInterface.onResume(game);
        Host.until(() -> server.calls("/api/v1/notice/list").size() == 2);
    }

    @Test
    public void gameCenterBuildLinksThePhone() throws Exception {
        server.settings.put("notice.fail", true);
        // contact.ask makes the server ask for a phone link after the server-enter report. The
        // GameCenterGame host's package name is needed for that dialog.
        server.settings.put("contact.ask", true);
        game = Robolectric.buildActivity(GameCenterGame.class).setup().get();
        init();
        login(() -> { });
        ZKChannelInterface.uploadInformation(game, InfomationType.ENTER_GAME_SERVER, role());
        Host.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText phone = dialog.findViewById(UIManager.getID(game, "zk_dialog_edt_phone_number"));
        TextView getCode = dialog.findViewById(UIManager.getID(game, "zk_dialog_get_verify_code"));
        // A number starting with 2 is rejected with a toast. A number starting with 1 sends the
        // SMS request and disables the button.
        phone.setText("23800138000");
        getCode.performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        phone.setText("13800138000");
        getCode.performClick();
        Host.until(() -> server.last("/api/v1/user/sms/code") != null);
        assertFalse(getCode.isEnabled());
        // Idling past the countdown brings the button back with "重新获取".
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertEquals("重新获取", getCode.getText().toString());
        ((EditText) dialog.findViewById(UIManager.getID(game, "zk_dialog_edt_verify_code"))).setText("138000");
        // Confirming with a code closes the dialog after the success toast, and the register
        // request carries the number.
        dialog.findViewById(UIManager.getID(game, "zk_dialog_sure")).performClick();
        Host.until(() -> "关联成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog.isShowing());
        assertEquals("13800138000", server.last("/api/v1/user/contact/register").str("contact_number"));
    }

    @Test
    public void exitAnswersTheThreeCodes() {
        init();
        Host.Answer<Integer> leave = new Host.Answer<>();
        ZKChannelInterface.exit(game, leave);
        // Confirming the exit alert answers 0, releases the LD SDK and reaches the plugin's exit.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        leave.await();
        assertEquals(Integer.valueOf(0), leave.data);
        assertTrue(LdSdkManger.getInstance().isReleased());
        assertTrue(plugin.calls.contains("exit"));

        Host.Answer<Integer> stay = new Host.Answer<>();
        ZKChannelInterface.exit(game, stay);
        // Cancelling answers code 1 with "继续游戏".
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        stay.await();
        assertEquals(1, stay.code);
        assertEquals("继续游戏", stay.msg);

        // A channel answering -1 skips the alert; the game gets -1 with "游戏退出框" and shows its own
        // exit box.
        ZKChannelInterface._channelAPI = new Played(-1, null);
        Host.Answer<Integer> own = new Host.Answer<>();
        ZKChannelInterface.exit(game, own);
        own.await();
        assertEquals(-1, own.code);
        assertEquals("游戏退出框", own.msg);
    }

    private void init() {
        Host.Answer<Integer> answer = new Host.Answer<>();
        ZKChannelInterface.init(game, answer);
        answer.await();
    }

    /**
     * Logs in through Host with the given account listener and waits for the answer.
     */
    private Host.Answer<JSONObject> login(ZKChannelAccountActionListener listener) {
        return Host.login(game, listener).await();
    }

    /**
     * Role id "7" is what the report tests look for on the server and in the LD game info.
     */
    private static JSONObject role() throws Exception {
        return new JSONObject().put("role_id", "7").put("role_name", "角色").put("role_level", "3").put("server_id", "12")
                .put("server_name", "一服").put("vip", "1").put("is_first_access", "1").put("has_role", "1");
    }

    /** A channel answering init, login and exit with a fixed code and result. */
    static class Played extends GalraTroLDChannelAPI {
        /**
         * Code and result are returned unchanged by every overridden call.
         */
        private final int code;
        private final JSONObject result;

        Played(int code, JSONObject result) {
            this.code = code;
            this.result = result;
        }

        @Override
        public void init(Activity activity, IDispatcherCb cb) {
            // Answers inside the call itself, so a test can assert right after init, login, exit
            // or logout returns.
            cb.onFinished(code, result);
        }

        @Override
        public void login(Activity activity, IDispatcherCb cb, IAccountActionListener listener) {
            cb.onFinished(code, result);
        }

        @Override
        public void exit(Activity activity, IDispatcherCb cb) {
            cb.onFinished(code, result);
        }

        @Override
        public void logout(Activity activity, IDispatcherCb cb) {
            cb.onFinished(code, result);
        }
    }

    /** A game built under a package name holding "bytedance.gamecenter"; its resources are this build's. */
    public static class GameCenterGame extends Activity {
        private Resources resources;

        @Override
        public String getPackageName() {
            // A package name containing the game-center marker is what switches on the phone-link
            // flow tested above.
            return "com.bytedance.gamecenter.zkgame";
        }

        @Override
        public Resources getResources() {
            // Built lazily once. getIdentifier is redirected to the test build's package because
            // the overridden package name has no resources of its own, and UIManager lookups would
            // otherwise find no ids.
            if (resources == null) {
                final Resources base = super.getResources();
                resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public int getIdentifier(String name, String type, String pkg) {
                        return base.getIdentifier(name, type, "com.zk.chameleon.channel");
                    }
                };
            }
            return resources;
        }
    }
}
