/*
 * Checks what LdAnalyticsSdkMgr uploads to the StandInServer's collection endpoint. The test
 * initialises it as a game would, sets the user after init and feeds the multi-open count through
 * MnqCommReceiver. Each upload call's "data" array is flattened into one ordered event list.
 * Events with an empty or null name must be dropped, and the app_active event sent at init must
 * carry the user id as it stood then. A host under the LD store's package name must send no
 * app_active at init.
 */
package com.ld.analytics.sdk;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zk.chameleon.testing.Host;
import com.zk.standin.server.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * LD analytics as a game runs it. The server config fetch (LdApiManager) has no setting to reach
 * the stand-in and fails here, so every event passes with all its attributes.
 */
@RunWith(RobolectricTestRunner.class)
public class LdAnalyticsTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        // The game names its version before init (preset properties are built once); no user yet.
        LdAnalyticsSdkMgr.getInstance().setAppVersion("9.9.9");
        // An empty user id before init is why app_active, sent during initSdk, carries "".
        LdAnalyticsSdkMgr.getInstance().setUserId("");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void eventsAreUploadedWithThePresetProperties() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LdAnalyticsSdkMgr mgr = LdAnalyticsSdkMgr.getInstance();
        mgr.initSdk(app, info());
        // Set after init, so only later events carry "u_42".
        mgr.setUserId("u_42");
        // The emulator tells the receiver its multi-open count.
        app.sendBroadcast(new Intent().setComponent(new ComponentName(app, MnqCommReceiver.class))
                .putExtra("current_multi_count", "3"));
        Host.settle(100);
        // Neither nameless call produces an event: only app_active and level_up arrive.
        mgr.onReportedData("");
        mgr.onReportedData(null, new JSONObject());
        mgr.onReportedData("level_up", new JSONObject().put("level", 7));
        // Waits for at least two events, then asserts exactly two, so a stray third would fail the
        // test.
        Host.until(() -> events().size() >= 2);

        List<JsonObject> events = events();
        assertEquals(2, events.size());
        assertEquals("app_active", events.get(0).get("event").getAsString());
        JsonObject active = events.get(0).getAsJsonObject("properties");
        assertEquals("桌面图标启动", active.get("active_source").getAsString());
        assertEquals("", active.get("user_id").getAsString());

        assertEquals("level_up", events.get(1).get("event").getAsString());
        JsonObject props = events.get(1).getAsJsonObject("properties");
        assertEquals(7, props.get("level").getAsInt());
        assertEquals("Android", props.get("system").getAsString());
        assertEquals("9.9.9", props.get("app_version").getAsString());
        assertEquals("u_42", props.get("user_id").getAsString());
        // Channel and sub-channel ids come from the init info: sunChannelId is sent as
        // sub_channel_id.
        assertEquals("ld401", props.get("channel_id").getAsString());
        assertEquals("ld402", props.get("sub_channel_id").getAsString());
        assertEquals("3", props.get("mnq_current_multi_count").getAsString());
        // The upload's appId is the gameId from init.
        assertEquals("ld400", server.last("/collection/upload").str("appId"));
    }

    @Test
    public void theLdStoreSendsNoAppActiveAtInit() throws Exception {
        LdAnalyticsSdkMgr mgr = LdAnalyticsSdkMgr.getInstance();
        // Under this package name, init sends no app_active, so "marker" is the only event.
        mgr.initSdk(new OtherPackage(RuntimeEnvironment.getApplication()), info());
        mgr.onReportedData("marker");
        Host.until(() -> !events().isEmpty());
        Host.settle(100);
        assertEquals(1, events().size());
        assertEquals("marker", events().get(0).get("event").getAsString());
    }

    private static AnalyticsInitInfo info() {
        AnalyticsInitInfo info = new AnalyticsInitInfo();
        info.gameId = "ld400";
        info.channelId = "ld401";
        info.sunChannelId = "ld402";
        return info;
    }

    /** Every event uploaded to the stand-in, oldest first. */
    private List<JsonObject> events() {
        List<JsonObject> events = new ArrayList<>();
        // Each upload can hold several events; they are kept in call order, then in array order.
        for (StandInServer.Call call : server.calls("/collection/upload")) {
            for (JsonElement event : call.body.getAsJsonArray("data")) {
                events.add(event.getAsJsonObject());
            }
        }
        return events;
    }

    /** The host app under the LD store's package name. */
    private static class OtherPackage extends Application {
        OtherPackage(Context base) {
            // Attaching the real application as the base context leaves every call but
            // getPackageName delegating to it.
            attachBaseContext(base);
        }

        @Override
        public String getPackageName() {
            return "com.android.flysilkworm";
        }
    }
}
