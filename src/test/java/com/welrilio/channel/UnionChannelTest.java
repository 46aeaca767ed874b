/*
 * Drives the union channel set up by the manifest, GalratroUnionChannelApi over UnionSDK with the
 * LD channel inside, through ZKChannelInterface as a game would. Each test uses a StandInServer
 * started just for it, resets LdSdkManger's paid flag and ZKChannelInterface's static context, and
 * then usually runs init and login through Host before it exercises pay, role reports, exit,
 * logout or a failing login. Server settings turn on failure modes and a discount. The assertions
 * read the requests the server recorded, the shared preferences and LdSdkManger's state.
 * AlertDialogs are found through ShadowAlertDialog, CommonDialogs by fragment tag, and attempts to
 * end the process are caught by endsTheProcess.
 */
package com.welrilio.channel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.google.gson.JsonObject;
import com.ld.sdk.LdSdkManger;
import com.welrilio.channel.unionchannel.union.UnionSDK;
import com.zk.chameleon.channel.IDispatcherCb;
import com.zk.chameleon.channel.InfomationType;
import com.zk.chameleon.channel.ZKChannelInterface;
import com.zk.chameleon.channel.common.bean.PayInfo;
import com.zk.chameleon.channel.utils.PreferenceUtil;
import com.zk.chameleon.interfaces.UnionCallBack;
import com.zk.chameleon.testing.Host;
import com.zk.chameleon.ui.dialog.CommonDialog;
import com.zk.standin.server.StandInServer;
import com.zk.xg.leidian.GalraTroLDChannelAPI;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The union channel with the manifest's configuration (GalratroUnionChannelApi over UnionSDK, LD
 * inside), driven as a game drives it: through ZKChannelInterface.
 */
@RunWith(RobolectricTestRunner.class)
public class UnionChannelTest {
    private StandInServer server;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        // Every test starts from LD reporting unpaid; the buy tests switch it to paid midway to
        // reach the success path.
        LdSdkManger.setPaid(false);
        // Cleared so the next calls bind to this test's game activity rather than to one kept from
        // an earlier test.
        ZKChannelInterface.context = null;
        game = Host.game();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void initActivatesAfterLdInit() {
        init();
        // Init reports success only after this activation request; its ids come from the app's
        // configuration, and extra must carry at least one entry.
        StandInServer.Call activate = server.last("/api/v1/game/activate");
        assertEquals("1001", activate.str("app_id"));
        assertEquals("2001", activate.str("ad_id"));
        assertEquals("active", activate.str("action_type"));
        assertEquals("1", activate.str("app_store_type"));
        assertTrue(activate.obj("extra").size() > 0);
        assertTrue(ZKChannelInterface.isInit);
    }

    @Test
    public void activationFailureBlocksWithInitFailedDialog() {
        server.settings.put("activate.fail", true);
        Host.Answer<Integer> answer = new Host.Answer<>();
        ZKChannelInterface.init(game, answer);
        Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("初始化失败", shadowOf(dialog).getMessage().toString());
        // The answer is still open: a failed activation is never reported back to the game, and
        // only the blocking dialog appears.
        assertFalse(answer.done);
        // Pressing the dialog's positive button finishes the game activity, which the wait then
        // observes.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.until(game::isFinishing);
    }

