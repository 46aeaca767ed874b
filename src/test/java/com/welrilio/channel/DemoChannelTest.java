/*
 * Runs the Demo channel as the outer channel under Robolectric and drives it only through
 * ZKChannelInterface's static calls, with a StandInServer answering its requests. DemoApp switches
 * the outer channel before the proxy application's own start runs. Each test starts a fresh server
 * and binds ZKChannelInterface to a new game activity. The tests then click the Demo SDK's
 * AlertDialogs and wait on Host.Answer callbacks, checking the requests the server recorded and
 * the values handed back to the game.
 */
package com.welrilio.channel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.welrilio.channel.demochannel.GalratroDemoChannelApi;
import com.zk.chameleon.channel.ChannelProxyApplication;
import com.zk.chameleon.channel.ZKChannelInterface;
import com.zk.chameleon.testing.Host;
import com.zk.standin.server.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The Demo channel as the outer channel (ZKFX_CHANNEL_CLASS switched at start-up), driven through
 * ZKChannelInterface.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DemoChannelTest.DemoApp.class)
public class DemoChannelTest {

    /** The program's application with the outer channel meta-data set to the Demo channel first. */
    public static class DemoApp extends ChannelProxyApplication {
        @Override
        public void onCreate() {
            // Runs before super.onCreate so the meta-data already names the Demo channel when the
            // proxy application loads its channel at start-up.
            Host.outerChannel(this, GalratroDemoChannelApi.class);
            super.onCreate();
        }
    }

    /**
     * Started in setUp and stopped in tearDown, so each test talks to its own server and
     * server.last sees only that test's requests.
     */
    private StandInServer server;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        // The static context is cleared so that onCreate binds to this test's game activity and
        // not to one left by an earlier test.
        ZKChannelInterface.context = null;
        game = Host.game();
        ZKChannelInterface.onCreate(game, null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loginDialogAuthorizesAndExchangesTheCode() throws Exception {
        // Holds only if DemoApp's switch took effect before the channel was loaded.
        assertTrue(ZKChannelInterface._channelAPI instanceof GalratroDemoChannelApi);
        Host.Answer<Integer> init = new Host.Answer<>();
        ZKChannelInterface.init(game, init);
        init.await();
        assertTrue(init.success);

        Host.Answer<JSONObject> login = login(new AtomicBoolean());
        AlertDialog dialog = latest("这是登录界面");
        // The negative button of the login dialog is the one that logs in; the expected sequence
        // is the authorize request carrying the app id, the demo user and a non-empty sign, then
        // the code exchange at /api/v1/fx/login.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        login.await();
        StandInServer.Call authorize = server.last("/authorize");
        assertEquals("1001", authorize.str("app_id"));
        assertEquals("demo_user_0001", authorize.str("login_username"));
        assertFalse(authorize.str("sign").isEmpty());
        assertEquals("code_demo_user_0001", server.last("/api/v1/fx/login").str("code"));
        assertTrue(login.success);
        // The session id handed to the game is the exchanged code with a cs_ prefix:
        // code_demo_user_0001 becomes cs_code_demo_user_0001.
        assertEquals("cs_code_demo_user_0001", login.data.getString("session_id"));
    }

    @Test
    public void buyDialogPayIsZeroAndCancelIsEleven() {
        Host.Answer<Integer> paid = Host.buy(game);
        // In the pay dialog the negative button pays and the answer is 0; the neutral button
        // cancels and the answer fails with code 11.
        latest("这是支付界面").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        paid.await();
        assertEquals(Integer.valueOf(0), paid.data);

        Host.Answer<Integer> cancelled = Host.buy(game);
        latest("这是支付界面").getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        cancelled.await();
        assertFalse(cancelled.success);
        assertEquals(11, cancelled.code);
    }

    @Test
    public void exitLogsOutAndAnswersZero() {
        Host.Answer<Integer> beforeLogin = new Host.Answer<>();
        // Exit answers 0 even when no login has happened.
        ZKChannelInterface.exit(game, beforeLogin);
        beforeLogin.await();
        assertEquals(Integer.valueOf(0), beforeLogin.data);

        AtomicBoolean loggedOut = new AtomicBoolean();
        Host.Answer<JSONObject> login = login(loggedOut);
        latest("这是登录界面").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        login.await();

        Host.Answer<Integer> exit = new Host.Answer<>();
        ZKChannelInterface.exit(game, exit);
        exit.await();
        assertEquals(Integer.valueOf(0), exit.data);
        // After a login, exit also answers 0, and the wait shows it fires the logout listener
        // given to that login.
        Host.until(loggedOut::get);
    }

    /**
     * Only starts the login; the caller still has to click the login dialog before the answer
     * arrives.
     */
    private Host.Answer<JSONObject> login(AtomicBoolean loggedOut) {
        Host.Answer<JSONObject> answer = new Host.Answer<>();
        ZKChannelInterface.login(game, answer, () -> loggedOut.set(true));
        return answer;
    }


    /** Waits for the Demo SDK's dialog with that title. */
    private AlertDialog latest(String title) {
        // All three checks are needed because the latest dialog can be a dismissed one from an
        // earlier step with the same title, as after the first buy in
        // buyDialogPayIsZeroAndCancelIsEleven; isShowing makes the wait hold until the new one is
        // up.
        Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()))
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
