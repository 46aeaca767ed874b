/*
 * Starts the application as LdApp so the LD channel is the outer channel, then drives init, login,
 * resume and pause through ZKChannelInterface against a StandInServer started for each test. The
 * server keeps the requests the channel sent, so the test can read what reached /api/v1/fx/login.
 * The float-view flag of the LdSdkManger stub shows what the channel asked the SDK to do.
 */
package com.zk.xg.leidian;

import static org.junit.Assert.*;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.ld.sdk.LdSdkManger;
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

/**
 * The LD channel as the outer channel (ZKFX_CHANNEL_CLASS switched at start-up), driven through
 * ZKChannelInterface.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LdChannelTest.LdApp.class)
public class LdChannelTest {

    /** The program's application with the outer channel meta-data set to the LD channel first. */
    public static class LdApp extends ChannelProxyApplication {
        @Override
        public void onCreate() {
            // Runs before super.onCreate so the start-up in the superclass already sees the LD
            // channel; the test's first assertion checks that it took effect.
            Host.outerChannel(this, GalraTroLDChannelAPI.class);
            super.onCreate();
        }
    }

    private StandInServer server;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        // The context is a static field, so without this reset a value from an earlier test could
        // carry into this one.
        ZKChannelInterface.context = null;
        game = Host.game();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void initLoginWithTheLdUidAndFloatViewOnResume() throws Exception {
        assertTrue(ZKChannelInterface._channelAPI instanceof GalraTroLDChannelAPI);
        Host.Answer<Integer> init = new Host.Answer<>();
        ZKChannelInterface.init(game, init);
        init.await();
        assertTrue(init.success);
        // A null last call means the init of this channel sent no activation request to the
        // server.
        assertNull(server.last("/api/v1/game/activate"));

        Host.Answer<JSONObject> login = new Host.Answer<>();
        ZKChannelInterface.login(game, login, () -> { });
        login.await();
        StandInServer.Call exchange = server.last("/api/v1/fx/login");
        String ldUid = exchange.str("code");
        // The LdSdkManger stub builds the uid as "ld" followed by the device's ANDROID_ID, or by
        // the hashed build fingerprint when that is empty, so only the prefix is fixed.
        assertTrue(ldUid.startsWith("ld"));
        JsonObject extra = exchange.obj("extra");
        assertEquals(ldUid, extra.get("user_id").getAsString());
        assertEquals("ld400", extra.get("app_id").getAsString());
        assertTrue(login.success);
        assertEquals("cs_" + ldUid, login.data.getString("session_id"));

        ZKChannelInterface.onResume(game);
        // Resume shows the SDK's float view and pause hides it; the stub only records that flag,
        // so these checks read what the channel asked for.
        assertTrue(LdSdkManger.getInstance().isFloatShown());
        ZKChannelInterface.onPause(game);
        assertFalse(LdSdkManger.getInstance().isFloatShown());
    }
}