    @Test
    public void loginSignsInWithLdThenServerThenCodeExchange() throws Exception {
        init();
        // No float icon exists before login.
        assertNull(floatIcon());
        Host.Answer<JSONObject> answer = Host.login(game, null).await();

        // LD's sign-in is forwarded to the server's login with the LD user id, the LD app id and a
        // token of the form ldtoken_ plus that id; the server's code, prefixed ac, is then
        // exchanged, and the game gets cs_ plus that code, so ac123 would give cs_ac123.
        JsonObject auth = server.last("/api/v1/user/login/v2").obj("auth_info");
        String ldUid = auth.get("user_id").getAsString();
        assertTrue(ldUid.startsWith("ld"));
        assertEquals("ld400", auth.get("app_id").getAsString());
        assertEquals("ldtoken_" + ldUid, auth.get("token").getAsString());
        assertEquals("ld", server.last("/api/v1/user/login/v2").str("auth_type"));
        String code = server.last("/api/v1/fx/login").str("code");
        assertTrue(code.startsWith("ac"));
        assertTrue(answer.success);
        assertTrue(answer.data.getString("user_id").startsWith("cp_"));
        assertEquals("cs_" + code, answer.data.getString("session_id"));
        // A successful login stores is_login as true, and logout later clears it.
        assertTrue(PreferenceUtil.getBoolean(game, "is_login"));

        // After login, resume shows the float icon and pause hides it; settle gives the posted
        // view changes time to run before each check.
        ZKChannelInterface.onResume(game);
        Host.settle(50);
        assertTrue(floatIcon().isShown());
        ZKChannelInterface.onPause(game);
        Host.settle(50);
        assertFalse(floatIcon().isShown());
    }

    @Test
    public void buyChecksAuditOrdersAndHandsOnTheLdResult() throws Exception {
        init();
        Host.login(game, null).await();
        // With this discount the audit check and the payment order both carry the price 480.
        server.settings.put("order.discount", 20);

        // While LD reports unpaid, buy fails with code 11 and the message 支付失败 even though the
        // audit and the payment order were sent.
        Host.Answer<Integer> unpaid = Host.buy(game).await();
        assertFalse(unpaid.success);
        assertEquals(11, unpaid.code);
        assertEquals("支付失败", unpaid.msg);
        StandInServer.Call audit = server.last("/api/v1/order/audit/check");
        assertEquals(480, audit.num("sell_price"));
        JsonObject order = server.last("/payments").obj("order");
        assertEquals("480", order.get("total_charge").getAsString());
        // The payment order's out_trade_no is the order number ZKChannelInterface keeps in fxOder.
        assertEquals(ZKChannelInterface.fxOder, order.get("out_trade_no").getAsString());
        assertEquals("1", order.get("pay_type").getAsString());

        // With LD now reporting paid, the same buy answers success with 0.
        LdSdkManger.setPaid(true);
        Host.Answer<Integer> paid = Host.buy(game).await();
        assertTrue(paid.success);
        assertEquals(Integer.valueOf(0), paid.data);
    }

    @Test
    public void orderPayV2InitsTheOrderAndHandsOnTheLdResult() throws Exception {
        init();
        Host.login(game, null).await();
        // orderPayV2 is called on UnionSDK directly, skipping ZKChannelInterface; the PayInfo
        // fields reach /api/v1/order/init as given, together with the user's access token, before
        // LD is asked to pay.
        PayInfo payInfo = new PayInfo();
        payInfo.setOut_trade_no("v2_order");
        payInfo.setTotal_charge(300);
        payInfo.setAsync_callback_url("https://game.example/notify");
        payInfo.setProduct_id("p1");
        payInfo.setProduct_name("金币");
        payInfo.setProduct_amount(30);
        payInfo.setRole_id("r1");
        payInfo.setServer_id("s1");

        // Host.until polls the volatile result, and null means no callback has come yet.
        Recorder unpaid = new Recorder();
        UnionSDK.getInstance().orderPayV2(game, payInfo, unpaid);
        Host.until(() -> unpaid.result != null);
        assertEquals("支付失败", unpaid.result);
        StandInServer.Call init = server.last("/api/v1/order/init");
        assertEquals("v2_order", init.str("out_trade_no"));
        assertEquals(300, init.num("total_charge"));
        assertEquals("1", init.str("pay_type"));
        assertFalse(init.str("access_token").isEmpty());

        LdSdkManger.setPaid(true);
        Recorder paid = new Recorder();
        UnionSDK.getInstance().orderPayV2(game, payInfo, paid);
        Host.until(() -> paid.result != null);
        assertEquals("paid", paid.result);
    }

    @Test
    public void uploadInformationSavesTheRoleTellsLdAndReportsIt() throws Exception {
        init();
        Host.login(game, null).await();
        // ROLE_CREATE saves the role in the logReport preference under role_id_s, gives the role
        // id and the LD user id to LdSdkManger's game info, and reports the role to
        // /api/v1/union/role/login with the configured ogame_id and an access token prefixed at_.
        JSONObject role = new JSONObject().put("role_id", "1001").put("role_name", "剑客")
                .put("role_level", "5").put("server_id", "7").put("server_name", "七区").put("vip", "2");

        ZKChannelInterface.uploadInformation(game, InfomationType.ROLE_CREATE, role);
        // The wait is on the report request, and the preference and LD checks are made after it.
        Host.until(() -> server.last("/api/v1/union/role/login") != null);
        assertEquals("1001", new JSONObject(PreferenceUtil.getString(game, "logReport")).getString("role_id_s"));
        assertEquals("1001", LdSdkManger.getInstance().getGameInfo().roleId);
        assertEquals(server.last("/api/v1/user/login/v2").obj("auth_info").get("user_id").getAsString(),
                LdSdkManger.getInstance().getGameInfo().uid);
        StandInServer.Call report = server.last("/api/v1/union/role/login");
        assertEquals(3001, report.num("ogame_id"));
        assertTrue(report.str("access_token").startsWith("at_"));
        assertEquals("1001", report.obj("role").get("role_id_s").getAsString());

        // Level-up sends the level as a number under roleLevel: the string 6 put into the role
        // arrives as the integer 6.
        ZKChannelInterface.uploadInformation(game, InfomationType.ROLE_LEVEL_UP, role.put("role_level", "6"));
        Host.until(() -> server.last("/api/v1/union/role/level") != null);
        assertEquals(6, server.last("/api/v1/union/role/level").obj("role").get("roleLevel").getAsInt());
    }

    @Test
    public void exitFollowsTheLdExitViewOrShowsTheUnionDialog() {
        // LD's exit view is asked first: its positive button exits with 0 and releases
        // LdSdkManger, and its negative button keeps the game running with code 1 and the message
        // 继续游戏.
        Host.Answer<Integer> exit = exit();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.until(() -> exit.done);
        assertEquals(Integer.valueOf(0), exit.data);
        assertTrue(LdSdkManger.getInstance().isReleased());

        Host.Answer<Integer> stay = exit();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.until(() -> stay.done);
        assertEquals(1, stay.code);
        assertEquals("继续游戏", stay.msg);

        // The inner channel leaves the question to the union (-1).
        UnionSDK._channelAPI = new GalraTroLDChannelAPI() {
            @Override
            public void exit(Activity activity, IDispatcherCb callback) {
                callback.onFinished(-1, null);
            }
        };
        // With the -1 answer the union shows its own CommonDialog tagged openlink, and the button
        // meanings are the reverse of LD's: positive stays with code 1, cancel exits with 0.
        Host.Answer<Integer> dialogStay = exit();
        click(commonDialog("openlink"), "zk_common_positive");
        Host.until(() -> dialogStay.done);
        assertEquals(1, dialogStay.code);
        Host.Answer<Integer> dialogExit = exit();
        click(commonDialog("openlink"), "zk_common_cancel");
        Host.until(() -> dialogExit.done);
        assertEquals(Integer.valueOf(0), dialogExit.data);
    }

    @Test
    public void logoutReachesTheGamesListener() {
        init();
        AtomicBoolean loggedOut = new AtomicBoolean();
        // The listener passed to login is the one logout reaches; logout also clears is_login.
        Host.login(game, () -> loggedOut.set(true)).await();
        ZKChannelInterface.logout(game);
        Host.until(loggedOut::get);
        assertFalse(PreferenceUtil.getBoolean(game, "is_login"));
    }

    @Test
    public void loginFailureDialogRetriesExitsAndEndsTheGameOnTheSixth() {
        init();
        // With the server's login failing, each attempt shows a CommonDialog tagged login fail,
        // and the login answer stays open until a button is pressed.
        server.settings.put("login.v2.fail", true);
        Host.Answer<JSONObject> first = Host.login(game, null);
        Host.until(() -> commonDialog("login fail") != null);
        CommonDialog dialog = commonDialog("login fail");
        assertTrue(text(dialog, "zk_common_content").contains("登录失败，授权信息无效"));
        Host.settle(100);
        assertFalse(first.done);
        // Positive on the first failure answers the game with code 1004.
        click(dialog, "zk_common_positive");
        first.await();
        assertEquals(1004, first.code);

        Host.login(game, null);
        // Each wait compares against the previous fragment so the dialog from the earlier attempt
        // is not taken for the new one.
        Host.until(() -> commonDialog("login fail") != null && commonDialog("login fail") != dialog);
        // Cancel on a failure dialog ends the process.
        assertTrue(endsTheProcess(() -> click(commonDialog("login fail"), "zk_common_cancel")));

        // Attempts three to five each bring up a new failure dialog.
        for (int attempt = 3; attempt <= 5; attempt++) {
            CommonDialog before = commonDialog("login fail");
            Host.login(game, null);
            Host.until(() -> commonDialog("login fail") != null && commonDialog("login fail") != before);
        }
        // The sixth attempt shows no new dialog but a toast, then ends the process; settle gives
        // the exit time to be reached inside the trap.
        assertTrue(endsTheProcess(() -> {
            Host.login(game, null);
            Host.settle(300);
        }));
        assertEquals("很抱歉，重复多次登录异常，即将退出游戏，请联系客服。", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Runs init to the end and asserts success; login and the calls after it rely on it.
     */
    private void init() {
        Host.Answer<Integer> answer = new Host.Answer<>();
        ZKChannelInterface.init(game, answer);
        answer.await();
        assertTrue(answer.success);
    }

    /**
     * Not awaited, since exit answers only after a dialog button is pressed; settle lets the
     * dialog appear first.
     */
    private Host.Answer<Integer> exit() {
        Host.Answer<Integer> answer = new Host.Answer<>();
        ZKChannelInterface.exit(game, answer);
        Host.settle(50);
        return answer;
    }

    private View floatIcon() {
        return game.findViewById(id("pj_float_view_icon_imageView"));
    }

    private int id(String name) {
        // Looks the id up by name at runtime; a name with no id gives 0.
        return game.getResources().getIdentifier(name, "id", game.getPackageName());
    }

    private CommonDialog commonDialog(String tag) {
        // Pending transactions run first so a dialog that was just committed can be found by its
        // tag.
        game.getFragmentManager().executePendingTransactions();
        return (CommonDialog) game.getFragmentManager().findFragmentByTag(tag);
    }

    private String text(CommonDialog dialog, String view) {
        return ((android.widget.TextView) dialog.getView().findViewById(id(view))).getText().toString();
    }

    private void click(CommonDialog dialog, String view) {
        dialog.getView().findViewById(id(view)).performClick();
    }

    /** Runs the action with System.exit trapped; true when the program tried to end the process. */
    private static boolean endsTheProcess(Runnable action) {
        SecurityManager previous = System.getSecurityManager();
        // Every permission check is allowed, so only the exit call behaves differently, and the
        // previous manager is restored in finally whatever the action does.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitTrapped();
            }
        });
        try {
            action.run();
            // False means the action finished without asking to exit.
            return false;
        } catch (RuntimeException e) {
            // The trap may arrive wrapped in another RuntimeException, so the whole cause chain is
            // searched; any other exception is rethrown unchanged.
            for (Throwable t = e; t != null; t = t.getCause()) {
                if (t instanceof ExitTrapped) {
                    return true;
                }
            }
            throw e;
        } finally {
            System.setSecurityManager(previous);
        }
    }

    /**
     * A type of its own lets endsTheProcess tell its trap from any other SecurityException.
     */
    private static class ExitTrapped extends SecurityException {
    }

    /** A UnionSDK pay callback that records "paid" or the failure text. */
    private static class Recorder implements UnionCallBack<Object> {
        /**
         * Volatile because the test thread polls it while a callback may set it.
         */
        volatile String result;

        @Override
        public void onSuccess(Object data) {
            result = "paid";
        }

        @Override
        public void onFailure(String msg) {
            result = msg;
        }
    }
}
